/*
 * Robolectric tests of the events screen against the stub server. They cover how a category is
 * loaded, ordered and cached, offline starts, errors, the swipe and list modes, the filter drawer
 * and its background counting, the chip and drawer adapters, and Portuguese labels. startEvents
 * builds the activity from the extras the main screen sends, then waits until it has data, shows
 * the no-content text or is closing. startFilteredEvents also waits for the default +7 days filter
 * to appear in the section title. The remaining helpers read names, the shown fragment, listed
 * titles and toolbar action views, and EventPageTest uses them too.
 */
package com.privodex.quintadolagoapp;

import static com.privodex.quintadolagoapp.MainActivityTest.layout;
import static com.privodex.quintadolagoapp.MainActivityTest.setOnline;
import static com.privodex.quintadolagoapp.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.quintadolagoapp.Activities.EventsActivity;
import com.privodex.quintadolagoapp.Adapters.BaseAdapter;
import com.privodex.quintadolagoapp.Adapters.DrawerAdapter;
import com.privodex.quintadolagoapp.Fragments.ListFragment;
import com.privodex.quintadolagoapp.Fragments.SwipeFragment;
import com.privodex.quintadolagoapp.Managers.SPManager;
import com.privodex.quintadolagoapp.Models.EventModel;
import com.privodex.quintadolagoapp.Models.FilterModel;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventsActivityTest extends AppTest {

    /** Starts the events screen as the main screen does for a category. */
    static EventsActivity startEvents(String title, String view, String tag, int id) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventsActivity.class)
                .putExtra("TITLE", title).putExtra("VIEW", view).putExtra("TAG", tag).putExtra("ID", id);
        // setup drives the activity through create, start, post-create, resume and visible.
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
        // Any of these three ends a load: a failure finishes the activity, an empty category shows
        // no_content_tv, and success sets the data.
        waitFor(() -> events.isFinishing() || events.getData() != null
                || events.findViewById(R.id.no_content_tv).getVisibility() == View.VISIBLE);
        return events;
    }

    /** The events category, once the drawer's +7 days filter has been applied. */
    static EventsActivity startFilteredEvents(String view) throws InterruptedException {
        EventsActivity events = startEvents("Events", view, "main_events_category", 2);
        waitFor(() -> title(events).contains("filtered by"));
        return events;
    }

    static String title(EventsActivity events) {
        return ((TextView) events.findViewById(R.id.sectionTitle)).getText().toString();
    }

    static List<String> names(EventModel[] events) {
        List<String> names = new ArrayList<>();
        for (EventModel event : events) {
            names.add(event.getName());
        }
        return names;
    }

    static Fragment shown(EventsActivity events) {
        // Idling first lets pending fragment transactions commit before the lookup.
        idle();
        return events.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    static List<String> listed(EventsActivity events) {
        return texts(events.findViewById(R.id.listRecycler), R.id.titleText);
    }

    static View action(EventsActivity events, int id) {
        // The toolbar items are action views, so tests click the view rather than the item.
        return events.getToolbar().getMenu().findItem(id).getActionView();
    }

    @Test
    public void loadsDropsExpiredSortsAndCaches() throws Exception {
        // A category other than Events stores no filter tags, and its cache still opens offline.
        startEvents("Properties", "sw", "main_properties_category", 3);
        // The start above fetched online and filled the cache; the offline start below must find
        // the two properties there.
        setOnline(false);
        assertEquals(2, startEvents("Properties", "sw", "main_properties_category", 3).getData().length);
        setOnline(true);

        EventsActivity events = startFilteredEvents("ls");
        // Ordered events first, then by first date; past schedules go, and so do expired events.
        assertEquals(List.of("Wine tasting", "Art fair", "Jazz night", "Kids camp"), names(events.getData()));
        // The art fair keeps three schedules.
        assertEquals(3, events.getData()[1].getSchedules().length);
        assertEquals(List.of("Camp day 1", "Camp day 2"), names(events.getData()[3].getRelated_entities()));
        // The raw reply is cached under the category id "2" with expired events included, so the
        // cache holds Old market while the data does not.
        assertTrue(SPManager.getCategoryData(events, "2").contains("Old market"));
        // Each cached tag entry joins the tag and its two names with |, as in wine, Vinho and
        // Wine.
        assertTrue(SPManager.getFilterTags(events).contains("wine|Vinho|Wine"));
        // Undated events come before dated ones, and dated ones stay in date order.
        assertEquals(List.of("Spa menu", "Lake cruise", "Sunset walk"),
                names(startEvents("Highlights", "sw", "main_highlighted_category", 1).getData()));

        // A start without network shows the cache.
        setOnline(false);
        EventsActivity offline = startEvents("Events", "ls", "main_events_category", 2);
        assertFalse(offline.isFinishing());
        assertEquals(4, offline.getData().length);
        // Cached tags that name no category give no drawer, so no filter is offered.
        SPManager.setValue(offline, "key_filter_tags", "[]");
        // With [] written over the cached tags, this start reads no categories.
        EventsActivity untagged = startEvents("Events", "ls", "main_events_category", 2);
        assertFalse(untagged.getToolbar().getMenu().findItem(R.id.action_filter).isVisible());
        // Without a cache for the category the screen closes.
        assertTrue(startEvents("Map", "sw", "main_map_category", 4).isFinishing());
    }

    @Test
    public void emptyCategoryShowsNoContentAndAnErrorCloses() throws Exception {
        EventsActivity empty = startEvents("Restaurants", "ls", "main_restaurant_category", 6);
        // An empty category shows the no-content text and adds no fragment at all.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_content_tv).getVisibility());
        assertEquals(null, shown(empty));

        EventsActivity unknown = startEvents("Gone", "ls", "main_gone_category", 99);
        assertTrue(unknown.isFinishing());
        // The stub server has no category 99, so its 404 shows as a toast and the screen closes.
        assertEquals("Server error 404", ShadowToast.getTextOfLatestToast());

        // A reply without the data array is an unknown error; the request itself is held back.
        ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
        // The overriding executor only collects tasks and never runs them, so the reply passed in
        // below is the only one the activity sees.
        EventsActivity broken = Robolectric.buildActivity(EventsActivity.class, new Intent(RuntimeEnvironment.getApplication(), EventsActivity.class)
                .putExtra("TITLE", "Highlights").putExtra("VIEW", "sw").putExtra("TAG", "main_highlighted_category").putExtra("ID", 1)).setup().get();
        // An object where the data array belongs ends the load like an error: the screen closes
        // with the unknown-error text, the same text getErrorString gives for -1.
        broken.onSuccess(new JSONObject("{\"data\": {}}"));
        assertTrue(broken.isFinishing());
        assertEquals("Unknown error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipeModeFollowsPagesAndToolbarSwitchesToList() throws Exception {
        EventsActivity events = startEvents("Properties", "sw", "main_properties_category", 3);
        SwipeFragment swipe = (SwipeFragment) shown(events);
        TextView indicator = swipe.getView().findViewById(R.id.pageIndicator);
        // The indicator shows the current page plus one over the page count, so the first of two
        // properties reads 1/2.
        assertEquals("1/2", indicator.getText().toString());
        ((ViewPager) swipe.getView().findViewById(R.id.pager)).setCurrentItem(1);
        // Changing the page updates the indicator at once, with no idle needed.
        assertEquals("2/2", indicator.getText().toString());

        Menu menu = events.getToolbar().getMenu();
        // In swipe mode only the list action shows, and a category without filter tags shows no
        // filter action.
        assertFalse(menu.findItem(R.id.action_swipe).isVisible());
        assertTrue(menu.findItem(R.id.action_list).isVisible());
        assertFalse(menu.findItem(R.id.action_filter).isVisible());
        action(events, R.id.action_list).performClick();
        assertTrue(shown(events) instanceof ListFragment);
        assertEquals(List.of("Lake villa", "Golf apartment"), listed(events));
        assertTrue(menu.findItem(R.id.action_swipe).isVisible());
        assertFalse(menu.findItem(R.id.action_list).isVisible());

        // Home goes back.
        events.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // BaseActivity turns home into onBackPressed, which finishes this activity.
        assertTrue(events.isFinishing());
    }

    @Test
    public void filterDrawerFiltersAndGoApplies() throws Exception {
        EventsActivity events = startFilteredEvents("ls");
        // +7 days is applied on open, in list mode too.
        assertEquals("3 events filtered by:", title(events));
        // Wine tasting is left out of the +7 days result.
        assertEquals(List.of("Art fair", "Jazz night", "Kids camp"), listed(events));
        LinearLayout titles = events.findViewById(R.id.title_container);
        // The second child of title_container lists the active filters as chips.
        assertEquals(List.of("+7 Days"), texts((RecyclerView) titles.getChildAt(1), R.id.filter_name_tv));

        DrawerLayout drawer = events.findViewById(R.id.drawer_layout);
        action(events, R.id.action_filter).performClick();
        // The drawer slides over many frames, so it only counts as open after settle.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        RecyclerView dates = events.findViewById(R.id.date_filter_rv);
        RecyclerView tags = events.findViewById(R.id.category_filter_rv);
        TextView count = events.findViewById(R.id.nr_filtered_events_tv);
        assertEquals(List.of("Today", "+7 Days", "+30 Days"), texts(dates, R.id.drawer_item_title));
        assertEquals(List.of("Music", "Arts", "Wine"), texts(tags, R.id.drawer_item_title));

        // Row 2 is +30 Days; the count is worked out in the background, hence waitFor.
        dates.getChildAt(2).performClick();
        waitFor(() -> count.getText().toString().equals("4"));
        // Row 2 of the tags is Wine. Date and tag filters combine, leaving one event.
        tags.getChildAt(2).performClick();
        waitFor(() -> count.getText().toString().equals("1"));
        events.findViewById(R.id.drawer_go_iv).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        // Go applies the drawer's selection, closes the drawer and retitles with the singular for
        // one event.
        assertEquals("1 event filtered by:", title(events));
        assertEquals(List.of("Wine tasting"), listed(events));
        assertEquals(List.of("+30 Days", "Wine"), texts((RecyclerView) titles.getChildAt(1), R.id.filter_name_tv));

        // No event today is tagged wine: Go only says so.
        action(events, R.id.action_filter).performClick();
        settle(drawer);
        dates.getChildAt(0).performClick();
        waitFor(() -> count.getText().toString().equals("0"));
        events.findViewById(R.id.drawer_go_iv).performClick();
        assertEquals("No events", ShadowToast.getTextOfLatestToast());
        // The list still shows the earlier +30 Days and Wine result.
        assertEquals(List.of("Wine tasting"), listed(events));
    }

    @Test
    public void filterResultStaysWithItsSelection() throws Exception {
        EventsActivity events = startFilteredEvents("ls");
        DrawerLayout drawer = events.findViewById(R.id.drawer_layout);
        action(events, R.id.action_filter).performClick();
        settle(drawer);
        RecyclerView dates = events.findViewById(R.id.date_filter_rv);
        List<Runnable> held = new ArrayList<>();
        // From here on, filter tasks queue in held instead of running, so the test decides when
        // each one finishes.
        ShadowPausedAsyncTask.overrideExecutor(held::add);

        // Go tapped while +30 days is still filtering applies the +30 days result.
        dates.getChildAt(2).performClick();
        events.findViewById(R.id.drawer_go_iv).performClick();
        // The +30 Days task runs only after Go was tapped, so the title shows that Go waited for
        // the tapped selection.
        held.remove(0).run();
        settle(drawer);
        assertEquals("4 events filtered by:", title(events));
        assertEquals(4, listed(events).size());

        // A drawer that goes away while it filters neither filters nor reports.
        action(events, R.id.action_filter).performClick();
        settle(drawer);
        dates.getChildAt(0).performClick();
        Fragment filter = events.getSupportFragmentManager().findFragmentById(R.id.drawer_container);
        // commitNow removes the drawer fragment before its queued task runs.
        events.getSupportFragmentManager().beginTransaction().remove(filter).commitNow();
        held.remove(0).run();
        idle();
        // The title keeps the earlier four-event result.
        assertEquals("4 events filtered by:", title(events));
    }

    @Test
    public void adaptersFollowANewOrderAndKeepTheSelectionGrouped() {
        Context app = RuntimeEnvironment.getApplication();
        // BaseAdapter is the app's own class, not the Android one, given a row layout and the id
        // of its text view.
        BaseAdapter<String> chips = new BaseAdapter<>(app, new ArrayList<>(List.of("Today", "Music", "Wine")),
                R.layout.item_events_title_filter, R.id.filter_name_tv);
        // After the update the rows follow the new list's order, with Wine first.
        chips.updateDataSet(new ArrayList<>(List.of("Wine", "Today", "Music")), true);
        assertEquals(List.of("Wine", "Today", "Music"), rows(chips, R.id.filter_name_tv));

        // Selected tags grouped at the bottom stay there when the list shrinks.
        FilterModel.IFilter arts = new FilterModel.CategoryFilter("Arts", "arte123");
        FilterModel.IFilter music = new FilterModel.CategoryFilter("Music", "music");
        // naturalOrder needs IFilter to be Comparable and supplies the order the drawer adapter
        // sorts by.
        DrawerAdapter tags = new DrawerAdapter(app, new ArrayList<>(List.of(arts, music,
                new FilterModel.CategoryFilter("Wine", "wine"))), Comparator.<FilterModel.IFilter>naturalOrder());
        tags.sortSelectedToBottom();
        // Once selected, Arts is sorted after the unselected tags, so the shrunken list reads
        // Music then Arts.
        tags.toggleItemSelection(arts, 0);
        tags.updateDataSet(new ArrayList<>(List.of(arts, music)), false);
        assertEquals(List.of("Music", "Arts"), rows(tags, R.id.drawer_item_title));
    }

    /** The text each row of the adapter shows, bound as a list would bind it. */
    @SuppressWarnings("unchecked")
    static List<String> rows(RecyclerView.Adapter adapter, int textId) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creating and binding holders by hand needs no RecyclerView layout pass. Passing the
            // item view type keeps adapters with several row types correct.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
        return rows;
    }

    @Test
    @Config(qualifiers = "pt")
    public void filterDrawerSpeaksPortuguese() throws Exception {
        // The pt qualifier switches resources to Portuguese, and the drawer's date and tag names
        // follow.
        EventsActivity events = startFilteredEvents("ls");
        assertEquals(List.of("Hoje", "+7 Dias", "+30 Dias"), texts(events.findViewById(R.id.date_filter_rv), R.id.drawer_item_title));
        assertEquals(List.of("Música", "Artes", "Vinho"), texts(events.findViewById(R.id.category_filter_rv), R.id.drawer_item_title));
    }
}
