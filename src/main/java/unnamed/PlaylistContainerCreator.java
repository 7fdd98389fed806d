/*
 * Parcelable creator for PlaylistContainer. createFromParcel passes the parcel and this creator to
 * the constructor, and newArray returns an array of nulls of the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrirex.streambels.utils.containers.PlaylistContainer;

public class PlaylistContainerCreator implements Parcelable.Creator<PlaylistContainer> {

    @Override
    public PlaylistContainer createFromParcel(Parcel source) {
        return new PlaylistContainer(source, this);
    }

    @Override
    public PlaylistContainer[] newArray(int size) {
        return new PlaylistContainer[size];
    }
}
