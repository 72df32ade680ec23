// Stand-in for Google Play services location (not served by a public registry).
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {
    public static final int INITIAL_TRIGGER_ENTER = 1;

    private final List<Geofence> geofences;

    private GeofencingRequest(List<Geofence> geofences) {
        this.geofences = geofences;
    }

    public List<Geofence> getGeofences() {
        return geofences;
    }

    public static final class Builder {
        private final List<Geofence> geofences = new ArrayList<>();

        /**
         * The trigger is ignored here, unlike Play services.
         */
        public Builder setInitialTrigger(int initialTrigger) {
            return this;
        }

        public Builder addGeofences(List<Geofence> fences) {
            geofences.addAll(fences);
            return this;
        }

        /**
         * Requests with no fences build here; Play services throws.
         */
        public GeofencingRequest build() {
            return new GeofencingRequest(geofences);
        }
    }
}
