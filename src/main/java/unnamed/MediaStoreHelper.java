/*
 * Reads the device's MediaStore content provider for images, videos, audio tracks, audio albums,
 * artists, playlists and image or video folders ("buckets"), and turns each cursor row into a
 * MediaInfo, AlbumInfo, ArtistInfo or PlaylistInfo. Each public load method pairs a lambda that
 * opens a cursor with a lambda that maps one row, hands both to CursorOnSubscribe and returns the
 * resulting Observable. One instance is kept per process through getInstance, and it holds the
 * ContentResolver of the first Context passed in. Two caches are shared by the mappers: image
 * thumbnail paths keyed by image id, and album art paths keyed by album art URI. Loading the class
 * registers a LocalMediaProvider with ProviderRegistry.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import rx.Observable;

/**
 * Single shared instance whose queries and row mappers all go through one ContentResolver; the
 * package-private get*Cursor and read*Info methods let other code run a query and map its rows
 * separately.
 */
public final class MediaStoreHelper {
    /**
     * Projection for audio queries; the mappers look columns up by name with getColumnIndex, so
     * any column a mapper reads must stay in the projection or its index becomes -1.
     */
    static final String[] audioColumns = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DATE_ADDED };

    /**
     * Members projection adds AUDIO_ID, which toPlaylistAudioInfo uses as the format value instead
     * of the member row _ID, and PLAY_ORDER, which queryPlaylistMembers sorts on.
     */
    static final String[] playlistMemberColumns = new String[]{
            MediaStore.Audio.Playlists.Members._ID,
            MediaStore.Audio.Playlists.Members.TITLE,
            MediaStore.Audio.Playlists.Members.DATA,
            MediaStore.Audio.Playlists.Members.DURATION,
            MediaStore.Audio.Playlists.Members.ALBUM,
            MediaStore.Audio.Playlists.Members.ARTIST,
            MediaStore.Audio.Playlists.Members.ALBUM_ID,
            MediaStore.Audio.Playlists.Members.MIME_TYPE,
            MediaStore.Audio.Playlists.Members.SIZE,
            MediaStore.Audio.Playlists.Members.AUDIO_ID,
            MediaStore.Audio.Playlists.Members.PLAY_ORDER,
            MediaStore.Audio.Playlists.Members.DATE_ADDED };

    /**
     * toPlaylistInfo reads exactly these two columns.
     */
    static final String[] playlistColumns = new String[]{
            MediaStore.Audio.Playlists._ID,
            MediaStore.Audio.Playlists.NAME,
    };

    /**
     * toArtistInfo reads the id, the name and both counts from this projection.
     */
    static final String[] artistColumns = new String[] {
            MediaStore.Audio.Artists._ID,
            MediaStore.Audio.Artists.ARTIST,
            MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
            MediaStore.Audio.Artists.NUMBER_OF_ALBUMS };

    static final String[] albumColumns = new String[] {
            MediaStore.Audio.Albums._ID,
            MediaStore.Audio.Albums.ALBUM,
            MediaStore.Audio.Albums.NUMBER_OF_SONGS,
            MediaStore.Audio.Albums.ARTIST,
            MediaStore.Audio.Albums.ALBUM_ART, };

    /**
     * DATE_TAKEN serves both as the sort key in queryImages and as the modified date in
     * toImageInfo.
     */
    static final String[] imageColumns = new String[] {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_TAKEN
    };

    static final String[] videoColumns = new String[] {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_TAKEN
    };

    /**
     * Column order matters: the grouping text "GROUP BY 1,(2" refers to the first two positions,
     * bucket id and bucket name, and toImageBucketAlbum reads the count from the last position, so
     * the count(...) aggregate must stay last.
     */
    static final String[] imageBucketColumns = {
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            "count(" + MediaStore.Images.Media._ID + ")"
    };
    private final String TAG = getClass().getSimpleName();

    /**
     * Kept only to obtain the ContentResolver in the constructor.
     */
    private Context mContext;

    /**
     * Resolver of the first Context given to getInstance; every query in this class goes through
     * it.
     */
    private ContentResolver contentResolver;

    static {
        // Runs once when the class is initialized, before any instance exists, so the local
        // provider is registered even if getInstance is never called.
        ProviderRegistry.register(new LocalMediaProvider());
    }

    /**
     * Maps an image _id to its mini thumbnail path; each access is wrapped in synchronized blocks
     * on this map.
     */
    private Map<Integer, String> thumbnailCache = new Hashtable<Integer, String>();

    /**
     * Private so that getInstance is the only way to create an instance.
     */
    private MediaStoreHelper(Context context) {
        this.mContext = context;
        contentResolver = mContext.getContentResolver();
        // Created here even though the field is declared further down; getAlbumArtPath and
        // resolveDataPath rely on it being non-null.
        albumArtCache = new HashMap<Uri, String>();
    }

    /**
     * Newest photos come first because the rows are sorted on DATE_TAKEN descending.
     */
    private Cursor queryImages() {
        return contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imageColumns,
                null,
                null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");
    }

    /**
     * No sort order is given, so rows come back in the provider's default order.
     */
    private Cursor queryVideos() {
        return contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                videoColumns,
                null,
                null,
                null);
    }

    /**
     * Tracks are sorted alphabetically by title.
     */
    private Cursor queryAudio() {
        return contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                audioColumns,
                null,
                null,
                MediaStore.Audio.Media.TITLE +
                        " ASC"
        );
    }

    /**
     * Builds one row per video folder: bucket id, folder name, the DATA path of one video in the
     * group and the number of videos in it.
     */
    private Cursor queryVideoBuckets() {
        String[] columns = new String[] {
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATA,
                "count(" + MediaStore.Video.Media._ID + ")"
        };

        // the selection closes the provider's WHERE parenthesis to group rows by bucket
        return contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                columns,
                "1) GROUP BY 1,(2",
                null,
                null);
    }

    /**
     * Package-private and called directly by loadImageBuckets; it produces one row per image
     * folder with the same column layout as the video bucket query.
     */
    final Cursor queryImageBuckets() {
        // the selection closes the provider's WHERE parenthesis to group rows by bucket
        return contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imageBucketColumns,
                "1) GROUP BY 1,(2",
                null,
                null);
    }

    /**
     * All albums, with no filter and no sort order.
     */
    private Cursor queryAlbums() {
        return contentResolver.query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                albumColumns,
                null,
                null,
                null);
    }

    /**
     * All artists, with no filter and no sort order.
     */
    private Cursor queryArtists() {
        return contentResolver.query(
                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                artistColumns,
                null,
                null,
                null);
    }

    /**
     * All playlists; only the id and name are fetched.
     */
    private Cursor queryPlaylists() {
        return contentResolver.query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                playlistColumns,
                null,
                null,
                null);
    }

    /**
     * These getters expose the private queries unchanged. Each call opens a new cursor, and the
     * caller owns it.
     */
    final Cursor getPlaylistsCursor() {
        return queryPlaylists();
    }

    final Cursor getArtistsCursor() {
        return queryArtists();
    }

    final Cursor getAlbumsCursor() {
        return queryAlbums();
    }

    final Cursor getVideoBucketsCursor() {
        return queryVideoBuckets();
    }

    final Cursor getAudioCursor() {
        return queryAudio();
    }

    final Cursor getVideosCursor() {
        return queryVideos();
    }

    final Cursor getImagesCursor() {
        return queryImages();
    }

    /**
     * The bucket id is bound as a "?" argument and so is passed as its decimal string, for example
     * 1234 becomes "1234".
     */
    private Cursor queryVideosInBucket(long bucketId) {
        String selection = MediaStore.Video.Media.BUCKET_ID + "=?";
        String selectionArgs[] = {String.valueOf(bucketId)};
        return contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                videoColumns,
                selection,
                selectionArgs,
                null);
    }

    /**
     * Same as queryVideosInBucket, but it runs over the image table with the image projection.
     */
    private Cursor queryImagesInBucket(long bucketId) {
        String selection = MediaStore.Images.Media.BUCKET_ID + "=?";
        String selectionArgs[] = {String.valueOf(bucketId)};
        return contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imageColumns,
                selection,
                selectionArgs,
                null);
    }

    /**
     * Filters on ALBUM_ID despite the parameter name, and sorts by TRACK so that an album plays in
     * track order.
     */
    private Cursor queryAudioInAlbum(long bucketId) {
        String selection = MediaStore.Audio.Media.ALBUM_ID + "=?";
        String selectionArgs[] = {String.valueOf(bucketId)};
        return contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                audioColumns,
                selection,
                selectionArgs,
                MediaStore.Audio.Media.TRACK
        );
    }

    /**
     * Albums whose ARTIST_ID matches, with no sort order given.
     */
    private Cursor queryAlbumsByArtist(long artistId) {
        String selection = MediaStore.Audio.Albums.ARTIST_ID + "=?";
        String selectionArgs[] = {String.valueOf(artistId)};
        return contentResolver.query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                albumColumns,
                selection,
                selectionArgs,
                null);
    }

    /**
     * For a non-negative id, queries the per-playlist members URI and orders rows by PLAY_ORDER so
     * that items keep their playlist position.
     */
    private Cursor queryPlaylistMembers(long playlistId) {
        if (playlistId >= 0) {
            return contentResolver.query(
                    MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                    playlistMemberColumns,
                    null,
                    null,
                    MediaStore.Audio.Playlists.Members.PLAY_ORDER + " ASC");
        }

        // A negative id skips the query entirely and yields no cursor.
        return null;
    }

    /**
     * All tracks by one artist, ordered by TRACK.
     */
    private Cursor queryAudioByArtist(long artistId) {
        String selection = MediaStore.Audio.Media.ARTIST_ID + "=?";
        String selectionArgs[] = {String.valueOf(artistId)};
        return contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                audioColumns,
                selection,
                selectionArgs,
                MediaStore.Audio.Media.TRACK
        );
    }

    /**
     * Expects milliseconds since the epoch. The audio callers multiply seconds by 1000 first; for
     * example, a DATE_ADDED of 1000 seconds becomes 1,000,000 ms.
     */
    private Date toDate(long date) {
        Date value = null;
        try {
            value = new Date(date);
        } catch (NumberFormatException ex) {
            // ignore
        }

        return value;
    }

    /**
     * A null context throws even when an instance already exists. After the first call, later
     * contexts are ignored and the stored instance is returned.
     */
    protected static MediaStoreHelper getInstance(Context context) {
        if (context == null) {
            throw new CastRuntimeException(ErrorCode.INVALID_ARGUMENTS, "Context is null");
        }

        if (instance == null) {
            instance = new MediaStoreHelper(context);
        }

        return instance;
    }

    private static MediaStoreHelper instance;

    /**
     * Builds an IMAGE MediaInfo from the current row. The MIME type comes from the file path
     * through MediaTypeResolver, not from the MIME_TYPE column, and the format field carries the
     * image _id as a string.
     */
    private MediaInfo toImageInfo(Cursor cursor) {
        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
        // Sizes below zero are clamped to 0.
        if (size < 0) {
            size = 0;
        }

        // The Video constant names the same datetaken column that imageColumns requests.
        Date dateModified = toDate(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN)));

        String originalPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
        String originalUri = !TextUtils.isEmpty(originalPath) ? "file://" + originalPath : originalPath;
        // The thumbnail lookup goes through thumbnailCache, so only the first request for an image
        // id queries the thumbnail table.
        String thumbnailPath = getImageThumbnailPath(cursor.getInt(cursor.getColumnIndex("_id")));
        String thumbnailUri = !TextUtils.isEmpty(thumbnailPath) ? "file://" + thumbnailPath : thumbnailPath;

        final MediaInfo.MediaInfoBuilder builder = new MediaInfo.MediaInfoBuilder(
                MediaType2.IMAGE,
                MediaSource.LOCAL,
                originalUri,
                MediaTypeResolver.getMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))));

        builder.setFormat(Integer.toString(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID))))
                .setThumbnailUrl(thumbnailUri)
                .setTitle2(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME)))
                .setSize(size)
                .setDateModified(dateModified);


        return builder.build();
    }

    /**
     * Builds a VIDEO MediaInfo. It prefers the row's MIME_TYPE and falls back to guessing from the
     * path only when that column is null.
     */
    private MediaInfo toVideoInfo(Cursor cursor) {
        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE));
        String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE));
        String data = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));

        if (size < 0) {
            size = 0;
        }

        if (mimeType == null) {
            mimeType = MediaTypeResolver.getMimeType(data);
        }

        String url = !TextUtils.isEmpty(data) ? "file://" + data : data;
        // The thumbnail is found by matching the video's file path, not its id; see
        // getVideoThumbnailPath.
        String thumbPath = getVideoThumbnailPath(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
        String thumb = !TextUtils.isEmpty(thumbPath) ? "file://" + thumbPath : thumbPath;


        MediaInfo.MediaInfoBuilder builder = new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, MediaSource.LOCAL, url, mimeType)
                .setThumbnailUrl(thumb)
                .setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)))
                .setTitle2(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE)))
                .setFormat(Integer.toString(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID))))
                .setDateModified(toDate(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN))))
                .setSize(size);

        return builder.build();
    }

    /**
     * Builds an AUDIO MediaInfo. The album name goes to setName, the track title to setTitle2, and
     * the track _id to setFormat.
     */
    private MediaInfo toAudioInfo(Cursor cursor) {
        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE));
        if (size < 0) {
            size = 0;
        }

        // DATE_ADDED is stored in seconds, so it is scaled to milliseconds before toDate.
        Date dateAdded = toDate(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATE_ADDED)) * 1000);

        String originalPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
        String originalUri = !TextUtils.isEmpty(originalPath) ? "file://" + originalPath : originalPath;
        // The album art path is looked up by ALBUM_ID through albumArtCache and resolveDataPath.
        String thumbPath = getAlbumArtPath(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID)));
        String thumbUri = !TextUtils.isEmpty(thumbPath) ? "file://" + thumbPath : thumbPath;

        final MediaInfo.MediaInfoBuilder builder = new MediaInfo.MediaInfoBuilder(
                MediaType2.AUDIO,
                MediaSource.LOCAL,
                originalUri,
                MediaTypeResolver.getMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA))))
                .setThumbnailUrl(thumbUri)
                .setName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM)))
                .setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)))
                .setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION)))
                .setTitle2(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)))
                .setSize(size)
                .setFormat(Integer.toString(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID))))
                .setDateModified(dateAdded);


        return builder.build();
    }

    /**
     * The album _id becomes the AlbumInfo id string, and that string is later parsed back by
     * getAlbumAudioCursor. The album art file URI is passed to withAlbumId, and NUMBER_OF_SONGS
     * becomes the item count.
     */
    private AlbumInfo toAlbumInfo(Cursor cursor) {
        String albumArt = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
        String albumArtUri = !TextUtils.isEmpty(albumArt) ? "file://" + albumArt : albumArt;

        AlbumInfo.AlbumInfoBuilder builder =
                new AlbumInfo.AlbumInfoBuilder(
                        String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Albums._ID))),
                        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM)),
                        MediaSource.LOCAL,
                        cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS)))
                        .withAlbumId(albumArtUri)
                        .withArtistName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST)));

        return (AlbumInfo) builder.build();
    }

    /**
     * Returns a cached path when one exists. Otherwise it queries the MINI_KIND thumbnail for the
     * image and caches the result only when a row is found, so misses are queried again on every
     * call.
     */
    private String getImageThumbnailPath(int imageId) {
        String path = null;

        synchronized (thumbnailCache) {
            if (thumbnailCache.containsKey(imageId)) {
                return thumbnailCache.get(imageId);
            }
        }

        // The query runs outside the lock, so two threads asking for the same id may both query
        // before either one stores the result.
        Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(
                contentResolver,
                imageId,
                MediaStore.Images.Thumbnails.MINI_KIND,
                null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            int columnId = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            path = cursor.getString(columnId);

            cursor.close();

            synchronized (thumbnailCache) {
                thumbnailCache.put(imageId, path);
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }

        return path;
    }

    /**
     * Keys are album art URIs. resolveDataPath stores null for art that is not found, so
     * containsKey tells a known miss apart from an album that was never looked up.
     */
    private Map<Uri, String> albumArtCache;

    /**
     * A negative album id returns null without a query.
     */
    private String getAlbumArtPath(int albumId) {
        if (albumId < 0) {
            return null;
        }

        final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
        Uri uri;
        String path = null;

        uri = ContentUris.withAppendedId(sArtworkUri, albumId);

        if (albumArtCache.containsKey(uri)) {
            return albumArtCache.get(uri);
        }

        // resolveDataPath also fills albumArtCache for this URI, whether or not a path is found.
        path = resolveDataPath(uri);
        return path;
    }

    /**
     * The builder's count argument is fixed at 0; album and track counts are set through
     * withAlbumCount and withTrackCount.
     */
    private ArtistInfo toArtistInfo(Cursor cursor) {
        ArtistInfo.ArtistInfoBuilder builder = new ArtistInfo.ArtistInfoBuilder(
                String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Artists._ID))),
                cursor.getString(cursor.getColumnIndex(MediaStore.Audio.ArtistColumns.ARTIST)),
                MediaSource.LOCAL,
                0)
                .withAlbumCount(
                        cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS)))
                .withTrackCount(
                        cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS)));

        return (ArtistInfo) builder.build();
    }

    /**
     * Finds the thumbnail of the video whose DATA path equals originalPath, using a subquery on
     * the video table; only the first matching thumbnail row is used.
     */
    private String getVideoThumbnailPath(String originalPath) {
        if (originalPath == null) {
            return null;
        }

        final Uri uri = MediaStore.Video.Thumbnails.getContentUri("external");

        final String[] projection = new String[]{
                MediaStore.Video.Thumbnails._ID,
                MediaStore.Video.Thumbnails.DATA,
        };

        final String selection = MediaStore.Video.Thumbnails.VIDEO_ID +
                " In ( select _id from video where " + MediaStore.Video.VideoColumns.DATA
                + " =?)";

        final String[] selArgs = { originalPath };

        String thumbPath = null;

        Cursor thumbCursor = contentResolver.query(
                uri,
                projection,
                selection,
                selArgs, null );

        if ( thumbCursor != null && thumbCursor.moveToFirst() ) {
            // Index 1 is DATA, following the order of the projection above.
            thumbPath = thumbCursor.getString(1);
            thumbCursor.close();
        } else {
            if (thumbCursor != null)
                thumbCursor.close();
        }

        return thumbPath;
    }

    /**
     * The playlist id is the decimal string of its _ID, and the count argument is 0.
     */
    private PlaylistInfo toPlaylistInfo(Cursor cursor) {
        return (PlaylistInfo) new PlaylistInfo.PlaylistInfoBuilder(
                String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID))),
                cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME)),
                MediaSource.LOCAL,
                0).build();
    }

    /**
     * Mirrors toAudioInfo, except that the format carries AUDIO_ID, the audio file's id, instead
     * of the member row's own _ID.
     */
    private MediaInfo toPlaylistAudioInfo(Cursor cursor) {
        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.SIZE));
        if (size < 0) {
            size = 0;
        }

        Date dateAdded = toDate(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DATE_ADDED)) * 1000);

        String originalPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA));
        String originalUri = !TextUtils.isEmpty(originalPath) ? "file://" + originalPath : originalPath;
        String thumbPath = getAlbumArtPath(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM_ID)));
        String thumbUri = !TextUtils.isEmpty(thumbPath) ? "file://" + thumbPath : thumbPath;

        final MediaInfo.MediaInfoBuilder builder = new MediaInfo.MediaInfoBuilder(
                MediaType2.AUDIO,
                MediaSource.LOCAL,
                originalUri,
                MediaTypeResolver.getMimeType(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA))))
                .setThumbnailUrl(thumbUri)
                .setName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM)))
                .setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST)))
                .setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DURATION)))
                .setTitle2(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE)))
                .setSize(size)
                .setFormat(Integer.toString(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID))))
                .setDateModified(dateAdded);


        return builder.build();
    }

    final MediaInfo readAudioInfo(final Cursor cursor) {
        return toAudioInfo(cursor);
    }

    final MediaInfo readPlaylistAudioInfo(final Cursor cursor) {
        return toPlaylistAudioInfo(cursor);
    }

    final PlaylistInfo readPlaylistInfo(final Cursor cursor) {
        return toPlaylistInfo(cursor);
    }

    final ArtistInfo readArtistInfo(final Cursor cursor) {
        return toArtistInfo(cursor);
    }

    final AlbumInfo readAlbumInfo(final Cursor cursor) {
        return toAlbumInfo(cursor);
    }

    private MediaInfo readAudioMediaInfo(final Cursor cursor) {
        return toAudioInfo(cursor);
    }

    /**
     * The playlist id string is parsed with Long.parseLong, so it must be a decimal number such as
     * the ones toPlaylistInfo produces; otherwise NumberFormatException is thrown.
     */
    private Cursor getPlaylistMembersCursor(final PlaylistInfo playlist) {
        return queryPlaylistMembers(Long.parseLong(playlist.getId()));
    }

    private AlbumInfo parseAlbumInfo(final Cursor cursor) {
        return toAlbumInfo(cursor);
    }

    private MediaInfo readImageMediaInfo(final Cursor cursor) {
        return toImageInfo(cursor);
    }

    /**
     * Maps one grouped bucket row to an AlbumInfo. The bucket id becomes the album id, the DATA of
     * a video in the group becomes the cover URI, and the item count is read from the last column.
     */
    private static AlbumInfo toVideoBucketAlbum(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
        int bucketId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
        String image = "file://" + cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));

        // the last column holds the count(_id) aggregate
        AlbumInfo.AlbumInfoBuilder builder =
                new AlbumInfo.AlbumInfoBuilder(
                        String.valueOf(bucketId),
                        name,
                        MediaSource.LOCAL,
                        cursor.getInt(cursor.getColumnCount() - 1))
                        .withAlbumId(image);

        return (AlbumInfo) builder.build();
    }

    /**
     * Same as toVideoBucketAlbum, but it reads the image bucket columns; the Video DATA constant
     * names the same _data column.
     */
    private static AlbumInfo toImageBucketAlbum(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
        int bucketId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
        String image = "file://" + cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));

        // the last column holds the count(_id) aggregate
        AlbumInfo.AlbumInfoBuilder builder =
                new AlbumInfo.AlbumInfoBuilder(
                        String.valueOf(bucketId),
                        name,
                        MediaSource.LOCAL,
                        cursor.getInt(cursor.getColumnCount() - 1))
                        .withAlbumId(image);

        return (AlbumInfo) builder.build();
    }

    /**
     * The album id is parsed as a number and used as ALBUM_ID, which matches the ids produced by
     * toAlbumInfo.
     */
    final Cursor getAlbumAudioCursor(final AlbumInfo info) {
        return  queryAudioInAlbum(Long.parseLong(info.getId()));
    }

    final MediaInfo readAudioRowInfo(final Cursor cursor) {
        return toAudioInfo(cursor);
    }

    private MediaInfo readVideoRowInfo(final Cursor cursor) {
        return toVideoInfo(cursor);
    }

    private MediaInfo readImageRowInfo(final Cursor cursor) {
        return toImageInfo(cursor);
    }

    private Cursor getArtistAudioCursor(final ArtistInfo artist) {
        return queryAudioByArtist(Long.parseLong(artist.getId()));
    }

    private MediaInfo readVideoInfo(final Cursor cursor) {
        return toVideoInfo(cursor);
    }

    /**
     * Treats the AlbumInfo id as an image bucket id, as produced by toImageBucketAlbum.
     */
    final Cursor getAlbumImagesCursor(AlbumInfo album) {
        return queryImagesInBucket(Long.parseLong(album.getId()));
    }

    private Cursor getArtistAlbumsCursor(final ArtistInfo artist) {
        return queryAlbumsByArtist(Long.parseLong(artist.getId()));
    }

    /**
     * Treats the AlbumInfo id as a video bucket id, as produced by toVideoBucketAlbum.
     */
    final Cursor getAlbumVideosCursor(final AlbumInfo album) {
        return queryVideosInBucket(Long.parseLong(album.getId()));
    }

    /**
     * The cursor is opened through the supplier lambda passed to CursorOnSubscribe, not when this
     * method is called, and rows are mapped by readImageRowInfo.
     */
    protected Observable<MediaInfo> loadImages() {
        return Observable.create(new CursorOnSubscribe<>(
                () -> getImagesCursor(),
                cursor -> readImageRowInfo(cursor)
        ));
    }

    protected Observable<MediaInfo> loadVideos() {
        return Observable.create(new CursorOnSubscribe<>(
                () -> getVideosCursor(),
                cursor -> readVideoRowInfo(cursor)
        ));
    }

    protected Observable<MediaInfo> loadAudio() {
        return Observable.create(new CursorOnSubscribe<>(
                () -> getAudioCursor(),
                cursor -> readAudioInfo(cursor)
        ));
    }

    /**
     * Each emitted AlbumInfo stands for one video folder, and its id can be passed back to
     * loadAlbumVideos.
     */
    protected Observable<AlbumInfo> loadVideoBuckets() {
        return Observable.create(new CursorOnSubscribe<>(
                () -> getVideoBucketsCursor(),
                cursor -> toVideoBucketAlbum(cursor)
        ));
    }

    /**
     * Each emitted AlbumInfo stands for one image folder, and its id can be passed back to
     * loadAlbumImages.
     */
    protected Observable<AlbumInfo> loadImageBuckets() {
        return Observable.create(new CursorOnSubscribe<>(
                () -> queryImageBuckets(),
                cursor -> toImageBucketAlbum(cursor)
        ));
    }

    protected Observable<AlbumInfo> loadAudioAlbums() {
        return Observable.create(new CursorOnSubscribe<>(
                () -> getAlbumsCursor(),
                cursor -> readAlbumInfo(cursor)
        ));
    }

    protected Observable<ArtistInfo> loadArtists() {
        return Observable.create(new CursorOnSubscribe<>(
                () -> getArtistsCursor(),
                cursor -> readArtistInfo(cursor)
        ));
    }

    protected Observable<PlaylistInfo> loadPlaylists() {
        return Observable.create(new CursorOnSubscribe<>(
                () -> getPlaylistsCursor(),
                cursor -> readPlaylistInfo(cursor)
        ));
    }

    /**
     * Reads the DATA column of the first row behind uri and records the result, null included, in
     * albumArtCache. The cursor is closed in the finally block on every path.
     */
    protected String resolveDataPath(Uri uri) {
        final String[] projection = new String[] { android.provider.MediaStore.MediaColumns.DATA };
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        String path = null;
        try {

            // A null cursor or an empty result caches null, so getAlbumArtPath does not query this
            // URI again.
            if (cursor == null || cursor.getCount() == 0) {
                albumArtCache.put(uri, null);
                return null;
            }
            final int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
            cursor.close();

            albumArtCache.put(uri, path);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return path;
    }

    /**
     * Items are emitted in PLAY_ORDER. A negative playlist id makes the cursor supplier return
     * null.
     */
    protected Observable<MediaInfo> loadPlaylistAudio(PlaylistInfo info) {
        return Observable.create(new CursorOnSubscribe<>(
                () -> getPlaylistMembersCursor(info),
                cursor -> readPlaylistAudioInfo(cursor)
        ));
    }

    /**
     * Album rows for one artist are mapped by parseAlbumInfo, in the same way as loadAudioAlbums.
     */
    protected Observable<AlbumInfo> loadArtistAlbums(ArtistInfo info) {
        return Observable.create(new CursorOnSubscribe<>(
                () -> getArtistAlbumsCursor(info),
                cursor -> parseAlbumInfo(cursor)
        ));
    }

    protected Observable<MediaInfo> loadArtistAudio(ArtistInfo info) {
        return Observable.create(new CursorOnSubscribe<>(
                () -> getArtistAudioCursor(info),
                cursor -> readAudioRowInfo(cursor)
        ));
    }

    /**
     * A null album is rejected right away with INVALID_ARGUMENTS, before any Observable is built.
     */
    protected Observable<MediaInfo> loadAlbumVideos(AlbumInfo info) {
        if (info == null) {
            throw new CastRuntimeException(
                    ErrorCode.INVALID_ARGUMENTS, "Album is null");
        }

        return Observable.create(new CursorOnSubscribe<>(
                () -> getAlbumVideosCursor(info),
                cursor -> readVideoInfo(cursor)
        ));
    }

    /**
     * Emits the images of one bucket, in the provider's default order.
     */
    protected Observable<MediaInfo> loadAlbumImages(AlbumInfo info) {
        return Observable.create(new CursorOnSubscribe<>(
                () -> getAlbumImagesCursor(info),
                cursor -> readImageMediaInfo(cursor)
        ));
    }

    /**
     * Emits the tracks of one album, ordered by track number.
     */
    protected Observable<MediaInfo> loadAlbumAudio(AlbumInfo info) {
        return Observable.create(new CursorOnSubscribe<>(
                () -> getAlbumAudioCursor(info),
                cursor -> readAudioMediaInfo(cursor)
        ));
    }
}
