package app.iptv.model;

/**
 * One episode of a season. The player builds its URL from the id and the container extension.
 */
public class Episode {
    private final String id;
    private final String name;
    private final String image;
    private final String containerExtension;

    public Episode(String id, String name, String image, String containerExtension) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.containerExtension = containerExtension;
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

    public String getContainerExtension() {
        return containerExtension;
    }
}
