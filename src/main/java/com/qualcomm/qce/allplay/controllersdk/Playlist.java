/*
 * Ordered list of media items with a shuffle flag and a name, sent between processes as a
 * Parcelable. Equality and hash use only the shuffle flag and the items, so two playlists that
 * differ only in name are equal.
 */
package com.qualcomm.qce.allplay.controllersdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import unnamed.PlaylistCreator;

/**
 * Basic playlist functionality.
 */
public class Playlist implements Parcelable {	
	private boolean shuffle = false;

	private List<MediaItem> items = null;

	private String name = null;
	
	public Playlist() {
		// The field initializer has just set items to null, so this check always creates a fresh
		// empty list.
		if (items == null) {
			items = new ArrayList<MediaItem>();
		}
	}

	public Playlist(Parcel in) {
		shuffle = in.readInt() == 1;
		if (items == null) {
			items = new ArrayList<MediaItem>();
		}
		in.readTypedList(items, MediaItem.CREATOR);
		name = in.readString();
	}

	/**
	 * Keeps the caller's list itself, not a copy. A null list leaves items null, which getSize and
	 * getItem handle.
	 */
	public Playlist(List<MediaItem> related) {
		this.items = related;
	}

	public boolean isShuffle() {
		return shuffle;
	}

	public List<MediaItem> getItems() {
		return items;
	}
  
	public int getSize() {
		return items == null ? 0 : items.size();
	}

	public MediaItem getItem(int index) {
		// For three items, both index 3 and index -1 return null instead of throwing.
		return (items == null || items.size() <= index || index < 0) ? null : items.get(index);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Playlist && this.shuffle == ((Playlist) obj).shuffle
			&& (this.items == null ? ((Playlist) obj).items == null
				: this.items.equals(((Playlist) obj).items));
		}

	@Override
	public int hashCode() {
		// For example, shuffle true with an empty list gives 31 * 1 + 1 = 32.
		return 31 * (shuffle ? 1 : 0) + (items == null ? 0 : items.hashCode());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(shuffle ? 1 : 0);
		dest.writeTypedList(items);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<Playlist> CREATOR = new PlaylistCreator();
}
