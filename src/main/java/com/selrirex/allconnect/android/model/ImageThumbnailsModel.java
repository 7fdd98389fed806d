package com.selrirex.allconnect.android.model;

import com.google.gson.annotations.SerializedName;

public class ImageThumbnailsModel
{
    @SerializedName("id")
    private String id = null;

    @SerializedName("path")
    private String path = null;

    @SerializedName("votes")
    private Integer votes = null;

    @SerializedName("small")
    private String small = null;

    @SerializedName("medium")
    private String medium = null;

    @SerializedName("large")
    private String large = null;

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public Integer getVotes() {
        return votes;
    }

    public String getSmall() {
        return small;
    }

    public String getMedium() {
        return medium;
    }

    public String getLarge() {
        return large;
    }
}
