/*
 * Serializable event record that is also an IItem for display and a ClusterItem for map
 * clustering. It holds photos, text, contacts, tags, related events, location, weekly schedules
 * and a rentals record. It derives a map position from its geolocation text, milliseconds from its
 * details, and display dates from schedules or details.
 */
package com.privodex.quintadolagoapp.Models;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.privodex.quintadolagoapp.Interfaces.IItem;
import com.privodex.quintadolagoapp.Utilities.Utilities;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class EventModel implements Serializable, IItem, ClusterItem {

    private static final String TAG = "EventModel";
    private PhotoModel[] photos;
    private String name;
    private String description_text;
    private String external_url;
    private String excerpt;
    private String book_type;
    private String slug_name;
    private String category_tag;
    private String[] object_tags;
    private String category_id;
    private int id;
    private String emails;
    private String phones;
    private int order;
    private DetailModel details;
    private boolean is_highlighted;
    private boolean has_book;
    private EventModel[] related_entities;
    private GeolocationModel geo;
    private String[] schedule_weeks;
    private RentalsModel re;

    @Override
    public boolean hasPhotos() {
        return photos != null && photos.length > 0;
    }

    @Override
    public String getFirstPhotoUrl() {
        // Throws unless hasPhotos is true, since getFirstPhoto indexes the array directly.
        return getFirstPhoto().getName();
    }

    public PhotoModel getFirstPhoto() {
        // Throws when photos is null or empty.
        return photos[0];
    }

    public PhotoModel[] getPhotos() {
        return photos;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getBook_type() {
        return book_type;
    }

    public String getSlug_name() {
        return slug_name;
    }

    public String getDescription_text() {
        return description_text;
    }

    public String getName() {
        return name;
    }

    public String getEmails() {
        return emails;
    }

    public DetailModel getDetails() {
        return details;
    }

    public int getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public boolean hasBook() {
        return has_book;
    }

    public boolean is_highlighted() {
        return is_highlighted;
    }

    public EventModel[] getRelated_entities() {
        return related_entities;
    }

    public GeolocationModel getGeo() {
        return geo;
    }

    public String getCategory_tag() {
        return this.category_tag;
    }

    public String getCategory_id() {
        return this.category_id;
    }

    public String[] getTags() {
        return this.object_tags;
    }

    @Override
    public LatLng getPosition() {
        // Parses the latitude and longitude strings; a missing geo gives null, while a non-numeric
        // string throws NumberFormatException.
        return this.geo != null ? new LatLng(Double.parseDouble(this.geo.getLat()), Double.parseDouble(this.geo.getLng())) : null;
    }

    public String getPhones() {
        return this.phones;
    }

    public String[] getSchedules() {
        return this.schedule_weeks;
    }

    public void setSchedules(String[] schedules) {
        this.schedule_weeks = schedules;
    }

    public RentalsModel getRe() {
        return re;
    }

    public Long getStartInMillisFromString() {
        // DetailModel.getStart never returns null, so whenever details exist the parse runs, on an
        // empty string if no start was set.
        return details != null && details.getStart() != null ? Utilities.getTimeInMillis(DetailModel.DATE_FORMAT, details.getStart()) : null;
    }

    public Long getEndInMillisFromString() {
        // Unlike getStart, getEnd can return null, so this check can skip the parse.
        return details != null && details.getEnd() != null ? Utilities.getTimeInMillis(DetailModel.DATE_FORMAT, details.getEnd()) : null;
    }

    public long getStartM() {
        // Zero when there are no details, the same value DetailModel uses for an unset time.
        return details == null ? 0 : details.getStartM();
    }

    public long getEndM() {
        return details == null ? 0 : details.getEndM();
    }

    /**
     * Schedules win and only their first entry is used: schedules X and Y give [X]. Otherwise
     * start A with end B gives [A, B], start A with end A gives [A], and with neither the list is
     * empty.
     */
    public List<String> getDisplayDates() {
        List<String> dates = new LinkedList<>();
        // try to get event's dates from schedules field
        if (getSchedules() != null && getSchedules().length > 0) {
            dates.add(getSchedules()[0]);
        } else if (details != null && details.getStart() != null && !details.getStart().isEmpty()) {
            // if there are no dates in schedules fields, try to get event's dates from details
            // start (add this to received List by default)
            dates.add(details.getStart());
            if (details.getEnd() != null && !details.getEnd().isEmpty() && !details.getStart().equals(details.getEnd())) {
                // end optional (add it as well if it is different than start date)
                dates.add(details.getEnd());
            }
        }
        return dates;
    }

    public void setRelated_entities(EventModel[] related_entities) {
        this.related_entities = related_entities;
    }

    public String getExternalUrl() {
        return external_url;
    }
}
