package com.norvivio.worldondemand.app.entity;

/**
 * One item of a catalog section: its id, title and thumbnail URL.
 */
public class YoutubeCategory {
    private String id;
    private String title;
    private String thumbnail;

    public YoutubeCategory(String id, String title, String thumbnail) {
        this.id = id;
        this.title = title;
        this.thumbnail = thumbnail;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
