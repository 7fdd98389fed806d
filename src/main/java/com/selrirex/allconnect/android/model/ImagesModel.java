package com.selrirex.allconnect.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ImagesModel
{
    @SerializedName("images")
    private List<ImageModel> images = null;

    @SerializedName("next")
    private String next = null;

    @SerializedName("previous")
    private String previous = null;

    public List<ImageModel> getImages() {
        return images;
    }

    public String getNext() {
        return next;
    }

    public String getPrevious() {
        return previous;
    }
}
