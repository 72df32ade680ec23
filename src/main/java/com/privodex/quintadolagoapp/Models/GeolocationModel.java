package com.privodex.quintadolagoapp.Models;

import java.io.Serializable;

/**
 * Latitude and longitude kept as the strings received.
 */
public class GeolocationModel implements Serializable {

    /**
     * These strings are kept unparsed, and either one may be null.
     */
    private String lat;
    private String lng;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
