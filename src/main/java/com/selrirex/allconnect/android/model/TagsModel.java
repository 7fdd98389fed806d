package com.selrirex.allconnect.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TagsModel
{
    @SerializedName("tags")
    private List<TagsImageModel> tags = null;

    @SerializedName("next")
    private String next = null;

    @SerializedName("previous")
    private String previous = null;

    public List<TagsImageModel> getTags() {
        return tags;
    }

    public String getNext() {
        return next;
    }

    public String getPrevious() {
        return previous;
    }
}
