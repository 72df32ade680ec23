/*
 * Supplies a custom map info window showing one event's name and excerpt. The layout is inflated
 * once in the constructor and refilled each time the map asks for the window.
 */
package com.privodex.quintadolagoapp.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.privodex.quintadolagoapp.Models.EventModel;
import com.privodex.quintadolagoapp.R;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private EventModel obj;

    private View infoWindowView;
    private Context context;


    public MapInfoWindowAdapter(Context context, EventModel obj){
        this.obj = obj;
        this.context = context;

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        infoWindowView = inflater.inflate(R.layout.map_info_window_adapter_layout_item, null);
    }


    @Override
    public View getInfoWindow(Marker marker) {

        final TextView titleTextView = infoWindowView.findViewById(R.id.title);
        final TextView excerpt = infoWindowView.findViewById(R.id.excerpt);
        excerpt.setText(obj.getExcerpt());
        titleTextView.setText(obj.getName());
        return infoWindowView;
    }


    @Override
    public View getInfoContents(Marker marker) {
        // getInfoWindow always returns a view, so the map uses that view and does not fall back to
        // this default-frame path.
        return null;
    }
}
