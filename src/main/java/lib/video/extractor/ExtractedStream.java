package lib.video.extractor;

/** One stream of a YouTube video: its itag (format number) and its direct URL. */
public class ExtractedStream {
    private final int itag;
    private final String url;

    public ExtractedStream(int itag, String url) {
        this.itag = itag;
        this.url = url;
    }

    public int getItag() {
        return itag;
    }

    public String getUrl() {
        return url;
    }
}
