package app.iptv.model;

/**
 * A series as listed by the series API: id, name, poster, plot and the stream extension. The
 * category is not part of the listing, so it stays null.
 */
public class Stream {
    private final String id;
    private final String name;
    private final String image;
    private final String description;
    private final String streamExtension;
    private String category;

    public Stream(String id, String name, String image, String description, String streamExtension) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.description = description;
        this.streamExtension = streamExtension;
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

    public String getCategory() {
        return category;
    }
}
