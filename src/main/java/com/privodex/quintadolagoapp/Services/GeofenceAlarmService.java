/*
 * Downloads the geofence list on a worker thread and restarts monitoring. start sends an ALARM
 * intent to this service. onHandleIntent checks location permission and network, performs a
 * blocking "get_fences" request, saves the response's data array under "key_fences" and starts
 * GeofenceManager when GPS is enabled. Missing permission is handed to
 * MainActivity.checkGeofencing. No network, a null result or a response with an "e" key ends the
 * run with the stored fences unchanged.
 */
package com.privodex.quintadolagoapp.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.privodex.quintadolagoapp.Activities.MainActivity;
import com.privodex.quintadolagoapp.Handlers.RequestTask;
import com.privodex.quintadolagoapp.Managers.GeofenceManager;
import com.privodex.quintadolagoapp.Managers.SPManager;
import com.privodex.quintadolagoapp.Utilities.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceAlarmService extends IntentService {

    private static final String TAG = "GeofenceAlarmService";

    public GeofenceAlarmService(){
        super("GeofenceAlarmService");
    }

    /**
     * Static helper so callers needn't build the intent; the explicit component plus the ALARM
     * action is what onHandleIntent checks.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, GeofenceAlarmService.class);
        intent.setAction("com.privodex.quintadolagoapp.ALARM");
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent");
        // The intent may be null when the system restarts the service, so it is checked before the
        // action.
        if (intent != null && "com.privodex.quintadolagoapp.ALARM".equals(intent.getAction())) {
            // check permissions
            if(!Utilities.checkLocationPermissions(this.getApplicationContext())) {
                Log.d(TAG, "Canceling geofencing");
                MainActivity.checkGeofencing(this.getApplicationContext());
                return;
            }
            // return if there is no internet
            if(!Utilities.isNetworkAvailable(this.getApplicationContext()))
                return;
            // make the task to get the geofences
            RequestTask fTask = new RequestTask(this.getApplicationContext(), "get_fences");
            // The request blocks, which is acceptable here because onHandleIntent runs off the
            // main thread.
            JSONObject result = fTask.request(this.getApplicationContext(), "get_fences");
            if(result == null)
                return;
            if(!result.has("e")) {
                // update fences in shared preferences
                try {
                    // A missing or malformed "data" array keeps the old value, yet GeofenceManager
                    // is still started below.
                    SPManager.setValue(this.getApplicationContext(), "key_fences", result.getJSONArray("data").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // start geofence manager
                if(Utilities.isGpsEnabled(getApplicationContext()))
                    GeofenceManager.getInstance(this.getApplicationContext()).start(true);
            }
        }
    }
}
