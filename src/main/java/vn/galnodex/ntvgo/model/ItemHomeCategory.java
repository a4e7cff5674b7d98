/*
 * Holds one category node, which can carry child categories and keeps its channels as a raw JSON
 * string. The channels are never stored parsed: getItems runs ApiJsonParser on that string each
 * time and returns a new list. Parcelling writes the whole object, children included, through Java
 * serialization, so every field type must stay Serializable. accessible starts true and changes
 * only through updateAccess.
 */
package vn.galnodex.ntvgo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import vn.galnodex.ntvgo.util.ApiJsonParser;

/** A category of the news API (menu entry, tab, TV/radio group or live event). */
public class ItemHomeCategory implements Parcelable, Serializable {
    private int id;
    /**
     * Returned by both getStyle and getLayoutType.
     */
    private int style;
    private String info;
    private String name;
    private String image;
    private String type;
    private String url;
    private String alias;
    /**
     * Set by the long constructor or by setChannelJson. getChannelJson and getChannelsJson both
     * return it unchanged.
     */
    private String channel;
    private String webview;
    private String banner;
    /**
     * Read by both isLive and isAvailable.
     */
    private boolean live;
    private int categoryId;
    private int channelId;
    private int displayMode;
    private String streamId;
    /**
     * Starts true, so a category counts as accessible until updateAccess is called.
     */
    private boolean accessible = true;
    /**
     * Never null after construction. getChildren returns this same list, so adding to it changes
     * this category.
     */
    private ArrayList<ItemHomeCategory> childs = new ArrayList<>();

    public ItemHomeCategory() {
    }

    public ItemHomeCategory(int id, int style, String info, String name, String image, String type,
                            String url, String alias, String channel, String webview, String banner,
                            boolean isLive, int categoryId) {
        this.id = id;
        this.style = style;
        this.info = info;
        this.name = name;
        this.image = image;
        this.type = type;
        this.url = url;
        this.alias = alias;
        this.channel = channel;
        this.webview = webview;
        this.banner = banner;
        this.live = isLive;
        this.categoryId = categoryId;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getContentType() { return type; }
    public String getName() { return name; }
    public String getTitle() { return name; }
    public void setName(String name) { this.name = name; }
    public int getStyle() { return style; }
    public int getLayoutType() { return style; }
    public String getInfo() { return info; }
    public String getAlias() { return alias; }
    public String getChannelJson() { return channel; }
    public String getChannelsJson() { return channel; }
    public void setChannelJson(String channel) { this.channel = channel; }
    public String getWebUrl() { return webview; }
    public String getImage() { return image; }
    public String getIconUrl() { return image; }
    /** The banner shown in place of the player. */
    public String getImageUrl() { return banner; }
    public String getStreamUrl() { return url; }
    public String getStreamId() { return streamId; }
    public void setStreamId(String streamId) { this.streamId = streamId; }
    /**
     * getSeed returns the id.
     */
    public int getSeed() { return id; }
    /** The channels of the category's "channel" JSON. */
    public ArrayList<ItemChannel> getItems() { return ApiJsonParser.parseChannels(ApiJsonParser.parseArray(channel)); }
    public boolean isLive() { return live; }
    public boolean isAvailable() { return live; }
    public boolean isAccessible() { return accessible; }
    /** state 1 = a user is logged in (AppState.getAccessState). */
    public void updateAccess(int state) { this.accessible = state > 0; }
    public void setDisplayMode(int displayMode) { this.displayMode = displayMode; }
    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    public int getChannelId() { return channelId; }
    public void setChannelId(int channelId) { this.channelId = channelId; }
    public ArrayList<ItemHomeCategory> getChildren() { return childs; }
    public void setChilds(ArrayList<ItemHomeCategory> childs) { this.childs = childs; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the object graph with Java serialization instead of field by field, and
        // createFromParcel reads it back with readSerializable, so the two must stay paired. No
        // serialVersionUID is declared, so the default one is derived from the class's shape.
        dest.writeSerializable(this);
    }

    public static final Creator<ItemHomeCategory> CREATOR = new Creator<ItemHomeCategory>() {
        @Override
        public ItemHomeCategory createFromParcel(Parcel in) {
            // The cast holds because writeToParcel writes an ItemHomeCategory itself.
            return (ItemHomeCategory) in.readSerializable();
        }

        @Override
        public ItemHomeCategory[] newArray(int size) {
            return new ItemHomeCategory[size];
        }
    };
}
