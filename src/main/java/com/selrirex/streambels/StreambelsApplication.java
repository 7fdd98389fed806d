/*
 * Holds the app's process-wide state in static fields: the selected media source and the local,
 * DMS and Facebook content containers it chooses between, the connected device, per-device volume
 * levels, theme and setting values, and saved AirPlay passwords. onCreate loads volumes, theme,
 * quality, screen settings and passwords from shared preferences, sets up error reporting and the
 * image loader, and sets appContext, which the password and volume helpers use to reach
 * preferences and the audio service. Volume requests go through setCurrentVolume and applyVolume,
 * which store a 0 to 100 percentage under the current device's key and then push it to the local
 * audio stream, an AllPlay device or the ConnectionManager. Getters that depend on the source
 * return the DMS container when selectedSource is DMS and otherwise the local one; Facebook
 * containers are used only for media lists, media items and item caches.
 */
package com.selrirex.streambels;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;

import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.utils.containers.PlaylistContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AllPlayDevice;
import unnamed.VolumeException;
import unnamed.MediaManager;
import unnamed.Device2;
import unnamed.MediaSource;
import unnamed.ServiceConfig;
import unnamed.AppOptions;
import unnamed.ConnectionManager;
import unnamed.PlaybackTarget;
import com.nostra13.universalimageloader.core.download.HttpClientImageDownloader;
import unnamed.CacheItem;
import unnamed.MediaList;
import unnamed.ItemCache;
import unnamed.ContentStore;
import unnamed.ServiceInitializer;
import unnamed.Logger;
import unnamed.ErrorReporter;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Application class holding the shared application state.
 */
public class StreambelsApplication extends Application {


    //The model
    private static ArrayList<DirectoryInfo> directories = new ArrayList<DirectoryInfo>();
    /**
     * Decides which set of containers every source-dependent getter returns; change it only
     * through setSelectedSource, which also clears the recent directories.
     */
    private static MediaSource selectedSource = MediaSource.LOCAL;
    /**
     * currentSource being null means the local speaker is the volume target; pendingSource is only
     * stored and returned here.
     */
    private static Device2 pendingSource, currentSource;
    /**
     * Used for volume only while playbackTarget is ALLPLAY; its volumes are keyed by display name,
     * not by device id.
     */
    private static AllPlayDevice allPlayDevice;

    /* Data infrastructure. Each data item has separate containers for local
     * and dms content.
     * */
    // Search
    private static ContentStore<MediaInfo> localSearchStore, dmsSearchStore;
    private static ItemCache<MediaInfo> localSearchCache, dmsSearchCache;
    // Albums
    private static ContentStore<AlbumInfo> localAlbumStore, dmsAlbumStore;
    private static ItemCache<AlbumInfo> localAlbumCache, dmsAlbumCache;
    // Artists
    private static ContentStore<ArtistInfo> localArtistStore, dmsArtistStore;
    private static ItemCache<ArtistInfo> localArtistCache, dmsArtistCache;
    // Playlist
    private static ContentStore<PlaylistContainer> localPlaylistStore, dmsPlaylistStore;
    private static ItemCache<PlaylistContainer> localPlaylistCache, dmsPlaylistCache;
    // Media List
    private static MediaList<MediaInfo> localMediaList, dmsMediaList, facebookMediaList;
    private static List<MediaInfo> localMediaItems, dmsMediaItems, facebookMediaItems;
    // Media sets
    private static MediaList<MediaInfo> localMediaSet, dmsMediaSet;
    private static List<MediaInfo> localSetItems, dmsSetItems;
    // Item caches
    private static ItemCache<CacheItem> localItemCache, dmsItemCache, facebookItemCache,
            sharedItemCache;

    private static int viewIndex;
    private static String currentFolder;
    private static boolean busy = false;
    /**
     * Callers receive this list itself, so under Collections.synchronizedList rules they must
     * synchronize on it while iterating.
     */
    private static List<Object> syncedObjects = Collections.synchronizedList(new ArrayList<>());

