/*
 * Serializable holder of three string fields with getters and setters; EventModel keeps one as its
 * re field, so it is serialized along with the event.
 */
package com.privodex.quintadolagoapp.Models;

import java.io.Serializable;

public class RentalsModel implements Serializable {

    private String re_reference_code;
    private String re_num_of_bedrooms;
    private String re_num_al;

    public String getRe_reference_code() {
        return re_reference_code;
    }

    public void setRe_reference_code(String re_reference_code) {
        this.re_reference_code = re_reference_code;
    }

    public String getRe_num_of_bedrooms() {
        return re_num_of_bedrooms;
    }

    public void setRe_num_of_bedrooms(String re_num_of_bedrooms) {
        this.re_num_of_bedrooms = re_num_of_bedrooms;
    }

    public String getRe_num_al() {
        return re_num_al;
    }

    public void setRe_num_al(String re_num_al) {
        this.re_num_al = re_num_al;
    }
}
