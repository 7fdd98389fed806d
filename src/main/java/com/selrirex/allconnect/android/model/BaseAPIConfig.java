package com.selrirex.allconnect.android.model;

import unnamed.JsonField;

/**
 * Body returned by the root GET. Each JsonField names the snake_case key a field is bound to. A
 * field stays null when its key is absent.
 */
public class BaseAPIConfig
{
    @JsonField("api_base_url")
    private String apiBaseUrl = null;

    @JsonField("images")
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
