package com.selrirex.allconnect.contentmanager.internal;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.CloudAlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.HashCodeBuilder;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;

import rx.Observable;

import unnamed.ErrorCode;
import unnamed.FacebookAdapter;
import unnamed.FacebookAdapterBase;
import unnamed.MediaSource;
import unnamed.MediaType2;
import unnamed.MediaTypeResolver;
import unnamed.Logger;
import unnamed.ControlException;

/**
 * FacebookManager handles the communication with Facebook's Graph API and also provides Facebook's content
 * as a part of Content Manager.
 */
public class FacebookManager {
    static {
        // Runs once, when FacebookManager is first initialized, before any instance exists.
        FacebookAdapterBase.register(new FacebookAdapter());
    }

    /**
     * Facebook Graph API endpoint interface definition that uses Retrofit annotations.
     */
    interface FacebookGraphApi {
        /**
         * Each endpoint takes its Cache-Control value as an explicit header, while access_token
         * and limit are added to every call by addRequestParams.
         */
        @GET("/me/videos")
        Observable<FacebookVideoContainer> taggedVideos(@Header(CACHE_CONTROL_HEADER) String cacheControl);

        @GET("/me/photos")
        Observable<FacebookPhotoContainer> taggedPhotos(@Header(CACHE_CONTROL_HEADER) String cacheControl);

        @GET("/me/photos/uploaded")
        Observable<FacebookPhotoContainer> uploadedPhotos(@Header(CACHE_CONTROL_HEADER) String cacheControl);

        @GET("/me/videos/uploaded")
        Observable<FacebookVideoContainer> uploadedVideos(@Header(CACHE_CONTROL_HEADER) String cacheControl);

        @GET("/me/albums")
        Observable<FacebookAlbumContainer> albums(@Header(CACHE_CONTROL_HEADER) String cacheControl);

        @GET("/{id}/photos")
        Observable<FacebookPhotoContainer> albumPhotos(@Path("id") String id, @Header(CACHE_CONTROL_HEADER) String cacheControl);

        @GET("/{photoId}")
        Observable<FacebookPhoto> photo(@Path("photoId") String id, @Header(CACHE_CONTROL_HEADER) String cacheControl);
    }

    /**
     * Error object that API calls may return.
     */
    class FacebookError {
        @SerializedName("code")
        private String code;
        @SerializedName("error_subcode")
        private String error_subcode;
        @SerializedName("message")
        private String message;
        @SerializedName("type")
        private String type;

        String getType() {
            return type;
        }

        String getMessage() {
            return message;
        }

        int getCode() {
            // Throws NumberFormatException when code is null or not an integer.
            return Integer.parseInt(code);
        }

        int getErrorSubcode() {
            // Throws NumberFormatException when error_subcode is null or not an integer.
            return Integer.parseInt(error_subcode);
        }

        @Override
        public String toString() {
            // Parts are appended in the order message, type, code, subcode, each after the first
            // preceded by a space. With only type "X" and code "1" set, the result is " type: X
            // code: 1"; with all fields null it is "".
            String result = "";

            if (message != null) {
                result += "Message: " + message;
            }
            if (type != null) {
                result += " type: " + type;
            }
            if (code != null) {
                result += " code: " + code;
            }
            if (error_subcode != null) {
                result += " error_subcode: " + error_subcode;
            }

            return result;
        }
    }

    /**
     * Container for photo objects returned by the Graph API.
     */
    class FacebookPhotoContainer {
        @SerializedName("data")
        private List<FacebookPhoto> data;
        @SerializedName("error")
        private FacebookError error;

        private FacebookPhotoContainer() {}

        List<FacebookPhoto> getPhotos() {
            return data;
        }

        FacebookError getError() {
            return error;
        }
    }

    /**
     * Container for album objects returned by the Graph API.
     */
    class FacebookAlbumContainer {
        @SerializedName("data")
        private List<FacebookAlbum> data;
        @SerializedName("error")
        private FacebookError error;

        private FacebookAlbumContainer() {}

        List<FacebookAlbum> getPhotos() {
            return data;
        }

        FacebookError getError() {
            return error;
        }

    }

    /**
     * Facebook Graph API video objects container
     */
    class FacebookVideoContainer {
        @SerializedName("data")
        private List<FacebookVideo> data;
        @SerializedName("error")
        private FacebookError error;

