// Stand-in for Google Play services location (not served by a public registry): the device's
// geofencing service keeps the fences registered for each PendingIntent while the client is
// connected; the device reports transitions to that PendingIntent (see GeofencingEvent).
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationServices {
    private static final int NOT_CONNECTED = 17;

    public static final Api API = new Api("LocationServices.API");

    public static final GeofencingApi GeofencingApi = new GeofencingApi() {
        private final Map<PendingIntent, List<Geofence>> registered = new HashMap<>();

        @Override
        public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
            // The real API throws IllegalStateException on an unconnected client; this stub
            // returns status 17.
            if (!client.isConnected()) {
                return new PendingResult<>(new Status(NOT_CONNECTED));
            }
            registered.put(pendingIntent, request.getGeofences());
            return new PendingResult<>(new Status(0));
        }

        @Override
        public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
            if (!client.isConnected()) {
                return new PendingResult<>(new Status(NOT_CONNECTED));
            }
            registered.remove(pendingIntent);
            return new PendingResult<>(new Status(0));
        }
    };
}
