package app.iptv.model;

/**
 * A named row of ItemListAdapter.
 */
public class Genre2 {
    private final String name;

    public Genre2(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
