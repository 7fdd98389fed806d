/*
 * Retrofit 1 interface: each method runs asynchronously and hands either the parsed JSON body or
 * the failure to its Callback. Gson maps Api and Image by field name, so their snake_case fields
 * match the JSON keys. Their toString methods only build log text.
 */
package com.selrirex.allconnect.android.model;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public interface XFeatureApi {
    @GET("/")
    void getApi(Callback<Api> cb);

    /**
     * Sends this header with every latest-list request, so responses may be cached for max-age
     * seconds.
     */
    @GET("/api/images/latest")
    @Headers("Cache-Control: max-age=640000")
    void getLatestImages(Callback<List<Image>> cb);

    /**
     * Multipart upload that sends the file and the tags as parts named uploadImage and tags.
     */
    @Multipart
    @POST("/api/images")
    void uploadImage(@Part("uploadImage") TypedFile file, @Part("tags") TypedString tags, Callback<Image> cb);

    public class Api {
        String version;
        public Images images;

        public class Images {
            public String base_url;
            public List<String> thumbnail_sizes;

            @Override
            public String toString() {
                return String.format("%s, %s", base_url, thumbnail_sizes);
            }
        }

        @Override
        public String toString() {
            return String.format("%s, %s", version, images);
        }
    }

    public class Image {
        public String id;
        public String published_at;
        public String path;

        @Override
        public String toString() {
            return String.format("%s, %s, %s", id, published_at, path);
        }
    }
}
