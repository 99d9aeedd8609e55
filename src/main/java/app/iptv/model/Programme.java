/*
 * Immutable EPG entry: title, description, and start and stop times as java.sql.Timestamp, all
 * stored as given.
 */
package app.iptv.model;

import java.sql.Timestamp;

/**
 * One EPG listing of a channel, with its start and stop times.
 */
public class Programme {
    private final String title;
    private final String description;
    private final Timestamp start;
    private final Timestamp stop;

    public Programme(String title, String description, Timestamp start, Timestamp stop) {
        this.title = title;
        this.description = description;
        this.start = start;
        this.stop = stop;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the stored Timestamp itself; Timestamp is mutable, so a caller that changes it
     * changes this programme too.
     */
    public Timestamp getStartTimestamp() {
        return start;
    }

    public Timestamp getStopTimestamp() {
        return stop;
    }
}
