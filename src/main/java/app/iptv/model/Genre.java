package app.iptv.model;

/**
 * A live category under a country; the id is the category id its channels are loaded by.
 */
public class Genre {
    private final long id;
    private final String name;

    public Genre(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
