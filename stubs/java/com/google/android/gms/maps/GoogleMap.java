// Stand-in for Google Maps (not served by a public registry), no map renderer: the "map" is a
// plain list that shows where the camera is centred, one row per placed marker titled as the
// marker, and the info window of the marker whose row is tapped.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final LinearLayout view;
    private final TextView centre;
    private final FrameLayout infoWindow;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(LinearLayout view) {
        this.view = view;
        centre = new TextView(view.getContext());
        infoWindow = new FrameLayout(view.getContext());
        view.addView(centre);
        view.addView(infoWindow);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, options);
        TextView row = new TextView(view.getContext());
        row.setText(options.getTitle());
        row.setPadding(16, 16, 16, 16);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marker.showInfoWindow();
            }
        });
        view.addView(row);
        return marker;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void moveCamera(CameraUpdate update) {
        centre.setText("Centre: " + update.target + " zoom " + update.zoom);
    }

    public void showInfoWindow(Marker marker) {
        // getInfoContents is never asked here, unlike the real map, which uses it when
        // getInfoWindow gives null.
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null) {
            TextView title = new TextView(view.getContext());
            title.setText(marker.getTitle());
            window = title;
        }
        if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        infoWindow.removeAllViews();
        infoWindow.addView(window);
    }
}
