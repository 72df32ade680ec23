/*
 * Keeps geofence monitoring in step with the device's location providers. On each
 * PROVIDERS_CHANGED broadcast, it hands control to MainActivity.checkGeofencing when location
 * permission is missing. When GPS is on and monitoring is inactive, it starts GeofenceManager with
 * this receiver as callback; when GPS is off, it stops the manager. A RESULT_NO_DATA callback runs
 * a GeofenceAlarmReceiver directly to download the fences.
 */
package com.privodex.quintadolagoapp.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import com.privodex.quintadolagoapp.Activities.MainActivity;
import com.privodex.quintadolagoapp.Managers.GeofenceManager;
import com.privodex.quintadolagoapp.Utilities.Utilities;

public class GpsStatusReceiver extends BroadcastReceiver implements GeofenceManager.ICallbackListener {

    private static final String TAG = "GpsStatusReceiver";
    /**
     * Saved in onReceive for onResult, which receives no context of its own.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        mContext = context;
        if(intent.getAction() != null && intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)){
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // check permissions
            if(!Utilities.checkLocationPermissions(context)){
                Log.d(TAG, "Canceling geofencing");
                MainActivity.checkGeofencing(context);
                return;
            }
            if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Log.d(TAG, "GPS ON");
                // start the geofence manager
                GeofenceManager geofenceManager = GeofenceManager.getInstance(context);
                // An active manager is left untouched, so repeated broadcasts while GPS stays on
                // don't restart it.
                if(!geofenceManager.isActive())
                    geofenceManager.setCallBackListener(this)
                                    .start(false);

            }else {
                Log.d(TAG, "GPS OFF");
                // stop the geofence manager
                GeofenceManager geofenceManager = GeofenceManager.getInstance(context);
                geofenceManager.stop();
            }
        }
    }

    @Override
    public void onResult(int resultCode) {
        // Any result code other than RESULT_NO_DATA is only logged.
        Log.d(TAG, "onResult: " + resultCode);
        // No stored fences: they must be downloaded again
        if(resultCode == GeofenceManager.RESULT_NO_DATA)
            new GeofenceAlarmReceiver().onReceive(mContext, new Intent("com.privodex.quintadolagoapp.ALARM"));
    }
}
