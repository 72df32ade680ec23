/*
 * Pages through an array of photos, inflating one image page per position and loading it with
 * Glide from the URL built from the photo name. The inflated root view is both added to the
 * container and returned as the page key. That is why isViewFromObject compares by identity and
 * destroyItem removes the key as a View. Tapping an image opens ImageZoomFragment for that URL.
 */
package com.privodex.quintadolagoapp.Adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.privodex.quintadolagoapp.Fragments.ImageZoomFragment;
import com.privodex.quintadolagoapp.Models.PhotoModel;
import com.privodex.quintadolagoapp.R;
import com.privodex.quintadolagoapp.Utilities.Utilities;

public class ImagePagerAdapter extends PagerAdapter {
    private static final String TAG = "ImagePager";

    private Context context;
    private LayoutInflater inflater;
    private PhotoModel[] photos;



    public ImagePagerAdapter(Context context, PhotoModel[] photos) {
        this.context = context;
        this.photos = photos;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View root = inflater.inflate(R.layout.activity_detail_pager_image, container, false);
        final ImageView image = root.findViewById(R.id.pagerImage);

        final String imageUrl = Utilities.getUrlForImage(photos[position].getName());

        Glide.with(context)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(image);

        // PagerAdapter expects instantiateItem to add the page to the container itself before
        // returning its key.
        container.addView(root);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context is cast to Activity to get its FragmentManager, so this adapter must
                // be built with an Activity context or a tap throws ClassCastException.
                ImageZoomFragment.newInstance(imageUrl)
                        .show(((Activity)context).getFragmentManager(),"");
            }
        });

        return root;
    }


    @Override
    public int getCount() {
        return photos.length;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }
}
