/*
 * Serializable record of an item's start and end, both as text and as milliseconds, plus duration
 * and price text.
 */
package com.privodex.quintadolagoapp.Models;

import java.io.Serializable;

public class DetailModel implements Serializable {

    /**
     * Pattern EventModel uses to parse the start and end strings into milliseconds.
     */
    public static final String DATE_FORMAT = "dd/MM/yyyy";
    private String start;
    private String end;
    private long start_milliseconds;
    private long end_milliseconds;
    private String duration;
    private String price;

    public String getDuration() {
        // Returns "" rather than null, as getStart does; getEnd and getPrice may return null.
        return duration != null ? duration : "";
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getStart() {
        return start != null ? start : "";
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public long getStartM() {
        return start_milliseconds;
    }

    public long getEndM() {
        return end_milliseconds;
    }

    public void setStartMilliseconds(long start_milliseconds) {
        this.start_milliseconds = start_milliseconds;
    }

    public void setEndMilliseconds(long end_milliseconds) {
        this.end_milliseconds = end_milliseconds;
    }

    /**
     * Zero counts as unset: start 1000 with end 0 gives true, and start 1000 with end 2000 gives
     * false.
     */
    public boolean hasStartOnly() {
        return start_milliseconds != 0 && end_milliseconds == 0;
    }

}
