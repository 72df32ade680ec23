package com.privodex.quintadolagoapp.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privodex.quintadolagoapp.Activities.MainActivity;
import com.privodex.quintadolagoapp.Services.GeofenceAlarmService;

/**
 * Re-arms geofencing after the device boots; MainActivity enables it only with location
 * permission.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // A receiver only has a Context, so nothing here can ask for permission.
            MainActivity.checkGeofencing(context);
            GeofenceAlarmService.start(context);
        }
    }
}
