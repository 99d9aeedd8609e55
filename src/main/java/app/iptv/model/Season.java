package app.iptv.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

/**
 * One season object of get_series_info, read by Moshi: its fields carry the JSON names. The
 * number is a key of "episodes" and the card title. Seasons sort by their numeric number, so
 * season 10 comes after season 9.
 */
public class Season implements Parcelable, Comparable<Season> {
    @Json(name = "season_number")
    private int seasonNumber;
    private String name;
    private String cover;
    /** Not in the JSON: set by TvshowDetailsActivity. */
    private transient String seriesName;

    /** Used by Moshi. */
    private Season() {
    }

    private Season(Parcel in) {
        seasonNumber = in.readInt();
        name = in.readString();
        cover = in.readString();
        seriesName = in.readString();
    }

    public String getNumber() {
        return String.valueOf(seasonNumber);
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    @Override
    public int compareTo(Season other) {
        return Integer.compare(seasonNumber, other.seasonNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(seasonNumber);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeString(seriesName);
    }

    public static final Creator<Season> CREATOR = new Creator<Season>() {
        @Override
        public Season createFromParcel(Parcel in) {
            return new Season(in);
        }

        @Override
        public Season[] newArray(int size) {
            return new Season[size];
        }
    };
}
