/*
 * Shows the events of one category, loaded from the server through RequestTask or, when offline,
 * from the SPManager cache, and hosts them in either a list fragment or a swipe fragment. onCreate
 * reads the intent extras and fetches the data or reads the cache. filterEventData then drops
 * expired events and sorts the rest, and setEventData either updates the hosted fragment or
 * replaces it. When filtering is enabled, a FilterDrawerFragment reads the full data and the tags
 * through getData and getTags and returns its result through setFiltered, which is applied once
 * the drawer closes. The toolbar menu depends on mObjs and mDrawerFragment, so it is rebuilt with
 * invalidateOptionsMenu whenever either changes.
 */
package com.privodex.quintadolagoapp.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.privodex.quintadolagoapp.Adapters.BaseAdapter;
import com.privodex.quintadolagoapp.Fragments.FilterDrawerFragment;
import com.privodex.quintadolagoapp.Fragments.ListFragment;
import com.privodex.quintadolagoapp.Fragments.SwipeFragment;
import com.privodex.quintadolagoapp.Handlers.ParamObject;
import com.privodex.quintadolagoapp.Handlers.RequestTask;
import com.privodex.quintadolagoapp.Interfaces.IEventFragment;
import com.privodex.quintadolagoapp.Managers.SPManager;
import com.privodex.quintadolagoapp.Models.DetailModel;
import com.privodex.quintadolagoapp.Models.EventModel;
import com.privodex.quintadolagoapp.Models.FilterModel;
import com.privodex.quintadolagoapp.R;
import com.privodex.quintadolagoapp.Utilities.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsActivity extends BaseActivity implements View.OnClickListener,
        RequestTask.IRequestListener, FilterDrawerFragment.IEventFilterListener,
        DrawerLayout.DrawerListener {

    private static final String TAG = "EventsActivity";
    /**
     * These values serve both as fragment transaction tags and as the accepted values of the VIEW
     * extra: "ls" starts in list mode and any other value starts in swipe mode.
     */
    private static final String TAG_FRAG_SWIPE = "sw", TAG_FRAG_LIST = "ls";

    /**
     * mObjs holds the full processed data set, and mFiltered holds the subset currently shown;
     * both point to the same array until a filter is applied.
     */
    private EventModel[] mObjs = null;
    private EventModel[] mFiltered = null;
    private RequestTask mRequestTask;
    private DrawerLayout mDrawerLayout;
    /**
     * id is the integer ID extra turned into text, "-1" when the extra is absent; it is both the
     * cache key and the category_id request parameter.
     */
    private String title, tag, id, view, mFilterTags[];
    private View listToolbarView, swipeToolbarView, filterToolbarView, mDrawerContainer;
    /**
     * mCurrentFrag holds the view id of the toolbar action for the selected mode. It stays null
     * until the menu is first built, and it is only set after those views exist.
     */
    private Integer mCurrentFrag;
    private ProgressBar progressBar;
    private IEventFragment mFrag;
    /**
     * mResetData marks that setFiltered delivered a result that the next drawer close must apply.
     */
    private boolean mEnableFilter, mResetData = false;
    private TextView mNoContentTV, sectionTitle;
    private FilterModel mFilter;
    /**
     * mNow is read once, so every expiry check on this screen compares against the same moment.
     */
    private Date mNow;
    private Fragment mDrawerFragment;
    private LinearLayout mTitleContainer;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_events;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_events_menu, menu);
        initMenuUI(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("TITLE");
        tag = getIntent().getStringExtra("TAG");
        // Concatenating the int extra with "" means id is never null.
        id = getIntent().getIntExtra("ID", -1)+"";
        view = getIntent().getStringExtra("VIEW");
        // Only the "main_events_category" tag turns on filtering, which controls the drawer, the
        // filter menu item and the caching of tags.
        mEnableFilter = tag.equals("main_events_category");

        mNow = Utilities.getTodayCalendar().getTime();
        initUI();

        // When online the cache is not read; the result arrives later in onSuccess or onError.
        if(Utilities.isNetworkAvailable(this)) {
            getDataFromServer();
        }else {
            // Offline, cached data is shown only when the category cache is non-empty and, when
            // filtering is enabled, the filter tags cache too.
            // Otherwise the screen closes immediately.
            if(SPManager.getCategoryData(this,id) != null
                    && !SPManager.getCategoryData(this,id).isEmpty()
                    && (!mEnableFilter || SPManager.getFilterTags(this) != null
                    && !SPManager.getFilterTags(this).isEmpty())
            ){
                // The cache holds the raw server array, so it is processed again here against
                // today's date.
                mFiltered = mObjs = filterEventData(new Gson().fromJson(
                        SPManager.getCategoryData(this,id),
                        EventModel[].class
                ));

                if(mEnableFilter) {
                    mFilterTags = new Gson().fromJson(
                            SPManager.getFilterTags(this),
                            String[].class
                    );
                }

                setEventData(mObjs);
            }else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(mEnableFilter && mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mDrawerContainer)) {
            mDrawerLayout.closeDrawer(mDrawerContainer);
        }else {
            super.onBackPressed();
        }
    }

    private void initUI() {
        setHomeAsUpEnabled(true);
        setToolbarTitle("");

        mDrawerLayout = findViewById(R.id.drawer_layout);
        progressBar = findViewById(R.id.progressBar);
        mTitleContainer = findViewById(R.id.title_container);
        sectionTitle = findViewById(R.id.sectionTitle);
        mNoContentTV = findViewById(R.id.no_content_tv);
        setEventsTitle();
    }

    private void setEventsTitle() {
        // Keeps only the first child of the title container and drops the filter-name list from an
        // earlier call, so repeated calls never stack lists.
        mTitleContainer.removeViews(1,mTitleContainer.getChildCount()-1);
        // mFilter is only set by setFiltered. With a filter, the title's weight drops to 0 so it
        // wraps its text and leaves room for the list; otherwise the weight returns to 1.
        if(mEnableFilter && mFilter != null) {
            ((LinearLayout.LayoutParams) sectionTitle.getLayoutParams()).weight = 0f;
            // For example, 3 shown events give "3 " + events text + " " + filtered-by text + ":".
            // The singular string is used only when exactly one event is shown.
            String res,events = mFiltered.length == 1 ?
                    getString(R.string.event) : getString(R.string.events);

            String eventsFB = getString(R.string.activity_events_filtered_by);
            res = mFiltered.length +" "+events+" "+eventsFB+":";

            RecyclerView v = new RecyclerView(this);
            v.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL,false));
            v.setAdapter(new BaseAdapter<>(this,
                    new ArrayList<>(mFilter.getFilterNames()),R.layout.item_events_title_filter,
                    R.id.filter_name_tv
            ));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.gravity = Gravity.CENTER;
            // The 48 right margin is in pixels, because setMargins takes pixel values.
            params.setMargins(0,0,48,0);
            mTitleContainer.addView(v,params);

            sectionTitle.setText(res);
        }else {
            sectionTitle.setText(title);
            ((LinearLayout.LayoutParams) sectionTitle.getLayoutParams()).weight = 1f;
        }
    }

    /**
     * Called at most once, from initFragment. Registering this activity as drawer listener is what
     * lets onDrawerClosed apply pending filter results.
     */
    private void initDrawer() {
        mDrawerContainer = findViewById(R.id.drawer_container);
        mDrawerLayout.addDrawerListener(this);

        mDrawerFragment = new FilterDrawerFragment();
        getSupportFragmentManager().beginTransaction().add(
                R.id.drawer_container,mDrawerFragment
        ).commit();
    }

    /**
     * Runs each time the menu is rebuilt. Each mode view keeps its MenuItem as its view tag.
     */
    private void initMenuUI(Menu menu) {
        MenuItem swipeItem = menu.findItem(R.id.action_swipe);
        MenuItem listItem = menu.findItem(R.id.action_list);
        MenuItem filterItem = menu.findItem(R.id.action_filter);

        swipeToolbarView = swipeItem.getActionView();
        listToolbarView = listItem.getActionView();
        filterToolbarView = filterItem.getActionView();
        swipeToolbarView.setTag(swipeItem);
        listToolbarView.setTag(listItem);

        swipeToolbarView.setOnClickListener(this);
        listToolbarView.setOnClickListener(this);
        filterToolbarView.setOnClickListener(this);

        // Only the first build takes the mode from the VIEW extra; after that the choice stored by
        // onClick persists.
        if(mCurrentFrag == null) {
            mCurrentFrag = (view.equals(TAG_FRAG_LIST)
                    ? listToolbarView : swipeToolbarView).getId();
        }

        ((TextView) swipeToolbarView.findViewById(R.id
                .textToolbarItem)).setText(R.string.toolbar_menu_swipe);
        ((ImageView) swipeToolbarView.findViewById(R.id
                .imageToolbarItem)).setImageResource(R.drawable.ic_icon_swipe);

        ((TextView) listToolbarView.findViewById(R.id
                .textToolbarItem)).setText(R.string.toolbar_menu_list);
        ((ImageView) listToolbarView.findViewById(R.id
                .imageToolbarItem)).setImageResource(R.drawable.ic_icon_list);

        ((TextView) filterToolbarView.findViewById(R.id
                .textToolbarItem)).setText(R.string.toolbar_menu_filter);
        ((ImageView) filterToolbarView.findViewById(R.id
                .imageToolbarItem)).setImageResource(R.drawable.ic_icon_filter_24dp_4pad);

        // Only the option that switches away from the current mode is shown. No mode switch or
        // filter is offered until data has loaded, and no filter without its drawer.
        swipeItem.setVisible(mCurrentFrag == listToolbarView.getId() && mObjs != null);
        listItem.setVisible(mCurrentFrag == swipeToolbarView.getId() && mObjs != null);
        filterItem.setVisible(mEnableFilter && mObjs != null && mDrawerFragment != null);
    }

    /**
     * An empty array shows the no-content text and hides the progress bar but leaves the hosted
     * fragment as it is.
     */
    private void setEventData(EventModel[] models) {
        if(models.length == 0) {
            mNoContentTV.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            return;
        }else {
            mNoContentTV.setVisibility(View.GONE);
        }

        // If the hosted fragment already matches the selected mode, it is given the new data;
        // otherwise a new fragment replaces it.
        if(mFrag != null && mCurrentFrag != null) {
            String f = ((Fragment) mFrag).getTag();
            if((mCurrentFrag == listToolbarView.getId() && f.equals(TAG_FRAG_LIST))
                    || (mCurrentFrag == swipeToolbarView.getId() && f.equals(TAG_FRAG_SWIPE))) {
                mFrag.updateEvents(models);
            }else {
                initFragment(models);
            }
        }else {
            initFragment(models);
        }
    }

    /**
     * Before the menu exists, mCurrentFrag is null and the VIEW extra decides the mode, as on the
     * offline path in onCreate.
     */
    private void initFragment(EventModel[] models ) {
        Fragment frag;
        String tag;
        if(mCurrentFrag == null ? view.equals(TAG_FRAG_LIST) :
                mCurrentFrag == listToolbarView.getId()) {
            frag = ListFragment.newInstance(models);
            tag = TAG_FRAG_LIST;
        }else {
            frag = SwipeFragment.newInstance(models);
            tag = TAG_FRAG_SWIPE;
        }

        // Both fragment types must implement IEventFragment for this cast and for the updateEvents
        // calls in setEventData.
        mFrag = (IEventFragment) frag;

        getSupportFragmentManager().beginTransaction().replace(
                R.id.fragmentContainer,frag, tag
        ).commit();

        // mObjs is set by now, so rebuilding the menu reveals the mode-switch and filter items.
        invalidateOptionsMenu();

        // The drawer is created only once, and only when filtering is enabled and tags are
        // present. Otherwise it is locked closed so it cannot be swiped open, and the menu is
        // rebuilt again.
        if(mDrawerFragment == null) {
            if(mEnableFilter && mFilterTags != null
                    && mFilterTags.length > 0) {
                initDrawer();
            }else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                invalidateOptionsMenu();
            }
        }

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Sends a "get_event" request with the category id and tag; results come back through
     * onSuccess or onError. Without a network it does nothing.
     */
    private void getDataFromServer() {
        if (Utilities.isNetworkAvailable(this)) {
            mRequestTask = new RequestTask(this, "get_event");
            mRequestTask.setGetObject(new ParamObject().addParam("category_id",
                    "" + id).addParam("category_tag", tag));
            mRequestTask.setRequestListener(this);
            mRequestTask.execute();
        }
    }

    /**
     * Prunes expired events with removeSchedules and then sorts them. removeSchedules calls back
     * into this method for related entities, so nested lists are pruned and sorted the same way.
     */
    private EventModel[] filterEventData(EventModel[] models) {

        List<EventModel> events = removeSchedules(models);

        // When at least one of the two events has a non-zero order, a zero order counts as 1000.
        // For orders 3 and 0 the result is 3 - 1000 = -997, so 3 comes first; an order above 1000
        // sorts after a zero. Two zero orders fall back to comparing dates.
        Collections.sort(events, new Comparator<EventModel>() {
            @Override
            public int compare(EventModel eventModel, EventModel t1) {
                if(eventModel.getOrder() == 0 && t1.getOrder() == 0) {
                    // An event without display dates comes before a dated one. When neither has
                    // dates, or a date fails to parse, control falls through to return 0. Those
                    // pairs then keep their relative order, because Collections.sort is stable.
                    if(eventModel.getDisplayDates().size() != 0
                            || t1.getDisplayDates().size() != 0) {
                        // When only the first event has display dates it returns 1, and when only
                        // the second has them it returns -1, so the undated event goes first.
                        if(eventModel.getDisplayDates().size() > 0) {
                            if(t1.getDisplayDates().size() > 0) {
                                String d1 = eventModel.getDisplayDates().get(0);
                                String d2 = t1.getDisplayDates().get(0);
                                // Compares the first display date of each event in dd/MM/yyyy
                                // form, earliest first; day 2 of a month sorts before day 10.
                                SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
                                try {
                                    return f.parse(d1).compareTo(f.parse(d2));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }else {
                                return 1;
                            }
                        }else {
                            return -1;
                        }
                    }
                }else {
                    int order1 = eventModel.getOrder() == 0 ? 1000 : eventModel.getOrder();
                    int order2 = t1.getOrder() == 0 ? 1000 : t1.getOrder();
                    return order1- order2 ;
                }

                return 0;
            }
        });

        return events.toArray(new EventModel[events.size()]);
    }

    /**
     * Keeps every event without details or without a start date. An event with a start date is
     * dropped when its end date lies before mNow, or when it has schedules and all of them lie
     * before mNow.
     */
    private List<EventModel> removeSchedules(EventModel[] models) {
        List<EventModel> resModels = new LinkedList<>();
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");
        for(EventModel m: models) {
            DetailModel d = m.getDetails();
            if(d != null && d.getStart() != null
                    && !d.getStart().isEmpty()){

                Date end = null;
                try{

                    // An end date that fails to parse jumps to the catch block, and the event is
                    // kept with its schedules unchanged.
                    if(d.getEnd() != null && !d.getEnd().isEmpty()){
                        end = f.parse(d.getEnd());
                    }

                    // Events without an end date are never considered expired
                    if(end == null || mNow.compareTo(end) <= 0) {
                        String[] schedules = m.getSchedules();
                        if(schedules != null && schedules.length > 0) {
                            List<String> list = new LinkedList<>();
                            for(String schedule:schedules) {
                                Date d0 = f.parse(schedule);
                                // Keeps a schedule dated at or after mNow. If any schedule fails
                                // to parse, the partial list is discarded and the original
                                // schedules stay.
                                if(mNow.compareTo(d0) <= 0) {
                                    list.add(schedule);
                                }
                            }

                            // For example, two schedules that are both before mNow leave the list
                            // empty, so the event is skipped.
                            if(list.size()==0) {
                                continue;
                            }else {
                                // Replaces the schedules on the model itself with only the
                                // remaining dates.
                                m.setSchedules(list.toArray(new String[list.size()]));
                            }
                        }
                    }else {
                        // The end date is before mNow, so the event has expired and is skipped.
                        continue;
                    }
                }catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Related entities are processed for every kept event, including those without a start
            // date.
            if(m.getRelated_entities()!= null
                    && m.getRelated_entities().length > 0) {
                m.setRelated_entities(
                        filterEventData(m.getRelated_entities())
                );
            }

            resModels.add(m);
        }

        return resModels;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("WrongConstant")
    @Override
    public void onClick(View view) {
        // Any view other than the filter button is a mode button, and its id becomes the selected
        // mode. setEventData then updates or swaps the fragment using the currently filtered set.
        int id = view.getId();
        if(id != filterToolbarView.getId()) {
            mCurrentFrag = id;
        }
        if(id == filterToolbarView.getId()) {
            // The check uses the END gravity, but the drawer is opened through its container view.
            if(!mDrawerLayout.isDrawerOpen(GravityCompat.END)){
                Log.d(TAG,"DRAWER IS CLOSED");
                mDrawerLayout.openDrawer(mDrawerContainer);
            }else {
                Log.d(TAG,"DRAWER IS OPEN");
            }
        }else {
            setEventData(mFiltered);
        }
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            // The raw data array is cached under the category id before processing, so the offline
            // path can process it again later.
            SPManager.setValue(this,id,
                    response.getJSONArray("data").toString()
            );
            mFiltered = mObjs = filterEventData(new Gson().fromJson(
                    response.getJSONArray("data").toString(),
                    EventModel[].class
            ));

            if(mEnableFilter) {
                // Tags are cached under "key_filter_tags" as well as kept in memory for the
                // drawer.
                SPManager.setValue(this, "key_filter_tags",
                        response.getJSONArray("events_entities_tags").toString()
                );
                mFilterTags = new Gson().fromJson(
                        response.getJSONArray("events_entities_tags")
                                .toString(),String[].class
                );
            }
        } catch (JSONException e) {
            // If only the tags array is missing, mObjs is already set and the events are still
            // shown, but with no tags no drawer is created.
            e.printStackTrace();
            // A reply without the data array is an unknown error.
            if (mObjs == null) {
                onError(-1);
                return;
            }
        }

        setEventData(mObjs);
    }

    @Override
    public void onError(int e) {
        // runOnUiThread lets this callback run from any thread; the screen closes after any error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(EventsActivity.this,
                        Utilities.getErrorString(EventsActivity.this,
                                e), Toast.LENGTH_SHORT
                ).show();
            }
        });

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a request that is still running when the screen is destroyed.
        if(mRequestTask != null && mRequestTask.isRunning()){
            mRequestTask.stopTask();
        }
    }

    @Override
    public String[] getTags() {
        return mFilterTags;
    }

    @Override
    public EventModel[] getData() {
        return mObjs;
    }

    @Override
    public void setFiltered(EventModel[] filtered, FilterModel filter, boolean closeDrawer) {
        mFiltered = filtered;
        mFilter = filter;
        mResetData = true;
        mDrawerLayout.closeDrawers();
        if(closeDrawer) {
            onDrawerClosed(null);
        }
        setEventsTitle();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
       // mResetData is cleared before the list is applied, so the same result is applied only
       // once.
       if(mResetData) {
           mResetData = false;
           setEventData(mFiltered);
       }
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
}
