/*
 * Static helpers that check location permission, Play services, network and GPS, turn RequestTask
 * codes into text, parse and build times, clamp floats, name the device, find share targets and
 * build photo URLs. None of them keeps state between calls.
 */
package com.privodex.quintadolagoapp.Utilities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.privodex.quintadolagoapp.Handlers.RequestTask;
import com.privodex.quintadolagoapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class Utilities {

    /**
     * Asks for location permission when it is missing; the answer arrives in the activity's
     * onRequestPermissionsResult with the given request code.
     */
    public static boolean checkLocationPermissions(Activity activity, int requestCode) {
        // Asks only when permission is missing. False means a request is now pending, not that it
        // was refused.
        if (checkLocationPermissions(activity)) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
        return false;
    }

    public static boolean checkLocationPermissions(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that case counts as
        // offline.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * RequestTask's codes: 1 when the server gave no answer, -1 when the answer was not
     * understood, any other code as the server sent it.
     */
    public static String getErrorString(Context context, int code) {
        if (code == 1) {
            return context.getString(R.string.error_no_answer);
        } else if (code == -1) {
            return context.getString(R.string.error_unknown);
        }
        // Any other code is placed into error_code's format argument, e.g. 404.
        return context.getString(R.string.error_code, code);
    }

    /**
     * Today at 00:00.
     */
    public static Calendar getTodayCalendar() {
        // Calendar.getInstance uses the default time zone, so this is local midnight.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today;
    }

    /**
     * The server's address of a photo by its name.
     */
    public static String getUrlForImage(String name) {
        return RequestTask.serverUrl().addPathSegment("media").addPathSegment(name).build().toString();
    }

    /**
     * Null when the text does not match the format.
     */
    public static Long getTimeInMillis(String format, String text) {
        try {
            // A new SimpleDateFormat is built on each call, in the default locale. parse(String)
            // may stop before the end of the text, so trailing characters still give a value
            // rather than null.
            return new SimpleDateFormat(format).parse(text).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    public static float getFloat(float value, float min, float max) {
        // Clamps into [min, max]; for example, 1.5 with 0 and 1 gives 1.
        return Math.max(min, Math.min(max, value));
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model already starts with it (case-sensitive): maker
        // X with model "X 10" gives "X 10", not "X X 10".
        return model.startsWith(manufacturer) ? model : manufacturer + " " + model;
    }

    /**
     * The activities that take a plain-text ACTION_SEND.
     */
    public static List<ResolveInfo> getShareableApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Flag 0 applies no match filtering. An empty list means nothing can receive the text.
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
