// Stand-in for Google Play services (not served by a public registry): the device service
// that tells whether Play services are installed; this stand-in device always has them.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Always SUCCESS in this stub; the real check looks at the device.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
