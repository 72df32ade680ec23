/*
 * Row of book and call buttons for one event, inflated from its own layout. setEvent decides which
 * buttons show and what the book button says, based on the event's category tag and book type.
 * setOnClickListener(true) then routes taps to onClick, which reads the same two fields to choose
 * the screen, the contact dialog or the dialer. setEvent must run before any tap can be handled,
 * because onClick reads mEvent without a null check.
 */
package com.privodex.quintadolagoapp.CustomViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.quintadolagoapp.Activities.BookNowActivity;
import com.privodex.quintadolagoapp.Activities.DetailActivity;
import com.privodex.quintadolagoapp.Models.EventModel;
import com.privodex.quintadolagoapp.R;

/**
 * Clicks stay unhandled until setOnClickListener(true) is called, since init registers no
 * listeners.
 */
public class EventButtonsLayout extends LinearLayout implements View.OnClickListener {

    private View mView;
    private EventModel mEvent;

    private LinearLayout mBookCont;
    private TextView mBookBtn;

    private LinearLayout mCallCont;
    private TextView mCallBtn;

    public EventButtonsLayout(Context context) {
        super(context);
        init();
    }

    public EventButtonsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EventButtonsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout's children directly to this
        // LinearLayout, so mView is this view itself.
        mView = inflate(getContext(), R.layout.custom_event_buttons_layout, this);

        mBookCont = mView.findViewById(R.id.book_container);
        mBookBtn = mView.findViewById(R.id.book_button);

        mCallCont = mView.findViewById(R.id.call_container);
        mCallBtn = mView.findViewById(R.id.call_button);
    }

    public void setEvent(Activity context, EventModel event) {

        // The event, its category tag and its book type must be non-null, because equals is called
        // on each of them.
        mEvent = event;

        //case NORMAL
        mBookCont.setVisibility(mEvent.getBook_type().equals("n") ? View.GONE : View.VISIBLE);

        // are properties?
        if (mEvent.getCategory_tag().equals("main_properties_category")) {
            // For properties, only types "s" and "re" keep the book button, with enquire and
            // availability labels. Any other type, including "n", hides it.
            mBookBtn.setVisibility(View.VISIBLE);
            if (mEvent.getBook_type().equals("s")) {
                mBookBtn.setText(getResources().getString(R.string.fragment_swipe_pager_item_button_enquire));
            }
            else if (mEvent.getBook_type().equals("re")) {
                mBookBtn.setText(getResources().getString(R.string.fragment_swipe_pager_item_button_availability));
            }
            else {
                mBookBtn.setVisibility(View.GONE);
            }
        }
        // Events?
        else if (mEvent.getCategory_tag().equals("main_highlighted_category") ||
                mEvent.getCategory_tag().equals("main_events_category")) {

            //case CONTACT
            if (mEvent.getBook_type().equals("c")) {
                // Event categories relabel the button only for contact type "c". Other types keep
                // the label the layout gives.
                mBookBtn.setText(getResources().getString(R.string.fragment_swipe_pager_item_button_availability));
            }
        }

        // phones available?
        if (mEvent.getPhones() != null && !mEvent.getPhones().isEmpty()) {
            // The call container is only ever made visible here and is never hidden again, so a
            // non-empty phone string is what turns it on.
            mCallCont.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Overloads View.setOnClickListener with a switch. Passing false detaches both handlers, so
     * taps do nothing.
     */
    public void setOnClickListener(boolean enable) {
        mBookBtn.setOnClickListener(enable ? this : null);
        mCallBtn.setOnClickListener(enable ? this : null);
    }

    @Override
    public void onClick(View v) {

        Intent intent = null;

        switch (v.getId()) {
            case R.id.book_button:

                // are properties?
                if (mEvent.getCategory_tag().equals("main_properties_category")) {
                    // A property with type "n" opens the detail screen instead of booking. A
                    // property type outside "n", "s" and "re" leaves intent null, so the tap
                    // starts nothing.
                    if (mEvent.getBook_type().equals("n")) {
                        intent = new Intent(getContext(), DetailActivity.class);
                    }
                    else if (mEvent.getBook_type().equals("s")) {
                        intent = new Intent(getContext(), BookNowActivity.class);
                        intent.putExtra("IS_ENQUIRE", true);
                    }
                    else if (mEvent.getBook_type().equals("re")) {
                        intent = new Intent(getContext(), BookNowActivity.class);
                        intent.putExtra("IS_ENQUIRE", true);
                    }
                }
                else {
                    //case CONTACT
                    if (mEvent.getBook_type().equals("c")) {

                        //get dialog
                        LayoutInflater factory = LayoutInflater.from(getContext());
                        // A null parent means the dialog view takes its size from the AlertDialog,
                        // not from any layout parameters in this hierarchy.
                        final View dialogView = factory.inflate(R.layout.dialog_contacts_layout, null);

                        TextView emailText = dialogView.findViewById(R.id.emailText);
                        TextView phoneText = dialogView.findViewById(R.id.phoneText);

                        emailText.setText("Email: " + mEvent.getEmails());
                        // A leading "+" is added when missing, so "351..." shows as "+351...". An
                        // event without phones shows no phone line.
                        if (mEvent.getPhones() != null) {
                            phoneText.setText("Phone: " + (mEvent.getPhones().startsWith("+") ? mEvent.getPhones() : "+" + mEvent.getPhones()));
                        }

                        new AlertDialog.Builder(getContext())
                                .setView(dialogView)
                                .show();
                        // Returning here skips the OBJ extra and startActivity, because the
                        // contact case shows a dialog and opens no screen.
                        return;
                    }
                    //enquire
                    else if (mEvent.getBook_type().equals("s")) {
                        intent = new Intent(getContext(), BookNowActivity.class);
                        intent.putExtra("IS_ENQUIRE", true);
                    }
                    else if (mEvent.getBook_type().equals("re")) {
                        intent = new Intent(getContext(), BookNowActivity.class);
                        intent.putExtra("IS_ENQUIRE", true);
                    }
                    else {
                        // Non-property events of any other type open booking without IS_ENQUIRE,
                        // so that screen gets no enquiry flag.
                        intent = new Intent(getContext(), BookNowActivity.class);
                    }
                }

                // Every intent built in this branch carries the event as OBJ, so the opened screen
                // receives the whole model.
                if (intent != null) intent.putExtra("OBJ", mEvent);

                break;
            case R.id.call_button:

                // Only the first comma-separated number is dialed. For "351211111111,351222222222"
                // the dial URI becomes "tel:+351211111111".
                String phones[] = mEvent.getPhones().split(",");
                // String.split drops trailing empty strings, so a value made only of commas, such
                // as ",", gives a zero-length array and the tap is ignored.
                if (phones.length == 0) return;
                if (!phones[0].startsWith("+")) {
                    phones[0] = "+" + phones[0];
                }
                // ACTION_DIAL opens the dialer prefilled with the number and does not place the
                // call itself.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + phones[0]));

                // The dial intent is wrapped in a chooser titled "Call with:", so the user picks
                // which app handles it.
                intent = Intent.createChooser(callIntent, "Call with:");
                break;
            default:

                break;
        }

        if (intent != null)
            getContext().startActivity(intent);
    }


}
