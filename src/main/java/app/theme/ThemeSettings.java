/*
 * Mutable holder for the resolved theme values of one mode: the int fields are resource ids and
 * the String fields are color text. ThemeManager's constructor fills every field through
 * applyTheme, and a later applyTheme overwrites them in place. An instance made any other way
 * keeps null strings and zero ids until its setters run. No setter checks its argument.
 */
package app.theme;

public class ThemeSettings {
    /**
     * Drawable id copied from backgroundResValues; it stays 0 until set.
     */
    private int backgroundRes;
    /**
     * Color as hex text, such as "#00000000"; nothing in this class parses or checks the format.
     */
    private String backgroundColor;
    /**
     * Resource ids for the channel layout background and the arrow icon, each taken from the
     * palette entry for the current mode.
     */
    private int channelBgRes;
    private int arrowIconRes;
    private String arrowColor;
    /**
     * Resource ids for the live, replay and watching schedule badges, taken from their palette
     * entries for the current mode.
     */
    private int liveBadgeRes;
    private int replayBadgeRes;
    private int watchingBadgeRes;
    /**
     * The text, title and subtitle colors are "#ffffff" in light mode and "#000000" in dark mode.
     */
    private String textColor;
    private String titleColor;
    private String subtitleColor;
    private String borderColor;
    private String iconColor;
    private String tabBackgroundColor;
    private String tabTextColor;
    private String selectedTextColor;
    private String accentColor;
    private String navColor;
    private String headerTextColor;
    private String subtextColor;
    private String hintColor;
    private String strokeColor;
    private String cardColor;
    /**
     * The three schedule colors share one value in each mode: "#2b2b2b" for light and "#ffffff"
     * for dark.
     */
    private String scheduleTextColor;
    private String scheduleTimeColor;
    private String scheduleTitleColor;
    /**
     * Schedule item background id; it stays 0 until set, like the other int fields.
     */
    private int itemBgRes;

    /**
     * After applyTheme this returns "#004bff" in either mode, because both palette entries match.
     */
    public String getAccentColor() {
        return this.accentColor;
    }

    /**
     * Each setter stores the value as given, null included, and the last call wins.
     */
    public void setBackgroundColor(String bC) {
        this.backgroundColor = bC;
    }

    public void setCardColor(String bC) {
        this.cardColor = bC;
    }

    public void setHintColor(String bC) {
        this.hintColor = bC;
    }

    public void setTextColor(String tC) {
        this.textColor = tC;
    }

    public void setTitleColor(String tC) {
        this.titleColor = tC;
    }

    public void setSubtitleColor(String sC) {
        this.subtitleColor = sC;
    }

    public void setItemBgRes(int bgRes) {
        this.itemBgRes = bgRes;
    }

    public void setChannelBgRes(int bgRes) {
        this.channelBgRes = bgRes;
    }

    public void setTabBackgroundColor(String color) {
        this.tabBackgroundColor = color;
    }

    public void setTabTextColor(String color) {
        this.tabTextColor = color;
    }

    public void setLiveBadgeRes(int bgRes) {
        this.liveBadgeRes = bgRes;
    }

    public void setReplayBadgeRes(int bgRes) {
        this.replayBadgeRes = bgRes;
    }

    public void setWatchingBadgeRes(int bgRes) {
        this.watchingBadgeRes = bgRes;
    }

    public void setArrowIconRes(int res) {
        this.arrowIconRes = res;
    }

    public void setBackgroundRes(int res) {
        this.backgroundRes = res;
    }

    public void setArrowColor(String color) {
        this.arrowColor = color;
    }

    public void setStrokeColor(String color) {
        this.strokeColor = color;
    }

    public void setSubtextColor(String color) {
        this.subtextColor = color;
    }

    public void setHeaderTextColor(String color) {
        this.headerTextColor = color;
    }

    public void setNavColor(String color) {
        this.navColor = color;
    }

    public void setScheduleTitleColor(String color) {
        this.scheduleTitleColor = color;
    }

    public void setScheduleTextColor(String color) {
        this.scheduleTextColor = color;
    }

    public void setScheduleTimeColor(String color) {
        this.scheduleTimeColor = color;
    }

    public void setIconColor(String color) {
        this.iconColor = color;
    }

    public void setBorderColor(String color) {
        this.borderColor = color;
    }

    /**
     * The palette gives the fully transparent "#00000000" for both modes.
     */
    public String getBackgroundColor() {
        return this.backgroundColor;
    }

    public void setSelectedTextColor(String color) {
        this.selectedTextColor = color;
    }

    public String getCardColor() {
        return this.cardColor;
    }

    public void setAccentColor(String color) {
        this.accentColor = color;
    }

    /**
     * Differs by mode: "#00000000" for light and "#000000" for dark.
     */
    public String getHintColor() {
        return this.hintColor;
    }

    public String getTextColor() {
        return this.textColor;
    }

    public String getTitleColor() {
        return this.titleColor;
    }

    public String getSubtitleColor() {
        return this.subtitleColor;
    }

    /**
     * Returns 0 if applyTheme has not run, and 0 is not a usable Android resource id.
     */
    public int getItemBgRes() {
        return this.itemBgRes;
    }

    public int getChannelBgRes() {
        return this.channelBgRes;
    }

    public String getTabBackgroundColor() {
        return this.tabBackgroundColor;
    }

    /**
     * "#ffffff" in light mode and "#0d0d0d" in dark mode.
     */
    public String getTabTextColor() {
        return this.tabTextColor;
    }

    public int getLiveBadgeRes() {
        return this.liveBadgeRes;
    }

    public int getReplayBadgeRes() {
        return this.replayBadgeRes;
    }

    public int getWatchingBadgeRes() {
        return this.watchingBadgeRes;
    }

    public int getArrowIconRes() {
        return this.arrowIconRes;
    }

    /**
     * bg_main in light mode and bg_main_dark in dark mode once applyTheme has run.
     */
    public int getBackgroundRes() {
        return this.backgroundRes;
    }

    public String getArrowColor() {
        return this.arrowColor;
    }

    public String getStrokeColor() {
        return this.strokeColor;
    }

    public String getSubtextColor() {
        return this.subtextColor;
    }

    public String getHeaderTextColor() {
        return this.headerTextColor;
    }

    /**
     * "#000000" in light mode and "#ffffff" in dark mode.
     */
    public String getNavColor() {
        return this.navColor;
    }

    public String getScheduleTitleColor() {
        return this.scheduleTitleColor;
    }

    public String getScheduleTextColor() {
        return this.scheduleTextColor;
    }

    /**
     * Holds the same value as the schedule text and title colors in each mode.
     */
    public String getScheduleTimeColor() {
        return this.scheduleTimeColor;
    }

    public String getIconColor() {
        return this.iconColor;
    }

    /**
     * "#000000" in light mode and "#ffffff" in dark mode, the same as the stroke, icon and arrow
     * colors.
     */
    public String getBorderColor() {
        return this.borderColor;
    }

    /**
     * "#000000" in light mode and "#ffffff" in dark mode; null if the setter has never been
     * called.
     */
    public String getSelectedTextColor() {
        return this.selectedTextColor;
    }
}
