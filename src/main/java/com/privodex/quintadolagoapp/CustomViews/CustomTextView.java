/*
 * Text view that, from each of its constructors, loads a light sans-serif OpenType font from the
 * app's assets and applies it as its typeface. When the context is null, the default typeface
 * stays.
 */
package com.privodex.quintadolagoapp.CustomViews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
        initialize(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        if (context != null) {
            // The asset is read again for every view instance, because nothing here caches the
            // Typeface.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Stag Sans-Light.otf");

            setTypeface(tf); }
    }
}
