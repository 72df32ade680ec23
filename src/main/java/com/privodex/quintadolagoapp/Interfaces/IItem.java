/*
 * Items that may have photos and can give their first photo's URL.
 */
package com.privodex.quintadolagoapp.Interfaces;

public interface IItem {
    boolean hasPhotos();
    String getFirstPhotoUrl();
}
