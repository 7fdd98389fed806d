package com.selrirex.allconnect.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body returned by the root GET. Each SerializedName names the snake_case key a field is bound to. A
 * field stays null when its key is absent.
 */
public class BaseAPIConfig
{
    @SerializedName("api_base_url")
    private String apiBaseUrl = null;

    @SerializedName("images")
    private BaseAPIConfigImages images = null;

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public void setApiBaseUrl(String apiBaseUrl) {
        this.apiBaseUrl = apiBaseUrl;
    }

    public BaseAPIConfigImages getImages() {
        return images;
    }

    public void setImages(BaseAPIConfigImages images) {
        this.images = images;
    }
}