        private FacebookVideoContainer() {}

        List<FacebookVideo> getPhotos() {
            return data;
        }

        FacebookError getError() {
            return error;
        }

    }

    /**
     * One image version of a {@link com.selrirex.allconnect.contentmanager.internal.FacebookManager.FacebookPhoto},
     * ordered by width.
     */
    class FacebookPhotoSource implements Comparable<FacebookPhotoSource> {
        @SerializedName("source")
        private String source;
        @SerializedName("height")
        private int height;
        @SerializedName("width")
        private int width;

        private FacebookPhotoSource() {}

        @Override
        public int compareTo(FacebookPhotoSource facebookPhotoSource) {
            // Orders by width only, ascending. Height and source take no part, so two versions of
            // equal width compare as 0 even when equals returns false.
            return this.width == facebookPhotoSource.width ?
                    0 :
                    this.width > facebookPhotoSource.width ? 1 : -1;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof FacebookPhotoSource) {
                FacebookPhotoSource other = (FacebookPhotoSource) obj;
                return this.height == other.height &&
                       this.width == other.width &&
                       this.source.equals(other.source);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder()
                    .append(height).append(width).append(source).toHashCode();
        }
    }

    /**
     * Photo object returned by the Graph API.
     */
    class FacebookPhoto {
        @SerializedName("images")
        private List<FacebookPhotoSource> images = new ArrayList<>();
        @SerializedName("created_time")
        private String created_time;
        @SerializedName("name")
        private String name;
        @SerializedName("id")
        private String id;

        private FacebookPhoto() {}
    }

    class FacebookVideo {
        @SerializedName("source")
        private String source;
        @SerializedName("picture")
        private String picture;
        @SerializedName("description")
        private String description;
        @SerializedName("created_time")
        private String created_time;
        @SerializedName("id")
        private String id;

        private FacebookVideo() {}
    }

    class FacebookAlbum {
        @SerializedName("cover_photo")
        private String cover_photo;
        @SerializedName("name")
        private String name;
        @SerializedName("id")
        private String id;
        @SerializedName("created_time")
        private String created_time;
        @SerializedName("location")
        private String location;
        @SerializedName("description")
        private String description;

        private FacebookAlbum() {}
    }

    /**
     * API request constant for cache control header key
     */
    private static final String CACHE_CONTROL_HEADER = "Cache-Control";

    /**
     * API request constant for cached requests (max-age of 30 minutes)
     */
    private static final String CACHE_CONTROL_MAX_AGE = "max-age=1800";

    /**
     * API request constant for non-cached requests
     */
    private static final String CACHE_CONTROL_NO_CACHE = "no-cache";

    /**
     * The Graph API base URL the public constructor uses; a setting a run can point elsewhere.
     */
    public static String graphUrl = "https://graph.facebook.com/v2.0";

    /**
     * Facebook Graph API base url
     */
    private final String baseUrl;

    /**
     * Facebook access token
     */
    private volatile String accessToken;

    /**
     * Facebook Graph API implementation
     */
    private FacebookGraphApi graphApi;

    /**
     * Constructor
     * @param accessToken access token
     */

    public FacebookManager(String accessToken) {
        // Uses graphUrl (by default the Graph API v2.0 base URL); the package-level constructor accepts any base URL
        // instead.
        this(accessToken, graphUrl);
    }

    /**
     * Constructor with a custom Graph API base URL.
     */

    FacebookManager(String accessToken, String baseUrl) {
        this.accessToken = accessToken;
        this.baseUrl = baseUrl;
        // The proxy is built from the constructor argument; updateAccessToken later rebuilds it
        // with the same baseUrl.
        graphApi = createGraphApi(accessToken, baseUrl);
    }

    /**
     * @param noCache whether the request should bypass the cache
     * @return value for the Cache-Control header
     */
    private String cacheControl(boolean noCache) {
        // 1800 seconds is 30 minutes × 60 seconds.
        return noCache ? CACHE_CONTROL_NO_CACHE :
                CACHE_CONTROL_MAX_AGE;
    }

