/*
 * Mutable geofence description: a circle at a latitude and longitude with a radius, an identifier,
 * a URI, an active flag, and notifications for entering and leaving.
 */
package com.privodex.quintadolagoapp.Models;

import java.util.LinkedList;
import java.util.List;

public class GeofenceModel {

    public String id;
    public String name;
    public double lat;
    public double lng;
    public float radius;
    public String uri;
    public boolean is_active;
    public List<Notification> on_enter;
    public List<Notification> on_exit;

    /**
     * Creates the enter list on first use so callers need not set it; the exit list has no such
     * helper.
     */
    public void addEnterNotification(int id, String title, String text, String link) {
        if (on_enter == null) {
            on_enter = new LinkedList<>();
        }
        on_enter.add(new Notification(id, title, text, link));
    }

    /**
     * Inner, non-static class, so each Notification needs an enclosing GeofenceModel instance to
     * be created.
     */
    public class Notification {

        public int id;
        public String title;
        public String text;
        public String link;

        public Notification(int id, String title, String text, String link) {
            this.id = id;
            this.title = title;
            this.text = text;
            this.link = link;
        }

    }
}
