/*
 * Registers circular geofences, read as JSON from shared preferences, with Google Play services
 * and reports each outcome to one listener as an int result code. start builds and connects a
 * GoogleApiClient; onConnected calls start again, which sends the add request, and the
 * asynchronous Status arrives in onResult(Status), which sets mActive and reports.
 * mActivationPending marks the operation in flight: true for add, false for remove, null for none;
 * update removes the fences and onResult(Status) then adds them again from freshly loaded data.
 * The static getGeofencesDetails maps triggered request ids back to stored models, and setAlarm
 * and cancelAlarm manage a repeating wake-up alarm for a service class.
 */
package com.privodex.quintadolagoapp.Managers;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.privodex.quintadolagoapp.Models.GeofenceModel;
import com.privodex.quintadolagoapp.Utilities.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeofenceManager implements
        ResultCallback<Status>,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    private static final String TAG = "GeofenceManager";
    /**
     * Codes delivered to ICallbackListener.onResult; RESULT_NONE is the value mResultCode returns
     * to after each report.
     */
    public static final int RESULT_NONE                             = 0;
    public static final int RESULT_SUCCESS                          = 1;
    public static final int RESULT_CONNECTION_FAILED                = 2;
    public static final int RESULT_NO_DATA                          = 3;
    public static final int RESULT_DATA_LOAD_FAIL                   = 4;
    public static final int RESULT_ALREADY_ACTIVE                   = 5;
    public static final int RESULT_NO_PERMISSIONS                   = 6;

    /**
     * The transition PendingIntent broadcasts an Intent with this action and no component set.
     */
    public static final String ACTION_GEOFENCE_TRANSITION           = "com.privodex.quintadolagoapp.TRANSITION";
    public static final String ACTION_ALARM                         = "com.privodex.quintadolagoapp.ALARM";

    /**
     * Created with the first context passed to getInstance; contexts passed later are ignored.
     */
    private static GeofenceManager sInstance = null;

    private Context mContext;
    private GoogleApiClient mClient;
    private PendingIntent mPendingIntent;
    /**
     * Keyed by the model id as a string, the same string used as the geofence request id, so
     * transitions can be mapped back to their models.
     */
    private HashMap<String, GeofenceModel> mGeoObjs;
    private boolean mActive = false;
    /**
     * Tri-state: null when no add or remove is in flight, true while an add is, false while a
     * remove is.
     */
    private Boolean mActivationPending = null;
    /**
     * Code waiting to be reported; the private onResult sends it and resets it.
     */
    private int mResultCode = RESULT_NONE;
    private ICallbackListener mListener;

    private GeofenceManager(Context context) {
        mContext = context;
    }

    public static GeofenceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GeofenceManager(context);
        }
        return sInstance;
    }

    public GeofenceManager setCallBackListener(ICallbackListener listener) {
        mListener = listener;

        return this;
    }

    public boolean isActive() {
        return mActive;
    }

    public boolean isActivationPending() {
        return mActivationPending != null;
    }

    public boolean initGeofenceObjects() {
        // Loads once; later calls keep the cached map even if the stored data changed, while
        // loadGeofenceObjects always rereads it.
        if (mGeoObjs == null) {
            return loadGeofenceObjects();
        }

        return true;
    }

    public boolean loadGeofenceObjects() {
        Log.d(TAG, "Loading geofence objects");
        GeofenceModel[] geoObjs = null;

        String fencesData = SPManager.getFences(mContext);
        Log.d(TAG, "fencesData: " + fencesData);
        // Null or empty data sets RESULT_NO_DATA and leaves any previously loaded map in place.
        if (fencesData == null || fencesData.isEmpty()) {
            Log.d(TAG, "No geofence data stored");
            mResultCode = RESULT_NO_DATA;
            return false;
        }

        try {
            // A parse error is logged and swallowed, leaving geoObjs null so the next check
            // reports RESULT_DATA_LOAD_FAIL.
            geoObjs = new Gson().fromJson(fencesData, GeofenceModel[].class);
        } catch (Exception e) {
            Log.e(TAG, "Could not load fences from cache");
        }

        if (geoObjs == null) {
            mResultCode = RESULT_DATA_LOAD_FAIL;
            return false;
        }

        // The map is replaced as a whole; models sharing an id keep only the last one.
        mGeoObjs = new HashMap<>();
        for (GeofenceModel obj : geoObjs) {
            mGeoObjs.put(obj.id + "", obj);
        }

        return true;
    }

    public List<Geofence> getGeofences() {
        Log.d(TAG, "getGeofences");

        // Reloads from preferences on every call, so a re-add after update uses the latest stored
        // fences.
        if (!loadGeofenceObjects()) {
            Log.d(TAG, "Failed to load geofences");
            return null;
        }

        Log.d(TAG,"getGeofences: mGeoObjs.size:" + mGeoObjs.size());
        List<Geofence> fences = new ArrayList<>(mGeoObjs.size());
        for (Map.Entry<String, GeofenceModel> entry : mGeoObjs.entrySet()) {
            GeofenceModel geo = entry.getValue();

            // Builds the transition mask from which action lists are non-empty: two on_enter
            // entries and an empty on_exit give ENTER only, both non-empty give ENTER|EXIT, and
            // both empty give 0, so that fence is skipped.
            int transitions = (geo.on_enter != null && geo.on_enter.size() > 0) ? Geofence.GEOFENCE_TRANSITION_ENTER : 0;
            transitions = (geo.on_exit != null && geo.on_exit.size() > 0) ? (transitions | Geofence.GEOFENCE_TRANSITION_EXIT) : transitions;
            if (transitions == 0) {
                continue;
            }

            Geofence obj = new Geofence.Builder()
                    .setRequestId(entry.getKey())
                    .setCircularRegion(geo.lat, geo.lng, geo.radius)
                    .setExpirationDuration(Constants.GEOFENCE_EXPIRATION_IN_MILLISECONDS)
                    .setTransitionTypes(transitions)
                    .setNotificationResponsiveness(Constants.GEOFENCE_RESPONSIVENESS)
                    .build();
            fences.add(obj);
        }

        return fences;
    }

    public GeofencingRequest getGeofencingRequest() {
        Log.d(TAG, "get geofencing request");
        List<Geofence> fences = getGeofences();
        Log.d(TAG,"getGeofencingRequest: geofences:" + fences);
        // Null when loading failed or no model had any action; addGeofences then sends nothing.
        if (fences == null || fences.size() == 0) {
            return null;
        }
        Log.d(TAG,"getGeofencingRequest: geofences:" + fences.size());

        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // Fences the device is already inside fire an enter transition right after registration.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(fences);

        return builder.build();
    }

    public PendingIntent getGeofencePendingIntent() {
        Log.d(TAG, "getPendingIntent");
        // Reuse the PendingIntent if we already have it.
        if (mPendingIntent != null) {
            return mPendingIntent;
        }
        Intent intent = new Intent(ACTION_GEOFENCE_TRANSITION);
        // Request code 0 with FLAG_UPDATE_CURRENT; the same PendingIntent object is what
        // removeGeofences and stop use to name the registered fences.
        mPendingIntent = PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        return mPendingIntent;
    }

    private boolean addGeofences() {
        // The add call needs fine location permission, so it is checked at runtime first.
        boolean hasPermissions = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Without permissions or fences no request is sent and mActivationPending is not set; the
        // caller reports the current result code.
        if (!hasPermissions) {
            Log.d(TAG, "No permissions");
            mResultCode = RESULT_NO_PERMISSIONS;
            return false;
        }

        GeofencingRequest request = getGeofencingRequest();
        if (request == null) {
            return false;
        }

        // Set before the call so that onResult(Status) knows it answers an add.
        mActivationPending = true;
        LocationServices.GeofencingApi.addGeofences(
                mClient,
                request,
                getGeofencePendingIntent()
        ).setResultCallback(this); // Result processed in onResult().

        return true;
    }

    public void removeGeofences() {
        // Throws unless connected and active; update checks both before calling this.
        if (mClient == null || !mClient.isConnected() || !mActive) {
            throw new RuntimeException("Please start service first");
        }

        LocationServices.GeofencingApi.removeGeofences(mClient, mPendingIntent).setResultCallback(this);
        // false tells onResult(Status) that this was a removal, so it adds the fences again
        // instead of reporting.
        mActivationPending = false;
    }

    /**
     * Reregisters the fences from current stored data: removal here, re-add in onResult(Status);
     * does nothing while inactive or disconnected.
     */
    public void update() {
        Log.d(TAG, "updating");
        if (!mActive) {
            Log.d(TAG, "Geofencing is not active");
            return;
        }

        if (mClient != null && mClient.isConnected()) {
            mActivationPending = false;
            removeGeofences();
        } else {
            Log.d(TAG, "Client is not connected");
        }
    }

    public GeofenceManager start(boolean forced) {
        Log.d(TAG, "Starting");
        // When already active, forced reregisters through update, otherwise RESULT_ALREADY_ACTIVE
        // is reported at once.
        if (mActive) {
            if (forced) {
                update();
            } else {
                mResultCode = RESULT_ALREADY_ACTIVE;
                onResult();
                Log.d(TAG, "Geofencing is already active");
            }
            return this;
        }

        // The client is built once and reused across start and stop cycles.
        if (mClient == null) {
            mClient = new GoogleApiClient.Builder(mContext)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        if (!mClient.isConnected()) {
            Log.d(TAG, "Client is not connected");
            // Connection is asynchronous: onConnected calls start(false) again, and
            // onConnectionFailed reports RESULT_CONNECTION_FAILED.
            mClient.connect();
            return this;
        }

        // When no request was sent, the code set along the way (for example RESULT_NO_PERMISSIONS
        // or RESULT_NO_DATA) is reported now; otherwise the report waits for onResult(Status).
        if (!addGeofences()) {
            onResult();
        }

        return this;
    }

    public void stop() {
        Log.d(TAG, "Stopping");
        // The registered fences are removed and the client disconnected; start connects and adds
        // them again.
        if (mClient != null && mClient.isConnected()) {
            if (mActive) {
                // No result callback is set here, so this removal never reaches onResult(Status).
                LocationServices.GeofencingApi.removeGeofences(mClient, getGeofencePendingIntent());
            }
            mClient.disconnect();
        }
        // Cleared even when the client was not connected, so a later start goes through connect
        // and add again.
        mActive = false;
    }

    public static List<GeofenceModel> getGeofencesDetails(Context context, int resultCode, List<Geofence> fences) {
        Log.d(TAG, "getting details");
        // Makes sure mGeoObjs is loaded, because transitions may arrive while the manager is new
        // in a fresh process; without stored fences there is no fence to tell of.
        if (!GeofenceManager.getInstance(context).initGeofenceObjects()) {
            return new ArrayList<>();
        }

        // A caller-given RESULT_DATA_LOAD_FAIL yields null, unlike the empty list returned when
        // nothing is stored.
        if (resultCode == GeofenceManager.RESULT_DATA_LOAD_FAIL) {
            return null;
        }

        // Look up the stored model for each geofence request id
        ArrayList<GeofenceModel> obj = new ArrayList<>(fences.size());
        for (Geofence fence : fences) {
            // Reads the singleton's map directly; a request id with no stored model adds a null
            // entry.
            obj.add(sInstance.mGeoObjs.get(fence.getRequestId()));
        }

        return obj;
    }

    private PendingIntent getAlarmPendingIntent(Class cls) {
        Intent intent = new Intent(mContext, cls).setAction(ACTION_ALARM);
        // Service PendingIntent for cls with ACTION_ALARM and request code 0, built the same way
        // by setAlarm and cancelAlarm so both refer to the same intent.
        return PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public GeofenceManager setAlarm(Class cls, long interval) {
        AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        // The trigger time is elapsed time since boot, so interval serves as both the start time
        // and the period; ELAPSED_REALTIME_WAKEUP wakes the device.
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, interval, interval, getAlarmPendingIntent(cls));
        return sInstance;
    }

    public void cancelAlarm(Class cls) {
        AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        alarm.cancel(getAlarmPendingIntent(cls));
    }

    /**
     * Resets the code after reporting so a later report cannot repeat it.
     */
    private void onResult() {
        if (mListener != null) {
            mListener.onResult(mResultCode);
        }
        mResultCode = RESULT_NONE;
    }

    @Override
    public void onResult(@NonNull Status status) {
        Log.d(TAG, "Success: " + status.isSuccess());

        // There was nor attempt to add nor remove geofences, skip.
        if (mActivationPending == null) {
            return;
        }

        // Active only after a successful add; the result of a removal, where the flag is false,
        // leaves it false.
        mActive = status.isSuccess() && mActivationPending;

        // Failed add: RESULT_CONNECTION_FAILED. Any removal result: re-add, which sets the flag to
        // true again, and return without reporting yet.
        if (mActivationPending && !status.isSuccess()) {
            mResultCode = GeofenceManager.RESULT_CONNECTION_FAILED;
        } else if (!mActivationPending) {
            if (!addGeofences()) {
                onResult();
            }
            return;
        }

        // The add has been answered, so no operation is marked in flight.
        mActivationPending = null;
        if (mActive) {
            mResultCode = RESULT_SUCCESS;
        }

        // After a failed add the client is disconnected, so the next start connects again.
        if (mClient.isConnected() && !mActive) {
            mClient.disconnect();
        }
        onResult();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "CONNECTION FAILED");
        mResultCode = RESULT_CONNECTION_FAILED;
        onResult();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "CONNECTED");
        // Re-enters start so the connected client can send the add request.
        start(false);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only logged; no result is reported and no state changes.
        Log.d(TAG, "CONNECTION SUSPENDED");
    }

    public interface ICallbackListener {
        void onResult(int resultCode);
    }
}
