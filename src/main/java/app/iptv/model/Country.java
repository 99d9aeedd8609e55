/*
 * Model of a live top-level category with a flag image that travels between activities as a
 * Parcelable. The parcel holds the id, name and image in that order, and the private Parcel
 * constructor reads them back in the same order.
 */
package app.iptv.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A live top category with a flag. Parcelable because it travels as the "country" extra and in
 * the "countries" ArrayList extra.
 */
public class Country implements Parcelable {
    private final long id;
    private final String name;
    private final String image;

    public Country(long id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    /**
     * Reads a long and then two strings, exactly as writeToParcel writes them; reordering either
     * side would swap name and image.
     */
    private Country(Parcel in) {
        this(in.readLong(), in.readString(), in.readString());
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(image);
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };
}
