/*
 * Collects the string fields of one push message (title, body, icon, image, card type, type, news
 * id) plus a numeric category id, filled by setters as data keys arrive. getCardType and getType
 * never return null, so callers can compare them directly. toJsonString renders the whole payload
 * for logging.
 */
package vn.galnodex.ntvgo.model;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationPayload {

    private String title;
    private String body;
    private String icon;
    private String img;
    private String cardType;
    private String type;
    private String newsId;
    private int categoryId;

    public String getBody() {
        return body;
    }

    public String getCardType() {
        // Replacing null with "" here lets buildNotification call newsType.equals(...) without a
        // null check.
        if (cardType == null){
            cardType = "";
        }
        return cardType;
    }

    public int getCategoryId() {
        // Stays 0 when category_id was absent, empty or not numeric.
        return categoryId;
    }

    public String getIcon() {
        return icon;
    }

    public String getImg() {
        return img;
    }

    public String getNewsId() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        if (type == null){
            type = "";
        }
        return type;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Null string fields are omitted from the JSON, because org.json's put with a null value
     * removes the key. On a JSONException the result is "" rather than a partial object.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", getTitle());
            json.put("body", getBody());
            json.put("icon", getIcon());
            json.put("cardType", getCardType());
            json.put("type", getType());
            json.put("newsId", getNewsId());
            json.put("img", getImg());
            json.put("categoryId", getCategoryId());
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        String jsonString = json.toString();
        return jsonString;
    }
}
