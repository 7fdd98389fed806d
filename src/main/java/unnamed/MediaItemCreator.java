/*
 * Rebuilds MediaItem objects from a Parcel through MediaItem's Parcel constructor, and makes empty
 * typed arrays for Parcelable arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualcomm.qce.allplay.controllersdk.MediaItem;

/**
 * Parcelable.Creator of MediaItem.
 */
public class MediaItemCreator implements Parcelable.Creator<MediaItem> {

    @Override
    public MediaItem createFromParcel(Parcel in) {
        return new MediaItem(in);
    }

    @Override
    public MediaItem[] newArray(int size) {
        return new MediaItem[size];
    }
}
