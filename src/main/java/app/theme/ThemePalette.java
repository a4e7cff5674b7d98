/*
 * Holds the theme tables as parallel two-element arrays indexed by mode: entry 0 is for
 * LIGHT_THEME and entry 1 for DARK_THEME. The int arrays carry drawable or mipmap resource ids,
 * and the String arrays carry colors as hex text. ThemeManager.applyTheme copies entry [mode] from
 * each array into a ThemeSettings.
 */
package app.theme;

import vn.galnodex.ntvgo.R;

public class ThemePalette {
    /**
     * These constants are public and not final; ThemeManager reads them when it is constructed to
     * choose the index.
     */
    public static int LIGHT_THEME = 0;
    public static int DARK_THEME = 1;
    /**
     * Every array must keep one entry per mode in the same order. Adding a mode means extending
     * all of them, or applyTheme will fail on the new index.
     */
    public static int[] backgroundResValues = new int[]{R.drawable.bg_main, R.drawable.bg_main_dark};
    /**
     * Eight-digit colors put alpha first, so "#00000000" is fully transparent; both modes use it
     * here.
     */
    public static String[] backgroundColorValues = new String[]{"#00000000", "#00000000"};
    public static String[] textColorValues = new String[]{"#ffffff", "#000000"};
    public static String[] titleColorValues = new String[]{"#ffffff", "#000000"};
    public static String[] subtitleColorValues = new String[]{"#ffffff", "#000000"};
    public static String[] borderColorValues = new String[]{"#000000", "#ffffff"};
    public static String[] iconColorValues = new String[]{"#000000", "#ffffff"};
    public static String[] tabBackgroundColorValues = new String[]{"#ffffff", "#262626"};
    public static String[] tabTextColorValues = new String[]{"#ffffff", "#0d0d0d"};
    public static String[] selectedTextColorValues = new String[]{"#000000", "#ffffff"};
    /**
     * The accent color is the same in both modes.
     */
    public static String[] accentColorValues = new String[]{"#004bff", "#004bff"};
    public static String[] navColorValues = new String[]{"#000000", "#ffffff"};
    public static String[] headerTextColorValues = new String[]{"#000000", "#ffffff"};
    public static String[] subtextColorValues = new String[]{"#3d3d3d", "#a3a3a3"};
    /**
     * The light hint is transparent, while the dark hint is opaque "#000000".
     */
    public static String[] hintColorValues = new String[]{"#00000000", "#000000"};
    public static String[] strokeColorValues = new String[]{"#000000", "#ffffff"};
    public static int[] channelBgResValues = new int[]{R.drawable.bg_layout_channel, R.drawable.bg_layout_channel_dark};
    public static int[] arrowIconResValues = new int[]{R.mipmap.ic_arrow_down, R.mipmap.ic_arrow_down_dark};
    public static String[] arrowColorValues = new String[]{"#000000", "#ffffff"};
    /**
     * Card color is a light gray in light mode and a darker gray in dark mode.
     */
    public static String[] cardColorValues = new String[]{"#f0f0f0", "#555555"};
    public static int[] itemBgResValues = new int[]{R.drawable.bg_item_schedule, R.drawable.bg_item_schedule_dark};
    public static int[] liveBadgeResValues = new int[]{R.drawable.bg_text_schedule_live, R.drawable.bg_text_schedule_live_dark};
    public static int[] replayBadgeResValues = new int[]{R.drawable.bg_text_schedule_replay, R.drawable.bg_text_schedule_replay_dark};
    public static int[] watchingBadgeResValues = new int[]{R.drawable.bg_text_schedule_watching, R.drawable.bg_text_schedule_watching_dark};
    public static String[] scheduleTextColorValues = new String[]{"#2b2b2b", "#ffffff"};
    public static String[] scheduleTimeColorValues = new String[]{"#2b2b2b", "#ffffff"};
    public static String[] scheduleTitleColorValues = new String[]{"#2b2b2b", "#ffffff"};

    /**
     * All members are static, so an instance carries no state.
     */
    public ThemePalette() {
    }
}
