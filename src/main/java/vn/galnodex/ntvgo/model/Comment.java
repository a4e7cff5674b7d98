/*
 * Holds one comment (id, message text, creation time, author, relative-time text and extra data)
 * and turns it into a JSONObject. toJson nests the author through getUserJson, which copies only
 * the author's id, full name and avatar.
 */
package vn.galnodex.ntvgo.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment {

    private int id;
    private String message;
    private String createdAt;
    private ConfigInfo user;
    private String timeago;
    private String subdata;

    public Comment(int id, String message, String createdAt, ConfigInfo user, String timeago, String subdata) {
        this.id = id;
        this.message = message;
        this.createdAt = createdAt;
        this.user = user;
        this.timeago = timeago;
        this.subdata = subdata;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getId() {
        return id;
    }

    public ConfigInfo getUser() {
        return user;
    }

    /**
     * Keys mirror the field names. With Android's org.json, putting a null value removes the key,
     * so a null message or createdAt is left out rather than written as null. If put throws, the
     * trace is printed and the object built so far is returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", getId());
            json.put("message", getMessage());
            json.put("createdAt", getCreatedAt());
            json.put("user", getUserJson());
            json.put("timeago", getTimeago());
            json.put("subdata", getSubdata());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public JSONObject getUserJson() {
        JSONObject json = new JSONObject();
        try {
            ConfigInfo user = getUser();
            // No author gives an empty object, so toJson still writes "user": {}.
            if (user == null){
                return json;
            }
            json.put("id", user.getId());
            json.put("fullname", user.getFullName());
            json.put("avatar", user.getAvatar());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getMessage() {
        return message;
    }

    public String getSubdata() {
        return subdata;
    }

    public String getTimeago() {
        return timeago;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSubdata(String subdata) {
        this.subdata = subdata;
    }
}
