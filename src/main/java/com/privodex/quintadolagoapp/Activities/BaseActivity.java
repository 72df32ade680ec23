/*
 * Base for screens whose layout holds a Toolbar with id toolbar. onCreate inflates the subclass's
 * layout and installs that toolbar as the support action bar, so the title and up-arrow helpers
 * work only after super.onCreate has run.
 */
package com.privodex.quintadolagoapp.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.privodex.quintadolagoapp.R;

/**
 * Sets the subclass layout and takes its Toolbar as the action bar; home goes back.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Toolbar toolbar;

    protected abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        // Must come after setContentView, since the toolbar is looked up in the inflated layout;
        // getSupportActionBar in the helpers below relies on it.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void setHomeAsUpEnabled(boolean enabled) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
