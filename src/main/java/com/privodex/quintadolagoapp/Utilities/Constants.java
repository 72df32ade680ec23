package com.privodex.quintadolagoapp.Utilities;

import com.google.android.gms.location.Geofence;

public class Constants {

    /**
     * Maximum delay before a transition is reported: 10000 ms is 10 seconds.
     */
    public static final int GEOFENCE_RESPONSIVENESS = 10000; // in milliseconds
    public static final float GEOFENCE_RADIUS_IN_METERS = 20; // in meters
    /**
     * 1000 * 60 * 30 = 1,800,000 ms between fence downloads.
     */
    public static final long GEOFENCE_ALARM_REPEAT = 1000 * 60 * 30; // 30 minutes in milliseconds

    /*
     * Set the expiration time for geofences in milliseconds. After this amount
     * of time Location Services deletes the geofence.
     */
    public static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS = Geofence.NEVER_EXPIRE;
}
