/*
 * When the instance ID token is refreshed, starts RegistrationIntentService so the new token is
 * fetched, stored and sent to the server.
 */
package com.privodex.quintadolagoapp.Gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class InstanceIdListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
