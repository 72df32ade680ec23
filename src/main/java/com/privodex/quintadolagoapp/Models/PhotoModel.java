/*
 * Serializable holder for one photo's name string.
 */
package com.privodex.quintadolagoapp.Models;

import java.io.Serializable;

public class PhotoModel implements Serializable {

    private String name;

    public String getName() {
        return name;
    }
}
