/*
 * Downloads the geofence list when an ALARM broadcast arrives. onReceive queues a "get_fences"
 * RequestTask through TaskManager with this receiver as its listener. The listener callbacks store
 * the returned data array under "key_fences", restart GeofenceManager when GPS is on, and release
 * the broadcast. mContext and mPendingResult are set in onReceive and read by the callbacks, so a
 * callback must follow onReceive on the same instance.
 */
package com.privodex.quintadolagoapp.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.privodex.quintadolagoapp.Handlers.RequestTask;
import com.privodex.quintadolagoapp.Managers.GeofenceManager;
import com.privodex.quintadolagoapp.Managers.SPManager;
import com.privodex.quintadolagoapp.Managers.TaskManager;
import com.privodex.quintadolagoapp.Utilities.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceAlarmReceiver extends BroadcastReceiver implements RequestTask.IRequestListener{

    private static final String TAG = "GeofenceAlarmReceiver";
    private static final int GET_FENCES_RQ = 2;
    private Context mContext;
    // Keeps the broadcast open until the request has answered; null when called directly.
    private PendingResult mPendingResult;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive. Action: " + intent.getAction());
        // Any other action is ignored, so goAsync is not called and the broadcast ends on return.
        if(intent.getAction() != null && intent.getAction().equals("com.privodex.quintadolagoapp.ALARM")){
            mContext = context;
            mPendingResult = goAsync();
            // The request runs after onReceive returns, and its answer arrives in onSuccess or
            // onError.
            TaskManager.newTask(context, new RequestTask(context, "get_fences").setRequestListener(this), GET_FENCES_RQ, true);
            TaskManager.executeNextTask(true);
        }
    }

    @Override
    public void onSuccess(JSONObject result) {
        // The result is reported to TaskManager before the next queued task is started, and finish
        // comes last so the broadcast stays open until all follow-up work has been issued.
        TaskManager.notifyTaskFinish(result);
        // update fences in shared preferences
        try {
            // If "data" is missing or is not an array, the stored fences keep their old value, but
            // GeofenceManager is still started below.
            SPManager.setValue(mContext, "key_fences", result.getJSONArray("data").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // start geofence manager
        if(Utilities.isGpsEnabled(mContext))
            GeofenceManager.getInstance(mContext).start(true);
        TaskManager.executeNextTask(true);
        finish();
    }

    @Override
    public void onError(int code) {
        TaskManager.notifyTaskFinish(code);
        TaskManager.executeNextTask(true);
        finish();
    }

    private void finish() {
        if (mPendingResult != null) {
            mPendingResult.finish();
        }
    }
}
