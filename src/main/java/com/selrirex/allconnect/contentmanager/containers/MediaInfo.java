/*
 * Holds one media item's metadata (URL, title, type, source, size, dates, a string header map,
 * thumbnail, MIME type and a map of subtitles keyed by ISO code) and carries it between Android
 * components as a Parcelable. Instances come either from MediaInfoBuilder or from CREATOR reading
 * a Parcel. The builder checks the type, source and MIME type, builds the AudioMedia, VideoMedia
 * or ImageMedia that matches the type, and passes everything to the private constructor. Identity
 * rests on the integer id alone, since equals and hashCode both use it. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.selrirex.allconnect.contentmanager.containers;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.Logger;
import unnamed.MediaSource;
import unnamed.MediaType2;

/**
 * MediaInfo. Class for holding information about media file. Some information (like audio/video
 * meta information) are referenced directly from the Media instance. MediaInfo can hold information
 * about different (or more general) types of media (video/audio/images).
 */
public class MediaInfo implements Parcelable {
    
    private String            url; 
    private String            title;
    /**
     * Equality and hashing rest on this value alone; if path, title and url are all null it stays
     * 0, and all such instances compare equal.
     */
    private int               id; //hashcode of the media path, else of the title or the url
    private MediaType2        mediaType;
    private MediaSource       sourceType;
    private Map<String, SubtitleInfo> subtitles;
    /**
     * Looked up as a key in subtitles, whose keys addSubtitle fills with ISO codes; a value that
     * is not a key makes getSelectedSubtitle fall back to the first entry.
     */
    private String            selectedSubtitleUri;
    private long              size;
    private Media             media;
    private String            description;
    private Date              dateAdded;
    private Date              dateModified;
    private Map<String, String> headers;
    private String thumbnailUrl;
    private String mimeType;

    private MediaInfo(String title, MediaType2 mediaType, long size, MediaSource sourceType, String url,
                      Media media, String description, Date dateModified,
                      Map<String, String> headers, String thumbnailUrl, String mimeType,
                      Map<String, SubtitleInfo> subtitles){
        this.title = title;
        this.sourceType = sourceType;
        this.url = url;
        this.media = media; 
        this.size = size;
        this.description = description;
        this.mediaType = mediaType;
        this.dateModified = dateModified;
        this.headers = headers;
        this.thumbnailUrl = thumbnailUrl;
        this.mimeType = mimeType;
        this.subtitles = subtitles;

        // The id comes from the media path hash, else the title hash, else the url hash. For
        // example, a path of "a" gives 97 whatever the title is. At this point id still holds its
        // default 0 for the later tests. media must be non-null here, which build guarantees
        // because each branch either sets it or throws.
        if (media.getPath() != null){
            this.id = media.getPath().hashCode();
        }else if (this.id == 0 && this.title != null){
            this.id = this.title.hashCode();
        }else if (this.id == 0 && this.url != null){
            this.id = this.url.hashCode();
        }
        
    }

