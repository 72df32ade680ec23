/*
 * Detail strip for one event, showing a date/time button with a badge, a location link, a price
 * and a share action. setEvent stores the event and fills the views through setData, which chooses
 * between related-entity mode and schedule mode. setOnClickListener(true) wires three of the views
 * to onClick, which opens a list, a schedules dialog, a map or the share sheet from the stored
 * event. The ShareDialog is created once in init and reused across share taps.
 */
package com.privodex.quintadolagoapp.CustomViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.quintadolagoapp.Activities.DetailActivity;
import com.privodex.quintadolagoapp.Activities.ListActivity;
import com.privodex.quintadolagoapp.Activities.MapsActivity;
import com.privodex.quintadolagoapp.Helpers.FbConnection;
import com.privodex.quintadolagoapp.Managers.DataPassingManager;
import com.privodex.quintadolagoapp.Models.EventModel;
import com.privodex.quintadolagoapp.R;
import com.privodex.quintadolagoapp.Utilities.ShareDialog;
import com.privodex.quintadolagoapp.Utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class EventDetailsLayout extends LinearLayout implements View.OnClickListener {

    private View mView;
    private EventModel mEvent;
    private boolean mEnableListener;

    private RelativeLayout eventDateTimeButton;
    private TextView eventDetailDateTime;
    private TextView eventBadge;
    private TextView eventLocation;
    private TextView eventDetailValue;
    private TextView eventShare;

    /**
     * A single dialog instance is kept so that its showing state can stop a second share sheet
     * from opening.
     */
    private ShareDialog bottomDialog;

    public EventDetailsLayout(Context context) {
        super(context);
        init();
    }

    public EventDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EventDetailsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The activity is passed on so that setData can pick a badge background that suits a detail
     * screen.
     */
    public void setEvent(Activity context, EventModel event) {
        mEvent = event;
        setData(context);
    }

    private void init() {
        mView = inflate(getContext(), R.layout.custom_event_details_layout, this);

        eventDateTimeButton = mView.findViewById(R.id.eventDetailDateTimeButton);
        eventDetailDateTime = mView.findViewById(R.id.eventDetailDateTime);
        eventBadge = mView.findViewById(R.id.eventBadge);
        eventLocation = mView.findViewById(R.id.eventDetailLocation);
        eventDetailValue = mView.findViewById(R.id.eventDetailValue);
        eventShare = mView.findViewById(R.id.eventDetailShare);

        bottomDialog = new ShareDialog(getContext());
    }

    private void setData(Context context) {
        if (mEvent == null) return;

        // Related entities take priority over dates. With three related events, the badge shows
        // "3" and the button reads as a link to check events.
        if (mEvent.getRelated_entities() != null && mEvent.getRelated_entities().length > 0) {
            eventDateTimeButton.setVisibility(VISIBLE);
            eventBadge.setVisibility(VISIBLE);
            eventBadge.setText("" + mEvent.getRelated_entities().length);
            eventDetailDateTime.setText(R.string.fragment_swipe_pager_item_button_check_events);
        }
        else {

            // getDisplayDates must not return null, because size is called on it. An empty list
            // leaves the date button with its layout visibility.
            List<String> dates = mEvent.getDisplayDates();

            if (dates.size() > 0) {

                // The "+" badge appears only with more than one schedule. It uses a white-bordered
                // green background inside DetailActivity and plain green elsewhere.
                if (mEvent.getSchedules() != null && mEvent.getSchedules().length > 0 && mEvent.getSchedules().length > 1) {
                    eventBadge.setBackgroundResource(context instanceof DetailActivity ? R.drawable.events_badge_green_white_bg : R.drawable.events_badge_green);
                    eventBadge.setText("+");
                    eventBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    eventBadge.setVisibility(VISIBLE);
                }

                // At most two dates are shown, one per line. For three dates, only the first two
                // appear.
                eventDetailDateTime.setText(dates.size() == 1 ? dates.get(0) : dates.get(0) + "\n" + dates.get(1));
                eventDateTimeButton.setVisibility(VISIBLE); }
        }


            //event location
        if (mEvent.getGeo() == null) eventLocation.setVisibility(GONE);

        // event price
        if (mEvent.getDetails().getPrice() != null && !mEvent.getDetails().getPrice().isEmpty()) {
            String price = mEvent.getDetails().getPrice();
            // The price string is shown as is, followed by a euro sign, so "15" becomes "15 €",
            // while exactly "0" shows the localized free label. getDetails must be non-null.
            eventDetailValue.setText(price.equals("0") ? getContext().getString(R.string.free) : price + " \u20ac");
            eventDetailValue.setVisibility(VISIBLE);
        }
        else {
            eventDetailValue.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            //event date time click
            case R.id.eventDetailDateTimeButton:

                // The related array goes through the DataPassingManager singleton rather than the
                // intent, so it is stored before ListActivity starts.
                if (mEvent.getRelated_entities() != null && mEvent.getRelated_entities().length > 0) {
                    Intent intent = new Intent(getContext(), ListActivity.class);

                    DataPassingManager.getInstance().setArray(mEvent.getRelated_entities());
                    getContext().startActivity(intent);
                }
                else {

                    // With zero or one schedule, the tap does nothing. The dialog's null item
                    // listener means choosing a date triggers no action here.
                    if (mEvent.getSchedules() != null && mEvent.getSchedules().length > 1)
                        new AlertDialog.Builder(getContext())
                                .setTitle(getContext().getString(R.string.book_available_dates))
                                .setItems(mEvent.getSchedules(), null)
                                .setPositiveButton("Ok", null)
                                .show();

                }
                break;
            case R.id.eventDetailLocation:
                // The event itself is always the first point of interest, followed by any related
                // events in their array order.
                ArrayList<EventModel> pois = new ArrayList<>();
                pois.add(mEvent);

                //get related events
                if (mEvent.getRelated_entities() != null && mEvent.getRelated_entities().length > 0) {
                    for (EventModel mod : mEvent.getRelated_entities()) {
                        pois.add(mod);
                    }
                }

                Intent intentMap = new Intent(getContext(), MapsActivity.class);
                intentMap.putExtra("POIS", pois);
                intentMap.putExtra("OBJ", mEvent);

                // setFlags replaces any existing flags. CLEAR_TOP makes a MapsActivity already in
                // the task come forward, and the activities above it are finished.
                getContext().startActivity(intentMap.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.eventDetailShare:

                // Taps while the sheet is already showing are ignored, so the listener and data
                // are never reset under an open dialog.
                if (!bottomDialog.isDialogShowing()) {
                    bottomDialog.setType(ShareDialog.BOTTOM_SHEET_TYPE);
                    bottomDialog.setItemPerLine(3);
                    bottomDialog.setShareListener(new ShareDialog.IShareListener() {
                        @Override
                        public void onFacebook(String title, String description, String image, String url) {
                            new FbConnection(getContext()).share(title, description, image, url);
                        }
                    });

                    String errorNoWeb = "https://venue.example/en/";
                    // An event without an external URL falls back to the fixed venue page, so the
                    // share always has a link.
                    String web = mEvent.getExternalUrl() != null ? mEvent.getExternalUrl() : errorNoWeb;

                    if (!web.startsWith("https://") && !web.startsWith("http://")) {
                        web = "https://" + web;
                    }

                    // An event without photos shares an empty image; the description is always empty.
                    bottomDialog.setData(mEvent.getName(), "", mEvent.hasPhotos() ? Utilities.getUrlForImage(mEvent.getFirstPhoto().getName()) : "", web);

                    bottomDialog.build();
                }
                break;
            default:

                break;
        }

    }

    /**
     * Unlike the buttons layout, this also attaches the location view. Passing false clears all
     * three handlers.
     */
    public void setOnClickListener(boolean enable) {
        mEnableListener = enable;
        eventDateTimeButton.setOnClickListener(enable ? this : null);
        eventShare.setOnClickListener(enable ? this : null);
        eventLocation.setOnClickListener(enable ? this : null);
    }
}
