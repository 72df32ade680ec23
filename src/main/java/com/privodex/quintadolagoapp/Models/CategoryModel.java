/*
 * Serializable category record holding a name, ordering, tags, links, an ad flag and photos, shown
 * through the IItem interface.
 */
package com.privodex.quintadolagoapp.Models;

import com.privodex.quintadolagoapp.Interfaces.IItem;

import java.io.Serializable;
import java.util.Random;

public class CategoryModel implements Serializable, IItem {

    private String name;
    private String default_entities_view;
    private String main_tag;
    private String external_url;
    private int id;
    private int order;
    private String slug_name;
    private boolean is_an_ad;
    private PhotoModel[] photos;

    public String getDefault_entities_view() {
        return default_entities_view;
    }

    public int getId() {
        return id;
    }

    public String getMain_tag() {
        return main_tag;
    }

    public CategoryModel(String name) {
        this.name = name;
    }

    public PhotoModel[] getPhotos() {
        return photos;
    }

    /**
     * Returns a photo at a random index from a new Random on each call, or null when there are
     * none.
     */
    public PhotoModel getRandomPhoto() {
        if (photos != null && photos.length > 0) {
            Random r = new Random();
            return photos[r.nextInt(photos.length)];
        }
        return null;
    }

    public PhotoModel getFirstPhoto() {
        if (hasPhotos()) {
            return photos[0];
        }
        return null;
    }

    @Override
    public boolean hasPhotos() {
        return photos != null && photos.length > 0;
    }

    /**
     * getFirstPhoto returns null without photos, so this throws NullPointerException unless
     * hasPhotos is true.
     */
    @Override
    public String getFirstPhotoUrl() {
        return getFirstPhoto().getName();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlugName() {
        return slug_name;
    }

    public void setSlugName(String slug_name) {
        this.slug_name = slug_name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isAd() {
        return is_an_ad;
    }

    public String getExternalUrl() {
        return external_url;
    }

    @Override
    public String toString() {
        // The category prints as its name.
        return name;
    }


}
