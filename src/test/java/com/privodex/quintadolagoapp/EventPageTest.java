/*
 * Robolectric tests of an event's page in the swipe view of the events screen, run against the
 * stub server data through EventsActivityTest's helpers. page swipes the pager item by item until
 * an attached child shows the wanted title, and click taps a view and returns the intent the
 * activity started. The tests check each page's texts and visibilities. They also check that
 * title, photo, read-more, location, book, call and share open the right screens with the right
 * extras, or the right dialogs.
 */
package com.privodex.quintadolagoapp;

import static com.privodex.quintadolagoapp.EventsActivityTest.shown;
import static com.privodex.quintadolagoapp.EventsActivityTest.startEvents;
import static com.privodex.quintadolagoapp.EventsActivityTest.startFilteredEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.privodex.quintadolagoapp.Activities.BookNowActivity;
import com.privodex.quintadolagoapp.Activities.DetailActivity;
import com.privodex.quintadolagoapp.Activities.EventsActivity;
import com.privodex.quintadolagoapp.Activities.ListActivity;
import com.privodex.quintadolagoapp.Activities.MapsActivity;
import com.privodex.quintadolagoapp.Managers.DataPassingManager;
import com.privodex.quintadolagoapp.Models.EventModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EventPageTest extends AppTest {

    /** Swipes to the event's page. */
    static View page(EventsActivity events, String name) {
        // shown idles first, so the fragment's view exists before it is read.
        ViewPager pager = shown(events).getView().findViewById(R.id.pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Without smooth scrolling and with an idle after each move, the new page is laid out
            // at once. All attached children are searched, not only the current one, since the
            // pager also keeps neighbouring pages.
            pager.setCurrentItem(i, false);
            idle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                View page = pager.getChildAt(c);
                if (name.equals(text(page, R.id.eventDetailTitle))) {
                    return page;
                }
            }
        }
        // fail throws, so the null return is never reached.
        fail("no page " + name);
        return null;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static Intent click(Activity activity, View parent, int id) {
        parent.findViewById(id).performClick();
        idle();
        // Null when the click started no activity, for example when it opened a dialog.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String opened(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void pageShowsTheEventAndItsActionsOpenTheirScreens() throws Exception {
        // Installs a plain-text share target so that the share dialog has a first row to tap.
        MainActivityTest.installShareApp("com.example.mail");
        EventsActivity events = startFilteredEvents("sw");
        View jazz = page(events, "Jazz night");
        assertEquals("Live jazz by the pool", text(jazz, R.id.eventDetailDescription));
        assertEquals("15 \u20ac", text(jazz, R.id.eventDetailValue));
        assertEquals(View.GONE, jazz.findViewById(R.id.eventBadge).getVisibility());
        assertEquals(View.VISIBLE, jazz.findViewById(R.id.call_container).getVisibility());

        // Each of these three views opens the detail screen with the same event.
        for (int id : new int[]{R.id.eventDetailTitle, R.id.eventDetailPhoto, R.id.eventDetailReadMore}) {
            Intent detail = click(events, jazz, id);
            assertEquals(DetailActivity.class.getName(), opened(detail));
            assertEquals("Jazz night", ((EventModel) detail.getSerializableExtra("OBJ")).getName());
        }

        Intent map = click(events, jazz, R.id.eventDetailLocation);
        assertEquals(MapsActivity.class.getName(), opened(map));
        // A single event's location sends only that event as POIS.
        assertEquals(1, ((ArrayList<?>) map.getSerializableExtra("POIS")).size());
        assertEquals("Jazz night", ((EventModel) map.getSerializableExtra("OBJ")).getName());

        Intent book = click(events, jazz, R.id.book_button);
        assertEquals(BookNowActivity.class.getName(), opened(book));
        // A plain booking sends no IS_ENQUIRE extra at all, so BookNowActivity's default of false
        // applies.
        assertFalse(book.hasExtra("IS_ENQUIRE"));

        Intent call = click(events, jazz, R.id.call_button);
        // The started intent carries the dial intent in EXTRA_INTENT rather than being it.
        Intent dial = call.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+351282000201", dial.getDataString());

        assertEquals("Jazz night\n\nhttps://venue.example/en/", shared(events, jazz));
        // An event without photos shares an empty image.
        assertEquals("Art fair\n\nhttps://venue.example/en/", shared(events, page(events, "Art fair")));
    }

    /** Shares the page's event with the first app the dialog offers; returns the text it gets. */
    static String shared(EventsActivity events, View page) {
        page.findViewById(R.id.eventDetailShare).performClick();
        idle();
        RecyclerView apps = ShadowDialog.getLatestDialog().findViewById(R.id.bottomSheetDialogRecycler);
        MainActivityTest.clickRow(apps, 0);
        // The chosen app gets an ACTION_SEND whose EXTRA_TEXT is the shared text.
        return shadowOf(events).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void severalSchedulesRelatedEventsAndContacts() throws Exception {
        EventsActivity events = startFilteredEvents("sw");
        View art = page(events, "Art fair");
        // The badge shows + for this event, whose date button then lists its three schedules in a
        // dialog.
        assertEquals("+", text(art, R.id.eventBadge));
        assertEquals("Free", text(art, R.id.eventDetailValue));
        assertEquals(View.GONE, art.findViewById(R.id.eventDetailLocation).getVisibility());

        art.findViewById(R.id.eventDetailDateTimeButton).performClick();
        idle();
        AlertDialog dates = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, dates.getListView().getAdapter().getCount());

        // Here the book button opens a contacts dialog rather than the booking screen.
        assertEquals("Check availability", text(art, R.id.book_button));
        art.findViewById(R.id.book_button).performClick();
        idle();
        View contacts = ShadowDialog.getLatestDialog().findViewById(R.id.phoneText);
        assertEquals("Phone: +351282000203", ((TextView) contacts).getText().toString());

        View camp = page(events, "Kids camp");
        // Kids camp's badge counts its two related events. Its date button opens them in
        // ListActivity through DataPassingManager, and its location sends three POIS.
        assertEquals("2", text(camp, R.id.eventBadge));
        assertEquals("Check events", text(camp, R.id.eventDetailDateTime));
        assertEquals(View.GONE, camp.findViewById(R.id.book_container).getVisibility());
        assertEquals(ListActivity.class.getName(), opened(click(events, camp, R.id.eventDetailDateTimeButton)));
        assertEquals(2, DataPassingManager.getInstance().getArray().length);
        Intent map = click(events, camp, R.id.eventDetailLocation);
        assertEquals(3, ((ArrayList<?>) map.getSerializableExtra("POIS")).size());
    }

    @Test
    public void bookTypesOfPropertiesAndHighlights() throws Exception {
        // On properties the book button asks for availability and opens BookNowActivity as an
        // enquiry.
        EventsActivity properties = startEvents("Properties", "sw", "main_properties_category", 3);
        View villa = page(properties, "Lake villa");
        assertEquals("AL 12345", text(villa, R.id.eventDetailAlNumber));
        assertEquals("Check availability", text(villa, R.id.book_button));
        Intent availability = click(properties, villa, R.id.book_button);
        assertEquals(BookNowActivity.class.getName(), opened(availability));
        assertEquals(true, availability.getBooleanExtra("IS_ENQUIRE", false));

        View apartment = page(properties, "Golf apartment");
        // Without an AL number that row hides, and this apartment offers no booking at all.
        assertEquals(View.GONE, apartment.findViewById(R.id.eventDetailAlNumber).getVisibility());
        assertEquals(View.GONE, apartment.findViewById(R.id.book_container).getVisibility());

        EventsActivity highlights = startEvents("Highlights", "sw", "main_highlighted_category", 1);
        View cruise = page(highlights, "Lake cruise");
        assertEquals("Book now", text(cruise, R.id.book_button));
        // On highlights even Book now opens an enquiry, so IS_ENQUIRE is true here too.
        Intent enquire = click(highlights, cruise, R.id.book_button);
        assertEquals(true, enquire.getBooleanExtra("IS_ENQUIRE", false));
        // A contact without phones shows only the email.
        page(highlights, "Sunset walk").findViewById(R.id.book_button).performClick();
        idle();
        View contacts = ShadowDialog.getLatestDialog().findViewById(R.id.emailText).getRootView();
        assertEquals("Email: walks@resort.example", text(contacts, R.id.emailText));
        // The phone line is left empty rather than hidden.
        assertEquals("", text(contacts, R.id.phoneText));
    }
}
