/*
 * Holds one array of event models in an eagerly created process-wide singleton so one component
 * can store it and another read it; getArray returns whatever setArray last stored, or null before
 * any call, and the array is held by reference.
 */
package com.privodex.quintadolagoapp.Managers;

import com.privodex.quintadolagoapp.Models.EventModel;

public class DataPassingManager {
    private static DataPassingManager instance = new DataPassingManager();
    private EventModel[] eventObj;

    public static DataPassingManager getInstance() {
        return instance;
    }

    public void setArray(EventModel[] obj) {
        eventObj = obj;
    }

    public EventModel[] getArray() {
        return eventObj;
    }
}
