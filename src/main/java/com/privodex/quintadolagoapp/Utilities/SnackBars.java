/*
 * Shows a long snackbar with white message text whose action, labelled settingsName, opens the
 * Wi-Fi settings screen.
 */
package com.privodex.quintadolagoapp.Utilities;

import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.privodex.quintadolagoapp.R;

public class SnackBars {
    public static void noInternetSnackbar(View view, String message, String settingsName){
        // internet not available ..Show snackbar
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        // The message TextView is looked up by the design library's snackbar_text id so its colour
        // can be changed.
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.setAction(settingsName, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.getContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                }).setActionTextColor(Color.CYAN)
                .show();
    }
}
