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

import org.apache.commons.lang3.builder.HashCodeBuilder;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;

import unnamed.ErrorCode;
import unnamed.FacebookAdapter;
import unnamed.FacebookAdapterBase;
import unnamed.MediaSource;
import unnamed.MediaType2;
import unnamed.MediaTypeResolver;
import unnamed.cbv;
import unnamed.Logger;
import unnamed.ControlException;
import unnamed.xw;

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
        cbv<FacebookVideoContainer> taggedVideos(@Header(CACHE_CONTROL_HEADER) String cacheControl);

        @GET("/me/photos")
        cbv<FacebookPhotoContainer> taggedPhotos(@Header(CACHE_CONTROL_HEADER) String cacheControl);

        @GET("/me/photos/uploaded")
        cbv<FacebookPhotoContainer> uploadedPhotos(@Header(CACHE_CONTROL_HEADER) String cacheControl);

        @GET("/me/videos/uploaded")
        cbv<FacebookVideoContainer> uploadedVideos(@Header(CACHE_CONTROL_HEADER) String cacheControl);

        @GET("/me/albums")
        cbv<FacebookAlbumContainer> albums(@Header(CACHE_CONTROL_HEADER) String cacheControl);

        @GET("/{id}/photos")
        cbv<FacebookPhotoContainer> albumPhotos(@Path("id") String id, @Header(CACHE_CONTROL_HEADER) String cacheControl);

        @GET("/{photoId}")
        cbv<FacebookPhoto> photo(@Path("photoId") String id, @Header(CACHE_CONTROL_HEADER) String cacheControl);
    }

    /**
     * Error object that API calls may return.
     */
    class FacebookError {
        @xw("code")
        private String code;
        @xw("error_subcode")
        private String error_subcode;
        @xw("message")
        private String message;
        @xw("type")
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
        @xw("data")
        private List<FacebookPhoto> data;
        @xw("error")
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
        @xw("data")
        private List<FacebookAlbum> data;
        @xw("error")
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
        @xw("data")
        private List<FacebookVideo> data;
        @xw("error")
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
        @xw("source")
        private String source;
        @xw("height")
        private int height;
        @xw("width")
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
        @xw("images")
        private List<FacebookPhotoSource> images = new ArrayList<>();
        @xw("created_time")
        private String created_time;
        @xw("name")
        private String name;
        @xw("id")
        private String id;

        private FacebookPhoto() {}
    }

    class FacebookVideo {
        @xw("source")
        private String source;
        @xw("picture")
        private String picture;
        @xw("description")
        private String description;
        @xw("created_time")
        private String created_time;
        @xw("id")
        private String id;

        private FacebookVideo() {}
    }

    class FacebookAlbum {
        @xw("cover_photo")
        private String cover_photo;
        @xw("name")
        private String name;
        @xw("id")
        private String id;
        @xw("created_time")
        private String created_time;
        @xw("location")
        private String location;
        @xw("description")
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
        // Uses the Graph API v2.0 base URL; the package-level constructor accepts any base URL
        // instead.
        this(accessToken, "https://graph.facebook.com/v2.0");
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
                        request.url(), chain.connection(), request.headers());

                // The request is passed on unchanged, and the response is returned as received
                // after logging.
                Response response = chain.proceed(request);

                Logger.log("Received response for %s on %s\n%s",
                        response.request().url(), chain.connection(), response.headers());
                return response;
            }
        });
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(url)
                .setClient(okClient)
                .setRequestInterceptor(requestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.FULL)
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
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+SSSS");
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
                    .setDateAdded(parseDate(fbPhoto.created_time))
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
                    .setDateAdded(parseDate(fbVideo.created_time))
                    .build();


        return result;
    }

    /**
     * Convert fetched Facebook albums into album infos, which are then loaded
     * with their cover media.
     * @param noCache whether the request should bypass the cache
     * @return albums with their cover media set
     */
    private cbv<AlbumInfo> fetchAlbums(boolean noCache) {
        return graphApi.albums(cacheControl(noCache))
                .b(FacebookManager::albumsOrError)
                .b(this::albumToInfoResult)
                .b(this::loadAlbumWithMedia);
    }

    /**
     * Emits the albums of the container, or an error if the container holds one.
     */
    private static cbv<FacebookAlbum> albumsOrError(final FacebookAlbumContainer jsonAlbums) {
        // The error is checked first, so the data list of a container that carries an error is
        // never read.
        return (jsonAlbums.getError() != null) ?
                cbv.H(
                        new ControlException(
                                jsonAlbums.getError().getMessage(),
                                ErrorCode.FACEBOOK_ERROR)) :
                cbv.c(jsonAlbums.getPhotos());
    }

    /**
     * Convert a FacebookPhoto of the given album into a MediaInfo object.
     */
    private cbv<MediaInfo> albumPhotoResult(final AlbumInfo album, final FacebookPhoto fbPhoto) {
        return cbv.aF(toMediaInfo(fbPhoto, album.getTitle()));
    }

    /**
     * Convert a FacebookPhoto into a MediaInfo object.
     */
    private cbv<MediaInfo> photoAsResult(FacebookPhoto photo) {

        return cbv.aF(toMediaInfo(photo, ""));
    }

    /**
     * Convert a FacebookPhoto of the given album into a MediaInfo object.
     */
    private cbv<MediaInfo> photoResultForAlbum(final AlbumInfo album, final FacebookPhoto fbPhoto) {
        return cbv.aF(toMediaInfo(fbPhoto, album.getTitle()));
    }

    /**
     * Emits the uploaded videos of the container, or an error if the container holds one.
     */
    private static cbv<FacebookVideo> videoContainerResult(final FacebookVideoContainer jsonPhotos) {
        Logger.debug("discoverVideos(uploadedvideos, container=%s)", jsonPhotos);
        return (jsonPhotos.getError() != null) ?
                cbv.H(
                        new ControlException(jsonPhotos.getError().getMessage(),
                                ErrorCode.FACEBOOK_ERROR)) :
                cbv.c(jsonPhotos.getPhotos());
    }

    /**
     * Emits the photos of the container, or an error if the container holds one.
     */
    private static cbv<FacebookPhoto> photoContainerResult(final FacebookPhotoContainer jsonPhotos) {
        return (jsonPhotos.getError() != null) ?
                cbv.H(
                        new ControlException(jsonPhotos.getError().getMessage(),
                                ErrorCode.FACEBOOK_ERROR)) :
                cbv.c(jsonPhotos.getPhotos());
    }

    /**
     * Convert a FacebookPhoto into a MediaInfo object.
     */
    private cbv<MediaInfo> photoResult(FacebookPhoto photo) {

        return cbv.aF(toMediaInfo(photo, ""));
    }

    /**
     * Convert a FacebookVideo into a MediaInfo object.
     */
    private cbv<MediaInfo> videoResult(FacebookVideo photo) {

        return cbv.aF(toVideoMediaInfo(photo));
    }

    /**
     * Emits the uploaded photos of the container, or an error if the container holds one.
     */
    private static cbv<FacebookPhoto> uploadedPhotosResult(final FacebookPhotoContainer jsonPhotos) {
        Logger.debug("discoverVideos(uploadedPhotos, container=%s)", jsonPhotos);
        return (jsonPhotos.getError() != null) ?
                cbv.H(
                        new ControlException(jsonPhotos.getError().getMessage(),
                                ErrorCode.FACEBOOK_ERROR)) :
                cbv.c(jsonPhotos.getPhotos());
    }

    /**
     * Emits the tagged photos of the container, or an error if the container holds one.
     */
    private static cbv<FacebookPhoto> taggedPhotosResult(final FacebookPhotoContainer jsonPhotos) {
        Logger.debug("discoverVideos(taggedPhotos, container=%s)", jsonPhotos);
        return (jsonPhotos.getError() != null) ?
                cbv.H(
                        new ControlException(jsonPhotos.getError().getMessage(),
                                ErrorCode.FACEBOOK_ERROR)) :
                cbv.c(jsonPhotos.getPhotos());
    }

    /**
     * Convert a FacebookAlbum into an AlbumInfo object.
     */
    private cbv<AlbumInfo> albumToInfoResult(final FacebookAlbum fbAlbum) {
        // The cover_photo id is kept as the cloud id so that fetchCloudAlbumMedia can later fetch
        // that photo.
        return cbv.aF(new CloudAlbumInfo.CloudAlbumInfoBuilder(
                fbAlbum.id,
                fbAlbum.name,
                MediaSource.FACEBOOK, 0)
                .withCloudId(fbAlbum.cover_photo)
                .withDescription(fbAlbum.description)
                .withCreatedDate(parseDate(fbAlbum.created_time))
                .build());
    }

    /**
     * Emits the albums of the container, or an error if the container holds one.
     */
    private static cbv<FacebookAlbum> albumContainerResult(final FacebookAlbumContainer jsonAlbums) {
        return (jsonAlbums.getError() != null) ?
                cbv.H(
                        new ControlException(
                                jsonAlbums.getError().getMessage(),
                                ErrorCode.FACEBOOK_ERROR)) :
                cbv.c(jsonAlbums.getPhotos());
    }

    /**
     * Emits the tagged videos of the container, or an error if the container holds one.
     */
    private static cbv<FacebookVideo> taggedVideosResult(final FacebookVideoContainer jsonPhotos) {
        Logger.debug("discoverVideos(taggedVideos, container=%s)", jsonPhotos);
        return (jsonPhotos.getError() != null) ?
                cbv.H(
                        new ControlException(jsonPhotos.getError().getMessage(),
                                ErrorCode.FACEBOOK_ERROR)) :
                cbv.c(jsonPhotos.getPhotos());
    }

    /**
     * Convert a FacebookVideo into a MediaInfo object.
     */
    private cbv<MediaInfo> videoAsResult(FacebookVideo photo) {

            return cbv.aF(toVideoMediaInfo(photo));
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
    protected cbv<MediaInfo> fetchCloudAlbumMedia(final AlbumInfo album, boolean noCache) {
        // The cloud id is the album's cover_photo id, set in albumToInfoResult and albumResult, so
        // this fetches the single cover photo. A null album, or one that is not a CloudAlbumInfo,
        // yields INVALID_ARGUMENTS and graphApi is not called.
        return (album == null || !(album instanceof CloudAlbumInfo)) ?
                cbv.H(new ControlException(ErrorCode.INVALID_ARGUMENTS)) :
                graphApi.photo(((CloudAlbumInfo) album).getCloudId(), cacheControl(noCache))
                        .b(cover -> photoResultForAlbum(album, cover));
    }

    /**
     * Fetches the given album's cover media from Facebook and returns the album with it set.
     * @param album Facebook Album
     * @return the album with its cover media set
     */
    final cbv<AlbumInfo> loadAlbumWithMedia(final AlbumInfo album) {
        // The cover fetch always passes noCache false, so it sends the 30-minute max-age value
        // whatever noCache was given to listAlbums.
        return cbv.aF(album).a(
                fetchCloudAlbumMedia(album, false).aaX(),
                FacebookManager::withCoverMedia);
    }

    /**
     * Fetches the tagged and uploaded photos as MediaInfo objects.
     */
    public cbv<MediaInfo> fetchPhotos(boolean noCache) {
        // Both requests send the same Cache-Control value, and tagged and uploaded photos alike
        // are converted with an empty album name.
        return graphApi.taggedPhotos(cacheControl(noCache))
                .b(FacebookManager::taggedPhotosResult)
                .b(this::photoResult)
                .b(graphApi.uploadedPhotos(cacheControl(noCache))
                        .b(FacebookManager::uploadedPhotosResult)
                        .b(this::photoAsResult));

    }

    /**
     * Fetches the tagged and uploaded videos as MediaInfo objects.
     */
    public cbv<MediaInfo> fetchVideos(boolean noCache) {
        // Both requests send the same Cache-Control value; each video goes through
        // toVideoMediaInfo, so every video needs a non-null source.
        return cbv.a(graphApi.taggedVideos(cacheControl(noCache))
                .b(FacebookManager::taggedVideosResult)
                .b(this::videoAsResult), graphApi.uploadedVideos(cacheControl(noCache))
                .b(FacebookManager::videoContainerResult)
                .b(this::videoResult));
    }

    /**
     * Fetches the photos of the given album as MediaInfo objects.
     */
    public cbv<MediaInfo> fetchAlbumPhotos(final AlbumInfo albumInfo, boolean noCache) {
        // albumInfo must be non-null; its id selects the album, and its title becomes each photo's
        // name.
        return graphApi.albumPhotos(albumInfo.getId(), cacheControl(noCache))
                .b(FacebookManager::photoContainerResult)
                .b(photo -> albumPhotoResult(albumInfo, photo));
    }

    /**
     * Lists the user's albums, loaded with their cover media when loadFully is set.
     */
    public cbv<AlbumInfo> listAlbums(boolean noCache, boolean loadFully) {
        // Only the loadFully path fetches each album's cover photo. The other path maps the album
        // fields alone, keeping the cover photo id as the cloud id.
        return loadFully ?
                fetchAlbums(noCache) :
                graphApi.albums(cacheControl(noCache))
                        .b(FacebookManager::albumContainerResult)
                        .b(this::albumResult);
    }

    /**
     * Convert a FacebookAlbum into an AlbumInfo object.
     */
    private cbv<AlbumInfo> albumResult(final FacebookAlbum fbAlbum) {
        return cbv.aF(new CloudAlbumInfo.CloudAlbumInfoBuilder(
                fbAlbum.id,
                fbAlbum.name,
                MediaSource.FACEBOOK, 0)
                .withCloudId(fbAlbum.cover_photo)
                .withDescription(fbAlbum.description)
                .withCreatedDate(parseDate(fbAlbum.created_time))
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
