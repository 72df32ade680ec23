/*
 * Shows an ArrayList of models in a RecyclerView with one inflated row layout. It can optionally
 * write each model's toString into a TextView, and it stores the model itself as the row's tag.
 * Each ViewHolder reads the adapter's text view id and listener, so clicks and long clicks reach
 * the IOnItemClick with the bound model and the adapter position. updateDataSet either replaces
 * the list or turns the difference into remove, add and move calls, each of which edits mData and
 * then sends the matching RecyclerView notification.
 */
package com.privodex.quintadolagoapp.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Simple adapter for a recyclerview
 * Can only use on model type at a time
 * @param <T> Type of the row representations
 */
@SuppressWarnings({"unused", "WeakerAccess", "SameParameterValue"})
public class BaseAdapter<T> extends RecyclerView.Adapter<BaseAdapter<T>.ViewHolder> {

    protected ArrayList<T> mData;
    protected Context mContext;
    protected IOnItemClick mListener;

    private int mRowViewRes;
    private int mTvId;


    public BaseAdapter(Context context, ArrayList<T> data, int row_view_res, int textView_id) {
        mContext = context;
        mRowViewRes = row_view_res;
        mTvId = textView_id;

        // Null data fails right here, so getItemCount and binding never have to check for it.
        if (data == null) {
            throw new NullPointerException("Data set is null.");
        }

        mData = data;
    }

    /* Default view holder implementation */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        protected View mRow;
        protected TextView mTv;

        public ViewHolder(View itemView) {
            super(itemView);
            mRow = itemView;

            // A negative id turns off the text view lookup; mTv then stays null and
            // onBindViewHolder skips setting text.
            if (mTvId >= 0) {
                mTv = itemView.findViewById(mTvId);
            }

            mRow.setOnClickListener(this);
            mRow.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // The tag is the model stored by onBindViewHolder, so the listener gets the bound
                // model as well as its index.
                mListener.onItemClick(v, mRow.getTag(), getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Without a listener the long click returns false and is not consumed.
            return mListener != null && mListener.onItemLongClick(v, mRow.getTag(), getAdapterPosition());
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View row = LayoutInflater.from(parent.getContext())
                .inflate(mRowViewRes, parent, false);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final T row_model = mData.get(position);

        if (holder.mTv != null) {
            holder.mTv.setText(row_model.toString());
        }

        // Tagging the row with its model is what lets both click handlers pass it on.
        holder.mRow.setTag(row_model);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    public void updateDataSet(ArrayList<T> newSet, boolean animate){
        if (animate) {
            // Remove deleted
            for (int i = mData.size() - 1; i >= 0; i--) {
                final T model = mData.get(i);

                if (!newSet.contains(model)) {
                    removeItem(i);
                }
            }

            // Add new
            for (int i = 0; i < newSet.size(); i++) {
                final T model = newSet.get(i);

                if (!mData.contains(model)) {
                    addItem(i, model);
                }
            }

            // Move
            for (int i = 0; i < mData.size(); i++) {
                final T model = newSet.get(i);

                if (!mData.get(i).equals(model)) {
                    moveItem(mData.indexOf(model), i);
                }
            }
        } else {
            // Only the reference is replaced, so from here on the adapter reads and edits the
            // caller's list object.
            mData = newSet;
        }
    }


    /** Creates default listener that ignores clicks */
    protected IOnItemClick getDefaultListener() {
        return new IOnItemClick() {
            @Override
            public void onItemClick(View view, Object tag, int position) {
                // Do nothing
            }

            @Override
            public boolean onItemLongClick(View view, Object tag, int position) {
                return false;
            }
        };
    }


    /** Moves an item to a new position in the dataset */
    public void moveItem(int current, int target) {
        // The target is read as an index in the list after the item has been removed.
        final T tmp = mData.remove(current);
        mData.add(target, tmp);

        notifyItemMoved(current, target);
    }

    /** Removes an item at the give position */
    public T removeItem(int position) {
        final T ret = mData.remove(position);
        notifyItemRemoved(position);
        return ret;
    }

    /** Adds an item in the given position */
    public void addItem(int position, T item) {
        mData.add(position, item);
        notifyItemInserted(position);
    }

    /* Sets an outside listener for the click event */
    public void setOnItemClickListener(IOnItemClick listener) {
        mListener = listener;
    }


    // Both callbacks receive the row view, the model stored as its tag and the adapter position;
    // the long-click result says whether the event was consumed.
    public interface IOnItemClick {
        void onItemClick(View view, Object tag, int position);
        boolean onItemLongClick(View view, Object tag, int position);
    }
}
