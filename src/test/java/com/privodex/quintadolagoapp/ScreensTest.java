/*
 * Checks the screens reached from an event: detail, the related list, the booking and enquiry
 * form, and maps. Each test opens an events page through the EventsActivityTest helpers, clicks a
 * control on a named event with EventPageTest helpers, and starts the activity from the returned
 * intent with start. Map content is compared as flattened text from shows.
 */
package com.privodex.quintadolagoapp;

import static com.privodex.quintadolagoapp.EventPageTest.click;
import static com.privodex.quintadolagoapp.EventPageTest.page;
import static com.privodex.quintadolagoapp.EventPageTest.text;
import static com.privodex.quintadolagoapp.EventsActivityTest.startEvents;
import static com.privodex.quintadolagoapp.EventsActivityTest.startFilteredEvents;
import static com.privodex.quintadolagoapp.MainActivityTest.layout;
import static com.privodex.quintadolagoapp.MainActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.privodex.quintadolagoapp.Activities.BookNowActivity;
import com.privodex.quintadolagoapp.Activities.DetailActivity;
import com.privodex.quintadolagoapp.Activities.EventsActivity;
import com.privodex.quintadolagoapp.Activities.ListActivity;
import com.privodex.quintadolagoapp.Activities.MapsActivity;
import com.privodex.quintadolagoapp.Fragments.ImageZoomFragment;
import com.privodex.quintadolagoapp.Managers.SPManager;
import com.privodex.quintadolagoapp.Models.EventModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {

    /**
     * setup() runs create through resume. idle() then runs the loads those steps post, so
     * assertions see a populated screen.
     */
    static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Every text the view shows, depth first. */
    static String shows(View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(shows(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    @Test
    public void detailShowsPhotosZoomAndTheEvent() throws Exception {
        EventsActivity highlights = startEvents("Highlights", "sw", "main_highlighted_category", 1);
        // click returns the intent started by tapping the title of the page for "Lake cruise".
        // That intent opens DetailActivity.
        DetailActivity detail = start(DetailActivity.class, click(highlights, page(highlights, "Lake cruise"), R.id.eventDetailTitle));
        assertEquals("Lake cruise", text(detail.getWindow().getDecorView(), R.id.detailTitle));
        assertEquals("A guided cruise around the lake, with drinks on board.", text(detail.getWindow().getDecorView(), R.id.detailDescription));
        assertEquals("25 \u20ac", text(detail.getWindow().getDecorView(), R.id.eventDetailValue));
        ViewPager photos = detail.findViewById(R.id.detailPhotoPager);
        assertEquals(2, photos.getAdapter().getCount());

        photos.getChildAt(0).findViewById(R.id.pagerImage).performClick();
        idle();
        // The zoom fragment is added with an empty tag, so it is looked up by "". Its IMAGE
        // argument carries the full image URL.
        Fragment zoom = detail.getFragmentManager().findFragmentByTag("");
        assertEquals(ImageZoomFragment.class, zoom.getClass());
        assertTrue(zoom.getArguments().getString("IMAGE").endsWith("/media/lake.png"));

        // The buttons work on the detail screen too.
        assertEquals(BookNowActivity.class.getName(), click(detail, detail.getWindow().getDecorView(), R.id.book_button).getComponent().getClassName());
    }

    @Test
    public void detailWithoutPhotosShowsTheLogoAndItsOwnBadge() throws Exception {
        EventsActivity events = startFilteredEvents("sw");
        DetailActivity detail = start(DetailActivity.class, click(events, page(events, "Art fair"), R.id.eventDetailTitle));
        // With no photos, the pager is hidden and the logo shows in its place.
        assertEquals(View.GONE, detail.findViewById(R.id.detailPhotoPager).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detailLogo).getVisibility());
        // getCreatedFromResId shows which drawable resource the badge background was inflated
        // from.
        assertEquals(R.drawable.events_badge_green_white_bg,
                shadowOf(detail.findViewById(R.id.eventBadge).getBackground()).getCreatedFromResId());
    }

    @Test
    public void relatedListOpensTheDetail() throws Exception {
        EventsActivity events = startFilteredEvents("sw");
        // The date and time button on "Kids camp" opens ListActivity with its related sessions.
        ListActivity list = start(ListActivity.class, click(events, page(events, "Kids camp"), R.id.eventDetailDateTimeButton));
        RecyclerView rows = list.findViewById(R.id.listRecycler);
        assertEquals(List.of("Camp day 1", "Camp day 2"), texts(rows, R.id.titleText));
        layout(rows);
        // Tapping the second row's image must pass that row's EventModel to DetailActivity as the
        // "OBJ" extra.
        rows.getChildAt(1).findViewById(R.id.backgroundImage).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Camp day 2", ((EventModel) detail.getSerializableExtra("OBJ")).getName());
    }

    @Test
    public void bookingFormSendsOrRefuses() throws Exception {
        EventsActivity events = startFilteredEvents("sw");
        BookNowActivity book = start(BookNowActivity.class, click(events, page(events, "Jazz night"), R.id.book_button));
        assertEquals("Booking: Jazz night", book.getSupportActionBar().getTitle());
        // The count before sending is the index of the booking about to be posted.
        int stored = server.bookings.size();

        // Sending an empty form puts "Required" errors on name and email. The later count check
        // shows no booking was posted then.
        book.findViewById(R.id.book_send).performClick();
        assertEquals("Required", ((EditText) book.findViewById(R.id.book_name)).getError());
        assertEquals("Required", ((EditText) book.findViewById(R.id.book_email)).getError());

        ((EditText) book.findViewById(R.id.book_name)).setText("Ana");
        ((EditText) book.findViewById(R.id.book_email)).setText("ana@mail.example");
        ((EditText) book.findViewById(R.id.book_message)).setText("Two seats");
        book.findViewById(R.id.book_send).performClick();
        // The screen finishes once the server accepts the request. The booking then records event
        // 201 and is_enquire "0".
        waitFor(book::isFinishing);
        assertEquals("Request sent", ShadowToast.getTextOfLatestToast());
        Map<String, String> booking = server.bookings.get(stored);
        assertEquals(stored + 1, server.bookings.size());
        assertEquals("201", booking.get("event_id"));
        assertEquals("Ana", booking.get("name"));
        assertEquals("0", booking.get("is_enquire"));

        // The server refuses an event it doesn't know.
        EventModel unknown = new Gson().fromJson("{\"id\": 999, \"name\": \"Gone\"}", EventModel.class);
        BookNowActivity enquiry = start(BookNowActivity.class, new Intent(RuntimeEnvironment.getApplication(), BookNowActivity.class)
                .putExtra("OBJ", unknown).putExtra("IS_ENQUIRE", true));
        assertEquals("Enquiry: Gone", enquiry.getSupportActionBar().getTitle());
        ((EditText) enquiry.findViewById(R.id.book_name)).setText("Ana");
        ((EditText) enquiry.findViewById(R.id.book_email)).setText("ana@mail.example");
        enquiry.findViewById(R.id.book_send).performClick();
        waitFor(() -> "Server error 404".equals(ShadowToast.getTextOfLatestToast()));
        // The refused enquiry adds no booking, so the count is still one above stored.
        assertEquals(stored + 1, server.bookings.size());
    }

    @Test
    public void mapOfAnEventCentresOnItAndShowsItsInfoWindow() throws Exception {
        EventsActivity events = startFilteredEvents("sw");
        MapsActivity map = start(MapsActivity.class, click(events, page(events, "Kids camp"), R.id.eventDetailLocation));
        View shown = map.findViewById(R.id.map);
        // Map content is compared as text: the centre and zoom line first, then the event and its
        // sessions, one per line.
        assertEquals("Centre: 37.046,-8.0255 zoom 16.0\nKids camp\nCamp day 1\nCamp day 2\n", shows(shown));

        ViewGroup list = (ViewGroup) ((ViewGroup) shown).getChildAt(0);
        // The fourth child of the map's first group is tapped. Afterwards the map text holds the
        // event name followed by its description.
        list.getChildAt(3).performClick();
        assertTrue(shows(list).contains("Kids camp\nTwo days of games\n"));
    }

    @Test
    public void mapCategoryLoadsAndCachesItsPlaces() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)
                .putExtra("VIEW", "sw").putExtra("TAG", "main_map_category").putExtra("ID", 4);
        MapsActivity map = start(MapsActivity.class, intent);
        waitFor(() -> SPManager.getCategoryData(map, "4") != null);
        assertEquals("\nGolf course\nSpa\n", shows(map.findViewById(R.id.map)));
    }
}
