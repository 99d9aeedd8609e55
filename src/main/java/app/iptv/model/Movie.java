/*
 * Immutable holder of a film's display name and poster image, both kept exactly as passed, null
 * included.
 */
package app.iptv.model;

/**
 * A film card: name and poster.
 */
public class Movie {
    private final String name;
    private final String image;

    public Movie(String name, String image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
