package com.privodex.quintadolagoapp.Fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privodex.quintadolagoapp.Adapters.BaseAdapter;
import com.privodex.quintadolagoapp.Adapters.DrawerAdapter;
import com.privodex.quintadolagoapp.Managers.LocaleManager;
import com.privodex.quintadolagoapp.Models.EventModel;
import com.privodex.quintadolagoapp.Models.FilterModel;
import com.privodex.quintadolagoapp.R;
import com.privodex.quintadolagoapp.Utilities.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Drawer used to filter Events
 */
public class FilterDrawerFragment extends Fragment implements View.OnClickListener, BaseAdapter.IOnItemClick{

    // Log
    private static final String TAG = "FilterDrawerFragment";

    // Listener
    private IEventFilterListener mListener;

    // RV
    private RecyclerView mDateRv, mCatRv;
    private DrawerAdapter mDatesAdapter, mCatAdapter;

    // UI
    private TextView mCatsTV, mNrEventsTV;
    private ImageView mGoIV;

    // Helper
    private Toast mToast;
    private FilterModel mFilter;
    private List<EventModel> mFiltered;
    /**
     * Stays true until the first successful Go, so the first filter result is pushed to the
     * listener automatically. After that, the user must press Go.
     */
    private boolean mAutoFilter = true;
    /** Go was tapped while a filter ran, so its result is pushed when it arrives. */
    private boolean mGoPending = false;

    // Task
    private AsyncTask<Void, Void, Void> mFilterTask;

    public FilterDrawerFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The hosting activity must implement IEventFilterListener; any other host fails at
            // attach time with a clear message.
            mListener = (IEventFilterListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IEventFilterListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A filter still queued or running must not report to a host that is gone.
        if (mFilterTask != null) {
            mFilterTask.cancel(true);
        }
        mListener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once here and reused; filterEvents and onItemClick clear and refill this same
        // list rather than replacing it.
        mFiltered = new LinkedList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_filter_drawer, container, false);

