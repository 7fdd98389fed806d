/*
 * Base for parcelable media files that holds the path; subclasses call super(p) first so the path
 * is the first value read, matching writeToParcel writing it first.
 */
package com.selrirex.allconnect.contentmanager.containers;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class Media implements Parcelable {

    protected Media(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    protected String path;

    protected Media(Parcel p) {
        path = p.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }
}
