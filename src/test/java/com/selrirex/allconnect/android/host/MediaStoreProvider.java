/*
 * Gives tests a read-only media content provider backed by an in-memory SQLite database. register
 * stores the data folder in a static field before Robolectric builds the provider, because
 * onCreate reads that field to create the tables and load media.txt through fill. The new instance
 * then becomes current, which duration queries directly. query maps each content URI path to one
 * table or view and runs the caller's projection, selection, arguments and sort order against it.
 * Paths it does not recognise give an empty cursor.
 */
package com.selrirex.allconnect.android.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the phone's media store (authority "media"): an in-memory SQLite database filled
 * from the file media.txt of a data folder, one item a line:
 * <pre>
 * audio|music/a.mp3|Title|Artist|Album|track|duration ms|yyyy-MM-dd
 * image|photos/Holiday/b.jpg|Title||||0|yyyy-MM-dd
 * video|videos/Trips/c.mp4|Title||||duration ms|yyyy-MM-dd
 * playlist|Name|music/a.mp3,music/d.mp3
 * </pre>
 * Paths are relative to the folder; a photo's or video's bucket is its folder. Queries run the
 * given selection as the platform provider does ("WHERE (selection)"), so the bucket grouping
 * and the thumbnail subquery work.
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * Static because Robolectric, not register, constructs the provider, so onCreate can only find
     * the folder here; null leaves every table empty.
     */
    private static File folder;
    /**
     * The last registered instance; duration reads its database, so register must run before
     * duration is called.
     */
    private static MediaStoreProvider current;

    private SQLiteDatabase db;

    /** Registers the provider for the media authority, filled from dataFolder/media.txt (none: empty store). */
    public static MediaStoreProvider register(File dataFolder) {
        // Must be set before setupContentProvider, since that call runs onCreate, which reads
        // folder.
        folder = dataFolder;
        if (current != null) {
            // The previous instance's in-memory database is closed, so its data is lost once a new
            // provider is registered.
            current.db.close();
        }
        current = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        return current;
    }

    /** The duration media.txt gives the song or video at this path; 0 when it gives none or lists no such file. */
    static long duration(String path) {
        // _data holds absolute paths as fill wrote them, so only an absolute path can match; the
        // first row of either table wins.
        try (Cursor c = current.db.rawQuery("SELECT duration FROM audio WHERE _data = ? UNION ALL SELECT duration FROM video WHERE _data = ?",
                new String[]{path, path})) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that lives only as long as this instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT, duration INTEGER, album TEXT,"
                + " artist TEXT, album_id INTEGER, artist_id INTEGER, mime_type TEXT, _size INTEGER, date_added INTEGER, track INTEGER)");
        db.execSQL("CREATE TABLE album_info (_id INTEGER PRIMARY KEY, album TEXT, numsongs INTEGER, artist TEXT, artist_id INTEGER, album_art TEXT)");
        db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT, number_of_tracks INTEGER, number_of_albums INTEGER)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
        // Joins each playlist entry to its song; being an inner join, an entry whose audio_id
        // matches no song row drops out.
        db.execSQL("CREATE VIEW members AS SELECT m._id AS _id, m.playlist_id AS playlist_id, m.audio_id AS audio_id,"
                + " m.play_order AS play_order, a.title AS title, a._data AS _data, a.duration AS duration, a.album AS album,"
                + " a.artist AS artist, a.album_id AS album_id, a.mime_type AS mime_type, a._size AS _size,"
                + " a.date_added AS date_added FROM playlist_map m JOIN audio a ON a._id = m.audio_id");
        for (String table : new String[]{"images", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, title TEXT, _display_name TEXT, _data TEXT,"
                    + " duration INTEGER, mime_type TEXT, resolution TEXT, _size INTEGER, datetaken INTEGER,"
                    + " bucket_id INTEGER, bucket_display_name TEXT)");
        }
        // fill never writes to the two thumbnail tables, so thumbnail queries on them find no
        // rows.
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, image_id INTEGER, kind INTEGER, _data TEXT)");
        db.execSQL("CREATE TABLE videothumbnails (_id INTEGER PRIMARY KEY, video_id INTEGER, kind INTEGER, _data TEXT)");
        File index = folder == null ? null : new File(folder, "media.txt");
        if (index != null && index.isFile()) {
            try {
                fill(Files.readAllLines(index.toPath(), StandardCharsets.UTF_8));
            } catch (IOException | ParseException e) {
                throw new IllegalStateException("media.txt: " + e.getMessage(), e);
            }
        }
        return true;
    }

    private void fill(List<String> lines) throws ParseException {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Keyed by the relative path, artist name and album name as written in media.txt. An album
        // name seen again reuses the first row, whatever its artist.
        Map<String, Long> audioIds = new HashMap<>();
        Map<String, Long> artistIds = new HashMap<>();
        Map<String, Long> albumIds = new HashMap<>();
        for (String line : lines) {
            // Appending seven separators guarantees indexes 0 to 7 exist. For example, "audio|x"
            // splits into nine fields, the last seven empty.
            String[] f = (line + "|||||||").split("\\|", -1);
            // Skips blank lines and lines starting with "#".
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (f[0].equals("playlist")) {
                ContentValues list = new ContentValues();
                list.put("name", f[1]);
                long playlistId = db.insert("playlists", null, list);
                // Members resolve only against audio lines already read, so a playlist must come
                // after the songs it lists; play_order follows list position from 0.
                String[] members = f[2].split(",");
                for (int i = 0; i < members.length; i++) {
                    ContentValues member = new ContentValues();
                    member.put("playlist_id", playlistId);
                    member.put("audio_id", audioIds.get(members[i].trim()));
                    member.put("play_order", i);
                    db.insert("playlist_map", null, member);
                }
                continue;
            }
            File file = new File(folder, f[1]);
            // An empty date field gives 0. The day is parsed in the default time zone, and a
            // malformed date throws ParseException, which onCreate wraps.
            long date = f[7].isEmpty() ? 0 : day.parse(f[7]).getTime();
            ContentValues row = new ContentValues();
            row.put("title", f[2]);
            row.put("_data", file.getAbsolutePath());
            // A non-numeric duration throws NumberFormatException, which the catch in onCreate
            // does not cover, so it propagates unwrapped.
            row.put("duration", f[6].isEmpty() ? 0 : Long.parseLong(f[6]));
            row.put("mime_type", mimeType(f[1]));
            // The size is read from the actual file; File.length gives 0 when the file does not
            // exist.
            row.put("_size", file.length());
            if (f[0].equals("audio")) {
                // Artist and album rows are created on first sight only. A new album records the
                // artist of the first song that named it.
                Long artistId = artistIds.get(f[3]);
                if (artistId == null) {
                    ContentValues artist = new ContentValues();
                    artist.put("artist", f[3]);
                    artistIds.put(f[3], artistId = db.insert("artists", null, artist));
                }
                Long albumId = albumIds.get(f[4]);
                if (albumId == null) {
                    ContentValues album = new ContentValues();
                    album.put("album", f[4]);
                    album.put("artist", f[3]);
                    album.put("artist_id", artistId);
                    albumIds.put(f[4], albumId = db.insert("album_info", null, album));
                }
                row.put("artist", f[3]);
                row.put("album", f[4]);
                row.put("artist_id", artistId);
                row.put("album_id", albumId);
                row.put("track", f[5].isEmpty() ? 0 : Integer.parseInt(f[5]));
                // date_added is in seconds, while datetaken below stays in milliseconds.
                row.put("date_added", date / 1000);
                audioIds.put(f[1], db.insert("audio", null, row));
            } else {
                // The bucket is the file's folder: "photos/Holiday/b.jpg" gives
                // bucket_display_name "Holiday". A bare file name makes the data folder itself the
                // bucket.
                File bucket = file.getParentFile();
                row.put("_display_name", file.getName());
                row.put("datetaken", date);
                // The bucket id is derived from the folder's absolute path, so files in the same
                // folder share one bucket_id.
                row.put("bucket_id", bucket.getAbsolutePath().hashCode());
                row.put("bucket_display_name", bucket.getName());
                // Any kind other than "audio" or "image" (including "video") goes into the video
                // table.
                db.insert(f[0].equals("image") ? "images" : "video", null, row);
            }
        }
        // Counts are computed once after all lines are loaded, from the audio rows. For example,
        // two songs on one album give numsongs 2 and number_of_albums 1 for their artist.
        db.execSQL("UPDATE album_info SET numsongs = (SELECT count(*) FROM audio WHERE audio.album_id = album_info._id)");
        db.execSQL("UPDATE artists SET number_of_tracks = (SELECT count(*) FROM audio WHERE audio.artist_id = artists._id),"
                + " number_of_albums = (SELECT count(DISTINCT album_id) FROM audio WHERE audio.artist_id = artists._id)");
    }

    private static String mimeType(String path) {
        // With no dot, lastIndexOf gives -1, so the whole path is tested and falls to the default.
        // "b.JPG" lowercases to "jpg" and maps to image/jpeg.
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "mp3": return "audio/mpeg";
            case "m4a": return "audio/mp4";
            case "flac": return "audio/flac";
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "mp4": return "video/mp4";
            default: return "application/octet-stream";
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // content://media/external/<kind>/<table>[/<id>[/members]]
        List<String> path = uri.getPathSegments();
        String table = null;
        if (path.size() >= 3) {
            // Segment 0 (such as "external") is ignored. "external/audio/media" matches
            // "audio/media".
            switch (path.get(1) + "/" + path.get(2)) {
                case "audio/media": table = "audio"; break;
                case "audio/albums": table = "album_info"; break;
                case "audio/artists": table = "artists"; break;
                case "audio/playlists":
                    if (path.size() == 5) {
                        table = "members";
                        // "external/audio/playlists/7/members" has five segments and adds
                        // "playlist_id = 7". A non-numeric id throws NumberFormatException.
                        selection = and(selection, "playlist_id = " + Long.parseLong(path.get(3)));
                    } else {
                        table = "playlists";
                    }
                    break;
                // Needs a fourth segment holding the album id; a shorter path throws
                // IndexOutOfBoundsException.
                case "audio/albumart":
                    // The art file of an album, when it has one.
                    return db.rawQuery("SELECT album_art AS _data FROM album_info WHERE _id = ? AND album_art IS NOT NULL",
                            new String[]{path.get(3)});
                case "images/media": table = "images"; break;
                case "video/media": table = "video"; break;
                case "images/thumbnails": table = "thumbnails"; break;
                case "video/thumbnails": table = "videothumbnails"; break;
                default: break;
            }
        }
        if (table == null) {
            // Unknown URIs return an empty cursor with the requested columns, or a lone _id column
            // when none are given.
            return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
        }
        // Projection and sort order are spliced into the SQL as given; only selectionArgs are
        // bound as parameters.
        StringBuilder sql = new StringBuilder("SELECT ")
                .append(projection == null ? "*" : String.join(", ", projection))
                .append(" FROM ").append(table);
        if (selection != null && !selection.isEmpty()) {
            sql.append(" WHERE (").append(selection).append(")");
        }
        if (sortOrder != null && !sortOrder.isEmpty()) {
            sql.append(" ORDER BY ").append(sortOrder);
        }
        // Question marks in the selection, including in the subqueries callers send, bind to
        // selectionArgs in order.
        return db.rawQuery(sql.toString(), selectionArgs);
    }

    private static String and(String selection, String clause) {
        // The existing selection is parenthesised so a top-level OR in it cannot escape the added
        // condition.
        return selection == null || selection.isEmpty() ? clause : "(" + selection + ") AND " + clause;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes of every kind throw, so the data a test loads stays as media.txt defined it.
        throw new UnsupportedOperationException("read-only media store");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only media store");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only media store");
    }
}
