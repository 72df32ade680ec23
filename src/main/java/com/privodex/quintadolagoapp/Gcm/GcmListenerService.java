/*
 * Turns each incoming GCM push message into a system notification. onMessageReceived logs the
 * payload and passes its "title" value to createNotification, which builds a notification that
 * opens MainActivity when tapped. The same string is used as the title, the collapsed text and the
 * expanded text.
 */
package com.privodex.quintadolagoapp.Gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.privodex.quintadolagoapp.Activities.MainActivity;
import com.privodex.quintadolagoapp.R;

import java.util.Random;

public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {

    private static final String TAG = "GcmListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        Log.d(TAG, data.toString());
        createNotification(this, data.getString("title"));
    }

    private void createNotification(Context context, String message) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity and clears the activities
        // above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // setAutoCancel removes the notification once it is tapped, and BigTextStyle lets a long
        // message expand beyond one line.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_qdl_logo_symbol)
                        .setContentTitle(message)
                        .setContentText(message)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // notify replaces only a notification with the same id. A random id per notification
        // therefore normally shows a new message beside earlier ones rather than over them.
        mNotifyMgr.notify(new Random().nextInt(), mBuilder.build());
    }
}
