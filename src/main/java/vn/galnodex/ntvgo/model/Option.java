/*
 * Holds a key, value, label and hint fixed at construction; only the label can be read.
 */
package vn.galnodex.ntvgo.model;

public class Option {

    public String getLabel() {
        return label;
    }

    private String key;
    private String value;
    private String label;
    private String hint;

    public Option(String key, String value, String label, String hint) {
        this.key = key;
        this.value = value;
        this.label = label;
        this.hint = hint;
    }
}
