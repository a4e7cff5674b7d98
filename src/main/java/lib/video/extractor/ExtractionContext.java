package lib.video.extractor;

/** What the watch page says about the video besides its streams. */
public class ExtractionContext {
    private final String videoId;
    private final String title;
    private final boolean live;

    public ExtractionContext(String videoId, String title, boolean live) {
        this.videoId = videoId;
        this.title = title;
        this.live = live;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isLive() {
        return live;
    }
}
