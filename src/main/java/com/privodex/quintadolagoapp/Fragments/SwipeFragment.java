/*
 * Shows an array of EventModel items as swipeable pages with a "current/total" counter.
 * newInstance puts the array into the arguments, onCreate reads it back, and onCreateView builds
 * the pager, its adapter and a page transformer that shrinks and shifts the side pages.
 * updateEvents swaps in a new array by replacing the adapter, and onPageSelected keeps the counter
 * in step. Both of them use pager and pageIndicator, so they need the view to have been created
 * first.
 */
package com.privodex.quintadolagoapp.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privodex.quintadolagoapp.Adapters.EventsPagerAdapter;
import com.privodex.quintadolagoapp.Interfaces.IEventFragment;
import com.privodex.quintadolagoapp.Models.EventModel;
import com.privodex.quintadolagoapp.R;
import com.privodex.quintadolagoapp.Utilities.ShareDialog;
import com.privodex.quintadolagoapp.Utilities.Utilities;

public class SwipeFragment extends Fragment implements ViewPager.OnPageChangeListener, IEventFragment {

    private static final String TAG = "SwipeFragment";

    private ViewPager pager;

    private TextView pageIndicator;

    private EventsPagerAdapter adapter;

    private EventModel[] eventList;

    private String title;

    /**
     * One-based number shown in the counter; pager positions are zero-based, so position 0 shows
     * as 1.
     */
    private int currentPage = 1;

    private ShareDialog bottomDialog;


    public static SwipeFragment newInstance(EventModel[] list) {
        SwipeFragment fragment = new SwipeFragment();
        Bundle bundle = new Bundle();
        // The array goes in as Serializable under "LIST", the same key onCreate reads, so the
        // fragment has to be built through this method or onCreate finds no arguments.
        bundle.putSerializable("LIST", list);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventList = (EventModel[]) getArguments().getSerializable("LIST");
        bottomDialog = new ShareDialog(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_swipe, container, false);
        pageIndicator = v.findViewById(R.id.pageIndicator);
        pager = v.findViewById(R.id.pager);
        // The adapter gets the child fragment manager, so any fragments it creates belong to this
        // fragment.
        pager.setAdapter(adapter = new EventsPagerAdapter(getChildFragmentManager(), eventList));
        // With 0.1 and -15, a page one position away is scaled to 0.9 and shifted 15 pixels toward
        // the centre.
        pager.setPageTransformer(false, new CustomPageTransformer(0.1f, -15.0f));
        pager.addOnPageChangeListener(this);
        pageIndicator.setText(currentPage+"/"+adapter.getCount());
        return v;
    }

    @Override
    public void updateEvents(EventModel[] list) {
        // Replacing the whole adapter makes the pager start again from the first page, so
        // currentPage resets to 1 to match. Storing the list in eventList also lets a later
        // onCreateView build from the new array.
        pager.setAdapter(adapter = new EventsPagerAdapter(getChildFragmentManager(), eventList = list));
        pager.refreshDrawableState();
        currentPage = 1;
        pageIndicator.setText(""+currentPage+"/"+adapter.getCount());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Position 2, the third page, shows as "3/N".
        currentPage = position + 1;
        pageIndicator.setText(""+currentPage+"/"+adapter.getCount());
    }

    @Override
    public void onPageScrollStateChanged(int state) {}


    /**
     * Scales each page by its distance from the centre and shifts it sideways by a fixed number of
     * pixels per position; a zero scale or a zero margin turns that effect off.
     */
    private class CustomPageTransformer implements ViewPager.PageTransformer {

        public static final float SCALE_MAX = 1.0f;

        public static final float SCALE_MIN = 0.3f;

        public float scale = 0.0f;

        public float pagerMargin = 0.0f;

        public CustomPageTransformer(float scale, float pagerMargin) {
            this.scale = scale;
            this.pagerMargin = pagerMargin;
        }

        @Override
        public void transformPage(View page, float position) {

            // just for some nice scale effect to show
            if (scale != 0) {
                // position is 0 for the centred page and ±1 for its neighbours, so with scale 0.1
                // this gives 1.0 in the centre, 0.9 next to it and 0.8 two pages out.
                float newPosition = 1 - Math.abs(scale * position);
                // Utilities.getFloat gets the value together with SCALE_MIN and SCALE_MAX. Scaling
                // X and Y by the same factor keeps the page's aspect ratio.
                newPosition = Utilities.getFloat(newPosition, SCALE_MIN, SCALE_MAX);
                page.setScaleX(newPosition);
                page.setScaleY(newPosition);
            }

            if (pagerMargin != 0) {
                // The shift is linear in position. With -15, the right neighbour (position 1)
                // moves 15 pixels left and the left neighbour moves 15 pixels right, drawing both
                // toward the centre.
                page.setTranslationX(position * pagerMargin);
            }
        }
    }
}
