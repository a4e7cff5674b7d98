package lib.video.extractor;

/** A stream's format as the extractor knows it: its itag (format number). */
public class YtFormat {
    private final int itag;

    YtFormat(int itag) {
        this.itag = itag;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof YtFormat && ((YtFormat) o).itag == itag;
    }

    @Override
    public int hashCode() {
        return itag;
    }

    @Override
    public String toString() {
        return "YtFormat{itag=" + itag + '}';
    }
}