    public String getUrl() {
        return this.url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Returns null and logs when there are no subtitles. Otherwise it returns the entry keyed by
     * selectedSubtitleUri when that key is non-empty and present.
     */
    public SubtitleInfo getSelectedSubtitle() {
        SubtitleInfo subInfo = null;

        if (subtitles != null && !subtitles.isEmpty()){
            if (!TextUtils.isEmpty(this.selectedSubtitleUri) &&
                    subtitles.containsKey(selectedSubtitleUri)) {
                subInfo = subtitles.get(selectedSubtitleUri);
            } else {
                // The fallback is whichever entry the map's iterator yields first; for a HashMap
                // that order is not defined.
                Iterator<Map.Entry<String, SubtitleInfo>> iterator = subtitles.entrySet().iterator();
                subInfo = iterator.next().getValue();
            }
        }else{
            Logger.log("subtitle uri map is empty.");
        }

        return subInfo;
    }

    public String getSelectedSubtitleUri() {
        return selectedSubtitleUri;
    }

    @Nullable
    public Media getMedia() {
        return media;
    }

    @Nullable
    public AudioMedia getAudioMedia() {
        AudioMedia audio = null;
        // Returns the media only when the declared type is AUDIO and the object really is an
        // AudioMedia; either mismatch yields null rather than a ClassCastException.
        if (MediaType2.AUDIO.equals(mediaType)) {
            if (media instanceof AudioMedia) {
                audio = (AudioMedia)media;
            }
        }
        return audio;
    }

    @Nullable
    public VideoMedia getVideoMedia() {
        VideoMedia video = null;
        // Same rule as getAudioMedia: both the VIDEO type and a VideoMedia instance are needed.
        if (MediaType2.VIDEO.equals(mediaType)) {
            if (media instanceof VideoMedia) {
                    video = (VideoMedia)media;
            }
        }
        return video;
    }

    public Date getDateModified() {
        return dateModified;
    }

    public void setDateAdded(Date dateAdded) {
        this.dateAdded = dateAdded;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public boolean equals(Object o) {
        // Two MediaInfo objects are equal when their ids match, whatever their other fields hold.
        if (o != null && o instanceof MediaInfo && this.getId() == ((MediaInfo)o).getId()){
            return true;
        }
        return false;
    }

    /**
     * Keyed by ISO code, so adding a second subtitle with the same code replaces the first. The
     * map is created lazily when none was built or read from the Parcel.
     */
    public void addSubtitle(SubtitleInfo info){
        if(subtitles == null){
            subtitles = new HashMap<>();
        }
        subtitles.put(info.getIsoCode(), info);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setSelectedSubtitleUri(String subtitleUri){
        this.selectedSubtitleUri = subtitleUri;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getId(){
        return id;
    }

    public String getMimeType(){
        return mimeType;
    }

    public long getSize(){
        return size;
    }

    public String getTitle(){
        return title;
    }
    
    @Override
    public int hashCode(){
        // Returning id keeps hashing consistent with equals.
        return this.id;
    }
    
    public void setTitle(String title){
        this.title = title;
    }
    
    @Override
    public String toString(){
        return this.title;
    }
    
    public MediaType2 getMediaType(){
        return mediaType;
    }
    
    /**
     * Android requires this Parcelable factory; createFromParcel and newArray only delegate to the
     * helper methods above them.
     */
    public static final Parcelable.Creator<MediaInfo> CREATOR = new Parcelable.Creator<MediaInfo>() {
        public MediaInfo createMediaInfo(Parcel in) {
            return new MediaInfo(in);
        }
        
        public MediaInfo[] newMediaInfoArray(int size) {
            return new MediaInfo[size];
        }

        @Override
        public MediaInfo createFromParcel(Parcel source) {
            return createMediaInfo(source);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return newMediaInfoArray(size);
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. A change to one must be
     * mirrored in the other, or every later field is misread.
     */
    private MediaInfo(Parcel in){
        this.title = in.readString();
        this.id = in.readInt();
        String typeString = in.readString();
        // Enum values travel as name() and are restored with valueOf.
        if(null != typeString){
            this.mediaType = MediaType2.valueOf(typeString);
        }
        typeString = in.readString();
        if(null != typeString){
            this.sourceType = MediaSource.valueOf(typeString);
        }
        this.url = in.readString();
        this.size = in.readLong();
        // mediaType chooses which subclass CREATOR reads the media bytes, so those bytes must
        // follow the size field in that subclass's own layout.
        switch (this.mediaType) {
        case AUDIO:
            this.media = AudioMedia.CREATOR.createFromParcel(in);
            break;
        case VIDEO:
            this.media = VideoMedia.CREATOR.createFromParcel(in);
            break;
        case IMAGE:
            this.media = ImageMedia.CREATOR.createFromParcel(in);
            break;
        default:
            break;
        }
        this.description = in.readString();
        long dateAddedMillis = in.readLong();
        // -1 marks a null date, so a date of exactly -1 ms reads back as null.
        this.dateAdded = dateAddedMillis != -1 ? new Date(dateAddedMillis) : null;
        long dateModifiedMillis = in.readLong();
        this.dateModified = dateModifiedMillis != -1 ? new Date(dateModifiedMillis) : null;

        int size = in.readInt();
        // A count of 0 leaves headers null, so an empty map written out comes back as null.
        if(size > 0){
            headers = new HashMap<>();

            for(int i = 0; i < size; i++){
                headers.put(in.readString(), in.readString());
            }
        }

        thumbnailUrl = in.readString();
        mimeType = in.readString();
        selectedSubtitleUri = in.readString();

        int subtitleCount = in.readInt();
        // Each subtitle is an ISO-code key followed by that SubtitleInfo's own parcel data; a
        // count of 0 leaves the map null.
        if (subtitleCount > 0) {
            subtitles = new HashMap<>();
            for (int i = 0; i < subtitleCount; i++) {
                subtitles.put(in.readString(), SubtitleInfo.CREATOR.createFromParcel(in));
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.id);
        dest.writeString(this.mediaType.name());
        dest.writeString(this.sourceType.name());
        dest.writeString(this.url);
        dest.writeLong(this.size);
        media.writeToParcel(dest, flags);
        dest.writeString(this.description);
        long dateAddedMillis = this.dateAdded != null ? this.dateAdded.getTime() : -1; 
        long dateModifiedMillis = this.dateModified != null ? this.dateModified.getTime() : -1;
        dest.writeLong(dateAddedMillis);
        dest.writeLong(dateModifiedMillis);

        // The count is written even when headers is null, so the reader knows how many key/value
        // pairs follow.
        int size = headers != null ? headers.size() : 0;
        dest.writeInt(size);

        if(size > 0){
            for(Map.Entry<String, String> entry : headers.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }

        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.mimeType);
        dest.writeString(selectedSubtitleUri);

        // Subtitles go out as a count followed by ISO code and SubtitleInfo pairs.
        int subtitleCount = subtitles != null ? subtitles.size() : 0;
        dest.writeInt(subtitleCount);
        if (subtitleCount > 0) {
            for (Map.Entry<String, SubtitleInfo> entry : subtitles.entrySet()) {
                dest.writeString(entry.getKey());
                entry.getValue().writeToParcel(dest, flags);
            }
        }
    }
    
    public MediaSource getSourceType(){
        return this.sourceType;
    }

    /**
     * The constructor fixes the required fields, chained setters add optional ones, and build
     * creates the type-specific Media before constructing the MediaInfo.
     */
    public static class MediaInfoBuilder{
        private String            title;
        private String            url;
        private MediaType2        mediaType;
        private MediaSource       sourceType;
        private String            name;
        private long              size;
        private long              duration;
        private Date              dateModified;
        private String            format;
        private String            description;
        private int               resolution;
        private String            artist;
        private int               trackNumber;
        private Map<String, String> headers;
        private Map<String, SubtitleInfo> subtitles;
        private String thumbnailUrl;
        private String mimeType;

        /**
         * Rejects a null type or any type other than AUDIO, IMAGE or VIDEO, a null source, and a
         * null or empty MIME type; url may be null.
         */
        public MediaInfoBuilder(MediaType2 type, MediaSource sourceType, String url, String mimetype){

            if(null == type){
                throw new IllegalArgumentException("Media type null");
            }else if((type != MediaType2.AUDIO) && (type != MediaType2.IMAGE) && (type != MediaType2.VIDEO)){
                throw new IllegalArgumentException("Media type has illegal value");
            }

            if(null == sourceType){
                throw new IllegalArgumentException("Source type null");
            }

            if(null == mimetype || mimetype.isEmpty()){
                throw new IllegalArgumentException("MimeType is null or empty");
            }

            this.mediaType = type;
            this.sourceType = sourceType;
            this.url = url;
            this.mimeType = mimetype;
        }

        public MediaInfo build(){
            Media media;

            // Maps shared builder fields onto each Media kind. name becomes the album for audio
            // and the location for images. format becomes the path for all three, and that path's
            // hash later becomes the id.
            switch (mediaType){
                case AUDIO:
                    media = new AudioMedia.AudioMediaBuilder().withAlbum(name)
                            .withArtist(artist)
                            .withDuration(duration)
                            .withPath(format)
                            .withTrackNumber(trackNumber)
                            .build();
                    break;
                case VIDEO:
                    media = new VideoMedia.VideoMediaBuilder().withDuration(duration)
                            .withPath(format)
                            .build();
                    break;
                case IMAGE:
                    media = new ImageMedia.ImageMediaBuilder().withLocation(name)
                            .withPath(format)
                            .withOrientation(resolution)
                            .build();
                    break;
                default:
                    throw new IllegalArgumentException("Media type not video/image/audio");
            }

            return new MediaInfo(title, mediaType, size, sourceType, url, media,
                    description, dateModified, headers, thumbnailUrl, mimeType, subtitles);
        }

        public MediaInfoBuilder setSize(long size){
            // Zero is accepted; only negative sizes throw.
            if(size < 0){
                throw new IllegalArgumentException("Size is negative");
            }

            this.size = size;

            return this;
        }

        public MediaInfoBuilder setDuration(long duration){
            // mediaType is fixed by the constructor, so calling this on an image builder always
            // throws.
            if(mediaType != MediaType2.AUDIO && mediaType != MediaType2.VIDEO){
                throw new IllegalArgumentException("Duration only applicable for videos and audio");
            }

            this.duration = duration;

            return this;
        }

        public MediaInfoBuilder setDateModified(Date mod){
            this.dateModified = mod;

            return this;
        }

        /**
         * Sets the title, whose hash becomes the id when the built media has no path.
         */
        public MediaInfoBuilder setTitle2(String title){
            this.title = title;

            return this;
        }

        public MediaInfoBuilder setArtist(String artist){
            // Only audio builders accept an artist; build passes it to the AudioMediaBuilder.
            if(mediaType != MediaType2.AUDIO){
                throw new IllegalArgumentException("Artist only applicable for audio media");
            }

            this.artist = artist;

            return this;
        }

        public MediaInfoBuilder setName(String name){
            this.name = name;

            return this;
        }

        public MediaInfoBuilder setThumbnailUrl(String thumbnailUrl){
            //If empty, use null
            this.thumbnailUrl =
                    thumbnailUrl != null ? (thumbnailUrl.isEmpty() ? null : thumbnailUrl) : null;

            return this;
        }

        /**
         * Passed on as the media path, so when non-null it decides the MediaInfo id.
         */
        public MediaInfoBuilder setFormat(String format){
            this.format = format;

            return this;
        }
    }
}
