/*
 * Holds one news item with its display, media and list fields, filled by the 21-argument
 * constructor or by setters. The constructor copies cardType into newsType as well, so the two
 * start equal, and setCardType and setNewsType can then change them separately. categoryId, live,
 * updateAt and timeStartPosition are not constructor arguments and keep 0, false, null and 0 until
 * set. Parcelling goes through Java serialization of the whole object.
 */
package vn.galnodex.ntvgo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** One article, video, audio or photo item of the news API (ApiJsonParser.parseNews). */
public class ItemNews implements Parcelable, Serializable {
    /**
     * Kept as text. setId(42) stores "42", while setIdString stores its argument unchanged.
     */
    private String id;
    private String image;
    private String title;
    private String sapo;
    private String fulltext;
    /**
     * views and comment are kept as the strings they were built with. getViewCount and
     * getCommentCount return them without parsing.
     */
    private String views;
    private String comment;
    /**
     * file is the media stream read through getStreamUrl. url is a different field, returned by
     * getUrl and getShareLink.
     */
    private String file;
    private String type;
    private String url;
    private String youtubeUrl;
    private String timeago;
    private String category;
    private String relates;
    private String publishDate;
    /**
     * Initialised non-null for the no-argument constructor. The full constructor overwrites it
     * with whatever it is given, null included.
     */
    private String contentType = "";
    private String webview;
    private String iconType;
    private String gallery;
    private String cardType;
    private int channelId;
    private int categoryId;
    private boolean live;
    private String newsType;
    private String updateAt;
    /**
     * Changed only by setTimeStartPosition; it is 0 by default.
     */
    private long timeStartPosition;

    public ItemNews() {
    }

    public ItemNews(String id, String image, String title, String sapo, String fulltext, String views,
                    String comment, String file, String type, String url, String youtubeUrl,
                    String timeago, String category, String relates, String publishDate,
                    String contentType, String webview, String iconType, String gallery,
                    String cardType, int channelId) {
        this.id = id;
        this.image = image;
        this.title = title;
        this.sapo = sapo;
        this.fulltext = fulltext;
        this.views = views;
        this.comment = comment;
        this.file = file;
        this.type = type;
        this.url = url;
        this.youtubeUrl = youtubeUrl;
        this.timeago = timeago;
        this.category = category;
        this.relates = relates;
        this.publishDate = publishDate;
        this.contentType = contentType;
        this.webview = webview;
        this.iconType = iconType;
        this.gallery = gallery;
        this.cardType = cardType;
        this.channelId = channelId;
        this.newsType = cardType;
    }

    public String getId() { return id; }
    public void setId(int id) { this.id = String.valueOf(id); }
    public void setIdString(String id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    /**
     * getContentType, getParentType and getDisplayType all return this one contentType field.
     */
    public String getContentType() { return contentType; }
    /** The kind of list the item belongs to ("news" for an article list). */
    public String getParentType() { return contentType; }
    public String getDisplayType() { return contentType; }
    public String getNewsType() { return newsType; }
    public void setNewsType(String newsType) { this.newsType = newsType; }
    public void setCardType(String cardType) { this.cardType = cardType; }
    public String getCardType() { return cardType; }
    /**
     * title is also returned by getName, and image by getImageUrl and getArtwork.
     */
    public String getTitle() { return title; }
    public String getName() { return title; }
    public String getImage() { return image; }
    public String getImageUrl() { return image; }
    public String getArtwork() { return image; }
    public String getDescription() { return sapo; }
    public String getFulltext() { return fulltext; }
    public String getCategoryTitle() { return category; }
    public String getCategoryName() { return category; }
    public String getTime() { return timeago; }
    public String getPublishDate() { return publishDate; }
    public String getCommentCount() { return comment; }
    public String getViewCount() { return views; }
    public String getUrl() { return url; }
    public String getShareLink() { return url; }
    public String getStreamUrl() { return file; }
    public String getYoutubeUrl() { return youtubeUrl; }
    /**
     * Returns iconType, not the type field that getType returns.
     */
    public String getMediaType() { return iconType; }
    public String getWebview() { return webview; }
    public String getRelates() { return relates; }
    /** The gallery of a photo article: a JSON array of {id,name,image,image_thumb}. */
    public String getImages() { return gallery; }
    public int getChannelId() { return channelId; }
    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    public boolean isLive() { return live; }
    public void setLive(boolean live) { this.live = live; }
    public String getUpdateAt() { return updateAt; }
    public String getUpdatedAt() { return updateAt; }
    public void setUpdateAt(String updateAt) { this.updateAt = updateAt; }
    public long getTimeStartPosition() { return timeStartPosition; }
    public void setTimeStartPosition(long timeStartPosition) { this.timeStartPosition = timeStartPosition; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes the whole object. createFromParcel casts what readSerializable returns back
        // to ItemNews, so the two must change together.
        dest.writeSerializable(this);
    }

    public static final Creator<ItemNews> CREATOR = new Creator<ItemNews>() {
        @Override
        public ItemNews createFromParcel(Parcel in) {
            return (ItemNews) in.readSerializable();
        }

        @Override
        public ItemNews[] newArray(int size) {
            return new ItemNews[size];
        }
    };
}
