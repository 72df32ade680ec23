/*
 * Shows the event array held by the DataPassingManager singleton in a ListFragment, titled like
 * the Check events button. The array is read from that singleton rather than from the intent, so
 * it must be stored before this screen starts.
 */
package com.privodex.quintadolagoapp.Activities;

import android.os.Bundle;

import com.privodex.quintadolagoapp.Fragments.ListFragment;
import com.privodex.quintadolagoapp.Managers.DataPassingManager;
import com.privodex.quintadolagoapp.Models.EventModel;
import com.privodex.quintadolagoapp.R;

/**
 * Lists the events left in DataPassingManager, such as an event's related events.
 */
public class ListActivity extends BaseActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHomeAsUpEnabled(true);
        setToolbarTitle(getString(R.string.fragment_swipe_pager_item_button_check_events));

        EventModel[] events = DataPassingManager.getInstance().getArray();
        // With no array held there is nothing to list, so the screen closes at once.
        if (events == null) {
            finish();
            return;
        }
        // On recreation the fragment manager restores the existing fragment, so adding another
        // would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.listContainer, ListFragment.newInstance(events))
                    .commit();
        }
    }
}
