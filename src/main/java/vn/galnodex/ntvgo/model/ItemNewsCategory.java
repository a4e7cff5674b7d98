/*
 * Parcelable holder for a news category's id, name, icon, position and url. It has no public
 * constructor or getters, so instances come only from CREATOR or a subclass.
 */
package vn.galnodex.ntvgo.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemNewsCategory implements Parcelable {

    private int id;
    private String name;
    private String icon;
    private int position;
    private String url;

    /**
     * Reads id, name, icon, position, url in the same order writeToParcel writes them; any
     * mismatch misreads every later field.
     */
    protected ItemNewsCategory(Parcel in) {
        id = in.readInt();
        name = in.readString();
        icon = in.readString();
        position = in.readInt();
        url = in.readString();
    }

    public static final Creator<ItemNewsCategory> CREATOR = new Creator<ItemNewsCategory>() {
        @Override
        public ItemNewsCategory createFromParcel(Parcel in) {
            return new ItemNewsCategory(in);
        }

        @Override
        public ItemNewsCategory[] newArray(int size) {
            return new ItemNewsCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeInt(position);
        dest.writeString(url);
    }

}
