/*
 * Holds the metadata of one media track as nullable strings plus an int duration, filled through
 * chained setters that return the item itself. Items compare by value over most fields and can
 * cross process boundaries as a Parcelable. writeToParcel and the Parcel constructor must keep the
 * same field order, and a creator object from another class is exposed as CREATOR.
 */
package com.qualcomm.qce.allplay.controllersdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Arrays;

import unnamed.MediaItemCreator;

public class MediaItem implements Parcelable {

	private String id = null;

	public MediaItem setId(String id) {
		this.id = id;
		return this;
	}
	
	private String mediaType = "audio";
	
	private String uri = null;

	public MediaItem setUri(String uri) {
		this.uri = uri;
		return this;
	}

	private String title = null;

	public String getTitle() {
		return title;
	}

	public MediaItem setTitle(String title) {
		this.title = title;
		return this;
	}

	private String artist = null;

	private String album = null;

	public String getAlbum() {
		return album;
	}

	public MediaItem setAlbum(String album) {
		this.album = album;
		return this;
	}

	private String albumArtist = null;

	public MediaItem setAlbumArtist(String albumArtist) {
		this.albumArtist = albumArtist;
		return this;
	}

	private String genre = null;

	private String year = null;

	private String trackNumber = null;

	public String getTrackNumber() {
		return trackNumber;
	}

	private String mDescription = null;

	private String copyright = null;

	private String mimeType = null;

	private String thumbnail = null;

	public String getThumbnail() {
		return thumbnail;
	}

	private int mDuration = 0;

	public int getDuration() {
		return mDuration;
	}

	public MediaItem setDuration(int duration) {
		mDuration = duration;
		return this;
	}

	/**
	 * The setters only assign, so every other field keeps its default: null strings, duration 0
	 * and media type audio.
	 */
	public MediaItem(String title, String id) {
		this.setTitle(title);
		this.setId(id);
	}

	public MediaItem() {

	}

	@Override
	public boolean equals(Object obj) {
		// Two items are equal when all thirteen compared fields match. trackNumber and mediaType
		// are not compared, so items that differ only there are equal. TextUtils.equals treats two
		// nulls as equal, so two empty items are equal.
		boolean ret = false;
		if (obj != null && obj instanceof MediaItem) {
			MediaItem item = (MediaItem) obj;
			// fields may be unset, so compare null-safely
			if (TextUtils.equals(id, item.id)
					&& TextUtils.equals(uri, item.uri)
					&& TextUtils.equals(title, item.title)
					&& TextUtils.equals(artist, item.artist)
					&& TextUtils.equals(album, item.album)
					&& TextUtils.equals(albumArtist, item.albumArtist)
					&& TextUtils.equals(genre, item.genre)
					&& TextUtils.equals(year, item.year)
					&& TextUtils.equals(mDescription, item.mDescription)
					&& mDuration == item.mDuration
					&& TextUtils.equals(copyright, item.copyright)
					&& TextUtils.equals(mimeType, item.mimeType)
					&& TextUtils.equals(thumbnail, item.thumbnail)) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Arrays.hashCode boxes mDuration and counts null elements as 0.
	 */
	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal items share a hash.
		return Arrays.hashCode(new Object[] { id, uri, title, artist, album, albumArtist, genre,
				year, mDescription, mDuration, copyright, mimeType, thumbnail });
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes thirteen strings, then the int. The Parcel constructor reads in exactly this
		// order, so adding or moving a field means changing both, or every later field is read
		// into the wrong place.
		dest.writeString(id);
		dest.writeString(uri);
		dest.writeString(title);
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(albumArtist);
		dest.writeString(genre);
		dest.writeString(year);
		dest.writeString(trackNumber);
		dest.writeString(mDescription);
		dest.writeString(copyright);
		dest.writeString(mimeType);
		dest.writeString(thumbnail);
		dest.writeInt(mDuration);
	}

	/**
	 * Android looks up this static field by name to rebuild items from a parcel.
	 */
	public static final Parcelable.Creator<MediaItem> CREATOR = new MediaItemCreator();
	
	/**
	 * mediaType is not in the parcel, so a rebuilt item always holds the audio default.
	 */
	public MediaItem(Parcel in) {
		id = in.readString();
		uri = in.readString();
		title = in.readString();
		artist = in.readString();
		album = in.readString();
		albumArtist = in.readString();
		genre = in.readString();
		year = in.readString();
		trackNumber = in.readString();		
		mDescription = in.readString();
		copyright = in.readString();
		mimeType = in.readString();
		thumbnail = in.readString();		
		mDuration = in.readInt();
	}
}
