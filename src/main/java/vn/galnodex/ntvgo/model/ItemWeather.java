/*
 * Holds a weather snapshot of six strings and parcels it field by field. writeToParcel writes
 * city, high, low, current, text and icon in that order. createFromParcel passes six readString
 * calls to the constructor, and Java evaluates them left to right, so they arrive in that same
 * order. Reordering either side silently swaps fields.
 */
package vn.galnodex.ntvgo.model;

import android.os.Parcel;
import android.os.Parcelable;

/** Today's weather sent with the app config (ApiJsonParser.parseWeather). */
public class ItemWeather implements Parcelable {
    private String city;
    private String high;
    private String low;
    private String current;
    private String text;
    private String icon;

    public ItemWeather(String city, String high, String low, String current, String text, String icon) {
        this.city = city;
        this.high = high;
        this.low = low;
        this.current = current;
        this.text = text;
        this.icon = icon;
    }

    public String getLocation() { return city; }
    /**
     * getRegion returns the text field, and getTemperature returns current.
     */
    public String getRegion() { return text; }
    public String getTemperature() { return current; }
    public String getIconUrl() { return icon; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city);
        dest.writeString(high);
        dest.writeString(low);
        dest.writeString(current);
        dest.writeString(text);
        dest.writeString(icon);
    }

    public static final Creator<ItemWeather> CREATOR = new Creator<ItemWeather>() {
        @Override
        public ItemWeather createFromParcel(Parcel in) {
            // A null string written by writeString comes back as null here, so null fields survive
            // the round trip.
            return new ItemWeather(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public ItemWeather[] newArray(int size) {
            return new ItemWeather[size];
        }
    };
}
