/*
 * Pairs a YtFormat with a stream URL as a value object whose equality, hash and text form use both
 * fields, each of which may be null.
 */
package lib.video.extractor;

public class ExtractedStream {

    private final YtFormat format;
    private String url;

    /**
     * Package-private, so only code in this package creates streams.
     */
    ExtractedStream(YtFormat format, String url) {
        this.format = format;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Uses getClass rather than instanceof, so a subclass instance is never equal to an
        // ExtractedStream.
        if (o == null || getClass() != o.getClass())
            return false;

        ExtractedStream stream = (ExtractedStream) o;

        return (format != null ? format.equals(stream.format) : stream.format == null) && (url != null ? url
                .equals(stream.url) : stream.url == null);

    }

    @Override
    public int hashCode() {
        int result = format != null ? format.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "YtFile{" +
                "format=" + format +
                ", url='" + url + '\'' +
                '}';
    }
}
