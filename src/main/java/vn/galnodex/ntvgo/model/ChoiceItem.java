package vn.galnodex.ntvgo.model;

/** A (title, value) pair: a player header (key, value) or a stream quality (title, src). */
public class ChoiceItem {
    private String title;
    private String value;

    public ChoiceItem(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() { return title; }
    public String getValue() { return value; }
    public String getUrl() { return value; }
}