    private static Context appContext;
    /**
     * Keys are "local_speaker", a Device2 id or an AllPlay device display name. Values set
     * through this class are percentages from 0 to 100.
     */
    private static Map<String, Integer> volumeLevels = new HashMap<>();
    /**
     * Written by markVolumeChanged from applyVolume; storeVolume ignores reports that arrive
     * within 2000 ms of it.
     */
    private static long lastVolumeChangeTime = 0;
    /**
     * Twelve entries that pair by index with the twelve entries of themeNames; getThemeIcon
     * indexes this array with themeIndex, so themeIndex must stay in 0 to 11.
     */
    private static int[] themeIcons = { 2130837622, 2130837623,
            2130837626,
            2130837627, 2130837628, 2130837629,
            2130837630, 2130837631, 2130837632,
            2130837633, 2130837624, 2130837625 };
    /**
     * LOCAL by default; setCurrentSource(null) resets it from ALLPLAY back to LOCAL.
     */
    private static PlaybackTarget playbackTarget = PlaybackTarget.LOCAL;

    /**
     * Maps AirPlay device name to password; onCreate fills it from preferences and
     * addAirPlayPassword writes the whole map back, but changes made directly to this public map
     * are not saved.
     */
    public static final Map<String,String> airPlayPasswords = new HashMap<>();
    /**
     * Overwritten in onCreate with the stored "file_browser_view_type" value, defaulting to 1.
     */
    public static int spareSetting = 1;

    private ServiceConfig serviceConfig;
    private MediaManager mediaManager;
    private ConnectionManager connectionManager;



    public static String[] getThemeNames() {
        return themeNames;
    }

    public static int getThemeIcon() {
        // Throws ArrayIndexOutOfBoundsException if themeIndex was set outside 0 to 11, since
        // setThemeIndex does not check its argument.
        return StreambelsApplication.themeIcons[StreambelsApplication.themeIndex];
    }

    public static int getThemeIndex() {
        return themeIndex;
    }

    /**
     * Changes only the in-memory index; onCreate reads the start value from the "ThemeIndex"
     * preference.
     */
    public static void setThemeIndex(int aThemeIndex) {
        themeIndex = aThemeIndex;
    }

    private static String[] themeNames = {"AllConnect", "Chill Out", "On The Run", "Lime", "Marshmallow", "Mist",
            "Morning Light", "Modern Age", "The Wanderer", "Mystic", "Selrirex", "Secret"};

    public static int[] getThemeIcons() {
        return themeIcons;
    }

    /**
     * The initial 6 only holds until onCreate replaces it with the stored index, or 2 when none is
     * stored.
     */
    private static int themeIndex = 6;


    /**
     * qualityLow, qualityStandard and qualityHigh act as quality constants; defaultScreen and
     * defaultMusicTab are filled from preferences in onCreate, with defaults 1 and 0.
     */
    public static int
        qualityLow = 0, qualityStandard = 1, qualityHigh = 2,
        defaultScreen, defaultMusicTab;
    public static int youtubeQuality;
    public static int spareSetting2;


    @Override
    public void onCreate() {

        Log.d("StreambelsApplication", "onCreate()");

        super.onCreate();

        AppOptions appOptions = new AppOptions.Builder().setDisabled(false)
                .build();
        // Initialize services with error reporting:
        ServiceInitializer.init(this,
                new ErrorReporter.Builder().setOptions(appOptions).build());
        // Sends log records of warning level and above to the error reporter through LogForwarder.
        Logger.addHandler(new LogForwarder());
        serviceConfig = new ServiceConfig.Builder(getApplicationContext()).build();
        // Register the application id:
        serviceConfig.setApplicationId("YOUR_APP_ID");
        // Register the application display name:
        serviceConfig.setApplicationName("AllConnect");
        mediaManager = MediaManager.getInstance(getApplicationContext());
        connectionManager = ConnectionManager.getInstance();


        // Every entry of the preferences file named by this string resource is copied into
        // volumeLevels through the raw Map cast, with no type check; getVolumeLevel unboxes values
        // as Integer, so that file must hold only int entries.
        Map<String, ?> allPrefs = this.getSharedPreferences(this.getString(2131099845), MODE_PRIVATE).getAll();
        for (String key : allPrefs.keySet()) {
            ((Map) volumeLevels).put(key, allPrefs.get(key));
        }

        // Must be set before the next call, because toLocalVolumePercent returns 0 while
        // appContext is null.
        appContext = this;

        // Initialize local speaker volume
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Example: stream volume 9 with a stream maximum of 15 gives (int)(9 / 15.0 * 100) = 60,
        // stored under "local_speaker" and replacing any value copied from preferences.
        volumeLevels.put("local_speaker", toLocalVolumePercent(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)));

