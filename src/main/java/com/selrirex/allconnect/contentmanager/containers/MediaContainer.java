/*
 * Base for parcelable containers such as albums and artists, holding id, title, source type, size,
 * device id and date. Subclass builders fill one instance through MediaContainerBuilder, and each
 * subclass adds its own fields after these in the Parcel. Equality and hashing depend only on
 * title.
 */
package com.selrirex.allconnect.contentmanager.containers;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import unnamed.MediaSource;

public abstract class MediaContainer implements Parcelable {
    protected String id;
    protected String title;
    protected MediaSource sourceType;
    protected int size;
    protected String deviceId;
    protected Date date;

    protected MediaContainer() {

    }

    protected MediaContainer(Parcel p) {
        id = p.readString();
        title = p.readString();
        sourceType = MediaSource.valueOf(p.readString());
        size = p.readInt();
        deviceId = p.readString();

        long time = p.readLong();
        // -1 stands for a missing date, matching what writeToParcel writes for null.
        date = (time != -1) ? new Date(time) : null;
    }

    public String getId() {
        return id;
    }

    public int getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object object) {
        // Containers of different types or ids with the same title are equal. A null title is
        // equal only to the same object.
        if (object != null && object instanceof MediaContainer) {
            return title != null ? title.equals(((MediaContainer) object).getTitle()) : object == this;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses only title, like equals, so equal containers share a hash code; a null title hashes
        // to 0.
        return title == null ? 0 : title.hashCode();
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        // sourceType must be non-null here, and the reader restores it with valueOf.
        dest.writeString(sourceType.name());
        dest.writeInt(size);
        dest.writeString(deviceId);
        dest.writeLong(date != null ? date.getTime() : -1);
    }

    public static abstract class MediaContainerBuilder<T extends MediaContainer, B extends MediaContainerBuilder<T, B>> {
        protected T container;
        protected B builder;

        public MediaContainerBuilder(String id, String title, MediaSource sourceType, int size) {
            // createContainer and self run before the subclass constructor body, so subclass
            // versions must work without their own builder fields set.
            container = createContainer();
            builder = self();
            container.id = id;
            container.title = title;
            container.sourceType = sourceType;
            container.size = size;
        }

        public T build() {
            // Returns the same instance each time, so with-calls made after build still change the
            // built container.
            return container;
        }

        protected abstract T createContainer();

        protected abstract B self();

        public B withDate(Date date) {
            container.date = date;
            return builder;
        }
    }
}
