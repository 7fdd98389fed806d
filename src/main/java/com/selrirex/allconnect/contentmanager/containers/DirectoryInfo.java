/*
 * Models a directory as a tree node: its own metadata plus media keyed by Integer and child
 * DirectoryInfo objects keyed by String. A DirectoryInfoBuilder sets the fixed fields, and
 * addMedia and addSubdirectories fill the maps afterwards. writeToParcel flattens the whole
 * subtree into a Parcel, which the Parcel constructor reads back recursively. Both sides must keep
 * the same field order, and childCount is stored as given rather than derived from the map sizes.
 */
package com.selrirex.allconnect.contentmanager.containers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import unnamed.MediaSource;

public class DirectoryInfo implements Parcelable {
    private String id;
    private String title;
    private String parentId;
    private String path;
    private int childCount;
    /**
     * Both maps start empty, so addMedia and addSubdirectories can be called on any instance,
     * including one restored from a Parcel with no entries.
     */
    private Map<Integer, MediaInfo> mediaMap = new HashMap<>();
    private Map<String, DirectoryInfo> subdirectories = new HashMap<>();
    private MediaSource type;
    private String sortKey;
    private String thumbnailUrl;

    public static class DirectoryInfoBuilder {
        private String id;
        private String parentId;
        private String title;
        private String path;
        private MediaSource type;
        /**
         * childCount defaults to 0 and sortKey to null when the with-methods are not called;
         * thumbnailUrl is not part of the builder and is set only through setThumbnailUrl.
         */
        private int childCount = 0;
        private String sortKey;

        public DirectoryInfoBuilder(String id, String parentId, String title, MediaSource type, String path) {
            this.id = id;
            this.parentId = parentId;
            this.title = title;
            this.type = type;
            this.path = path;
        }

        public DirectoryInfo build() {
            return new DirectoryInfo(id, parentId, title, type, path, childCount, sortKey);
        }

        public DirectoryInfoBuilder withChildCount(int childCount) {
            this.childCount = childCount;
            return this;
        }

        public DirectoryInfoBuilder withSortKey(String sortKey) {
            this.sortKey = sortKey;
            return this;
        }
    }

    private DirectoryInfo(String id, String parentId, String title, MediaSource type, String path, int childCount, String sortKey) {
        this.id = id;
        this.parentId = parentId;
        this.title = title;
        this.childCount = childCount;
        this.type = type;
        this.sortKey = sortKey;
        this.path = path;
    }

    private DirectoryInfo(Parcel p) {
        id = p.readString();
        parentId = p.readString();
        title = p.readString();
        childCount = p.readInt();
        thumbnailUrl = p.readString();

        Integer key;
        MediaInfo file;
        // Each media entry is a key int followed by a MediaInfo in its own Parcel form; with a
        // count of 0 the loop is skipped and the initialised empty map stays.
        int mediaCount = p.readInt();
        if (mediaCount > 0) {
            mediaMap = new HashMap<>();
            for (int i = 0; i < mediaCount; i++) {
                key = p.readInt();
                file = MediaInfo.CREATOR.createFromParcel(p);
                mediaMap.put(key, file);
            }
        }

        String subdirKey;
        DirectoryInfo subdirValue;
        int directoryCount = p.readInt();
        if (directoryCount > 0) {
            subdirectories = new HashMap<>();
            for (int i = 0; i < directoryCount; i++) {
                subdirKey = p.readString();
                // Recurses through CREATOR, so a subdirectory's whole subtree, in the same layout
                // as this one, is read before the next key.
                subdirValue = CREATOR.createFromParcel(p);
                subdirectories.put(subdirKey, subdirValue);
            }
        }
        // valueOf throws IllegalArgumentException if the stored name does not match a MediaSource
        // constant.
        type = MediaSource.valueOf(p.readString());
        sortKey = p.readString();
        path = p.readString();
    }

    public void addSubdirectories(Map<String, DirectoryInfo> map) {
        // Entries with a key already present replace the old subdirectory.
        this.subdirectories.putAll(map);
    }

    public String getParentId() {
        return parentId;
    }

    public Map<Integer, MediaInfo> getMediaMap() {
        // The live map is returned, so changes made by callers show up in this directory and in
        // its next parceling.
        return mediaMap;
    }

    public Map<String, DirectoryInfo> getSubdirectories() {
        return subdirectories;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getChildCount() {
        return childCount;
    }

    public String getID() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return title != null ? title : "";
    }

    public String getSortKey() {
        return sortKey;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(parentId);
        dest.writeString(title);
        dest.writeInt(childCount);
        dest.writeString(thumbnailUrl);

        // Example: two media and one subdirectory write 2, then key and media twice, then 1, then
        // the subdirectory's key and its full layout.
        int mediaCount = mediaMap != null ? mediaMap.size() : 0;
        dest.writeInt(mediaCount);
        if (mediaCount > 0) {
            for (Map.Entry<Integer, MediaInfo> mediaFile : mediaMap.entrySet()) {
                dest.writeInt(mediaFile.getKey());
                mediaFile.getValue().writeToParcel(dest, flags);
            }
        }

        int directoryCount = subdirectories != null ? subdirectories.size() : 0;
        dest.writeInt(directoryCount);
        if (directoryCount > 0) {
            for (Map.Entry<String, DirectoryInfo> subdirectory : subdirectories.entrySet()) {
                dest.writeString(subdirectory.getKey());
                subdirectory.getValue().writeToParcel(dest, flags);
            }
        }

        // type must be set, as name() is called on it; the reader turns this string back with
        // valueOf.
        dest.writeString(type.name());
        dest.writeString(sortKey);
        dest.writeString(path);
    }

    public static final Parcelable.Creator<DirectoryInfo> CREATOR = new Parcelable.Creator<DirectoryInfo>() {
        public DirectoryInfo createFromParcel(Parcel p) {
            return new DirectoryInfo(p);
        }

        public DirectoryInfo[] newArray(int size) {
            return new DirectoryInfo[size];
        }
    };

    public MediaSource getType() {
        return type;
    }

    public void addMedia(Map<Integer, MediaInfo> map) {
        this.mediaMap.putAll(map);
    }
}
