/*
 * Holds the object under the root config's images key, reached through BaseAPIConfig.getImages().
 * The thumbnail bases sit in a further nested object, while the upload bucket name and the content
 * base URL are plain strings. The accessors read and write the fields without checks, so every
 * setter also accepts null.
 */
package com.selrirex.allconnect.android.model;

import com.google.gson.annotations.SerializedName;

public class BaseAPIConfigImages
{
    @SerializedName("thumbnail_base_urls")
    private BaseAPIConfigImagesThumbnailBaseUrls thumbnailBaseUrls = null;

    @SerializedName("upload_bucket_name")
    private String uploadBucketName = null;

    @SerializedName("content_base_url")
    private String contentBaseUrl = null;

    public BaseAPIConfigImagesThumbnailBaseUrls getThumbnailBaseUrls() {
        return thumbnailBaseUrls;
    }

    public void setThumbnailBaseUrls(BaseAPIConfigImagesThumbnailBaseUrls thumbnailBaseUrls) {
        this.thumbnailBaseUrls = thumbnailBaseUrls;
    }

    public String getUploadBucketName() {
        return uploadBucketName;
    }

    public void setUploadBucketName(String uploadBucketName) {
        this.uploadBucketName = uploadBucketName;
    }

    public String getContentBaseUrl() {
        return contentBaseUrl;
    }

    public void setContentBaseUrl(String contentBaseUrl) {
        this.contentBaseUrl = contentBaseUrl;
    }
}
