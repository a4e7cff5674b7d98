/*
 * Holds a user's profile and session fields. The no-argument constructor leaves every string null,
 * id 0 and live false, while the fourteen-argument constructor sets all of them. Afterwards only
 * id, avatar, fullname and accessToken can change, through their setters, so the other values stay
 * as constructed.
 */
package vn.galnodex.ntvgo.model;

/** The logged-in user (or a comment's author) as the news API's user/login returns it. */
public class ConfigInfo {
    private int id;
    private String email;
    private String avatar;
    private String phone;
    private String fullname;
    private String gender;
    private String address;
    private String birthday;
    private String fbId;
    private String accessToken;
    private String fbToken;
    private String role;
    private String maxStreamQuality;
    private boolean live;

    public ConfigInfo() {
    }

    public ConfigInfo(int id, String email, String avatar, String phone, String fullname, String gender,
                      String address, String birthday, String fbId, String accessToken, String fbToken,
                      String role, String maxStreamQuality, boolean isLive) {
        this.id = id;
        this.email = email;
        this.avatar = avatar;
        this.phone = phone;
        this.fullname = fullname;
        this.gender = gender;
        this.address = address;
        this.birthday = birthday;
        this.fbId = fbId;
        this.accessToken = accessToken;
        this.fbToken = fbToken;
        this.role = role;
        this.maxStreamQuality = maxStreamQuality;
        this.live = isLive;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getEmail() { return email; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getFullName() { return fullname; }
    /**
     * Returns the same fullname value as getFullName.
     */
    public String getName() { return fullname; }
    public void setFullname(String fullname) { this.fullname = fullname; }
    /**
     * Stays null for an object made with the no-argument constructor until setAccessToken is
     * called.
     */
    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    /**
     * Returned as the raw string the object was built with; it is not parsed here.
     */
    public String getMaxStreamQuality() { return maxStreamQuality; }
    /** is_live: the user may broadcast. */
    public boolean isLivestreamEnabled() { return live; }
}