        initUi(v);
        return v;
    }

    private void initUi(View v) {
        mDateRv = v.findViewById(R.id.date_filter_rv);
        mCatsTV = v.findViewById(R.id.categories_tv);
        mCatRv = v.findViewById(R.id.category_filter_rv);
        mNrEventsTV = v.findViewById(R.id.nr_filtered_events_tv);
        mGoIV = v.findViewById(R.id.drawer_go_iv);

        // Set nr event loaded from input data
        int max = (mListener.getData() != null ? mListener.getData().length : 0);
        mNrEventsTV.setText("" + max);
        mGoIV.setOnClickListener(this);

        // Dates filters
        final String lang = LocaleManager.getCurrentLocale(getContext());
        // Offsets are in days from today: 0 covers today only, 7 covers today through seven days
        // ahead.
        ArrayList<FilterModel.IFilter> filters = new ArrayList<>(3);
        filters.add(new FilterModel.DateFilter(lang.equals("pt") ? "Hoje" : "Today", 0));
        filters.add(new FilterModel.DateFilter(lang.equals("pt") ? "+7 Dias" : "+7 Days", 7));
        filters.add(new FilterModel.DateFilter(lang.equals("pt") ? "+30 Dias" : "+30 Days", 30));
        mDatesAdapter = new DrawerAdapter(getContext(), filters, null);
        // Only one date range can be active at a time.
        mDatesAdapter.setSingleSelection(true);
        mDatesAdapter.setOnItemClickListener(this);
        mDateRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mDateRv.setAdapter(mDatesAdapter);

        String[] tags = mListener.getTags();// "demo777|Demonstrações|Demonstrations", "arte123|Artes|Arts", "hidr345|Hidroponia|Hidroponics"
        if (tags != null && tags.length > 0) {
            ArrayList<FilterModel.IFilter> cat = new ArrayList<>(tags.length);
            for (String tag : tags) {
                // Each tag has the form "tag|pt label|en label"; entries without exactly three
                // parts are dropped silently.
                String[] groups = tag.split("\\|");
                if (groups.length == 3) {
                    cat.add(new FilterModel.CategoryFilter(lang.equals("pt") ? groups[1] : groups[2], groups[0]));
                }
            }

            mCatAdapter = new DrawerAdapter(getContext(), cat, null);
            mCatAdapter.setOnItemClickListener(this);
            mCatRv.setLayoutManager(new LinearLayoutManager(getContext()));
            mCatRv.setAdapter(mCatAdapter);

            // A default "+7 days" selection is applied and the filter runs at once. Because
            // mAutoFilter is still true, its result is pushed to the host without pressing Go.
            // This only happens when categories exist.
            mDatesAdapter.toggleItemSelection(filters.get(1), 1); // automatically toggle +7 days filter
            onItemClick(null, null, 0);
        } else {
            mCatsTV.setVisibility(View.GONE);
            mCatRv.setVisibility(View.GONE);
        }
    }

    /**
     * Writes its result into filtered and returns nothing. The date filter runs first, then the
     * category filter runs on what is left. If neither filter is set, filtered is left unchanged.
     * Null data filters as no events.
     */
    private void filterEvents(EventModel[] data, FilterModel filter, List<EventModel> filtered) {

        FilterModel.DateFilter dateFilter = filter.getDateFilter();
        FilterModel.CategoryFilter[] catFilter = filter.getCategoryFilters();

        // Entry data
        List<EventModel> events = new ArrayList<>(Arrays.asList(data != null ? data : new EventModel[0]));

        // Filter data with dates
        if (dateFilter != null) {
            filtered.clear();
            filtered.addAll(filterDates(events, dateFilter));

            // Clean up events and keeps only the ones filtered by date
            events.clear();
            events.addAll(filtered);
        }

        // Get from events only the ones filtered by date and filter them by category
        if (catFilter != null && catFilter.length > 0) {
            filtered.clear();
            filtered.addAll(filterCategories(events, catFilter));
        }
    }

    /**
     * Keeps events whose range overlaps the window from today at midnight to midnight plus the
     * offset. For example, on 10/03 with offset 7 the window runs from 10/03 00:00 to 17/03 00:00.
     * When an event lists schedules, at least one schedule date must also fall inside that window.
     */
    private List<EventModel> filterDates(List<EventModel> events, FilterModel.DateFilter dateFilter) {
        List<EventModel> filtered = new LinkedList<>();

        Calendar today = Calendar.getInstance();
        Calendar calStart = Calendar.getInstance();
        Calendar calEnd = Calendar.getInstance();

        // Reset time for accurate comparisson
        calStart.clear();
        calEnd.clear();

        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DAY_OF_MONTH);

        calStart.set(year, month, day);
        // Calendar.set accepts an out-of-range day and rolls it into the next month, so 28 + 7
        // still gives a valid date.
        calEnd.set(year, month, day + dateFilter.getOffset());

        long msStart = calStart.getTimeInMillis();
        long msEnd = calEnd.getTimeInMillis();

        for (EventModel event : events) {

            long eventStart = event.getStartM();
            long eventEnd = event.getEndM();

            // A start of 0 means no start date, and such events are never kept.
            if (eventStart == 0) {
                continue;
            }
            // An end of 0 is treated as "no end", so the event counts as still running if it
            // started before the window.
            if (eventStart < msStart && (eventEnd == 0 || eventEnd < msStart)) {
                continue;
            }
            if (msEnd < eventStart) {
                continue;
            }
            String[] schedules = event.getSchedules();

            if (schedules != null && schedules.length > 0) {
                boolean add = false;
                for (String schedule : schedules) {
                    Long l = Utilities.getTimeInMillis("dd/MM/yyyy", schedule);
                    if (l != null && msStart <= l && l <= msEnd) {
                        add = true;
                        break;
                    }
                }
                if (!add) {
                    continue;
                }
            }

            filtered.add(event);
        }
        return filtered;
    }

    /**
     * Events with null tags are always excluded while a category filter is active.
     */
    private List<EventModel> filterCategories(List<EventModel> filteredByDate, FilterModel.CategoryFilter[] catFilter) {
        List<EventModel> filtered = new LinkedList<>();
        for (EventModel event : filteredByDate) {
            String[] tags = event.getTags();
            if (tags != null) {
                Set<String> tagSet = new HashSet<>(Arrays.asList(tags));
                if (containsTag(tagSet, catFilter)) {
                    filtered.add(event);
                }
            }
        }
        return filtered;
    }

    /**
     * Every selected category must be present (AND, not OR). An empty filter array would return
     * true.
     */
    private boolean containsTag(Set<String> tags, FilterModel.CategoryFilter[] cat) {
        boolean add = true;
        for (FilterModel.CategoryFilter filter : cat) {
            if (!tags.contains(filter.getTag())) {
                add = false;
                break;
            }
        }
        return add;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.drawer_go_iv) {
            if (mFilterTask != null && mFilterTask.getStatus() == AsyncTask.Status.RUNNING) {
                mGoPending = true;
                return;
            }
            // Replaces any toast still on screen so repeated taps do not queue messages.
            if (mFiltered.size() == 0) {
                if (mToast != null) {
                    mToast.cancel();
                    mToast = null;
                }
                mToast = Toast.makeText(getContext(), R.string.no_events, Toast.LENGTH_SHORT);
                mToast.show();
            } else {
                mListener.setFiltered(mFiltered.toArray(new EventModel[mFiltered.size()]), mFilter, mAutoFilter);
                mAutoFilter = false;
            }
        }
    }

    @Override
    public void onItemClick(View v, Object item, int position) {
        // Cancelling sets a flag only; a task already inside filterEvents still finishes, but only
        // into its own list, which a cancelled task never hands on.
        if (mFilterTask != null && mFilterTask.getStatus() != AsyncTask.Status.FINISHED) {
            mFilterTask.cancel(true);
        }
        // Selections come back as a collection; with single selection the first element is the
        // only date filter.
        FilterModel.DateFilter dateFilter = (mDatesAdapter.getSelected().size() > 0 ? (FilterModel.DateFilter) new ArrayList<>(mDatesAdapter.getSelected()).get(0) : null);
        // Category adapter only exists when categories were provided
        List<FilterModel.CategoryFilter> catFilter = (mCatAdapter != null && mCatAdapter.getSelected().size() > 0 ? new ArrayList(mCatAdapter.getSelected()) : null);

        mFilter = new FilterModel(dateFilter, (catFilter != null ? catFilter.toArray(new FilterModel.CategoryFilter[catFilter.size()]) : null));
        mFilterTask = new AsyncTask<Void, Void, Void>() {
            // Captures the filter and the data at creation so a later click replacing mFilter, or
            // a detach, does not change what this task filters.
            FilterModel currentFilter = mFilter;
            EventModel[] data = mListener.getData();
            // Runs off the UI thread into its own list; mFiltered is only written on the UI thread.
            List<EventModel> filtered = new LinkedList<>();

            @Override
            protected Void doInBackground(Void... voids) {
                filterEvents(data, currentFilter, filtered);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mFilterTask = null;
                mFiltered.clear();
                mFiltered.addAll(filtered);
                mNrEventsTV.setText("" + mFiltered.size());
                if (mAutoFilter || mGoPending) {
                    mGoPending = false;
                    onClick(mGoIV);
                }
            }
        };

        // With nothing selected, all events count as filtered and mFilter becomes null, so no
        // background task runs. Null data counts as no events.
        if (dateFilter == null && catFilter == null) {
            mFiltered.clear();
            if (mListener.getData() != null) {
                mFiltered.addAll(Arrays.asList(mListener.getData()));
            }
            mFilter = null;
            mNrEventsTV.setText("" + mFiltered.size());
            return;
        }
        mFilterTask.execute();
    }

    @Override
    public boolean onItemLongClick(View v, Object item, int position) {
        return false;
    }


    public interface IEventFilterListener {
        /**
         * Return an Array of EventModel with the data available for filtering
         * @return EventModel[] array used to filter, or null if no data exists
         */
        EventModel[] getData();

        /**
         * Returns an Array of String which are the available categories in which the data can be filtered.
         * Each item in the array has the following format: [tag]|[cat pt]|[cat en], ex -> demo777|Demonstrações|Demonstrations
         * @return String[] of TAGs, or null if none
         */
        String[] getTags();

        /**
         * Return an Array of EventModel that is filtered given the Filter parameters.
         * The UI thread should be update with the filtered data, which will be shown in the Fragments.
         * @param filtered_data EventModel[] filtered from the get input data
         * @param filter FilterModel with the context in which the data was filtered
         * @param isAutomaticClick flag that defines is the update should be triggered automatically, or triggered by the Go button click
         */
        void setFiltered(EventModel[] filtered_data, FilterModel filter, boolean isAutomaticClick);
    }
}
