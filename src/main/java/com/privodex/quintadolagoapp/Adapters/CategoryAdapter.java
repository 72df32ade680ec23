/*
 * Shows a mixed list of EventModel and CategoryModel items as tall image rows. Categories flagged
 * as ads get a padded white image with the title box hidden. Row height is computed once from the
 * screen width. Images load through Glide from the item's first photo URL, with a logo as
 * fallback, and taps on the image or the title box report the adapter position to the
 * ItemClickListener. reloadData replaces the list and redraws every row.
 */
package com.privodex.quintadolagoapp.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.privodex.quintadolagoapp.Interfaces.IItem;
import com.privodex.quintadolagoapp.Interfaces.ItemClickListener;
import com.privodex.quintadolagoapp.Models.CategoryModel;
import com.privodex.quintadolagoapp.Models.EventModel;
import com.privodex.quintadolagoapp.R;
import com.privodex.quintadolagoapp.Utilities.Utilities;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MainItemHolder> {
    private static final String TAG = "CategoryAdapter";
    /**
     * These view type values come from getItemViewType, but all three types inflate the same row
     * layout.
     */
    private final int TYPE_CATEGORY = 0;
    private final int TYPE_AD = 1;
    private final int TYPE_EVENT = 2;

    private final float imgHeight;
    private Context context;
    private ArrayList<? extends IItem> objs;
    private ItemClickListener listener;


    public CategoryAdapter(Context context, ArrayList<? extends IItem> objs) {
        this.context = context;
        this.objs = objs;

        // The height is 9/16 of the screen width. For example, a 1080 px wide screen gives 607.5,
        // which is kept as a float and truncated to 607 when applied to each row.
        imgHeight = context.getResources().getDisplayMetrics().widthPixels * 0.5625f; // 9:16 ratio
    }


    public class MainItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View view;
        public ImageView backgroundImage;
        public TextView titleText;
        public TextView dateText;
        private final LinearLayout box;


        public MainItemHolder(View itemView, int viewType) {
            super(itemView);
            view = itemView;

            box = view.findViewById(R.id.boxLayout);
            backgroundImage = view.findViewById(R.id.backgroundImage);
            titleText = view.findViewById(R.id.titleText);
            dateText = view.findViewById(R.id.dateText);

            RelativeLayout parentLayout = view.findViewById(R.id.parent_layout);
            ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
            // Changing the inflated row's existing params before it is attached gives every row
            // the computed height.
            params.height = (int)imgHeight;

            backgroundImage.setOnClickListener(this);
            box.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            // Clicks made before a listener is set are ignored.
            if (listener != null) {
                listener.onItemClick(getAdapterPosition());
            }
        }
    }


    public void setItemClickListener(ItemClickListener itemClickListener) {
        listener = itemClickListener;
    }


    @Override
    public int getItemViewType(int position) {
        final IItem item = objs.get(position);

        // Any item that is not an EventModel is cast to CategoryModel, so the list may hold only
        // these two types.
        if (item instanceof EventModel) {
            return TYPE_EVENT;
        } else if (((CategoryModel)item).isAd()) {
            return TYPE_AD;
        } else {
            return TYPE_CATEGORY;
        }
    }


    @Override
    public MainItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View row = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main_adapter, parent, false);

        return new MainItemHolder(row, viewType);
    }


    @Override
    public void onBindViewHolder(MainItemHolder holder, int position) {
        final IItem object = objs.get(position);

        if (object instanceof CategoryModel) {
            final CategoryModel model = (CategoryModel)object;
            if (model.isAd()) {
                // Ad rows inset the image by 40 px on every side over a white background and hide
                // the title box.
                holder.backgroundImage.setPadding(40, 40, 40, 40);
                holder.backgroundImage.setBackgroundColor(Color.WHITE);
                holder.box.setVisibility(View.GONE);
            } else {
                holder.titleText.setText(model.getName());
            }
        } else if (object instanceof EventModel) {
            final EventModel model = (EventModel)object;
            holder.titleText.setText(model.getName());
        }

        // Items without photos show the app logo instead of a remote image.
        if (object.hasPhotos()) {
            final String imgUrl = Utilities.getUrlForImage(object.getFirstPhotoUrl());
            // fitCenter keeps the whole image inside the fixed-height row, and
            // DiskCacheStrategy.SOURCE caches the downloaded original.
            Glide.with(context)
                    .load(imgUrl)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.backgroundImage);
        } else {
            holder.backgroundImage.setImageResource(R.drawable.ic_qdl_logo_symbol);
        }
    }


    public void reloadData(ArrayList<? extends IItem> objs) {
        // The new list replaces the old reference, and notifyDataSetChanged rebinds every row
        // without per-item animation.
        this.objs = objs;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return objs.size();
    }
}
