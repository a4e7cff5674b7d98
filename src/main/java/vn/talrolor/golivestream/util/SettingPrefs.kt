/*
 * Reads and writes app settings in the default SharedPreferences: a video quality string and
 * boolean flags by key. Writes use apply(), so they are saved in the background but reads see them
 * at once.
 */
package vn.talrolor.golivestream.util

import android.content.Context
import androidx.preference.PreferenceManager

class SettingPrefs {
    companion object {
        fun getVideoQuality(context: Context): String {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            // Returns 720P when no quality has been saved.
            return preferences.getString("KEY_VIDEO_QUALITY", "720P")!!
        }

        fun setVideoQuality(context: Context, quality: String) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            with(preferences.edit()) {
                putString("KEY_VIDEO_QUALITY", quality)
                apply()
            }
        }

        fun getBoolean(context: Context, key: String): Boolean {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            // Unset keys default to true, except KEY_AUDIO_MUTE and KEY_ANTI_ALIASING, which
            // default to false; for example, an unsaved KEY_AUDIO_MUTE reads false.
            return preferences.getBoolean(
                key,
                key != "KEY_AUDIO_MUTE" && key != "KEY_ANTI_ALIASING"
            )
        }

        fun setBoolean(context: Context, key: String, data: Boolean) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            with(preferences.edit()) {
                putBoolean(key, data)
                apply()
            }
        }
    }
}