        initNetworking(getApplicationContext());


        // Restore last theme index
        SharedPreferences savedPreferences = this.getSharedPreferences(
                "com.selrirex.streambels", MODE_PRIVATE);
        StreambelsApplication.themeIndex = savedPreferences.getInt("ThemeIndex", 2);
        // Falls back to qualityStandard, which is 1, when nothing is stored.
        StreambelsApplication.youtubeQuality = savedPreferences.getInt("YoutubeQuality", StreambelsApplication.qualityStandard);

        // Restore last known airplay passwords
        loadAirPlayPasswords(savedPreferences);

        // Default screen selection (from settings)
        defaultScreen = savedPreferences.getInt("default_screen", 1);
        defaultMusicTab = savedPreferences.getInt("default_music_tab", 0);
        spareSetting = savedPreferences.getInt("file_browser_view_type", 1);

    }

    /**
     * Rebuilds the map from scratch: it is cleared first, so a missing or unreadable preference
     * leaves it empty. The stored JSON holds two parallel arrays, and entries are added only when
     * both arrays are present and of equal length, pairing element i of "device_names" with
     * element i of "passwords".
     */
    private void loadAirPlayPasswords(SharedPreferences savedPreferences) {

        Log.d("StreambelsApplication", "loadAirPlayPasswords()");

        airPlayPasswords.clear();

        String passwordsString = savedPreferences.getString("airplay_passwords", null);
        if (passwordsString != null) {
            try {
                JSONObject json = new JSONObject(passwordsString);
                JSONArray names = json.getJSONArray("device_names");
                JSONArray passwords = json.getJSONArray("passwords");

                // Check lengths and if it looks ok, put stuff to map
                if (names != null && passwords != null && (names.length() == passwords.length())) {
                    for (int i=0; i < names.length(); i++)
                        airPlayPasswords.put((String)names.get(i), (String)passwords.get(i));
                }

            } catch (JSONException e) {
                // The exception text may contain the stored passwords
                Log.d("StreambelsApplication", "Could not read saved AirPlay passwords");
            }
        }
    }


    /**
     * Does nothing when either argument is null or empty. Otherwise it updates the map and
     * rewrites the whole map to preferences as JSON. It needs appContext, so it must not run
     * before onCreate.
     */
    public static void addAirPlayPassword(String airplayDeviceName, String password) {

        if (!TextUtils.isEmpty(airplayDeviceName) && !TextUtils.isEmpty(password)) {
            airPlayPasswords.put(airplayDeviceName, password);

            // Try to save to preferences
            SharedPreferences savedPreferences = appContext.getSharedPreferences(
                    "com.selrirex.streambels", MODE_PRIVATE);
            if (savedPreferences != null) {

                SharedPreferences.Editor editor = savedPreferences.edit();
                // The old value is removed and committed first; the new JSON is then written in a
                // second commit on the same editor.
                editor.remove("airplay_passwords");
                editor.commit();
                JSONObject json = new JSONObject();

                JSONArray deviceNames = new JSONArray();
                JSONArray passwords = new JSONArray();

                // loadAirPlayPasswords pairs the two arrays by index, so these two loops rely on
                // keySet and values of the same unmodified map iterating in matching order.
                for (String name: airPlayPasswords.keySet()) {
                    deviceNames.put(name);
                }

                for (String pass: airPlayPasswords.values()) {
                    passwords.put(pass);
                }

                try {
                    json.put("device_names", deviceNames);
                    json.put("passwords", passwords);
                } catch (JSONException e) {
                    Log.d("StreambelsApplication", e.toString());
                }

                String optionsString = json.toString();
                editor.putString("airplay_passwords", optionsString);
                editor.commit();
            }
        }
    }

    /**
     * Clear locally saved passwords
     */
    public static void clearAirPlayPasswords() {
        // Try to clear local stuff
        SharedPreferences savedPreferences = appContext.getSharedPreferences(
                "com.selrirex.streambels", MODE_PRIVATE);

        // Clears the in-memory map and then the stored copy; like addAirPlayPassword it needs
        // appContext from onCreate.
        if (airPlayPasswords != null)
            airPlayPasswords.clear();

        if (savedPreferences != null) {
            SharedPreferences.Editor editor = savedPreferences.edit();
            editor.remove("airplay_passwords");
            editor.commit();
        }
    }


    public static Map<String,String> getAirPlayPasswords() {
        return airPlayPasswords;
    }

    private static void markVolumeChanged() {
        lastVolumeChangeTime = System.currentTimeMillis();
    }


    /**
     * Example: a change at time T and a report at T + 1500 ms with millis 2000 gives 1500 < 2000,
     * so the change counts as recent.
     */
    private static boolean isVolumeChangeRecent(long millis) {
            return (System.currentTimeMillis() -  lastVolumeChangeTime) < millis;
    }

    public static void setSelectedSource(MediaSource newSource) {
        Log.d("StreambelsApplication", String.format("setSelectedSource(old source=%s, new source=%s)", selectedSource, newSource));

        selectedSource = newSource;
        // Recent directories belong to the previous source, so switching always empties the list,
        // even when the new source equals the old.
        StreambelsApplication.clearDirectories();
    }

    public static void setPendingSource(Device2 source) {
        pendingSource = source;
    }

    /**
     * Passing null clears the device. If AllPlay was the playback target, it also falls back to
     * LOCAL, disconnects the AllPlay device and stops MediaService status updates. A non-null
     * source first records the current local stream volume when moving from local playback, so the
     * "local_speaker" entry stays current before the device takes over.
     */
    public static void setCurrentSource(Device2 source) {
        if (source == null) {
            currentSource = null;
            if (playbackTarget == PlaybackTarget.ALLPLAY) {
                playbackTarget = PlaybackTarget.LOCAL;
                if (allPlayDevice != null) {
                    allPlayDevice.disconnect();
                }
                MediaService.getInstance().stopStatusUpdates();
            }
        }
        else {
            if (appContext != null) {
                //Store current local volume level
                AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
                if (currentSource == null && audioManager != null) {
                    volumeLevels.put("local_speaker", toLocalVolumePercent(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)));
                }
            }
            currentSource = source;
        }
    }

    public static Device2 getCurrentSource() {
        return currentSource;
    }

    public static AllPlayDevice getAllPlayDevice() {
        return allPlayDevice;
    }

    public static void setAllPlayDevice(AllPlayDevice device) {
        allPlayDevice = device;
    }

    /**
     * Returns null, not an empty list, when no device is connected; otherwise a new one-element
     * list.
     */
    public static List<Device2> getCurrentSourceList() {

        List<Device2> list =
                ((currentSource == null) ? null : new ArrayList<Device2>());

        if (currentSource != null)
            list.add(currentSource);

        return list;
    }

    public static MediaSource getSelectedSource() {
        return selectedSource;
    }

    public static Device2 getPendingSource() {
        return pendingSource;
    }

    public static List<DirectoryInfo> getDirectories() {
        return directories;
    }

    /**
     * Moves the directory to the front, found by equals. Example: [A, B, C] plus B gives [B, A,
     * C], so each directory appears at most once.
     */
    public static void addRecentDirectory(DirectoryInfo directory) {
        if (directories.contains(directory)) {
            directories.remove(directory);
        }

        directories.add(0, directory);
    }

    public static void setLocalAlbumStore(ContentStore<AlbumInfo> store) {
        localAlbumStore = store;
    }

    public static void setDmsAlbumStore(ContentStore<AlbumInfo> store) {
        dmsAlbumStore = store;
    }

    /**
     * DMS selects the DMS store; LOCAL, FACEBOOK and any other source fall back to the local
     * store. The other two-way getters below choose the same way.
     */
    public static ContentStore<AlbumInfo> getAlbumStore() {

        return (selectedSource == MediaSource.DMS) ? dmsAlbumStore : localAlbumStore;
    }

    public static void setLocalAlbumCache(ItemCache<AlbumInfo> cache) {
        localAlbumCache = cache;
    }

    public static void setDmsAlbumCache(ItemCache<AlbumInfo> cache) {
        dmsAlbumCache = cache;
    }

    public static ItemCache<AlbumInfo> getAlbumCache() {

        return (selectedSource == MediaSource.DMS) ? dmsAlbumCache : localAlbumCache;
    }

    public static void setLocalArtistStore(ContentStore<ArtistInfo> store) {
        localArtistStore = store;
    }

    public static void setDmsArtistStore(ContentStore<ArtistInfo> store) {
        dmsArtistStore = store;
    }

    public static ContentStore<ArtistInfo> getArtistStore() {

        return (selectedSource == MediaSource.DMS) ? dmsArtistStore : localArtistStore;
    }

    public static void setLocalArtistCache(ItemCache<ArtistInfo> cache) {
        localArtistCache = cache;
    }

    public static void setDmsArtistCache(ItemCache<ArtistInfo> cache) {
        dmsArtistCache = cache;
    }

    public static ItemCache<ArtistInfo> getArtistCache() {

        return (selectedSource == MediaSource.DMS) ? dmsArtistCache : localArtistCache;
    }

    public static void setLocalPlaylistStore(ContentStore<PlaylistContainer> store) {
        localPlaylistStore = store;
    }

    public static void setDmsPlaylistStore(ContentStore<PlaylistContainer> store) {
        dmsPlaylistStore = store;
    }

    public static ContentStore<PlaylistContainer> getPlaylistStore() {

        return (selectedSource == MediaSource.DMS) ? dmsPlaylistStore : localPlaylistStore;
    }

    public static void setLocalPlaylistCache(ItemCache<PlaylistContainer> cache) {
        localPlaylistCache = cache;
    }

    public static void setDmsPlaylistCache(ItemCache<PlaylistContainer> cache) {
        dmsPlaylistCache = cache;
    }

    public static ItemCache<PlaylistContainer> getPlaylistCache() {

        return (selectedSource == MediaSource.DMS) ? dmsPlaylistCache : localPlaylistCache;
    }

    public static void setLocalSearchStore(ContentStore<MediaInfo> trie) {

        localSearchStore = trie;
    }

    /**
     * Each call also leaves a breadcrumb in the error reporter naming which store was picked.
     */
    public static ContentStore<MediaInfo> getSearchStore() {

        ContentStore<MediaInfo> retValue = null;

        if (selectedSource == MediaSource.DMS) {
            ErrorReporter.log("StreambelsApplication-getDMSSearchTrie");
            retValue = dmsSearchStore;
        } else {
            ErrorReporter.log("StreambelsApplication-getLocalSearchTrie");
            retValue = localSearchStore;
        }

        return retValue;
    }

    public static void setLocalSearchCache(ItemCache<MediaInfo> cache) {
        localSearchCache = cache;
    }

    public static void setDmsSearchStore(ContentStore<MediaInfo> trie) {

        dmsSearchStore = trie;
    }

    public static void setDmsSearchCache(ItemCache<MediaInfo> cache) {
        dmsSearchCache = cache;
    }

    public static ItemCache<MediaInfo> getSearchCache() {

        return (selectedSource == MediaSource.DMS) ? dmsSearchCache : localSearchCache;
    }

    public static void setLocalMediaList(MediaList<MediaInfo> mediaList) {

        localMediaList = mediaList;
    }


    public static void setDmsMediaList(MediaList<MediaInfo> mediaList) {

        dmsMediaList = mediaList;
    }

    public static void setFacebookMediaList(MediaList<MediaInfo> mediaList) {

        facebookMediaList = mediaList;
    }

    /**
     * Three-way choice: DMS, then FACEBOOK, and every other source gets the local list. Media
     * items and item caches choose the same way.
     */
    public static MediaList<MediaInfo> getMediaList() {

        return (selectedSource == MediaSource.DMS) ? dmsMediaList
                        : (selectedSource == MediaSource.FACEBOOK ? facebookMediaList : localMediaList);
    }

    public static void setLocalMediaItems(List<MediaInfo> mediaItemList) {

        localMediaItems = mediaItemList;
    }


    public static void setDmsMediaItems(List<MediaInfo> mediaItemList) {

        dmsMediaItems = mediaItemList;
    }

    public static void setFacebookMediaItems(List<MediaInfo> mediaItemList) {

        facebookMediaItems = mediaItemList;
    }

    public static List<MediaInfo> getMediaItems() {

        return (selectedSource == MediaSource.DMS) ? dmsMediaItems
                   : (selectedSource == MediaSource.FACEBOOK ? facebookMediaItems : localMediaItems);
    }

    public static void setLocalItemCache(ItemCache<CacheItem> cache) {
        localItemCache = cache;
    }

    public static void setDmsItemCache(ItemCache<CacheItem> cache) {
        dmsItemCache = cache;
    }

    public static void setFacebookItemCache(ItemCache<CacheItem> cache) {
        facebookItemCache = cache;
    }

    public static ItemCache<CacheItem> getItemCache() {

        return (selectedSource == MediaSource.DMS) ? dmsItemCache
                    : (selectedSource == MediaSource.FACEBOOK ? facebookItemCache : localItemCache);
    }

    public static void setLocalMediaSet(MediaList<MediaInfo> mediaList) {

        localMediaSet = mediaList;
    }


    public static void setDmsMediaSet(MediaList<MediaInfo> mediaList) {

        dmsMediaSet = mediaList;
    }

    public static MediaList<MediaInfo> getMediaSet() {

        return (selectedSource == MediaSource.DMS) ? dmsMediaSet : localMediaSet;
    }

    public static void setLocalSetItems(List<MediaInfo> mediaItemList) {

        localSetItems = mediaItemList;
    }


    public static void setDmsSetItems(List<MediaInfo> mediaItemList) {

        dmsSetItems = mediaItemList;
    }

    public static List<MediaInfo> getSetItems() {

        return (selectedSource == MediaSource.DMS) ? dmsSetItems : localSetItems;
    }


    public static void setSharedItemCache(ItemCache<CacheItem> cache) {

        sharedItemCache = cache;
    }


    /**
     * Not tied to the selected source; the same cache is returned whichever source is active.
     */
    public static ItemCache<CacheItem> getSharedItemCache() {

        return sharedItemCache;
    }

    public static String getCurrentFolder() {
        return currentFolder;
    }

    public static void setCurrentFolder(String userDefinedEntryFolder) {
        StreambelsApplication.currentFolder = userDefinedEntryFolder;
    }

    public static void clearDirectories() {
        directories.clear();
    }

    public static List<Object> getSyncedObjects() {
        return  syncedObjects;
    }

    public static void setViewIndex(int index) {
        viewIndex = index;
    }

    public static int getViewIndex() {
        return viewIndex;
    }

    /**
     * Records a volume reported from outside. It is dropped within 2000 ms of an applyVolume call
     * and when it is outside 0 to 100, and it is keyed by the current device id, or
     * "local_speaker" when there is none. Example: 40 reported 3 s after the last change with no
     * device connected stores "local_speaker" = 40.
     */
    public static void storeVolume(int volume) {
        // Ignore reports that arrive shortly after a volume change made here
        if (!isVolumeChangeRecent(2000)) {
            if (volume >= 0 && volume <= 100) {
                if (currentSource == null) {
                    volumeLevels.put("local_speaker", volume);
                }
                else {
                    volumeLevels.put(currentSource.getDeviceId(), volume);
                }
            }
        }
    }

    public static Map<String, Integer> getVolumeLevels() { return volumeLevels; }

    /**
     * Unknown ids read as 0 rather than null.
     */
    public static int getVolumeLevel(String id) {
        return volumeLevels.containsKey(id) ? volumeLevels.get(id) : 0;
    }

    /**
     * This method checks AllPlay before currentSource. setCurrentVolume checks them in the
     * same order.
     */
    public static int getCurrentVolume() {
        if (allPlayDevice != null && getPlaybackTarget() == PlaybackTarget.ALLPLAY) {
            return getVolumeLevel(allPlayDevice.getDisplayName());
        }
        if (currentSource == null) return getVolumeLevel("local_speaker");
        return getVolumeLevel(currentSource.getDeviceId());
    }

    /**
     * Picks the key with the same precedence as getCurrentVolume, so a value set here is read back
     * there.
     */
    public static void setCurrentVolume(int level) {
        if (allPlayDevice != null && getPlaybackTarget() == PlaybackTarget.ALLPLAY)
            applyVolume(allPlayDevice.getDisplayName(), level);
        else if (currentSource != null)
            applyVolume(currentSource.getDeviceId(), level);
        else
            applyVolume("local_speaker", level);
    }

    /**
     * Levels outside 0 to 100 are ignored entirely, with no time mark and no store. For any key
     * other than "local_speaker", the device sent to ConnectionManager is currentSource, not one
     * looked up from sourceId, and a VolumeException is only logged after the new level has
     * already been stored.
     */
    public static void applyVolume(String sourceId, int level) {

        if (level >= 0 && level <= 100) {
            // Starts the 2000 ms window in which storeVolume ignores incoming reports, so the
            // value set here is kept.
            markVolumeChanged();
            volumeLevels.put(sourceId, level);

            if ("local_speaker".equals(sourceId)) {
                if (appContext != null) {
                    AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager != null) {
                        Log.d("StreambelsApplication", "Volume is " + level);
                        // Scales the percentage to the stream's steps and truncates. Example:
                        // maximum 15 and level 50 give 15 / 100.0 * 50 = 7.5, so step 7.
                        int targetLevel = (int) ((audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100.0) * level);
                        Log.d("StreambelsApplication", "Setting audio manager volume to " + targetLevel);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetLevel, 0);
                    }
                }

            }
            else {
                if (playbackTarget == PlaybackTarget.ALLPLAY && allPlayDevice != null) {
                    Log.v("StreambelsApplication", "Setting volume for allplay in setVolume");
                    // The AllPlay device takes raw steps, so the percentage is converted; with a
                    // maximum of 40, level 50 becomes step 20.
                    allPlayDevice.setVolume(fromAllPlayVolumePercent(level));
                }
                else {
                    try {
                        ConnectionManager.getInstance().setVolume(currentSource, level);
                    } catch (VolumeException volumeException) {
                        Log.e("StreambelsApplication", "Setting volume failed", volumeException);
                    }
                }
            }
        }
    }

    /**
     * Moves the system music stream one step up, then stores the resulting percentage. Example:
     * steps 9 to 10 of 15 store 66. Unlike applyVolume, it does not start the 2000 ms window.
     */
    public static void volumeUp() {
         if (appContext != null) {
            AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);

            int volume = toLocalVolumePercent(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeLevels.put("local_speaker", volume);
        }

    }

    public static void volumeDown() {
        if (appContext != null) {
            AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);

            int volume = toLocalVolumePercent(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeLevels.put("local_speaker", volume);
        }
    }

    /**
     * Works in the device's raw steps and stops at its maximum. The percentage is stored even when
     * nothing changed. Example: step 39 of 40 becomes 40 and stores 100.
     */
    public static void allPlayVolumeUp() {
        if (allPlayDevice != null) {
            int currentVolume = allPlayDevice.getVolume();
            if (currentVolume < allPlayDevice.getMaxVolume()) {
                currentVolume++;
                Log.v("StreambelsApplication", "Setting volume for allplay in increment");
                allPlayDevice.setVolume(currentVolume);
            }
            volumeLevels.put(allPlayDevice.getDisplayName(), toAllPlayVolumePercent(currentVolume));
        }
    }

    /**
     * Mirror of allPlayVolumeUp: it stops at step 0 and stores the percentage either way.
     */
    public static void allPlayVolumeDown() {
        if (allPlayDevice != null) {
            int currentVolume = allPlayDevice.getVolume();
            if (currentVolume > 0) {
                currentVolume--;
                Log.v("StreambelsApplication", "Setting volume for allplay in decrement");
                allPlayDevice.setVolume(currentVolume);
            }
            volumeLevels.put(allPlayDevice.getDisplayName(), toAllPlayVolumePercent(currentVolume));
        }
    }

    /**
     * Truncates rather than rounds. Example: 7 of 15 gives 46.66, stored as 46. Returns 0 when
     * called before onCreate has set appContext.
     */
    public static int toLocalVolumePercent(int currentVolume) {
        if (appContext == null) return 0;
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return (int)(((double)currentVolume) / ((double)maxVolume) * 100.0);
    }

    /**
     * Returns 0 when no AllPlay device is set. Example: step 30 of 40 gives 75.
     */
    public static  int toAllPlayVolumePercent(int currentVolume) {
        if (allPlayDevice == null) return 0;
        int maxVolume = allPlayDevice.getMaxVolume();
        return (int)(((double)currentVolume) / ((double)maxVolume) * 100.0);
    }

    /**
     * Requires allPlayDevice to be set, because it is dereferenced without a check; truncates like
     * the other conversions.
     */
    public static int fromAllPlayVolumePercent(int currentLevel) {
        return (int)(((double)currentLevel) / 100.0 * ((double)allPlayDevice.getMaxVolume()));
    }

    public static void setPlaybackTarget(PlaybackTarget target) {
        playbackTarget = target;
    }

    public static PlaybackTarget getPlaybackTarget() {
        return playbackTarget;
    }

    /**
     * Configures the ImageLoader singleton with a single HTTP client. That client has 10 s connect
     * and read timeouts, follows no redirects, skips stale-connection checks, and handles plain
     * http on port 80 and https on port 443.
     */
    public static void initNetworking(Context applicationContext) {

        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
        HttpConnectionParams.setSoTimeout(params, 10 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpClientParams.setRedirecting(params, false);
        HttpProtocolParams.setUserAgent(params, "some_randome_user_agent");
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // A thread-safe pool is needed because the loader's three worker threads share this one
        // client.
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        // LIFO processing serves the most recently queued image requests first, and the weak
        // memory cache lets the garbage collector reclaim decoded bitmaps.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(applicationContext)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .imageDownloader(new HttpClientImageDownloader(applicationContext, new DefaultHttpClient(manager, params)))
                .build();

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }


    /**
     * Clears only the DMS containers, each skipped when not yet set; local and Facebook data are
     * left intact.
     */
    public static void clearAllCaches() {

        if (dmsMediaList != null) {
            dmsMediaList.clear();
        }

        if (dmsSetItems != null) {
            dmsSetItems.clear();
        }

        if (dmsMediaSet != null) {
            dmsMediaSet.clear();
        }

        if (dmsItemCache != null) {
            dmsItemCache.clear();
        }

        if (dmsMediaItems != null) {
            dmsMediaItems.clear();
        }

        if (dmsSearchCache != null) {
            dmsSearchCache.clear();
        }

        if (dmsSearchStore != null) {
            dmsSearchStore.clear();
        }

        if (dmsPlaylistCache != null) {
            dmsPlaylistCache.clear();
        }

        if (dmsPlaylistStore != null) {
            dmsPlaylistStore.clear();
        }

        if (dmsAlbumCache != null) {
            dmsAlbumCache.clear();
        }

        if (dmsAlbumStore != null) {
            dmsAlbumStore.clear();
        }

        if (dmsArtistCache != null) {
            dmsArtistCache.clear();
        }

        if (dmsArtistStore != null) {
            dmsArtistStore.clear();
        }
    }


    /**
     * Forwards the log stream to the error reporter.
     */
    public class LogForwarder extends Logger.Handler {

        @Override
        protected void log(int logLevel, String tag, String message,
                         Throwable throwable) {
            // Skip verbose, debug and info messages
            if (logLevel != android.util.Log.VERBOSE
                    && logLevel != android.util.Log.DEBUG
                    && logLevel != android.util.Log.INFO) {
                ErrorReporter.setInt("priority", logLevel);
                ErrorReporter.setString("tag", tag);
                ErrorReporter.setString("message", message);

                if (throwable == null) {
                    throwable = new Exception(message);
                }

                ErrorReporter.logException(throwable);
            }

        }
    }

    /**
     * A plain static flag that is only stored and returned here, with no synchronization.
     */
    public static boolean isBusy() {
        return busy;
    }

    public static void setBusy(boolean busy) {
        StreambelsApplication.busy = busy;
    }
}
