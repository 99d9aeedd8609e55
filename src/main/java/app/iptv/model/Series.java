/*
 * Immutable series record of seven strings that crosses activities as a Parcelable. writeToParcel
 * and the private Parcel constructor must keep one field order: id, name, image, description,
 * stream extension, backdrop path, category. A null field goes through as null, since
 * Parcel.writeString and readString accept it.
 */
package app.iptv.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A series as handed from TvshowActivity to TvshowDetailsActivity (Parcelable extra).
 */
public class Series implements Parcelable {
    private final String id;
    private final String name;
    private final String image;
    private final String description;
    private final String streamExtension;
    private final String backdropPath;
    private final String category;

    public Series(String id, String name, String image, String description, String streamExtension, String backdropPath, String category) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.description = description;
        this.streamExtension = streamExtension;
        this.backdropPath = backdropPath;
        this.category = category;
    }

    private Series(Parcel in) {
        // Each readString call is one argument, and Java evaluates arguments left to right, so the
        // strings come back in the order writeToParcel wrote them; a new field must go in the same
        // place in both methods.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getStreamExtension() {
        return streamExtension;
    }

    public String getBackdropPath() {
        return backdropPath;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(description);
        dest.writeString(streamExtension);
        dest.writeString(backdropPath);
        dest.writeString(category);
    }

    /**
     * Lets Android rebuild a Series from a parcel, as when it is read back from an Intent extra.
     */
    public static final Creator<Series> CREATOR = new Creator<Series>() {
        @Override
        public Series createFromParcel(Parcel in) {
            return new Series(in);
        }

        @Override
        public Series[] newArray(int size) {
            return new Series[size];
        }
    };
}
