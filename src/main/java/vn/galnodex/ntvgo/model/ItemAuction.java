/*
 * One auction or live entry (id, index, title, image, active flag) that can travel in an Intent or
 * Bundle as a Parcelable. writeToParcel and the private Parcel constructor are its two halves and
 * must agree on field order.
 */
package vn.galnodex.ntvgo.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemAuction implements Parcelable {

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    private int id;
    /**
     * No getter reads index; it travels only through the parcel. The live-notification broadcast
     * stores the payload's category id here.
     */
    private int index;
    private String title;
    private String image;

    public boolean isActive() {
        return active;
    }

    private boolean active;

    public ItemAuction(int id, int index, String title, String image, boolean active) {
        this.id = id;
        this.index = index;
        this.title = title;
        this.image = image;
        this.active = active;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value.
     */
    private ItemAuction(Parcel in) {
        id = in.readInt();
        index = in.readInt();
        title = in.readString();
        image = in.readString();
        // The flag is stored as one byte, 1 for true and 0 for false.
        active = in.readByte() != 0;
    }

    public static final Creator<ItemAuction> CREATOR = new Creator<ItemAuction>() {
        @Override
        public ItemAuction createFromParcel(Parcel in) {
            return new ItemAuction(in);
        }

        @Override
        public ItemAuction[] newArray(int size) {
            return new ItemAuction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(index);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeByte((byte) (active ? 1 : 0));
    }

}
