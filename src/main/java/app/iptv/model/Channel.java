package app.iptv.model;

/**
 * One live channel. The id is the stream id: ChannelAdapter keys its EPG map by it and sends it
 * as stream_id. The image is never null, so ChannelViewHolder can call isEmpty on it.
 */
public class Channel {
    private final Long id;
    private final String name;
    private final String image;
    private final boolean fav;

    public Channel(Long id, String name, String image, boolean fav) {
        this.id = id;
        this.name = name;
        this.image = image == null ? "" : image;
        this.fav = fav;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public boolean isFav() {
        return fav;
    }
}
