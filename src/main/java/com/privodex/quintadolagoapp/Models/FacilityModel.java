/*
 * Serializable facility record with a name, texts, a location type, photos and a geolocation,
 * exposed through getters.
 */
package com.privodex.quintadolagoapp.Models;

import java.io.Serializable;

public class FacilityModel implements Serializable {

    private int id;
    private String name;
    private String description_text;
    private String excerpt;
    private String location_type;
    private PhotoModel[] photos;
    private GeolocationModel geo;

    public PhotoModel[] getPhotos() {
        return photos;
    }

    public boolean hasPhotos() {
        return photos != null && photos.length > 0;
    }

    public PhotoModel getFirstPhoto() {
        // Throws when photos is null or empty; check hasPhotos first.
        return photos[0];
    }

    public String getLocation_type() {
        return location_type;
    }

    public GeolocationModel getGeo() {
        return geo;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getDescription_text() {
        return description_text;
    }
}
