/*
 * Holds fields behind plain getters and setters, with no checks. Several names lead to the same
 * field: getCurrentUser and getConfigInfo return whatever setCurrentUser, setUser or setUserInfo
 * stored last, and getAppConfig and getConfig share appConfig. Nothing here is saved, so every
 * value lives only as long as this object.
 */
package vn.galnodex.ntvgo.app;

import java.util.ArrayList;

import vn.galnodex.ntvgo.model.AppConfig;
import vn.galnodex.ntvgo.model.ChoiceItem;
import vn.galnodex.ntvgo.model.ConfigInfo;
import vn.galnodex.ntvgo.model.ItemChannel;

/**
 * The app's running state: the logged-in user, the app config from the server and the player
 * headers, with the flags the screens share. MyApplication hands out this one object as
 * getAppState(), getUserManager() and getConfigManager().
 */
public class AppState {
    /**
     * getAccessState treats null here as logged out.
     */
    private ConfigInfo user;
    private AppConfig appConfig;
    /**
     * Starts as an empty list, so getHeaders returns a list even before setHeaderPlayer is called;
     * the setter stores the caller's list itself.
     */
    private ArrayList<ChoiceItem> headers = new ArrayList<>();
    private ArrayList<ItemChannel> liveItems;
    private String currentStreamId;
    private boolean hasLive;
    private boolean livePlaying;
    private boolean mainRunning;
    private boolean liveNotifyShown;
    private boolean changed;
    private boolean loginChanged;
    private boolean liveChanged;
    /**
     * Set separately from user; nothing here keeps loggedIn in step with user.
     */
    private boolean loggedIn;
    private boolean loading;
    private boolean ready;

    public ConfigInfo getCurrentUser() {
        return user;
    }

    public ConfigInfo getConfigInfo() {
        return user;
    }

    public void setCurrentUser(ConfigInfo user) {
        this.user = user;
    }

    public void setUser(ConfigInfo user) {
        this.user = user;
    }

    public void setUserInfo(ConfigInfo user) {
        this.user = user;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public AppConfig getConfig() {
        return appConfig;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public ArrayList<ChoiceItem> getHeaders() {
        return headers;
    }

    /**
     * The name differs from getHeaders, but both use the same headers field.
     */
    public void setHeaderPlayer(ArrayList<ChoiceItem> headers) {
        this.headers = headers;
    }

    public void setLiveItems(ArrayList<ItemChannel> liveItems) {
        this.liveItems = liveItems;
    }

    public void setCurrentStreamId(String currentStreamId) {
        this.currentStreamId = currentStreamId;
    }

    public void setHasLive(boolean hasLive) {
        this.hasLive = hasLive;
    }

    public boolean isLivePlaying() {
        return livePlaying;
    }

    public void setMainRunning(boolean mainRunning) {
        this.mainRunning = mainRunning;
    }

    public void setLiveNotifyShown(boolean liveNotifyShown) {
        this.liveNotifyShown = liveNotifyShown;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isLoginChanged() {
        return loginChanged;
    }

    public void setLoginChanged(boolean loginChanged) {
        this.loginChanged = loginChanged;
    }

    public boolean isLiveChanged() {
        return liveChanged;
    }

    public void setLiveChanged(boolean liveChanged) {
        this.liveChanged = liveChanged;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /** 1 when a user is logged in, else 0: what ItemHomeCategory.updateAccess compares. */
    public int getAccessState() {
        // Example: after setUser(null) this returns 0, whatever loggedIn holds.
        return user != null ? 1 : 0;
    }
}
