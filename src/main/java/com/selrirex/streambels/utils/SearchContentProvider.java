/*
 * Supplies search-suggestion rows to the platform search UI and picks the kind of suggestion from
 * the application's current view index. In view 1 it fills the cursor with up to two matches each
 * from the track, album, artist and playlist stores. Each matched object is appended to the
 * application's shared synced-objects list, and the row's extra-data column holds that object's
 * index in the list. In views 2 and 3 it offers date parts, either years, months or days, chosen
 * by the length of the query text. The write operations change nothing, and row ids come from one
 * static counter.
 */
package com.selrirex.streambels.utils;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;
import com.selrirex.streambels.StreambelsApplication;
import com.selrirex.streambels.utils.containers.PlaylistContainer;

import java.util.Calendar;
import java.util.List;

public class SearchContentProvider extends ContentProvider {

    /**
     * Incremented before use, so the first id handed out is 1; it is never reset, so ids keep
     * rising across queries.
     */
    private static int rowIdCounter = 0;

    /**
     * Every addRow array below follows this column order: id, primary text, secondary text, icon,
     * intent data, intent extra data, intent action.
     */
    private static final String[] COLUMNS = {
            "_id",
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_ICON_1,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA,
            SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA,
            SearchManager.SUGGEST_COLUMN_INTENT_ACTION};

    private final String TAG = getClass().getSimpleName();

    private synchronized int nextRowId() {
        return ++rowIdCounter;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d(TAG, "Query called");

        MatrixCursor cursor;

        Log.d(TAG, "Creating cursor");
        cursor = new MatrixCursor(COLUMNS);

        // The typed text arrives as the last path segment and is lowercased before it is matched
        // against the stores and measured by length.
        String query = uri.getLastPathSegment().toLowerCase();

        // Any view index other than 1, 2 or 3 returns the empty cursor.
        if (StreambelsApplication.getViewIndex() == 1) {
            // Cleared first so that the indices written into the extra-data column start at 0 and
            // match list positions: two tracks get 0 and 1, then the first album gets 2.
            StreambelsApplication.getSyncedObjects().clear();

            cursor = addTrackSuggestions(cursor, query, 2);

            cursor = addAlbumSuggestions(cursor, query, 2);

            cursor = addArtistSuggestions(cursor, query, 2);

            cursor = addPlaylistSuggestions(cursor, query, 2);
        } else if (StreambelsApplication.getViewIndex() == 2 || StreambelsApplication.getViewIndex() == 3) {
            Log.d(TAG, "Photo suggestions, query is:<" + query + ">");
            // With an empty query the last segment is the suggestion path itself, which this test
            // detects, so every year is offered.
            if (query.contains("search_suggest_query")) {
                Log.d(TAG, "Query is empty");
                cursor = addYearSuggestions(cursor, 2000);
            } else if (query.length() == 4) {
                cursor = addMonthSuggestions(cursor);
            } else if (query.length() == 7) {
                cursor = addDaySuggestions(cursor);
            }
        }

        return cursor;

    }

    private MatrixCursor addYearSuggestions(MatrixCursor cursor, int yearLimit)   {
        // Rows run from the current year down to yearLimit inclusive, so with a limit of 2000
        // there are (current year − 2000 + 1) rows, newest first.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        for (int yearId = currentYear; yearId >= yearLimit; yearId--)   {
            // The year goes into the extra-data column as an Integer, paired with the pick action
            // rather than the view action that the media rows use.
            cursor.addRow(new Object[]{nextRowId(), Integer.toString(yearId), null, null, null, yearId, Intent.ACTION_PICK});
        }

