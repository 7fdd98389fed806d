package com.selrirex.allconnect.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ImageModel
{
    @SerializedName("id")
    private String id = null;

    @SerializedName("path")
    private String path = null;

    @SerializedName("published_at")
    private String publishedAt = null;

    @SerializedName("votes")
    private Integer votes = null;

    @SerializedName("tags")
    private List<String> tags = null;

    @SerializedName("thumbnails")
    private ImageThumbnailsModel thumbnails = null;

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public Integer getVotes() {
        return votes;
    }

    public List<String> getTags() {
        return tags;
    }

    public ImageThumbnailsModel getThumbnails() {
        return thumbnails;
    }
}
