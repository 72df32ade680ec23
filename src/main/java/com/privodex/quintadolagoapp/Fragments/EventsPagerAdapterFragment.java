/*
 * Shows one event as a pager page. newInstance stores the EventModel in the fragment arguments
 * under "OBJ", onCreate reads it back into obj, and onCreateView inflates the page, binds the view
 * fields and fills them through setDataOnView. Taps on the photo, title, number or read-more text
 * open DetailActivity with the same object under the same "OBJ" key. setDataOnView writes to the
 * bound view fields, so it can only run after onCreateView has looked them up.
 */
package com.privodex.quintadolagoapp.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.privodex.quintadolagoapp.Activities.DetailActivity;
import com.privodex.quintadolagoapp.CustomViews.EventButtonsLayout;
import com.privodex.quintadolagoapp.CustomViews.EventDetailsLayout;
import com.privodex.quintadolagoapp.Models.EventModel;
import com.privodex.quintadolagoapp.R;
import com.privodex.quintadolagoapp.Utilities.Utilities;

/**
 * A fragment Pager that shows an Event
 **/
public class EventsPagerAdapterFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "EventsPagerFragment";

    private EventModel obj;

    // UI
    private EventDetailsLayout eventDetailLayout;
    private ImageView eventDetailPhoto;
    private TextView eventDetailTitle, eventDetailAlNumber, eventDetailDescription, eventDetailReadMore;
    private EventButtonsLayout eventButtonsLayout;

    public static EventsPagerAdapterFragment newInstance(EventModel obj) {
        EventsPagerAdapterFragment eventsFragment = new EventsPagerAdapterFragment();

        Bundle b = new Bundle();
        // The event travels as a Serializable in the arguments, so a fragment rebuilt from its
        // arguments gets the same event back; the "OBJ" key must match the one read in onCreate.
        b.putSerializable("OBJ", obj);
        eventsFragment.setArguments(b);

        return eventsFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        obj = (EventModel) getArguments().getSerializable("OBJ");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.item_swipe_pager, container, false);

        eventDetailPhoto = v.findViewById(R.id.eventDetailPhoto);
        eventDetailTitle = v.findViewById(R.id.eventDetailTitle);
        eventDetailAlNumber = v.findViewById(R.id.eventDetailAlNumber);
        eventDetailDescription = v.findViewById(R.id.eventDetailDescription);
        eventDetailLayout = v.findViewById(R.id.eventDetailLayout);
        eventButtonsLayout = v.findViewById(R.id.eventButtonsLayout);
        eventDetailReadMore = v.findViewById(R.id.eventDetailReadMore);

        // This must come after every findViewById above, because setDataOnView writes straight
        // into those fields.
        setDataOnView(obj);

        eventDetailLayout.setOnClickListener(true);
        eventButtonsLayout.setOnClickListener(true);

        // All four views share this fragment as their listener, and onClick tells them apart only
        // by view id.
        eventDetailTitle.setOnClickListener(this);
        eventDetailAlNumber.setOnClickListener(this);
        eventDetailPhoto.setOnClickListener(this);
        eventDetailReadMore.setOnClickListener(this);

        return v;
    }

    public void setDataOnView(EventModel obj) {
        setViewImage(obj);
        eventDetailTitle.setText(obj.getName());
        // The number is shown only when getRe() is non-null and its number is non-blank after
        // trimming, so a value of "  " is skipped. Otherwise this code never touches the view's
        // visibility, and it keeps whatever the layout gives it.
        if (obj.getRe() != null) {
            if (obj.getRe().getRe_num_al() != null) {
                if (!obj.getRe().getRe_num_al().trim().isEmpty()) {
                    eventDetailAlNumber.setVisibility(View.VISIBLE);
                    eventDetailAlNumber.setText(obj.getRe().getRe_num_al());
                }
            }
        }
        eventDetailDescription.setText(obj.getExcerpt());
        eventDetailLayout.setEvent(getActivity(), obj);
        eventButtonsLayout.setEvent(getActivity(), obj);
    }

    /**
     * The first photo's name becomes a URL through Utilities.getUrlForImage. An event without
     * photos gets the app logo drawable instead.
     */
    private void setViewImage(EventModel obj) {
        try {
            if (obj.hasPhotos()) {
                String url = Utilities.getUrlForImage(obj.getFirstPhoto().getName());

                // DiskCacheStrategy.SOURCE makes Glide keep the downloaded source data on disk.
                Glide.with(getActivity()).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(eventDetailPhoto);
            } else {
                eventDetailPhoto.setImageResource(R.drawable.ic_qdl_logo_symbol);
            }
        } catch (Exception e) {
            Log.d(TAG, "ERROR Setting event image to view: " + e);
        }
    }


    @Override
    public void onClick(View v) {
        Intent intent = null;
        int id = v.getId();

        // A click from any other view leaves intent null, so nothing is started.
        if (id == eventDetailPhoto.getId() || id == eventDetailTitle.getId() || id == eventDetailAlNumber.getId() || id == eventDetailReadMore.getId()) {
            intent = new Intent(getActivity(), DetailActivity.class);
        }

        if (intent != null) {
            intent.putExtra("OBJ", obj);
            getActivity().startActivity(intent);
        }
    }
}
