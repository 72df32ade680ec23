/*
 * Drives the main screen under Robolectric and checks that categories load into the list and
 * drawer, are cached in SPManager, survive an offline restart, reload on retry and
 * pull-to-refresh, and open the right screen or intent when tapped. It also checks TaskManager
 * queue order and the share sheet. The static helpers (layout, texts, setOnline, startMain,
 * clickRow) are reused by the other test classes. Network state lives in the application-wide
 * shadow ConnectivityManager, so setOnline must run before the activity start or click that reads
 * it, and it stays in force for the rest of the test.
 */
package com.privodex.quintadolagoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.privodex.quintadolagoapp.Activities.EventsActivity;
import com.privodex.quintadolagoapp.Activities.MainActivity;
import com.privodex.quintadolagoapp.Activities.MapsActivity;
import com.privodex.quintadolagoapp.Handlers.RequestTask;
import com.privodex.quintadolagoapp.Managers.SPManager;
import com.privodex.quintadolagoapp.Managers.TaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    /**
     * Lays the list out first so that its rows exist, then returns the text of view textId from
     * each attached child, in child order. Only rows that fit the measured height are counted, so
     * this reads visible rows, not adapter items. A row without textId makes findViewById return
     * null, and getText then throws a NullPointerException.
     */
    static List<String> texts(RecyclerView list, int textId) {
        layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /**
     * RecyclerView only creates and binds its child rows during layout, so getChildAt finds
     * nothing until this runs. The width is fixed at exactly 1080 px and the height may grow up to
     * 20000 px, which lets a short list lay out every row.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /**
     * Offline clears the active network info, so a connectivity check sees no network at all.
     * Online installs a connected Wi-Fi NetworkInfo.
     */
    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            shadowOf(cm).setActiveNetworkInfo(null);
        } else {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
    }

    /**
     * setup() runs create, start and resume, but categories and fences load asynchronously, so
     * this waits until both the adapter and the fence cache are filled. getNextStartedActivity
     * consumes the permission request, so a caller's next call sees only the intents its own
     * actions start.
     */
    static MainActivity startMain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.mainRecycler);
        waitFor(() -> list.getAdapter().getItemCount() > 0 && SPManager.getFences(main) != null);
        // Without location permission the app asks for it at start.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        layout(list);
        return main;
    }

    /**
     * Position is a child index among the laid-out rows, which matches the adapter position only
     * while the list is scrolled to the top. The click goes to backgroundImage when the row has
     * one, because some rows handle taps there rather than on the row itself. idle() then runs the
     * work the click posts.
     */
    static void clickRow(RecyclerView list, int position) {
        layout(list);
        View row = list.getChildAt(position);
        View image = row.findViewById(R.id.backgroundImage);
        (image != null ? image : row).performClick();
        idle();
    }

    @Test
    public void categoriesLoadIntoTheListAndTheDrawerAndAreCached() throws Exception {
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.mainRecycler);
        // Row 2 has an empty title, and tapping it later opens a web URL. The drawer leaves that
        // row out and appends "Share App" as its sixth entry (index 5), which the share test taps.
        assertEquals(List.of("Highlights", "Events", "", "Properties", "Map", "Restaurants"), texts(list, R.id.titleText));
        assertEquals(List.of("Highlights", "Events", "Properties", "Map", "Restaurants", "Share App"),
                texts(main.findViewById(R.id.drawerRecycler), R.id.drawer_item_title));
        // The cache is stored as a JSON string, so contains is a plain substring check on that
        // string.
        assertTrue(SPManager.getCategories(main).contains("Wine Cellar"));
        assertTrue(SPManager.getFences(main).contains("Main gate"));

        // A restart without network shows the cache.
        setOnline(false);
        // A fresh activity started offline must fill all 6 rows from the cache and keep the
        // no-internet panel hidden.
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(6, ((RecyclerView) offline.findViewById(R.id.mainRecycler)).getAdapter().getItemCount());
        assertEquals(View.GONE, offline.findViewById(R.id.no_internet_layout).getVisibility());
    }

    @Test
    public void withoutNetworkOrCacheTryAgainReloads() throws Exception {
        // With no network and nothing cached, the panel shows and the list stays empty. After
        // going online, the retry button alone must bring the 6 rows back.
        setOnline(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_internet_layout).getVisibility());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.mainRecycler)).getAdapter().getItemCount());

        setOnline(true);
        main.findViewById(R.id.tryagainButton).performClick();
        RecyclerView list = main.findViewById(R.id.mainRecycler);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertEquals(View.GONE, main.findViewById(R.id.no_internet_layout).getVisibility());
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        MainActivity main = startMain();
        // Overwriting the cache with an empty JSON array means "Highlights" can only come back
        // through a new download.
        SPManager.setValue(main, "categories", "[]");
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipeRefreshMainActivity);
        assertTrue(refresh.isEnabled());
        // setRefreshing(true) stands in for the swipe gesture, and onRefresh is called directly.
        // The reload counts as done once the spinner is cleared.
        refresh.setRefreshing(true);
        main.onRefresh();
        waitFor(() -> !refresh.isRefreshing());
        assertTrue(SPManager.getCategories(main).contains("Highlights"));
    }

    @Test
    public void categoryOpensItsScreenAndAdOpensItsUrl() throws Exception {
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.mainRecycler);

        // Row 1 (Events) hands its title, view type, tag and category id to EventsActivity as
        // extras.
        clickRow(list, 1);
        Intent events = shadowOf(main).getNextStartedActivity();
        assertEquals(EventsActivity.class.getName(), events.getComponent().getClassName());
        assertEquals("Events", events.getStringExtra("TITLE"));
        assertEquals("ls", events.getStringExtra("VIEW"));
        assertEquals("main_events_category", events.getStringExtra("TAG"));
        assertEquals(2, events.getIntExtra("ID", -1));

        clickRow(list, 4);
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(4, map.getIntExtra("ID", -1));

        // Row 2 is wrapped in a chooser, so the ACTION_VIEW intent carrying the URL sits inside
        // EXTRA_INTENT.
        clickRow(list, 2);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent ad = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals("http://wine.example", ad.getDataString());

        // Offline, a category that was never opened shows a snackbar and starts nothing.
        setOnline(false);
        // Row 3 was never opened, so nothing is cached for it. Offline, the click must start no
        // activity.
        clickRow(list, 3);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void queuedTaskReplacedWaitsBehindTheOthers() {
        Context app = RuntimeEnvironment.getApplication();
        // The executor only collects each Runnable and never runs it, so every task stays queued
        // and TaskManager's order can be read without any network work. TaskManager is static, so
        // the queue is shared across the whole process.
        ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
        for (int code = 1; code <= 3; code++) {
            TaskManager.newTask(app, new RequestTask(app, "get_fences"), code, true);
        }
        // This queues code 1 a second time while 1, 2 and 3 are already queued. The next task run
        // is code 2, so the re-queued task does not stay at the head of the queue.
        TaskManager.newTask(app, new RequestTask(app, "get_fences"), 1, true);
        TaskManager.executeNextTask(true);
        assertEquals(Integer.valueOf(2), TaskManager.getCurrentTaskId());
    }

    /** An app that takes plain text, as a mail app would. */
    static void installShareApp(String packageName) throws Exception {
        // Registering the component and an ACTION_SEND text/plain filter in the shadow package
        // manager makes the app show up when the app queries share targets.
        ComponentName app = new ComponentName(packageName, packageName + ".Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(app, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
    }

    @Test
    public void shareAppSendsTheTextToTheChosenApp() throws Exception {
        // The sheet is expected to list the mail app at index 0 and the Facebook package at index
        // 1, and the clicks below rely on that order.
        installShareApp("com.example.mail");
        installShareApp("com.facebook.katana");
        MainActivity main = startMain();

        RecyclerView drawer = main.findViewById(R.id.drawerRecycler);
        // Drawer index 5 is "Share App", which opens a bottom-sheet dialog holding a list of
        // target apps.
        clickRow(drawer, 5);
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.bottomSheetDialogRecycler);
        assertNotNull(sheet);
        clickRow((RecyclerView) sheet, 0);

        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.mail", sent.getPackage());
        // The shared text is the app name, a store line and a link, joined by newlines, and it is
        // sent straight to the chosen package.
        assertEquals("Sample Resort\nGet App at PlayStore\nhttps://resort.example/en/", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bottomSheetTitle)).getText().toString().isEmpty());

        // Facebook gets a link share through its own dialog instead.
        clickRow((RecyclerView) sheet, 1);
        // The Facebook entry does not send ACTION_SEND and opens FacebookActivity by component
        // instead.
        Intent facebook = shadowOf(main).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
    }
}
