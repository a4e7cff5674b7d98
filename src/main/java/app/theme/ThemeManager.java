/*
 * Builds one ThemeSettings and fills it from ThemePalette for the light or dark mode picked from
 * the stored dark-mode flag. applyTheme can be called later to switch mode. It rewrites the same
 * ThemeSettings object, so anything already holding the result of getSettings sees the new values.
 */
package app.theme;

import android.content.Context;

import vn.galnodex.ntvgo.util.AppSettings;

public class ThemeManager {
    /**
     * Assigned only in the constructor; later theme changes overwrite its fields rather than
     * replace it.
     */
    private ThemeSettings settings;

    public ThemeManager(Context context) {
        this.settings = new ThemeSettings();
        // The dark-mode flag gives DARK_THEME (1); otherwise LIGHT_THEME (0) is used.
        int mode = AppSettings.isDarkModeEnabled(context) ? ThemePalette.DARK_THEME : ThemePalette.LIGHT_THEME;
        this.applyTheme(mode);
    }

    public ThemeSettings getSettings() {
        return this.settings;
    }

    /**
     * mode is used directly as the index into every palette array. Each array has two entries, so
     * only 0 and 1 work. For example, mode 1 sets backgroundRes to bg_main_dark and textColor to
     * "#000000".
     */
    public void applyTheme(int mode) {
        // Any mode outside 0 and 1 throws ArrayIndexOutOfBoundsException on this first lookup,
        // before any field of settings has changed.
        this.settings.setBackgroundRes(ThemePalette.backgroundResValues[mode]);
        this.settings.setBackgroundColor(ThemePalette.backgroundColorValues[mode]);
        this.settings.setTextColor(ThemePalette.textColorValues[mode]);
        this.settings.setTitleColor(ThemePalette.titleColorValues[mode]);
        this.settings.setSubtitleColor(ThemePalette.subtitleColorValues[mode]);
        this.settings.setBorderColor(ThemePalette.borderColorValues[mode]);
        this.settings.setIconColor(ThemePalette.iconColorValues[mode]);
        this.settings.setTabBackgroundColor(ThemePalette.tabBackgroundColorValues[mode]);
        this.settings.setTabTextColor(ThemePalette.tabTextColorValues[mode]);
        this.settings.setSelectedTextColor(ThemePalette.selectedTextColorValues[mode]);
        this.settings.setAccentColor(ThemePalette.accentColorValues[mode]);
        this.settings.setNavColor(ThemePalette.navColorValues[mode]);
        this.settings.setHeaderTextColor(ThemePalette.headerTextColorValues[mode]);
        this.settings.setSubtextColor(ThemePalette.subtextColorValues[mode]);
        this.settings.setHintColor(ThemePalette.hintColorValues[mode]);
        this.settings.setStrokeColor(ThemePalette.strokeColorValues[mode]);
        this.settings.setChannelBgRes(ThemePalette.channelBgResValues[mode]);
        this.settings.setArrowIconRes(ThemePalette.arrowIconResValues[mode]);
        this.settings.setArrowColor(ThemePalette.arrowColorValues[mode]);
        this.settings.setCardColor(ThemePalette.cardColorValues[mode]);
        this.settings.setItemBgRes(ThemePalette.itemBgResValues[mode]);
        this.settings.setLiveBadgeRes(ThemePalette.liveBadgeResValues[mode]);
        this.settings.setReplayBadgeRes(ThemePalette.replayBadgeResValues[mode]);
        this.settings.setWatchingBadgeRes(ThemePalette.watchingBadgeResValues[mode]);
        this.settings.setScheduleTextColor(ThemePalette.scheduleTextColorValues[mode]);
        this.settings.setScheduleTimeColor(ThemePalette.scheduleTimeColorValues[mode]);
        this.settings.setScheduleTitleColor(ThemePalette.scheduleTitleColorValues[mode]);
    }
}
