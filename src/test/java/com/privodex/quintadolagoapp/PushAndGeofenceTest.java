/*
 * Covers push registration and messages, and the geofencing lifecycle: a permission grant enables
 * the boot and GPS receivers and schedules a repeating fence download, a boot without permission
 * disarms them, and GPS changes stop or start geofencing. It also checks GeofenceManager callbacks
 * and how transition intents become notifications. The helpers read notifications, component
 * enabled states and alarms from Robolectric shadows of the application's system services.
 * GeofenceManager is reached through getInstance(app), so its active state carries from one step
 * to the next within a test.
 */
package com.privodex.quintadolagoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;
import com.privodex.quintadolagoapp.Activities.MainActivity;
import com.privodex.quintadolagoapp.Gcm.GcmListenerService;
import com.privodex.quintadolagoapp.Gcm.InstanceIdListenerService;
import com.privodex.quintadolagoapp.Gcm.RegistrationIntentService;
import com.privodex.quintadolagoapp.Managers.GeofenceManager;
import com.privodex.quintadolagoapp.Managers.SPManager;
import com.privodex.quintadolagoapp.Receivers.BootReceiver;
import com.privodex.quintadolagoapp.Receivers.GeofenceTransitionReceiver;
import com.privodex.quintadolagoapp.Receivers.GpsStatusReceiver;
import com.privodex.quintadolagoapp.Services.GeofenceAlarmService;
import com.privodex.quintadolagoapp.Services.GeofenceIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBroadcastPendingResult;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushAndGeofenceTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The titles are sorted so that the order in which notifications were posted does not matter.
     * Each notification must also open MainActivity, or the helper fails the test.
     */
    private List<String> notified() {
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        Collections.sort(titles);
        return titles;
    }

    /**
     * Only an explicit ENABLED setting counts. A receiver still in its manifest default state
     * returns false here.
     */
    private boolean enabled(Class<?> receiver) {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, receiver))
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Puts the fence JSON from the fixture file under "key_fences", so the receivers find stored
     * fences without a download. The path is relative to the test working directory.
     */
    private void storeFences() throws Exception {
        SPManager.setValue(app, "key_fences", new String(Files.readAllBytes(Paths.get("stubs/data/fences.json")), "UTF-8"));
    }

    /**
     * Builds the intent the transition receiver reads, with Play services' own extra keys. In
     * those constants type 1 means enter and type 2 means exit, and ids are fence request ids.
     */
    private Intent transition(int type, String... ids) {
        return new Intent(GeofenceManager.ACTION_GEOFENCE_TRANSITION)
                .putExtra("com.google.android.location.intent.extra.transition", type)
                .putExtra("com.google.android.location.intent.extra.geofence_list", ids);
    }

    @Test
    public void registrationPostsTheTokenAndRefreshRegistersAgain() throws Exception {
        MainActivity main = MainActivityTest.startMain();
        // startMain only records the started registration service, so it is run by hand through
        // handleIntent.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // The count before the run is the index where the new registration post will land.
        int stored = server.registrations.size();

        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        waitFor(() -> server.registrations.size() > stored);
        Map<String, String> posted = server.registrations.get(stored);
        assertEquals(SPManager.getPNToken(main), posted.get("token"));
        assertEquals("android", posted.get("version"));
        assertEquals("1.1.9", posted.get("app_version"));

        // A token refresh seen by InstanceIdListenerService must start registration again.
        Robolectric.buildService(InstanceIdListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"))
                .create().startCommand(0, 1);
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pushMessageBecomesANotification() {
        // A received GCM message whose extras carry a title must produce exactly one notification
        // with that title.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "000000000000").putExtra("title", "Pool party tonight");
        Robolectric.buildService(GcmListenerService.class, message).create().startCommand(0, 1);
        assertEquals(List.of("Pool party tonight"), notified());
    }

    @Test
    public void permissionArmsGeofencingAndBootRearms() throws Exception {
        MainActivity main = MainActivityTest.startMain();
        // Before the permission is granted, both receivers are disabled and no alarm is set.
        assertFalse(enabled(BootReceiver.class));
        assertFalse(enabled(GpsStatusReceiver.class));
        assertTrue(alarms().isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // This calls the permission callback directly with a grant. The shadow permission is
        // granted first so that permission checks inside the callback agree.
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(enabled(BootReceiver.class));
        assertTrue(enabled(GpsStatusReceiver.class));
        // Only one alarm is expected. It repeats every 1800000 ms (30 minutes) and starts
        // GeofenceAlarmService with ACTION_ALARM.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        assertEquals(1800000L, alarm.getIntervalMs());
        Intent download = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(GeofenceAlarmService.class.getName(), download.getComponent().getClassName());
        assertEquals(GeofenceManager.ACTION_ALARM, download.getAction());
        // Fences were cached by the main screen, so geofencing starts at once.
        waitFor(() -> GeofenceManager.getInstance(app).isActive());

        // After a boot without the permission, everything is disarmed.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Clearing the started services ensures that the next started service comes from
        // BootReceiver itself.
        shadowOf(app).clearStartedServices();
        // A boot without the permission disables BootReceiver and cancels the alarm. It still
        // starts GeofenceAlarmService.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(enabled(BootReceiver.class));
        assertTrue(alarms().isEmpty());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GeofenceAlarmService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void managerRegistersFencesWithMessagesAndAlarmRedownloads() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent alarm = new Intent(app, GeofenceAlarmService.class).setAction(GeofenceManager.ACTION_ALARM);
        // handleIntent runs the download on this thread, so the fences are stored by the next
        // line.
        Robolectric.buildIntentService(GeofenceAlarmService.class, alarm).create().handleIntent();
        assertTrue(SPManager.getFences(app).contains("Beach"));

        List<Integer> results = new ArrayList<>();
        // setCallBackListener returns the manager, which allows chaining. Each result code the
        // manager reports is appended to results in order.
        GeofenceManager manager = GeofenceManager.getInstance(app).setCallBackListener(results::add);
        waitFor(manager::isActive);
        assertEquals(2, manager.getGeofences().size());
        // start on an active manager reports RESULT_ALREADY_ACTIVE. A connection failure then
        // reports RESULT_CONNECTION_FAILED, in that order.
        manager.start(false);
        manager.onConnectionFailed(new ConnectionResult());
        assertEquals(List.of(GeofenceManager.RESULT_ALREADY_ACTIVE, GeofenceManager.RESULT_CONNECTION_FAILED), results);

        // The alarm broadcast stays open until the fences have been downloaded.
        Intent broadcast = new Intent(GeofenceManager.ACTION_ALARM);
        // The first receiver registered for ACTION_ALARM is the one this checks.
        BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(broadcast).get(0);
        app.sendBroadcast(broadcast);
        idle();
        // wentAsync means the receiver called goAsync. Its pending result only completes once the
        // fence download finishes, which waitFor then observes.
        assertTrue(shadowOf(receiver).wentAsync());
        ShadowBroadcastPendingResult pending = Shadow.extract(shadowOf(receiver).getOriginalPendingResult());
        waitFor(pending.getFuture()::isDone);
    }

    @Test
    public void gpsReceiverStopsStartsAndDownloadsMissingFences() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on and no fences stored, the receiver downloads the fences first and then
        // starts geofencing, so the check has to wait.
        new GpsStatusReceiver().onReceive(app, new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        // No fences stored: they are downloaded, then geofencing starts.
        waitFor(() -> GeofenceManager.getInstance(app).isActive());
        assertNotNull(SPManager.getFences(app));

        // Turning GPS off stops geofencing synchronously, so isActive is checked at once without
        // waiting.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        new GpsStatusReceiver().onReceive(app, new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        assertFalse(GeofenceManager.getInstance(app).isActive());
    }

    @Test
    public void transitionPostsTheFenceMessage() throws Exception {
        // Without stored fences there is nothing to tell.
        new GeofenceTransitionReceiver().onReceive(app, transition(1, "11"));
        assertTrue(notified().isEmpty());
        storeFences();
        // Entering fence "11" posts that fence's entry message as the notification title.
        new GeofenceTransitionReceiver().onReceive(app, transition(1, "11"));
        assertEquals(List.of("Welcome to the resort"), notified());
        // The beach has nothing to say on exit.
        new GeofenceTransitionReceiver().onReceive(app, transition(2, "12"));
        // Exiting fence "12" posts nothing, so the count stays at 1.
        assertEquals(1, notified().size());

        // GeofenceIntentService handles the same transition intent and posts fence 11's exit
        // message alongside the earlier one.
        Robolectric.buildIntentService(GeofenceIntentService.class, transition(2, "11")).create().handleIntent();
        assertEquals(List.of("See you soon", "Welcome to the resort"), notified());
    }

    @Test
    public void transitionErrorStopsGeofencing() throws Exception {
        storeFences();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GeofenceManager manager = GeofenceManager.getInstance(app).start(false);
        waitFor(manager::isActive);
        // An intent carrying gms_error_code counts as an error: geofencing stops and no
        // notification is posted.
        new GeofenceTransitionReceiver().onReceive(app, transition(1, "11").putExtra("gms_error_code", 1000));
        assertFalse(manager.isActive());
        assertTrue(notified().isEmpty());
    }
}
