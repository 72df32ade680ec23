/*
 * Handles geofence transition intents on a worker thread and posts one notification per matching
 * fence. onHandleIntent reads the GeofencingEvent and stops GeofenceManager when the event carries
 * an error. Otherwise it asks GeofenceManager for the GeofenceModel details of the triggering
 * geofences and transition. sendNotification picks the first on_enter or on_exit message of each
 * fence and posts it with a tap action that opens MainActivity. All work uses the application
 * context.
 */
package com.privodex.quintadolagoapp.Services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.privodex.quintadolagoapp.Activities.MainActivity;
import com.privodex.quintadolagoapp.Managers.GeofenceManager;
import com.privodex.quintadolagoapp.Models.GeofenceModel;
import com.privodex.quintadolagoapp.R;

import java.util.List;
import java.util.Random;

public class GeofenceIntentService extends IntentService {

    private static final String TAG = "GeofenceIntentService";

    /**
     * The public no-argument constructor is the one the system uses to create the service.
     */
    public GeofenceIntentService() {
        super("GeofenceIntentService");
    }

    public GeofenceIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // On error, no notifications are sent and monitoring is stopped.
        if (geofencingEvent.hasError()) {
            String errorMessage = GeofenceStatusCodes.getStatusCodeString(geofencingEvent.getErrorCode());
            Log.e(TAG, errorMessage);
            GeofenceManager.getInstance(this.getApplicationContext()).stop();
            return;
        }

        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
        // An empty list posts nothing.
        List<GeofenceModel> list = GeofenceManager.getGeofencesDetails(this.getApplicationContext(), geofenceTransition, triggeringGeofences);
        for (GeofenceModel fence : list) {
            sendNotification(this.getApplicationContext(), fence, geofenceTransition);
            Log.i(TAG, fence.name);
        }

    }

    private void sendNotification(Context context, GeofenceModel geofence, int transTyp){
        Log.d(TAG, "SendNotification");
        // open the main activity
        Intent pageIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and delivers the
        // intent to it instead of opening another copy.
        pageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pageNotifIntent = PendingIntent.getActivity(context, 0, pageIntent, 0);
        // recover the notification title and text
        GeofenceModel.Notification geofenceNotif = null;
        // Only ENTER and EXIT choose a message, always the first list entry. Any other transition,
        // or a null or empty list, leaves geofenceNotif null.
        if(transTyp == Geofence.GEOFENCE_TRANSITION_ENTER && geofence.on_enter != null && geofence.on_enter.size() > 0)
            geofenceNotif = geofence.on_enter.get(0);
        else if(transTyp == Geofence.GEOFENCE_TRANSITION_EXIT && geofence.on_exit != null && geofence.on_exit.size() > 0)
            geofenceNotif = geofence.on_exit.get(0);

        // No matching message means no notification. Otherwise the title and text come from the
        // message, and the expanded view shows the fence name.
        if(geofenceNotif == null)
            return;
        // build notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_qdl_logo_symbol)
                .setContentTitle(geofenceNotif.title)
                .setContentText(geofenceNotif.text)
                .setContentIntent(pageNotifIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(geofence.name));
        // send notification
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A random id keeps each notification separate, so a later one is unlikely to overwrite an
        // earlier one.
        notificationManager.notify(new Random().nextInt(), builder.build());
    }
}
