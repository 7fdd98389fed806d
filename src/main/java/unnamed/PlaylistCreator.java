/*
 * Parcelable creator for the controller SDK's Playlist. It rebuilds a Playlist through the Parcel
 * constructor, and newArray returns an array of nulls.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualcomm.qce.allplay.controllersdk.Playlist;

/**
 * Parcelable.Creator of Playlist.
 */
public class PlaylistCreator implements Parcelable.Creator<Playlist> {

    @Override
    public Playlist createFromParcel(Parcel in) {
        return new Playlist(in);
    }

    @Override
    public Playlist[] newArray(int size) {
        return new Playlist[size];
    }
}
