package com.jalteren.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**********************************************************************
 * Base Preferences Class
 * 
 **********************************************************************
 * The basis class for implementing preferences store via
 * sub class that makes use of the Android SharedPreferences class
 * 
 **********************************************************************/
public class BasePreferences {
    // Props - shared preferences and their editor
    protected static SharedPreferences settings;
    /**
     * Static, so every subclass shares one SharedPreferences and one editor.
     */
    protected static SharedPreferences.Editor editor;

    /*****************************************
     * Attempt to load the preferences
     **************************************** */
    public static void load(final Context context) {
        // If we have already loaded then skip
        if (settings == null) {
            // Ensure we are not loading SharedPreferences multiple times
            settings = PreferenceManager.getDefaultSharedPreferences(context);
            // Only the first load takes effect; later contexts are ignored. The single editor
            // collects all writes until save.
            editor = settings.edit();
        }
    }

    /**********************************************
     * Attempt to commit the preferences
     ********************************************* */
    public static boolean save() {
        // commit writes synchronously and returns true on success; calling save before load throws
        // NullPointerException.
        return editor.commit();
    }

    /********************************************
     * Determines if Preferences were loaded
     ******************************************* */
    public static boolean loaded() {
        return ((settings != null));
    }

}
