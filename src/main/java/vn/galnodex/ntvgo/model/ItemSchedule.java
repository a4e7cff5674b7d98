/*
 * One programme in a broadcast schedule (title, id, start and end times, description, image, live
 * and reminder flags, date and url) passed around as a Parcelable. Several getters expose fields
 * under other names: getHour returns startTime, getSubTitle returns description, getReplayStatus
 * derives from reminder and getReplayUrl returns date. Only url can change after construction.
 */
package vn.galnodex.ntvgo.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemSchedule implements Parcelable {

    private String title;
    private int id;
    private String startTime;
    private String endTime;
    private String description;
    private String image;
    private boolean live;
    private boolean reminder;
    private String date;
    private String url;

    public String getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public boolean isLive() {
        return live;
    }

    /** The programme's start time (the schedule's "frame"). */
    public String getHour() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        // Subtitle and description are the same field, so both show identical text.
        return description;
    }

    /** 1 when the programme can be replayed ("playback"). */
    public int getReplayStatus() {
        // An entry built with reminder true reports 1; one built with false reports 0.
        return reminder ? 1 : 0;
    }

    /** The replay resolver URL ("api_url"), kept in date. */
    public String getReplayUrl() {
        return date;
    }

    public void setUrl(String url) {
        // The only mutator; a url set here replaces the constructor's value and is carried by
        // writeToParcel.
        this.url = url;
    }


    /**
     * The String parameters sit side by side (startTime, endTime, description, image, then date
     * and url after the flags), so swapping two of them still compiles and silently mislabels
     * fields.
     */
    public ItemSchedule(String title, int id, String startTime, String endTime, String description,
                        String image, boolean live, boolean reminder,
                        String date, String url) {
        this.title = title;
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.description = description;
        this.image = image;
        this.live = live;
        this.reminder = reminder;
        this.date = date;
        this.url = url;
    }

    /**
     * Mirrors writeToParcel: title comes before id, the two flags are single bytes, and date and
     * url are last.
     */
    private ItemSchedule(Parcel in) {
        title = in.readString();
        id = in.readInt();
        startTime = in.readString();
        endTime = in.readString();
        description = in.readString();
        image = in.readString();
        live = in.readByte() != 0;
        reminder = in.readByte() != 0;
        date = in.readString();
        url = in.readString();
    }

    public static final Creator<ItemSchedule> CREATOR = new Creator<ItemSchedule>() {
        @Override
        public ItemSchedule createFromParcel(Parcel in) {
            return new ItemSchedule(in);
        }

        @Override
        public ItemSchedule[] newArray(int size) {
            return new ItemSchedule[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(id);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeByte((byte) (live ? 1 : 0));
        dest.writeByte((byte) (reminder ? 1 : 0));
        dest.writeString(date);
        dest.writeString(url);
    }

}
