// Stand-in for Google Play services location (not served by a public registry): a fence known
// by its request id; the stand-in device keeps no region of its own.
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            return this;
        }

        public Builder setNotificationResponsiveness(int millis) {
            return this;
        }

        /**
         * No checks here; the real build throws when the request id or region is not set.
         */
        public Geofence build() {
            final String id = requestId;
            return new Geofence() {
                @Override
                public String getRequestId() {
                    return id;
                }
            };
        }
    }
}
