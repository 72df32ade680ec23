/*
 * Lists resolved activities (ResolveInfo entries) in a bottom sheet, each row showing the
 * activity's icon and label loaded through the PackageManager. Tapping a row passes only its
 * adapter position to the OnItemClickListener given at construction. The caller then maps that
 * position back into its own list of apps.
 */
package com.privodex.quintadolagoapp.Adapters;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.quintadolagoapp.R;

import java.util.List;

public class BottomSheetShareAdapter extends RecyclerView.Adapter<BottomSheetShareAdapter.ShareViewHolder> {
    private List<ResolveInfo> apps;
    private Context context;
    public OnItemClickListener itemClickListener;


    public BottomSheetShareAdapter(Context context, List<ResolveInfo> apps, OnItemClickListener itemClickListener) {
        this.apps = apps;
        this.context = context;
        this.itemClickListener = itemClickListener;
    }


    public class ShareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View mainView;
        public ImageView image;
        public TextView text;


        public ShareViewHolder(View itemView) {
            super(itemView);

            mainView = itemView;
            image = mainView.findViewById(R.id.imageShare);
            text = mainView.findViewById(R.id.textShare);

            mainView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // There is no null check here, so the listener given to the constructor must be
            // non-null or a tap throws.
            itemClickListener.onItemClick(getAdapterPosition());
        }
    }


    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View row = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.adapter_bottom_sheet_dialog_item, parent, false);

        return new ShareViewHolder(row);
    }


    private ResolveInfo getItem(int position) {
        return apps.get(position);
    }


    @Override
    public void onBindViewHolder(ShareViewHolder holder, int position) {
        ResolveInfo app = getItem(position);

        // Icon and label are loaded from the PackageManager on every bind, so the lookup runs
        // again each time a row is recycled.
        holder.image.setImageDrawable(app.activityInfo.loadIcon(context.getPackageManager()));
        holder.text.setText(app.activityInfo.loadLabel(context.getPackageManager()));
    }


    @Override
    public int getItemCount() {
        // The row count follows the list object passed to the constructor, which the adapter holds
        // by reference.
        return apps.size();
    }


    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
