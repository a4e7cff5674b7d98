/*
 * Holds one channel. The constructor sets only id, name, image, type and url. link, streamUrl,
 * youtubeUrl, thumb, livestreamType and items stay null until their setters run, so readers must
 * handle null for each of them. Several getters alias one field: id has two names, type has three
 * and thumb has two.
 */
package vn.galnodex.ntvgo.model;

import java.util.ArrayList;

/** A TV or radio channel of a category, with its stream and quality options. */
public class ItemChannel {
    private int id;
    private String name;
    private String image;
    private String type;
    private String url;
    private String link;
    private String streamUrl;
    private String youtubeUrl;
    private String thumb;
    private String livestreamType;
    /**
     * Stays null until setItems is called. getQualityOptions returns this same list, so changes a
     * caller makes to it show here.
     */
    private ArrayList<ChoiceItem> items;

    public ItemChannel(int id, String name, String image, String type, String url) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.type = type;
        this.url = url;
    }

    public int getId() { return id; }
    public int getChannelId() { return id; }
    public String getImage() { return image; }
    public String getType() { return type; }
    public String getChannelType() { return type; }
    public String getMediaType() { return type; }
    /**
     * The name field is readable only through this getter.
     */
    public String getContentLabel() { return name; }
    public String getUrl() { return url; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getStreamUrl() { return streamUrl; }
    public void setStreamUrl(String streamUrl) { this.streamUrl = streamUrl; }
    public String getYoutubeUrl() { return youtubeUrl; }
    public void setYoutubeUrl(String youtubeUrl) { this.youtubeUrl = youtubeUrl; }
    public String getArtwork() { return thumb; }
    public String getArtworkUrl() { return thumb; }
    public void setThumb(String thumb) { this.thumb = thumb; }
    public String getLivestreamType() { return livestreamType; }
    public void setLivestreamType(String livestreamType) { this.livestreamType = livestreamType; }
    public ArrayList<ChoiceItem> getQualityOptions() { return items; }
    public void setItems(ArrayList<ChoiceItem> items) { this.items = items; }
}