        return cursor;
    }

    private MatrixCursor addMonthSuggestions(MatrixCursor cursor)   {
        for (int mounthId = 1; mounthId <= 12; mounthId++)   {
            cursor.addRow(new Object[]{nextRowId(), Integer.toString(mounthId), null, null, null, mounthId, Intent.ACTION_PICK});
        }

        return cursor;
    }

    private MatrixCursor addDaySuggestions(MatrixCursor cursor)   {
        // Always offers 31 days, whatever the month.
        for (int dayId = 1; dayId <= 31; dayId++)   {
            cursor.addRow(new Object[]{nextRowId(), Integer.toString(dayId), null, null, null, dayId, Intent.ACTION_PICK});
        }

        return cursor;
    }

    /**
     * Adds at most maxSize rows. Adds none when there is no search store.
     */
    private MatrixCursor addTrackSuggestions(MatrixCursor cursor, String query, int maxSize) {
        if (StreambelsApplication.getSearchStore() == null)
            return cursor;

        // maxSize goes to the store's search and also caps the loop below, so a store that returns
        // more results still adds at most maxSize rows.
        List<MediaInfo> audioFiles = StreambelsApplication.getSearchStore().search(query, maxSize);

        Log.d(TAG, "List size " + audioFiles.size());

        if (!audioFiles.isEmpty()) {
            for (int i = 0; i < maxSize && i < audioFiles.size(); i++) {
                MediaInfo info = audioFiles.get(i);

                // The list size is read before the add, so it equals the position that info takes
                // in the list a line later.
                cursor.addRow(new Object[]{nextRowId(), info.getTitle(), info.getAudioMedia().getArtist(), R.drawable.sourceicon21, "MUSIC_TRACK", StreambelsApplication.getSyncedObjects().size(), Intent.ACTION_VIEW});
                StreambelsApplication.getSyncedObjects().add(info);
            }
        }
        return cursor;
    }

    private MatrixCursor addAlbumSuggestions(MatrixCursor cursor, String query, int maxSize) {
        if (StreambelsApplication.getAlbumStore() == null)
            return cursor;

        List<AlbumInfo> audioFiles = StreambelsApplication.getAlbumStore().search(query, maxSize);

        Log.d(TAG, "List size " + audioFiles.size());

        if (!audioFiles.isEmpty()) {
            for (int i = 0; i < maxSize && i < audioFiles.size(); i++) {
                AlbumInfo info = audioFiles.get(i);

                cursor.addRow(new Object[]{nextRowId(), info.getTitle(), info.getArtistName(), R.drawable.sourceicon18, "MUSIC_ALBUM", StreambelsApplication.getSyncedObjects().size(), Intent.ACTION_VIEW});
                StreambelsApplication.getSyncedObjects().add(info);
            }
        }
        return cursor;
    }

    private MatrixCursor addArtistSuggestions(MatrixCursor cursor, String query, int maxSize) {
        if (StreambelsApplication.getArtistStore() == null)
            return cursor;

        List<ArtistInfo> audioFiles = StreambelsApplication.getArtistStore().search(query, maxSize);

        Log.d(TAG, "List size " + audioFiles.size());

        if (!audioFiles.isEmpty()) {
            for (int i = 0; i < maxSize && i < audioFiles.size(); i++) {
                ArtistInfo info = audioFiles.get(i);

                // Artist rows carry no secondary text.
                cursor.addRow(new Object[]{nextRowId(), info.getTitle(), null, R.drawable.sourceicon19, "MUSIC_ARTIST", StreambelsApplication.getSyncedObjects().size(), Intent.ACTION_VIEW});
                StreambelsApplication.getSyncedObjects().add(info);
            }
        }
        return cursor;
    }

    private MatrixCursor addPlaylistSuggestions(MatrixCursor cursor, String query, int maxSize) {
        if (StreambelsApplication.getPlaylistStore() == null)
            return cursor;

        List<PlaylistContainer> audioFiles = StreambelsApplication.getPlaylistStore().search(query, maxSize);

        Log.d(TAG, "List size " + audioFiles.size());

        if (!audioFiles.isEmpty()) {
            for (int i = 0; i < maxSize && i < audioFiles.size(); i++) {
                PlaylistContainer info = audioFiles.get(i);

                // Playlists without metadata are skipped and are not added to the synced list,
                // which keeps the recorded indices in line with the list.
                if (info.getPlaylistInfo() != null) {
                    cursor.addRow(new Object[]{nextRowId(), info.getPlaylistInfo().getTitle(), null, R.drawable.sourceicon20, "MUSIC_PLAYLIST", StreambelsApplication.getSyncedObjects().size(), Intent.ACTION_VIEW});
                    StreambelsApplication.getSyncedObjects().add(info);
                }
            }
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
