package com.selrirex.allconnect.android.model;

import com.google.gson.annotations.SerializedName;

public class BaseAPIConfigImagesThumbnailBaseUrls
{
    @SerializedName("small")
    private String small = null;

    @SerializedName("medium")
    private String medium = null;

    @SerializedName("large")
    private String large = null;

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
