/*
 * Reads and writes two user toggles in the default shared preferences: dark mode, which is off
 * unless set, and background radio playback, which is on unless set.
 */
package vn.galnodex.ntvgo.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class AppSettings {

    public static boolean isDarkModeEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("DARK_MODE", false);
    }

    /**
     * apply() writes to disk in the background, but isDarkModeEnabled sees the new in-memory value
     * at once.
     */
    public static void setDarkMode(Context context, boolean enable) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("DARK_MODE", enable);
        editor.apply();
    }

    public static boolean isBackgroundRadioEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("BACKGROUND_RADIO", true);
    }

    public static void setBackgroundRadio(Context context, boolean enable) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("BACKGROUND_RADIO", enable);
        editor.apply();
    }
}