    /**
     * Create Facebook Graph API implementation using the given url and access token
     * as parameter.
     * @param accessToken Facebook access token
     * @param url URL for desired API version
     * @return graph API implementation proxy
     */
    private FacebookGraphApi createGraphApi(final String accessToken, final String url) {
        // Binds this accessToken argument into every request. The interceptor never reads the
        // volatile field, so changing the field alone does not change the token that is sent.
        RequestInterceptor requestInterceptor = request -> addRequestParams(accessToken, request);

        OkHttpClient okHttpClient = new OkHttpClient();
        try {
            List<Protocol> protocols = new ArrayList<>();
            // Restricts the client to HTTP/1.1. If Protocol.get throws, the failure is only logged
            // and the client keeps its default protocol list.
            protocols.add(Protocol.get(Protocol.HTTP_1_1.toString()));
            okHttpClient.setProtocols(protocols);
        } catch (IOException e) {
            Logger.log("failed to get protocol: " + e.toString());
        }
        OkClient okClient = new OkClient(okHttpClient);
        // Added after the OkClient wraps the client; it still applies, since OkClient keeps this
        // same OkHttpClient instance. Index 0 places it first in the interceptor list.
        okHttpClient.interceptors().add(0, new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                Logger.log("Sending request %s on %s\n%s",
                        request.url().getPath(), chain.connection(), request.headers());

                // The request is passed on unchanged, and the response is returned as received
                // after logging.
                Response response = chain.proceed(request);

                Logger.log("Received response for %s on %s\n%s",
                        response.request().url().getPath(), chain.connection(), response.headers());
                return response;
            }
        });
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(url)
                .setClient(okClient)
                .setRequestInterceptor(requestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();

        return restAdapter.create(FacebookGraphApi.class);
    }

    /**
     * Required parameters that should be added to each API call made towards Facebook
     * Graph API.
     * @param accessToken Facebook access token
     * @param request metadata to add to an API call
     */
    private static void addRequestParams(String accessToken, RequestInterceptor.RequestFacade request) {
        // Add access token to all requests
        request.addQueryParam("access_token", accessToken);
        // Set 10000 as item limit per request
        request.addQueryParam("limit", Integer.toString(10000));

        // Cache control
        request.addHeader("Cache-Control", "max-age:" + 60 * 30);
    }


    /**
     * Converts date presented as String in JSON response object into the Java Date.
     * @param utcDate the date as String, e.g. "2012-09-30T11:03:52+0000"
     * @return parsed Date object, or null if the date is null or cannot be parsed
     */
    private Date parseDate(String utcDate) {
        // Null input and unparseable text both yield null; a parse failure is only logged.
        if (utcDate != null) {
            // Each call builds a new formatter, because SimpleDateFormat keeps mutable state and
            // is not thread-safe, so one shared instance could not serve concurrent calls.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            try {
                return format.parse(utcDate);
            } catch (ParseException e) {
                Logger.log("Error: " + e.getMessage());
            }

        }
        return null;
    }

    /**
     * Convert from Facebook API's FacebookPhoto object to library's internal MediaInfo representation, which
     * also contains the possible album name.
     * @param fbPhoto Facebook Photo object
     * @param albumName (possible) album name
     * @return Converted MediaInfo object or null if fbPhoto has no image list
     */
    private MediaInfo toMediaInfo(final FacebookPhoto fbPhoto, final String albumName) {
        MediaInfo result = null;
        List<FacebookPhotoSource> photoSources = fbPhoto.images;
        if (photoSources != null) {
            // Sorts the photo's own image list in place, ascending by width. The last entry is
            // then the widest version and the first the narrowest, which becomes the thumbnail.
            // With widths 130, 720 and 2048, the URL comes from 2048 and the thumbnail from 130.
            Collections.sort(photoSources);
            // The list must hold at least one entry, since an empty list makes get(-1) throw
            // IndexOutOfBoundsException.
            String sourceUrl = photoSources.get(photoSources.size() - 1).source;
            String mimeType = sourceUrl.contains("?") ?
                    MediaTypeResolver.resolveType(sourceUrl.substring(0, sourceUrl.indexOf("?")))
                    : MediaTypeResolver.resolveType(sourceUrl);
            // When the resolver yields an empty string, the type falls back to image/jpeg.
            if (mimeType.equals("")) {
                mimeType = "image/jpeg";
            }
            // Chose smallest image as thumbnail
            result = new MediaInfo.MediaInfoBuilder(MediaType2.IMAGE, MediaSource.FACEBOOK, sourceUrl, mimeType)
                    .setThumbnailUrl(photoSources.get(0).source)
                    .setDateModified(parseDate(fbPhoto.created_time))
                    .setName(albumName)
                    .setTitle2(fbPhoto.name)
                    .build();
        }

        return result;
    }

    /**
     * Convert from Facebook API's FacebookVideo object to library's internal MediaInfo representation.
     * @param fbVideo Facebook Video object
     * @return Converted MediaInfo object
     */

    private MediaInfo toVideoMediaInfo(final FacebookVideo fbVideo) {
        MediaInfo result;

            // source must be non-null, because contains is called on it directly.
            String sourceUrl = fbVideo.source;
            String mimeType = sourceUrl.contains("?") ?
                    MediaTypeResolver.resolveType(sourceUrl.substring(0, sourceUrl.indexOf("?")))
                    : MediaTypeResolver.resolveType(sourceUrl);
            // When the resolver yields an empty string, the type falls back to video/mp4.
            if (mimeType.equals("")) {
                mimeType = "video/mp4";
            }
            result = new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, MediaSource.FACEBOOK, sourceUrl, mimeType)
                    .setTitle2(fbVideo.description)
                    .setThumbnailUrl(fbVideo.picture)
                    .setDateModified(parseDate(fbVideo.created_time))
                    .build();


        return result;
    }

    /**
     * Convert fetched Facebook albums into album infos, which are then loaded
     * with their cover media.
     * @param noCache whether the request should bypass the cache
     * @return albums with their cover media set
     */
    private Observable<AlbumInfo> fetchAlbums(boolean noCache) {
        return graphApi.albums(cacheControl(noCache))
                .flatMap(FacebookManager::albumsOrError)
                .flatMap(this::albumToInfoResult)
                .flatMap(this::loadAlbumWithMedia);
    }

    /**
     * Emits the albums of the container, or an error if the container holds one.
     */
    private static Observable<FacebookAlbum> albumsOrError(final FacebookAlbumContainer jsonAlbums) {
        // The error is checked first, so the data list of a container that carries an error is
        // never read.
        return (jsonAlbums.getError() != null) ?
                Observable.error(
                        new ControlException(
                                jsonAlbums.getError().getMessage(),
                                ErrorCode.FACEBOOK_ERROR)) :
                Observable.from(jsonAlbums.getPhotos());
    }

    /**
     * Convert a FacebookPhoto of the given album into a MediaInfo object.
     */
    private Observable<MediaInfo> albumPhotoResult(final AlbumInfo album, final FacebookPhoto fbPhoto) {
        return Observable.just(toMediaInfo(fbPhoto, album.getTitle()));
    }

    /**
     * Convert a FacebookPhoto into a MediaInfo object.
     */
    private Observable<MediaInfo> photoAsResult(FacebookPhoto photo) {

        return Observable.just(toMediaInfo(photo, ""));
    }

    /**
     * Convert a FacebookPhoto of the given album into a MediaInfo object.
     */
    private Observable<MediaInfo> photoResultForAlbum(final AlbumInfo album, final FacebookPhoto fbPhoto) {
        return Observable.just(toMediaInfo(fbPhoto, album.getTitle()));
    }

    /**
     * Emits the uploaded videos of the container, or an error if the container holds one.
     */
    private static Observable<FacebookVideo> videoContainerResult(final FacebookVideoContainer jsonPhotos) {
        Logger.debug("discoverVideos(uploadedvideos, container=%s)", jsonPhotos);
        return (jsonPhotos.getError() != null) ?
                Observable.error(
                        new ControlException(jsonPhotos.getError().getMessage(),
                                ErrorCode.FACEBOOK_ERROR)) :
                Observable.from(jsonPhotos.getPhotos());
    }

    /**
     * Emits the photos of the container, or an error if the container holds one.
     */
    private static Observable<FacebookPhoto> photoContainerResult(final FacebookPhotoContainer jsonPhotos) {
        return (jsonPhotos.getError() != null) ?
                Observable.error(
                        new ControlException(jsonPhotos.getError().getMessage(),
                                ErrorCode.FACEBOOK_ERROR)) :
                Observable.from(jsonPhotos.getPhotos());
    }

    /**
     * Convert a FacebookPhoto into a MediaInfo object.
     */
    private Observable<MediaInfo> photoResult(FacebookPhoto photo) {

        return Observable.just(toMediaInfo(photo, ""));
    }

    /**
     * Convert a FacebookVideo into a MediaInfo object.
     */
    private Observable<MediaInfo> videoResult(FacebookVideo photo) {

        return Observable.just(toVideoMediaInfo(photo));
    }

    /**
     * Emits the uploaded photos of the container, or an error if the container holds one.
     */
    private static Observable<FacebookPhoto> uploadedPhotosResult(final FacebookPhotoContainer jsonPhotos) {
        Logger.debug("discoverVideos(uploadedPhotos, container=%s)", jsonPhotos);
        return (jsonPhotos.getError() != null) ?
                Observable.error(
                        new ControlException(jsonPhotos.getError().getMessage(),
                                ErrorCode.FACEBOOK_ERROR)) :
                Observable.from(jsonPhotos.getPhotos());
    }

    /**
     * Emits the tagged photos of the container, or an error if the container holds one.
     */
    private static Observable<FacebookPhoto> taggedPhotosResult(final FacebookPhotoContainer jsonPhotos) {
        Logger.debug("discoverVideos(taggedPhotos, container=%s)", jsonPhotos);
        return (jsonPhotos.getError() != null) ?
                Observable.error(
                        new ControlException(jsonPhotos.getError().getMessage(),
                                ErrorCode.FACEBOOK_ERROR)) :
                Observable.from(jsonPhotos.getPhotos());
    }

    /**
     * Convert a FacebookAlbum into an AlbumInfo object.
     */
    private Observable<AlbumInfo> albumToInfoResult(final FacebookAlbum fbAlbum) {
        // The cover_photo id is kept as the cloud id so that fetchCloudAlbumMedia can later fetch
        // that photo.
        return Observable.just((AlbumInfo) new CloudAlbumInfo.CloudAlbumInfoBuilder(
                fbAlbum.id,
                fbAlbum.name,
                MediaSource.FACEBOOK, 0)
                .withCloudId(fbAlbum.cover_photo)
                .withDescription(fbAlbum.description)
                .withDate(parseDate(fbAlbum.created_time))
                .build());
    }

    /**
     * Emits the albums of the container, or an error if the container holds one.
     */
    private static Observable<FacebookAlbum> albumContainerResult(final FacebookAlbumContainer jsonAlbums) {
        return (jsonAlbums.getError() != null) ?
                Observable.error(
                        new ControlException(
                                jsonAlbums.getError().getMessage(),
                                ErrorCode.FACEBOOK_ERROR)) :
                Observable.from(jsonAlbums.getPhotos());
    }

    /**
     * Emits the tagged videos of the container, or an error if the container holds one.
     */
    private static Observable<FacebookVideo> taggedVideosResult(final FacebookVideoContainer jsonPhotos) {
        Logger.debug("discoverVideos(taggedVideos, container=%s)", jsonPhotos);
        return (jsonPhotos.getError() != null) ?
                Observable.error(
                        new ControlException(jsonPhotos.getError().getMessage(),
                                ErrorCode.FACEBOOK_ERROR)) :
                Observable.from(jsonPhotos.getPhotos());
    }

    /**
     * Convert a FacebookVideo into a MediaInfo object.
     */
    private Observable<MediaInfo> videoAsResult(FacebookVideo photo) {

            return Observable.just(toVideoMediaInfo(photo));
    }

    /**
     * Stores the first media item's thumbnail URL, or its URL when it has no thumbnail,
     * in the album.
     */
    private static AlbumInfo withCoverMedia(AlbumInfo album, List<MediaInfo> mediaList) {
        // mediaList must be non-empty, and only its first item is read. Its thumbnail URL is
        // preferred, and its full URL is used when the thumbnail is null.
        album.setAlbumId(mediaList.get(0).getThumbnailUrl() != null ?
                mediaList.get(0).getThumbnailUrl() :
                mediaList.get(0).getUrl());
        return album;
    }

    /**
     * Fetches the cover photo of the given cloud album from Facebook.
     * @param album cloud album
     * @param noCache whether the request should bypass the cache
     * @return the cover photo as media, or an error if the album is not a cloud album
     */
    protected Observable<MediaInfo> fetchCloudAlbumMedia(final AlbumInfo album, boolean noCache) {
        // The cloud id is the album's cover_photo id, set in albumToInfoResult and albumResult, so
        // this fetches the single cover photo. A null album, or one that is not a CloudAlbumInfo,
        // yields INVALID_ARGUMENTS and graphApi is not called.
        return (album == null || !(album instanceof CloudAlbumInfo)) ?
                Observable.error(new ControlException(ErrorCode.INVALID_ARGUMENTS)) :
                graphApi.photo(((CloudAlbumInfo) album).getCloudId(), cacheControl(noCache))
                        .flatMap(cover -> photoResultForAlbum(album, cover));
    }

    /**
     * Fetches the given album's cover media from Facebook and returns the album with it set.
     * @param album Facebook Album
     * @return the album with its cover media set
     */
    final Observable<AlbumInfo> loadAlbumWithMedia(final AlbumInfo album) {
        // The cover fetch always passes noCache false, so it sends the 30-minute max-age value
        // whatever noCache was given to listAlbums.
        return Observable.just(album).zipWith(
                fetchCloudAlbumMedia(album, false).toList(),
                FacebookManager::withCoverMedia);
    }

    /**
     * Fetches the tagged and uploaded photos as MediaInfo objects.
     */
    public Observable<MediaInfo> fetchPhotos(boolean noCache) {
        // Both requests send the same Cache-Control value, and tagged and uploaded photos alike
        // are converted with an empty album name.
        return graphApi.taggedPhotos(cacheControl(noCache))
                .flatMap(FacebookManager::taggedPhotosResult)
                .flatMap(this::photoResult)
                .mergeWith(graphApi.uploadedPhotos(cacheControl(noCache))
                        .flatMap(FacebookManager::uploadedPhotosResult)
                        .flatMap(this::photoAsResult));

    }

    /**
     * Fetches the tagged and uploaded videos as MediaInfo objects.
     */
    public Observable<MediaInfo> fetchVideos(boolean noCache) {
        // Both requests send the same Cache-Control value; each video goes through
        // toVideoMediaInfo, so every video needs a non-null source.
        return Observable.merge(graphApi.taggedVideos(cacheControl(noCache))
                .flatMap(FacebookManager::taggedVideosResult)
                .flatMap(this::videoAsResult), graphApi.uploadedVideos(cacheControl(noCache))
                .flatMap(FacebookManager::videoContainerResult)
                .flatMap(this::videoResult));
    }

    /**
     * Fetches the photos of the given album as MediaInfo objects.
     */
    public Observable<MediaInfo> fetchAlbumPhotos(final AlbumInfo albumInfo, boolean noCache) {
        // albumInfo must be non-null; its id selects the album, and its title becomes each photo's
        // name.
        return graphApi.albumPhotos(albumInfo.getId(), cacheControl(noCache))
                .flatMap(FacebookManager::photoContainerResult)
                .flatMap(photo -> albumPhotoResult(albumInfo, photo));
    }

    /**
     * Lists the user's albums, loaded with their cover media when loadFully is set.
     */
    public Observable<AlbumInfo> listAlbums(boolean noCache, boolean loadFully) {
        // Only the loadFully path fetches each album's cover photo. The other path maps the album
        // fields alone, keeping the cover photo id as the cloud id.
        return loadFully ?
                fetchAlbums(noCache) :
                graphApi.albums(cacheControl(noCache))
                        .flatMap(FacebookManager::albumContainerResult)
                        .flatMap(this::albumResult);
    }

    /**
     * Convert a FacebookAlbum into an AlbumInfo object.
     */
    private Observable<AlbumInfo> albumResult(final FacebookAlbum fbAlbum) {
        return Observable.just((AlbumInfo) new CloudAlbumInfo.CloudAlbumInfoBuilder(
                fbAlbum.id,
                fbAlbum.name,
                MediaSource.FACEBOOK, 0)
                .withCloudId(fbAlbum.cover_photo)
                .withDescription(fbAlbum.description)
                .withDate(parseDate(fbAlbum.created_time))
                .build());
    }

    /**
     * Access token updating
     * @param accessToken new access token
     */
    public void updateAccessToken(String accessToken) {
        this.accessToken = accessToken;
        // The request interceptor holds the token it was built with, not the field, so a new token
        // reaches requests only once the API proxy is rebuilt here.
        this.graphApi = createGraphApi(accessToken, baseUrl);
    }
}
