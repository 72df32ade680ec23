/*
 * Main screen that loads a list of categories, shows them in a main list and a side drawer, and
 * opens the matching screen when one is tapped. On create it turns on crash reporting for
 * non-debuggable builds, starts Facebook and push registration, and sets up geofencing, then
 * queues two server requests with TaskManager. onSuccess stores each response in shared
 * preferences, rebuilds both lists from the shared categories field and asks TaskManager for the
 * next task. When offline or after an error, the stored category JSON is loaded instead, or a
 * no-connection view is shown. Both adapters get copies of categories, but position-based clicks
 * index straight into it.
 */
package com.privodex.quintadolagoapp.Activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.privodex.quintadolagoapp.Adapters.BaseAdapter;
import com.privodex.quintadolagoapp.Adapters.CategoryAdapter;
import com.privodex.quintadolagoapp.Gcm.RegistrationIntentService;
import com.privodex.quintadolagoapp.Handlers.RequestTask;
import com.privodex.quintadolagoapp.Helpers.FbConnection;
import com.privodex.quintadolagoapp.Interfaces.ItemClickListener;
import com.privodex.quintadolagoapp.Managers.GeofenceManager;
import com.privodex.quintadolagoapp.Managers.SPManager;
import com.privodex.quintadolagoapp.Managers.TaskManager;
import com.privodex.quintadolagoapp.Models.CategoryModel;
import com.privodex.quintadolagoapp.R;
import com.privodex.quintadolagoapp.Receivers.BootReceiver;
import com.privodex.quintadolagoapp.Receivers.GpsStatusReceiver;
import com.privodex.quintadolagoapp.Services.GeofenceAlarmService;
import com.privodex.quintadolagoapp.Utilities.Constants;
import com.privodex.quintadolagoapp.Utilities.ShareDialog;
import com.privodex.quintadolagoapp.Utilities.SnackBars;
import com.privodex.quintadolagoapp.Utilities.Utilities;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements RequestTask.IRequestListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ItemClickListener, BaseAdapter.IOnItemClick, GeofenceManager.ICallbackListener {

    private static final String TAG = "MainActivity";

    /**
     * Broadcast receivers that initGeofencing enables or disables as a group, following whether
     * location permission is held.
     */
    private static final Class[] RECEIVER_CLASSES = {BootReceiver.class, GpsStatusReceiver.class};
    /**
     * Request code passed when asking for location permission; onRequestPermissionsResult only
     * reacts to this code.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 0;

    private GeofenceManager mGeofenceManager;

    /**
     * Task ids given to TaskManager; notifyTaskFinish hands one back so onSuccess knows which
     * response arrived.
     */
    private static final int GET_CATEGORY_AD_RQ = 1;
    private static final int GET_FENCES_RQ = 2;

    private ShareDialog bottomDialog;

    private ViewGroup noInternetLayout;
    private TextView tryAgainButton;

    private ProgressBar progressBar;
    private ImageView drawerCloseButton;

    private SwipeRefreshLayout swipeRefresh;
    private DrawerLayout drawer;
    private RecyclerView drawerRecycler;
    private RecyclerView mainRecycler;

    private BaseAdapter<CategoryModel> drawerAdapter;
    private CategoryAdapter mainRecyclerAdapter;
    /**
     * Shared category list, refilled from the server or from the cache; the main list is built
     * from it in the same order, so its click positions index into it.
     */
    private ArrayList<CategoryModel> categories;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The FLAG_DEBUGGABLE bit is clear only in non-debuggable builds, so crash reporting stays
        // off while debugging.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            Fabric.with(this, new Crashlytics());
        }

        initFacebookServices();
        initGooglePlayServices();

        // request=true lets the activity ask for permission; start=false defers monitoring until
        // fences arrive from the server or permission is granted.
        mGeofenceManager = initGeofencing(this, true, false);

        // Must exist before initUI, which copies this list into the main adapter.
        categories = new ArrayList<>();
        initUI();
        getDataFromServer();
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open drawer and only leaves the screen when it is already closed.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Static entry for callers that only have a Context: it re-checks permission without asking
     * and syncs receivers and the alarm, but never starts monitoring.
     */
    public static void checkGeofencing(Context context) {
        initGeofencing(context, false, false);
    }

    /**
     * Returns the shared GeofenceManager after aligning receivers and the repeating alarm with the
     * current location permission.
     */
    private static GeofenceManager initGeofencing(Context context, boolean request, boolean start) {

        PackageManager pm = context.getPackageManager();
        boolean permission;
        // Only an Activity can show a permission dialog; any other context, or request=false, just
        // checks the current state.
        if (request && context instanceof Activity) {
            permission = Utilities.checkLocationPermissions((Activity) context, PERMISSIONS_REQUEST_CODE);
        } else {
            permission = Utilities.checkLocationPermissions(context);
        }
        System.out.println("MainActivity.initGeofencing Has permissions: " + permission);
        Log.d(TAG, "Has permissions: " + permission);
        for (final Class receiverClass : RECEIVER_CLASSES) {
            // DONT_KILL_APP keeps the app process alive while the component state changes.
            pm.setComponentEnabledSetting(
                    new ComponentName(context, receiverClass),
                    permission ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }

        GeofenceManager geofenceManager = GeofenceManager.getInstance(context);
        if (permission) {
            // Only a context that implements the callback, such as this activity, is registered to
            // receive onResult.
            if (context instanceof GeofenceManager.ICallbackListener) {
                geofenceManager.setCallBackListener((GeofenceManager.ICallbackListener) context);
            }
            // The alarm is set while permission is held and cancelled when it is missing, so the
            // alarm service is not scheduled without location access.
            geofenceManager.setAlarm(GeofenceAlarmService.class, Constants.GEOFENCE_ALARM_REPEAT);
            if (start) {
                geofenceManager.start(true);
            }
        } else {
            geofenceManager.cancelAlarm(GeofenceAlarmService.class);
        }
        return geofenceManager;
    }

    private void initFacebookServices() {

        FacebookSdk.sdkInitialize(this.getApplicationContext());
    }

    private void initGooglePlayServices() {

        // Registration is started only when Google Play services are available on the device.
        if (Utilities.isGooglePlayServicesAvailable(this)) {

            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    private void initUI() {
        setToolbarTitle("");

        noInternetLayout = findViewById(R.id.no_internet_layout);

        drawer = findViewById(R.id.drawer_layout);
        // The drawer stays locked shut until setupDataOnRecyclerView has content for it and
        // unlocks it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        bottomDialog = new ShareDialog(this);

        drawerRecycler = findViewById(R.id.drawerRecycler);
        drawerRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; setupDataOnRecyclerView supplies the filtered entries.
        drawerAdapter = new BaseAdapter<>(this, new ArrayList<CategoryModel>(), R.layout.item_drawer, R.id.drawer_item_title);
        drawerRecycler.setAdapter(drawerAdapter);
        drawerAdapter.setOnItemClickListener(this);

        progressBar = findViewById(R.id.progressBar);

        drawerCloseButton = findViewById(R.id.drawerClose);
        drawerCloseButton.setOnClickListener(this);

        swipeRefresh = findViewById(R.id.swipeRefreshMainActivity);
        swipeRefresh.setOnRefreshListener(this);
        // Pull-to-refresh stays disabled until the first load ends; closeRefreshState enables it.
        swipeRefresh.setEnabled(false);

        mainRecycler = findViewById(R.id.mainRecycler);
        mainRecycler.setLayoutManager(new LinearLayoutManager(this));
        mainRecycler.setHasFixedSize(true);
        // A copy, so later clear() calls on categories do not empty the adapter's list; new
        // contents reach it through reloadData.
        ArrayList<CategoryModel> dummyData = new ArrayList<>(categories);
        mainRecycler.setAdapter(mainRecyclerAdapter = new CategoryAdapter(this, dummyData));
        mainRecyclerAdapter.setItemClickListener(this);

        ActionBarDrawerToggle abdt = new ActionBarDrawerToggle(this, drawer, getToolbar(), R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        abdt.syncState();
        drawer.addDrawerListener(abdt);
    }

    private void showShareView() {
        // Skips building a second sheet while one is already showing.
        if (!bottomDialog.isDialogShowing()) {
            bottomDialog.setType(ShareDialog.BOTTOM_SHEET_TYPE)
                    .setItemPerLine(3).setShareListener(new ShareDialog.IShareListener() {
                @Override
                public void onFacebook(String title, String subject, String text, String url) {
                    new FbConnection(MainActivity.this).share(title, subject, text, url);
                }
            }).setData("Sample Resort", "Get App at PlayStore", "", "https://resort.example/en/")
                    .build();
        }
    }

    private void showCategory(CategoryModel category) {
        // Offline, a category opens only if data for it is cached under its id as a string, e.g.
        // id 7 reads key "7"; otherwise a snackbar is shown.
        if (!Utilities.isNetworkAvailable(this)) {
            String categoryData = SPManager.getCategoryData(this, "" + category.getId());
            if (categoryData == null || categoryData.isEmpty()) {
                SnackBars.noInternetSnackbar(drawer, getResources().getString(R.string.snackbar_no_internet_message), getResources().getString(R.string.snackbar_no_internet_action));
                return;
            }
        }
        Intent intent;
        // A category tagged main_map_category opens the map screen; every other tag opens the
        // events screen with the category name as title.
        if (category.getMain_tag().equals("main_map_category")) {
            intent = new Intent(this, MapsActivity.class);
        } else {
            intent = new Intent(this, EventsActivity.class);
            intent.putExtra("TITLE", category.getName());
        }
        intent.putExtra("VIEW", category.getDefault_entities_view());
        intent.putExtra("TAG", category.getMain_tag());
        intent.putExtra("ID", category.getId());
        startActivity(intent);
    }

    /**
     * Position-based variant; idx must be valid in categories.
     */
    private void showCategory(int idx) {
        CategoryModel category = categories.get(idx);
        showCategory(category);
    }

    private void getDataFromServer() {
        // Shows the progress bar unless the swipe spinner is already visible, so only one
        // indicator shows at a time.
        setRefreshStatus();
        if (Utilities.isNetworkAvailable(this)) {
            noInternetLayout.setVisibility(View.GONE);
            // Both requests are queued with their ids; executeNextTask then starts the queue.
            TaskManager.newTask(this, new RequestTask(MainActivity.this, "get_category_ad").setRequestListener(this), GET_CATEGORY_AD_RQ, true);
            TaskManager.newTask(this, new RequestTask(MainActivity.this, "get_fences").setRequestListener(this), GET_FENCES_RQ, true);
            TaskManager.executeNextTask(true);
        } else {
            setCachedData();
        }
    }

    private void setCachedData() {
        String jsonData = SPManager.getCategories(this);
        Gson gson = new Gson();
        // Gson returns null for null or empty input, which leads to the no-data branch below.
        CategoryModel[] array = gson.fromJson(jsonData, CategoryModel[].class);
        categories.clear();
        // Nothing cached yet
        if (array == null) {
            setupNoDataView();
            SnackBars.noInternetSnackbar(drawer, getResources().getString(R.string.snackbar_no_internet_message), getResources().getString(R.string.snackbar_no_internet_action));
        } else {
            List<CategoryModel> categoryModels = Arrays.asList(array);
            categories.addAll(categoryModels);
            setupDataOnRecyclerView();
        }
        closeRefreshState();
    }

    private void setupNoDataView() {
        noInternetLayout.setVisibility(View.VISIBLE);
        // Looked up only when this view is first needed, which is why onClick checks it for null.
        tryAgainButton = findViewById(R.id.tryagainButton);
        tryAgainButton.setOnClickListener(this);
    }

    private void setupDataOnRecyclerView() {
        noInternetLayout.setVisibility(View.GONE);
        ArrayList<CategoryModel> drawerCategories = new ArrayList<>();
        for (CategoryModel model : categories) {
            // Ads appear only in the main list; the drawer gets plain categories plus a trailing
            // Share App entry.
            if (!model.isAd()) {
                drawerCategories.add(model);
            }
        }
        drawerCategories.add(new CategoryModel("Share App"));
        drawerAdapter.updateDataSet(drawerCategories, false);
        drawerAdapter.notifyDataSetChanged();
        // Another copy, so the main adapter does not share the list that is cleared on the next
        // load.
        ArrayList<CategoryModel> mainCategories = new ArrayList<>(categories);
        mainRecyclerAdapter.reloadData(mainCategories);

        // Unlocked only once data exists, matching the lock set in initUI.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Called before a load starts; closeRefreshState undoes it when the load ends.
     */
    private void setRefreshStatus() {
        if (swipeRefresh.isRefreshing()) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends both kinds of loading indicator and enables pull-to-refresh after the first finished
     * load, whether it succeeded or not.
     */
    private void closeRefreshState() {
        progressBar.setVisibility(View.GONE);
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }

        if (!swipeRefresh.isEnabled()) {
            swipeRefresh.setEnabled(true);
        }
    }

    @Override
    public void onSuccess(JSONObject response) {
        // Returns the id of the finished task, GET_CATEGORY_AD_RQ or GET_FENCES_RQ, to pick the
        // handler.
        int result = TaskManager.notifyTaskFinish(response);
        switch (result) {
            case GET_CATEGORY_AD_RQ:
                try {
                    // The raw data array is stored first so a later offline start can rebuild the
                    // lists from it.
                    SPManager.setValue(MainActivity.this, "categories", response.getJSONArray("data").toString());

                    Gson gson = new Gson();
                    CategoryModel[] array = gson.fromJson(response.getJSONArray("data").toString(), CategoryModel[].class);
                    List<CategoryModel> categoryModels = Arrays.asList(array);
                    categories.clear();
                    categories.addAll(categoryModels);
                    setupDataOnRecyclerView();
                    // closeRefreshState runs on both paths, so a response without a data array
                    // still stops the spinner.
                    closeRefreshState();
                } catch (JSONException e) {
                    e.printStackTrace();
                    closeRefreshState();
                }
                break;
            case GET_FENCES_RQ:
                try {
                    // Fences are stored either way; monitoring starts only if permission is
                    // already held, otherwise onRequestPermissionsResult starts it after a grant.
                    SPManager.setValue(MainActivity.this, "key_fences", response.getJSONArray("data").toString());
                    if (Utilities.checkLocationPermissions(this)) {
                        mGeofenceManager.start(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        // Runs after either case, so the fences request follows the category request.
        TaskManager.executeNextTask(true);
    }

    @Override
    public void onError(final int error) {
        // A null response tells TaskManager the current task is over; the UI work is posted with
        // runOnUiThread.
        TaskManager.notifyTaskFinish(null);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, Utilities.getErrorString(MainActivity.this, error), Toast.LENGTH_SHORT).show();
                // After an error the screen falls back to the stored categories, or to the
                // no-connection view if none are stored.
                setCachedData();
            }
        });
    }

    @Override
    public void onRefresh() {
        if (Utilities.isNetworkAvailable(this)) {
            getDataFromServer();
        } else {
            SnackBars.noInternetSnackbar(drawer, getResources().getString(R.string.snackbar_no_internet_message), getResources().getString(R.string.snackbar_no_internet_action));
            // Without network, the spinner is stopped at once, because no request will end it.
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View view) {

        // tryAgainButton is null until the no-data view has been shown, so it is checked first.
        if (tryAgainButton != null && view.getId() == tryAgainButton.getId()) {
            getDataFromServer();
        } else if (view.getId() == drawerCloseButton.getId()) {
            drawer.closeDrawers();
        } else if (view.getId() == swipeRefresh.getId()) {

        }
    }

    @Override
    public void onItemClick(int position) {

        // Position comes from the main list, which holds every category including ads in the same
        // order as categories.
        CategoryModel model = categories.get(position);
        if (model.isAd()) {
            String url = model.getExternalUrl();
            if (url != null && !url.isEmpty()) {
                if (!url.startsWith("http://") && !url.startsWith("https://"))
                    url = "http://" + url;
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // A chooser lets the user pick which app opens the ad link.
                startActivity(Intent.createChooser(urlIntent, getString(R.string.open_ad)));
            }
        } else {
            showCategory(position);
        }
        drawer.closeDrawers();
    }

    @Override
    public boolean onItemLongClick(View view, Object item, int position) {
        // Returning false leaves long clicks unhandled.
        return false;
    }

    @Override
    public void onItemClick(View view, Object item, int position) {
        // Drawer entries come from drawerAdapter; the Share App entry is the one without a main
        // tag, so it opens the share sheet.
        CategoryModel clicked = (CategoryModel) item;
        if (clicked.getMain_tag() != null) {
            showCategory(clicked);
        } else {
            showShareView();
        }
        drawer.closeDrawers();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked, matching the single location request.
        if (requestCode == PERMISSIONS_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Monitoring starts right away only if fences were stored earlier by the GET_FENCES_RQ
            // response.
            mGeofenceManager = initGeofencing(this, false, SPManager.getFences(this) != null);
        }
    }

    @Override
    public void onResult(int result) {

        // Geofence results are only logged.
        Log.d(TAG, "result code: " + result);
    }
}
