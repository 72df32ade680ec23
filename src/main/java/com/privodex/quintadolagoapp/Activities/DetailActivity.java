/*
 * Fills the detail screen from the event in the OBJ extra: a photo pager, or the logo when there
 * are no photos, then the title, a details block, action buttons and the description. The toolbar
 * title is blanked, so only the up arrow shows.
 */
package com.privodex.quintadolagoapp.Activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.privodex.quintadolagoapp.Adapters.ImagePagerAdapter;
import com.privodex.quintadolagoapp.CustomViews.EventButtonsLayout;
import com.privodex.quintadolagoapp.CustomViews.EventDetailsLayout;
import com.privodex.quintadolagoapp.Models.EventModel;
import com.privodex.quintadolagoapp.R;

/**
 * Shows one event (extra OBJ): its photos, title, details, buttons and full description.
 */
public class DetailActivity extends BaseActivity {

    private EventModel obj;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHomeAsUpEnabled(true);
        setToolbarTitle("");

        // OBJ is required, since every view below reads from it.
        obj = (EventModel) getIntent().getSerializableExtra("OBJ");

        ViewPager pager = findViewById(R.id.detailPhotoPager);
        // Events without photos show the app logo instead of the pager.
        if (obj.hasPhotos()) {
            pager.setAdapter(new ImagePagerAdapter(this, obj.getPhotos()));
        } else {
            pager.setVisibility(View.GONE);
            findViewById(R.id.detailLogo).setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(R.id.detailTitle)).setText(obj.getName());

        EventDetailsLayout detailsLayout = findViewById(R.id.detailDetailsLayout);
        // Both custom views get the activity as context and the event, then have their click
        // handling switched on with true.
        detailsLayout.setEvent(this, obj);
        detailsLayout.setOnClickListener(true);

        EventButtonsLayout buttonsLayout = findViewById(R.id.detailButtonsLayout);
        buttonsLayout.setEvent(this, obj);
        buttonsLayout.setOnClickListener(true);

        ((TextView) findViewById(R.id.detailDescription)).setText(obj.getDescription_text());
    }
}
