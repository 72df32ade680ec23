package com.privodex.quintadolagoapp.Managers;

import android.content.Context;

public class LocaleManager {

    /**
     * "pt" when the app is shown in Portuguese, "en" otherwise.
     */
    public static String getCurrentLocale(Context context) {
        // Regional forms such as pt-BR also give "pt". Every other language falls back to "en".
        String language = context.getResources().getConfiguration().locale.getLanguage();
        return language.equals("pt") ? "pt" : "en";
    }
}
