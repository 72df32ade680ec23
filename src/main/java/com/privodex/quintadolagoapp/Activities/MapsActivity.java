/*
 * Puts a marker on a Google map for each event that has a geo position. Events come from the POIS
 * extra or, without it, from a GET_EVENT request for the category in ID and TAG. When offline, the
 * JSON cached under that id in SPManager is used instead, and a fresh reply is written over that
 * cache. The map and the event list arrive independently, so showMarkers does nothing until both
 * are set. When OBJ has a position, a custom info window is set and the camera moves to it at zoom
 * 16.
 */
package com.privodex.quintadolagoapp.Activities;

import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.privodex.quintadolagoapp.Adapters.MapInfoWindowAdapter;
import com.privodex.quintadolagoapp.Handlers.ParamObject;
import com.privodex.quintadolagoapp.Handlers.RequestTask;
import com.privodex.quintadolagoapp.Managers.SPManager;
import com.privodex.quintadolagoapp.Models.EventModel;
import com.privodex.quintadolagoapp.R;
import com.privodex.quintadolagoapp.Utilities.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Map of events: the POIS extra centred on OBJ (from an event's location), or the events of the
 * map category (TAG, ID) from the server, cached under the id as EventsActivity does.
 */
public class MapsActivity extends BaseActivity implements OnMapReadyCallback, RequestTask.IRequestListener {

    private GoogleMap map;
    private List<EventModel> pois;
    private EventModel obj;
    private String id;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_maps;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHomeAsUpEnabled(true);
        setToolbarTitle("");

        pois = (ArrayList<EventModel>) getIntent().getSerializableExtra("POIS");
        obj = (EventModel) getIntent().getSerializableExtra("OBJ");
        // A missing ID becomes the string "-1", which is then used both as category_id and as the
        // cache key.
        id = getIntent().getIntExtra("ID", -1) + "";

        // With no network and no cache, pois stays null and the map shows no markers.
        if (pois == null) {
            if (Utilities.isNetworkAvailable(this)) {
                new RequestTask(this, RequestTask.GET_EVENT)
                        .setGetObject(new ParamObject().addParam("category_id", id)
                                .addParam("category_tag", getIntent().getStringExtra("TAG")))
                        .setRequestListener(this)
                        .execute();
            } else if (SPManager.getCategoryData(this, id) != null) {
                setPois(SPManager.getCategoryData(this, id));
            }
        }

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        showMarkers();
    }

    private void setPois(String events) {
        // Arrays.asList wraps the parsed array in a fixed-size list.
        pois = Arrays.asList(new Gson().fromJson(events, EventModel[].class));
        showMarkers();
    }

    /**
     * Runs once both the map and the events are there, whichever comes last.
     */
    private void showMarkers() {
        if (map == null || pois == null) {
            return;
        }
        for (EventModel event : pois) {
            if (event.getGeo() != null) {
                map.addMarker(new MarkerOptions().position(event.getPosition()).title(event.getName()));
            }
        }
        if (obj != null && obj.getGeo() != null) {
            map.setInfoWindowAdapter(new MapInfoWindowAdapter(this, obj));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(obj.getPosition(), 16));
        }
    }

    @Override
    public void onSuccess(JSONObject data) {
        try {
            String events = data.getJSONArray("data").toString();
            // Cached before showing, so a later offline start reads the same list.
            SPManager.setValue(this, id, events);
            setPois(events);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int code) {
        // The map stays up with whatever markers it already has; only a toast reports the failure.
        Toast.makeText(this, Utilities.getErrorString(this, code), Toast.LENGTH_SHORT).show();
    }
}
