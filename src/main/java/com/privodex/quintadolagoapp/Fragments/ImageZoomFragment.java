package com.privodex.quintadolagoapp.Fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.privodex.quintadolagoapp.R;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows one image full screen in a platform DialogFragment with pinch zoom. newInstance stores the
 * image string under "IMAGE". onCreateDialog builds a dialog with no title and a black background
 * and keeps it in the dialog field, and onStart stretches its window to fill the parent.
 * onCreateView loads the image with Glide and attaches PhotoViewAttacher once the load succeeds.
 * The close button and onStop both dismiss that stored dialog.
 */
public class ImageZoomFragment extends DialogFragment {

    public static ImageZoomFragment newInstance(String image) {
        ImageZoomFragment imageZoomFragment = new ImageZoomFragment();

        Bundle b = new Bundle();
        b.putString("IMAGE", image);
        imageZoomFragment.setArguments(b);

        return imageZoomFragment;
    }

    private Dialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        // Window features have to be requested before any content is added to the window, which is
        // why this happens here, before the fragment's view is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.black)));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The size is set in onStart, after the dialog window exists. It is set to match the
        // parent in both directions.
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Because the dialog is dismissed whenever the fragment stops, the zoom view does not
        // survive the app going to the background.
        dialog.dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image_zoom,container,false);

        final ImageView imgZoom = v.findViewById(R.id.imageZoom);
        ImageView imgClose = v.findViewById(R.id.imageZoomClose);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The image string is passed to Glide as its model as it is. Disk caching keeps the
        // original source data.
        Glide.with(getActivity()).load(getArguments().getString("IMAGE")).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning false leaves failure handling to Glide. No error drawable is set here,
                // and zoom is never attached.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // The attacher is created only after a successful load. Returning false lets Glide
                // place the drawable into imgZoom itself.
                new PhotoViewAttacher(imgZoom);
                return false;
            }
        }).into(imgZoom);

        return v;
    }
}
