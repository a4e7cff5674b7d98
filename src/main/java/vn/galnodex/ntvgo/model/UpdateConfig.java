package vn.galnodex.ntvgo.model;

/** The app-update notice of the app config: newest version code, title, message, store URL. */
public class UpdateConfig {
    private int version;
    private String title;
    private String message;
    private String url;

    public UpdateConfig(int version, String title, String message, String url) {
        this.version = version;
        this.title = title;
        this.message = message;
        this.url = url;
    }

    public int getVersion() { return version; }
    public String getTitle() { return title; }
    public String getMessage() { return message; }
    public String getUrl() { return url; }
}
