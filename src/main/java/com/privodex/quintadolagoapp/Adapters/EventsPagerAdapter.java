/*
 * Pages through an array of events, building an EventsPagerAdapterFragment for each position from
 * the event at that index. reloadData replaces the array and forces every page to be rebuilt.
 */
package com.privodex.quintadolagoapp.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.privodex.quintadolagoapp.Fragments.EventsPagerAdapterFragment;
import com.privodex.quintadolagoapp.Models.EventModel;

public class EventsPagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = "EventsPagerAdapter";

    public static final int DETAIL_TYPE = 0;
    public static final int BOOK_TYPE = 1;
    public static final int LOCATION_TYPE = 2;
    public static final int SHARE_TYPE = 3;
    public static final int CHECK_EVENTS_TYPE = 4;
    public static final int ENQUIRE_TYPE = 5;

    private EventModel[] objs;


    public EventsPagerAdapter(FragmentManager fm, EventModel[] objs ){
        super(fm);
        this.objs = objs;
    }


    @Override
    public Fragment getItem(int position){
        // A new fragment is built whenever the pager asks for a position;
        // FragmentStatePagerAdapter saves and restores the state of pages it drops.
        return EventsPagerAdapterFragment.newInstance(objs[position]);

    }


    public void reloadData(EventModel[] objs) {
        Log.d(TAG, "reloading data");

        this.objs = objs;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return objs.length;
    }


    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the ViewPager drop and recreate all pages after
        // notifyDataSetChanged, so the reloaded events appear.
        return POSITION_NONE; //allowing data update
    }
}
