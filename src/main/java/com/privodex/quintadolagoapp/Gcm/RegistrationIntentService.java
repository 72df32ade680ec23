/*
 * Gets a GCM registration token and reports it to the app's server. onHandleIntent runs on the
 * IntentService worker thread, so the blocking getToken call is made there, and on success the
 * token goes to sendRegistrationToServer.
 */
package com.privodex.quintadolagoapp.Gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.privodex.quintadolagoapp.Handlers.ParamObject;
import com.privodex.quintadolagoapp.Handlers.RequestTask;
import com.privodex.quintadolagoapp.Managers.SPManager;
import com.privodex.quintadolagoapp.R;
import com.privodex.quintadolagoapp.Utilities.Utilities;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationIntent";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token;
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // Asks for a token for the sender ID from resources with the "GCM" scope. Any
            // exception here or while setting up the upload is logged and ends the call with
            // nothing stored.
            token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
            Log.d("RegistrationIntent", "GCM Registration Token received");
            sendRegistrationToServer(token);
        } catch (Exception e) {
            Log.d("RegistrationIntent", "Failed to get a registration token");
            return;
        }
    }


    /**
     * Saves the token under "pn_token", then posts it with the device name, the platform and the
     * app version to mobile/register. No listener is set, so the server's reply is not acted on.
     */
    private void sendRegistrationToServer(String token) {
        SPManager.setValue(this, "pn_token", token);
        new RequestTask(this, RequestTask.MOBILE_REGISTER)
                .setPostObject(new ParamObject()
                        .addParam("token", token)
                        .addParam("name", Utilities.getDeviceName())
                        .addParam("version", "android")
                        .addParam("app_version", "1.1.9"))
                .execute();
    }
}
