/*
 * Keeps the server's app config as nine strings set once in the constructor. There are no setters,
 * and each getter returns its field unchanged. Several getters read a field under another name:
 * bgHeader through getActionbarColor, bgLaunch through getLaunchBackground, and info through
 * getFooterText. videoView is returned by both getPlayerType and getStyle.
 */
package vn.galnodex.ntvgo.model;

/** The app config of the server (ApiJsonParser.parseAppConfig). */
public class AppConfig {
    private String appId;
    private String appName;
    private String logo;
    private String background;
    private String bgHeader;
    private String bgLaunch;
    private String videoView;
    private String info;
    private String linkShare;

    public AppConfig(String appId, String appName, String logo, String background, String bgHeader,
                     String bgLaunch, String videoView, String info, String linkShare) {
        this.appId = appId;
        this.appName = appName;
        this.logo = logo;
        this.background = background;
        this.bgHeader = bgHeader;
        this.bgLaunch = bgLaunch;
        this.videoView = videoView;
        this.info = info;
        this.linkShare = linkShare;
    }

    public String getAppId() { return appId; }
    public String getAppName() { return appName; }
    public String getLogoUrl() { return logo; }
    public String getBackground() { return background; }
    /**
     * Returns the header value exactly as the server sent it. Any colour parsing is left to the
     * caller.
     */
    public String getActionbarColor() { return bgHeader; }
    public String getLaunchBackground() { return bgLaunch; }
    /** video_view: "2" plays videos in the vertical box feed. */
    public String getPlayerType() { return videoView; }
    public String getStyle() { return videoView; }
    public String getFooterText() { return info; }
    public String getShareLink() { return linkShare; }
}
