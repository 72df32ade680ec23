/*
 * Receiver for an array of event models pushed to it.
 */
package com.privodex.quintadolagoapp.Interfaces;

import com.privodex.quintadolagoapp.Models.EventModel;

public interface IEventFragment {
    void updateEvents(EventModel[] events);
}
