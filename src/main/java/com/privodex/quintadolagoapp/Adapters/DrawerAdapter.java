/*
 * Drawer list of filters built on SelectionAdapter, which sorts the data and tracks the selection.
 * This class only picks the row layout and writes each filter's name. A list whose first entry is
 * a DateFilter uses the horizontal row layout for every row.
 */
package com.privodex.quintadolagoapp.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privodex.quintadolagoapp.Models.FilterModel;
import com.privodex.quintadolagoapp.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Set;

@SuppressWarnings("ALL")
public class DrawerAdapter extends SelectionAdapter<FilterModel.IFilter, DrawerAdapter.ViewHolder> {
    private static final String TAG = DrawerAdapter.class.getSimpleName();


    /** Constructor with an initial selection */
    public DrawerAdapter(Context context, ArrayList<FilterModel.IFilter> data, Set<FilterModel.IFilter> selected,
                         Comparator<FilterModel.IFilter> comparator) {
        super(context, data, selected, comparator);
    }


    /** Constructor without an initial selection */
    public DrawerAdapter(Context context, ArrayList<FilterModel.IFilter> data,
                         Comparator<FilterModel.IFilter> comparator) {
        super(context, data, comparator);
    }


    @Override
    public BaseAdapter<FilterModel.IFilter>.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int resource;

        // The layout is chosen from the first entry alone, so the whole list is treated as one
        // kind of filter; an empty list falls back to the regular drawer row.
        if (mData != null && mData.size() > 0 && mData.get(0) instanceof FilterModel.DateFilter) {
            resource = R.layout.item_drawer_filter_horizontal;
        } else {
            resource = R.layout.item_drawer;
        }

        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(resource, parent, false);

        return new DrawerAdapter.ViewHolder(itemView);
    }


    @Override
    void bindView(ViewHolder holder, int position, boolean isSelected) {
        final FilterModel.IFilter item = mData.get(position);

        holder.mTv.setText(item.getName());
    }


    public class ViewHolder extends SelectionAdapter.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);

            // SelectionAdapter passes -1 as the text view id to BaseAdapter, which then skips the
            // lookup, so the title view is found here instead.
            mTv = itemView.findViewById(R.id.drawer_item_title);
        }
    }
}
