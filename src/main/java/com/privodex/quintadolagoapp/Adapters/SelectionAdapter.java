package com.privodex.quintadolagoapp.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * This adapter will keep of the date selected in a TreeSet with the provided comparator. This should
 * behave correctly under ADDITIONS and DELETION operation of the mData set in most cases.
 * @param <T> Type to keep track on this adapter
 * @param <VH> Type of ViewHolder of the specific adapter.
 *             In the ViewHolder onClickListener selected items are toggled, then the provided
 *             onClick method is called.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class SelectionAdapter<T extends Comparable<T>, VH extends SelectionAdapter.ViewHolder>
        extends BaseAdapter<T> {
    private boolean mToggleAnimate = false;
    private boolean mSingle = false;
    private boolean mAutoSelect = true;

    // null means selected items are not grouped. sortSelectedToTop and sortSelectedToBottom set
    // it.
    private Boolean mSelectedPosition; // true = top, false = bottom
    private Comparator<T> mComparator;
    // Membership uses the comparator, not equals: two items that compare as 0 count as one
    // selection.
    private TreeSet<T> mSelected;


    /** Selection constructor */
    public SelectionAdapter(Context context, ArrayList<T> data, Set<T> selected,
                            Comparator<T> comp) {
        // Row res 0 and text view id -1 mean subclasses inflate their own rows and find their own
        // text view.
        super(context, data, 0, -1);

        mComparator = comp;
        // With a null comparator, TreeSet falls back to T's natural ordering.
        mSelected = new TreeSet<>(mComparator);

        if (selected != null)
            mSelected.addAll(selected);

        if (comp != null) {
            // The caller's list is sorted in place, not copied.
            Collections.sort(mData, mComparator);
        }

        // A no-op listener is installed, and setOnItemClickListener below also replaces null with
        // one.
        setOnItemClickListener(getDefaultListener());
    }


    /** Same as above but with no initial selection */
    public SelectionAdapter(Context context, ArrayList<T> data, Comparator<T> comp) {
        this(context, data, new TreeSet<>(), comp);
    }


    /** Default view holder implementation */
    public class ViewHolder extends BaseAdapter.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onClick(View v) {
            // The selection is toggled before the outside listener runs, so the listener sees the
            // updated state.
            if (mAutoSelect) {
                //noinspection unchecked
                final T item = (T)mRow.getTag();
                toggleItemSelection(item, getAdapterPosition());
            }

            super.onClick(v);
        }
    }

    /* The binding of the view is delegated to this method, at this point tha base adapter knows
    about the state of the mSelected items but It is the implementations job to change it's state */
    @Override
    public void onBindViewHolder(BaseAdapter<T>.ViewHolder holder, int position) {
        final T item = mData.get(position);
        holder.mRow.setTag(item);
        final boolean isSelected = mSelected.contains(item);

        //noinspection unchecked
        bindView((VH)holder, position, isSelected);
        holder.mRow.setSelected(isSelected);
    }


    abstract void bindView(VH holder, int position, boolean isSelected);


    @Override
    public void updateDataSet(ArrayList<T> newSet, boolean animate) {
        // newSet is sorted in place. Selected items are then regrouped so the diff in super
        // produces the same order.
        Collections.sort(newSet, mComparator);

        // The group's position is taken from the new list, whose size may differ from mData's.
        if (mSelectedPosition != null)
            sortSelectedToPosition(newSet, mSelectedPosition ? 0 : newSet.size() - mSelected.size());

        super.updateDataSet(newSet, animate);
    }


    @Override
    public void setOnItemClickListener(IOnItemClick listener) {
        super.setOnItemClickListener(listener == null ? getDefaultListener() : listener);
    }


    public void setAutoSelection(boolean bool) {
        mAutoSelect = bool;
    }


    public void setComparator(@NonNull Comparator<T> comp) {
        mComparator = comp;
        // mSelected is rebuilt with the new comparator, then mData is resorted, regrouped and
        // redrawn.
        final TreeSet<T> selected = new TreeSet<>(mComparator);
        selected.addAll(mSelected);
        mSelected = selected;
        Collections.sort(mData, mComparator);
        sortSelected();
        notifyDataSetChanged();
    }


    public void setToggleAnimation(boolean animate) {
        mToggleAnimate = animate;

        if (!mSelected.isEmpty())
            sortSelected();
    }


    public void setSingleSelection(boolean single) {
        mSingle = single;

        // Switching modes with more than one item selected clears the whole selection. A single
        // selected item is kept.
        if (!mSelected.isEmpty() && mSelected.size() > 1) {
            mSelected.clear();
            notifyDataSetChanged();
        }
    }


    public Set<T> getSelected() {
        // This is the live set, so callers' changes alter the selection without any notify call.
        return mSelected;
    }


    /** Clears the selection; when animating, each selected item is moved back to its sorted position */
    public void clearSelected(boolean animate) {
        // Requires mSelectedPosition to be set, since a null value throws on unboxing. Selected
        // items must sit grouped at the top or bottom. With 10 items and 3 selected at the bottom,
        // i runs 7, 8, 9. At the top it runs 2, 1, 0.
        if (animate) {
            final ArrayList<T> tmp = new ArrayList<>(mSelected);
            final int start;
            final int end;
            final int inc;

            if (mSelectedPosition) {
                start = tmp.size() - 1;
            } else {
                start = mData.size() - tmp.size();
            }

            if (mSelectedPosition) {
                end = 0;
            } else {
                end = mData.size();
            }

            if (mSelectedPosition) {
                inc = -1;
            } else {
                inc = 1;
            }

            for (int i = start; mSelectedPosition ? i >= end : i < end; i += inc) {
                final T item = mData.get(i);

                notifyItemChanged(i);
                // The item is unselected before its target is computed, so it is placed among the
                // unselected items.
                mSelected.remove(item);
                moveItem(i, getSelectionToPosition(item));
            }
        } else {
            mSelected.clear();
            notifyDataSetChanged();
        }
    }


    /** If -1 selection is not sorted to top or bottom, otherwise it is on specific position */
    public int getSelectedSortPosition() {
        if (mSelectedPosition == null) {
            return -1; // none
        } else {
            // Example: 10 items with 3 selected at the bottom returns 7.
            return mSelectedPosition ? 0 : (mData.size() - mSelected.size());
        }
    }


    public void sortSelectedToTop() {
        // Without a comparator nothing is regrouped and the mode stays unchanged.
        if (mComparator == null) {
            return;
        }

        mSelectedPosition = true;
        sortSelectedToPosition(mData, 0);
    }


    public void sortSelectedToBottom() {
        if (mComparator == null) {
            return;
        }

        mSelectedPosition = false;
        sortSelectedToPosition(mData, mData.size() - mSelected.size());
    }


    public void sortSelected() {
        if (mSelectedPosition == null || mComparator == null)
            return;

        if (mSelectedPosition) {
            sortSelectedToTop();
        } else {
            sortSelectedToBottom();
        }
    }


    /** Sorts the given data to the provided position */
    private void sortSelectedToPosition(List<T> data, int position) {
        // removeAll checks membership through mSelected, so the comparator decides what is
        // removed. addAll reinserts items in comparator order. The position must not exceed the
        // list size after removal.
        if (data.isEmpty() || mSelected.isEmpty()) {
            return;
        }

        data.removeAll(mSelected);
        data.addAll(position, mSelected);
    }


    /** Toggles the selection of a specific item and notifies data Set and change
     *  Returns true if item was changed from non selected to selected false otherwise */
    public boolean toggleItemSelection(T item, int position) {
        final boolean New = !mSelected.contains(item); // Use to notify selection

        if (New) {
            // In single mode the previous item is polled out and its row redrawn before the new
            // item is added.
            if (mSingle && mSelected.size() == 1) {
                T tmp = mSelected.pollFirst();
                int tmpPosition = mData.indexOf(tmp);
                notifyItemChanged(tmpPosition);
                // With toggle animation the previous item also moves back among the unselected.
                if (mToggleAnimate) {
                    moveItem(tmpPosition, getSelectionToPosition(tmp));
                    position = mData.indexOf(item);
                }
            }
            mSelected.add(item);
        } else {
            mSelected.remove(item);
        }

        // Change selected
        notifyItemChanged(position);

        // The target is computed after the selection change. This step requires mSelectedPosition
        // to be set.
        if(mToggleAnimate)
            moveItem(position, getSelectionToPosition(item));

        return New;
    }


    /** Convenience that returns a position to where to move or perform a selection operation */
    private int getSelectionToPosition(T item) {
        final int i, end;

        if (mSelected.contains(item)) {
            // A selected item goes to the group start plus its rank in mSelected. With bottom
            // grouping, 10 items, 3 selected and this item second, the target is 7 + 1 = 8.
            int offset = mSelectedPosition ? 0 : mData.size() - mSelected.size();

            for (T selected: mSelected) {
                if (mComparator.compare(item, selected) == 0) {
                    return offset;
                }
                offset++;
            }

            return offset;
        }

        // An unselected item goes before the first unselected row it sorts ahead of.
        i = mSelectedPosition ? (mSelected.size() + 1) : 0;
        end = mSelectedPosition ? mData.size() : (mData.size() - mSelected.size() - 1);

        int position;
        for (position = i; position < end; position++) {
            if (mComparator.compare(item, mData.get(position)) < 0) {
                break;
            }
        }

        if (mSelectedPosition)
            --position;

        return position;
    }
}
