package com.selrirex.allconnect.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TagsImageModel
{
    @SerializedName("tag")
    private String tag = null;

    @SerializedName("images")
    private List<ImageThumbnailsModel> images = null;

    @SerializedName("next")
    private String next = null;

    @SerializedName("previous")
    private String previous = null;

    public String getTag() {
        return tag;
    }

    public List<ImageThumbnailsModel> getImages() {
        return images;
    }

    public String getNext() {
        return next;
    }

    public String getPrevious() {
        return previous;
    }
}
