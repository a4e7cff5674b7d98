/*
 * Groups a title, a subtitle and two lists, news items and auctions, into one Parcelable; the live
 * broadcast builds one holding a single auction. The lists are written after the two strings and
 * read back in the same order through each element type's CREATOR.
 */
package vn.galnodex.ntvgo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ItemHome implements Parcelable {

    private String title;
    private String subtitle;
    private ArrayList<ItemNews> news;
    private ArrayList<ItemAuction> auctions;

    public ItemHome(String title, String subtitle, ArrayList<ItemNews> news, ArrayList<ItemAuction> auctions) {
        this.title = title;
        this.subtitle = subtitle;
        this.news = news;
        this.auctions = auctions;
    }

    private ItemHome(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        // Both fields are still null at this point, so fresh lists are always made here;
        // readTypedList fills an existing list rather than creating one.
        if (news == null) {
            news = new ArrayList<>();
        }
        if (auctions == null) {
            auctions = new ArrayList<>();
        }
        // news must be read before auctions to match the order writeToParcel uses.
        in.readTypedList(news, ItemNews.CREATOR);
        in.readTypedList(auctions, ItemAuction.CREATOR);
    }

    public static final Creator<ItemHome> CREATOR = new Creator<ItemHome>() {
        @Override
        public ItemHome createFromParcel(Parcel in) {
            return new ItemHome(in);
        }

        @Override
        public ItemHome[] newArray(int size) {
            return new ItemHome[size];
        }
    };

    public ArrayList<ItemAuction> getAuctions() {
        return auctions;
    }
    public ArrayList<ItemNews> getNews() {
        return news;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeTypedList(news);
        dest.writeTypedList(auctions);
    }
}
