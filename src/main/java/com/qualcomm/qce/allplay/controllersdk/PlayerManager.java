/*
 * Java front end for a native controller library that is loaded when the class initializes; most
 * queries and commands are native methods keyed by zone or player id strings. The Java wrappers
 * turn native arrays into lists and turn Player or Zone objects into id strings. start takes a
 * Wi-Fi multicast lock before starting the native manager, and stop releases it before stopping
 * the manager. Async commands store each callback in a map under a fresh key object and pass only
 * the key to native code.
 */
package com.qualcomm.qce.allplay.controllersdk;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.Operation;
import unnamed.Callback;
import unnamed.LoopMode;
import unnamed.Player;
import unnamed.PlayerState;
import unnamed.ShuffleMode;
import unnamed.Zone;

/**
 * Java front end of the native AllPlay controller library for zones and players.
 */
public class PlayerManager {
	private final static String TAG = "PlayerManager";

	/**
	 * Held between start and stop; null when not held or when no Wi-Fi service was found.
	 */
	private WifiManager.MulticastLock multicastLock;

	/**
	 * Maps key objects to callbacks; entries are added only in registerCallback.
	 */
	private Map<Object, Callback> callbacks = new HashMap<Object, Callback>();
	/**
	 * Static initializers run in textual order, so this instance exists before the library loads.
	 * Construction only builds the callback map and makes no native call.
	 */
	private static PlayerManager instance = new PlayerManager();
	
	static {
        Log.v(TAG, "Loading Library AllPlayControllerSDK");
		// If the library fails to load, class initialization fails and no member of this class can
		// be used.
		System.loadLibrary("AllPlayControllerSDK");
	}

	private Context mContext;
	private String clientId;

	/**
	 * Acquire a multicast lock and start the native manager.
	 */
	public void start() {
		WifiManager wifiMgr = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		if (wifiMgr != null) {
			// While held, a multicast lock stops Wi-Fi from filtering out multicast packets. For
			// example, a clientId of app gives the lock name app.multicastLock.
			multicastLock = wifiMgr.createMulticastLock(clientId + ".multicastLock");
			multicastLock.acquire();
		}
		// The native manager starts even when no Wi-Fi service exists and no lock was taken.
		startManager();
	}
	
	/**
	 * Release the multicast lock and stop the native manager.
	 */
	public void stop() {
		// Setting the field to null after release keeps a second stop from releasing the same lock
		// again.
		if (multicastLock != null) {
			multicastLock.release();
			multicastLock = null;
		}
		stopManager();
	}
	
	/**
	 * Start media controller services.
	 */
	private native void startManager();
	/**
	 * Stop media controller services.
	 */
	private native void stopManager();
	/**
	 * Check if the media controller services are active.
	 */
	public native boolean isStarted();
	
	/**
	 * Copies the native array into a new list, so a null array gives an empty list and never null;
	 * the other list getters follow the same pattern.
	 */
	public List<Zone> getAvailableZones() {
		// will populate zoneList
		Zone[] zones = getAvailableZonesArray();
		List<Zone> zoneList = new ArrayList<Zone>();
		if (zones != null) {
			for( int i=0;i!=zones.length;i++) {
				zoneList.add(zones[i]);
			}
		}
		return zoneList;
	}

	// returns the available zones
	private native Zone[] getAvailableZonesArray();
	

	public List<Player> getPartyModeSupportedPlayers() { 
		// will populate playerList
		Player[] players = getPartyModeSupportedPlayersArray();
		List<Player> playerList = new ArrayList<Player>();
		if (players != null) {
			for( int i=0;i!=players.length;i++) {
				playerList.add(players[i]);
			}
		}
		return playerList;
	}

	// returns the players that support party mode
	private native Player[] getPartyModeSupportedPlayersArray();

	/**
	 * Flattens the members to id strings in list order, and passes the lead separately, without
	 * adding it to or removing it from the members. For example, lead A with list [A, B] sends A
	 * and [A, B]. A null list or a null lead throws NullPointerException before the native call.
	 */
	public Operation createZoneFromPlayers(Player leadPlayer, List<Player> playerList) {
		String[] playerIdStrings = new String[playerList.size()];
		int i = 0;
		for (Player p: playerList) {
			playerIdStrings[i++] = p.getID();
		}
		return createZone(leadPlayer.getID(), playerIdStrings);
	}

	public Operation editZoneWithPlayers(Zone aZone, List<Player> playerList) {
		String[] playerIdStrings = new String[playerList.size()];
		int i = 0;
		for (Player p: playerList) {
			playerIdStrings[i++] = p.getID();
		}
		return editZone(aZone.getID(), playerIdStrings);
	}
	// create a zone led by the given player
	private native Operation createZone(String leadPlayerID, String[] memberPlayerIDs);

	// set the member players of an existing zone
	private native Operation editZone(String zoneID, String[] memberPlayerIDs);
	
	public Operation removeZone(Zone aZone) {
		return deleteZone(aZone.getID());
	}
	// delete an existing zone id
	private native Operation deleteZone(String zoneId);


	/**
	 * Get lead player.
	 * @return Lead player.
	 */
	public native Player getLeadPlayerForZone(String zoneId);

	public native PlayerState getPlayerStateForZone(String zoneId);
	
	public native LoopMode getLoopModeForZone(String zoneId);
	public native ShuffleMode getShuffleModeForZone(String zoneId);

	public native Playlist getPlaylistForZone(String zoneId);

	public List<Player> getPlayersForZone(String zoneId) {
		Player[] players = getPlayersArrayForZone(zoneId);
		List<Player> playerList = new ArrayList<Player>();
		if (players != null) {
			for( int i=0;i!=players.length;i++) {
				playerList.add(players[i]);
			}
		}
		return playerList;
	}

	public native boolean isVideoSupportedForZone(String zoneId) ;
	
	public native boolean isInterruptibleForZone(String zoneId);
	
	public native int getPlayerPositionForZone(String zoneId);
	
	public native int getIndexPlayingForZone(String zoneId);
	
	private native void setVolumeAsyncForPlayer(String playerId, int newVolume, Object listener);
	
	/**
	 * Every async wrapper registers the callback first, so its key is in the map before native
	 * code receives it. A null callback sends a null key.
	 */
	public void setPlayerVolumeAsync(String playerId, int newVolume, Callback callback) {
		Object threadId = registerCallback(callback);     
		setVolumeAsyncForPlayer(playerId, newVolume, threadId);
	}

	private native void setVolumeAsyncForZone(String zoneId, int newVolume, Object listener);
	
	public void setVolumeAsync(String zoneId, int newVolume, Callback callback) {
		Object threadId = registerCallback(callback);     
		setVolumeAsyncForZone(zoneId, newVolume, threadId);
	}

	public native int getVolumeForPlayer(String playerId);

	public native int getMaxVolumeForPlayer(String playerId);

	public native boolean isVolumeEnabledForPlayer(String playerId);

	public native int getVolumeForZone(String zoneId);

	public native int getMaxVolumeForZone(String zoneId);

	public native boolean isVolumeEnabledForZone(String zoneId);

	public native MediaItem getCurrentItemForZone(String zoneId);

	public native String getDisplayNameForPlayer(String playerId);

	public native String getDisplayNameForZone(String zoneId);

	// returns the players of the zone
	private native Player[] getPlayersArrayForZone(String zoneId);
	
	public native Operation playPlaylistForZone(String playerId, Playlist playlist, int startIndex, int playPosition, boolean autostart,
			LoopMode loopMode, ShuffleMode shuffleMode);

	/**
	 * Passes every argument on unchanged with the callback key; startIndex and playPosition are
	 * not checked here.
	 */
	public void playPlaylistAsync(String playerId, Playlist playlist, int startIndex, int playPosition, boolean autoPlay, 
			LoopMode loopMode, ShuffleMode shuffle, Callback callback) {
		Object threadId = registerCallback(callback);
		playPlaylistAsyncForZone(playerId, playlist, startIndex, playPosition, autoPlay, loopMode, shuffle, threadId);
}

	
	public void playAsync(String playerId, Callback callback) 	{
		Object threadId = registerCallback(callback);
		playAsyncForZone(playerId, threadId);
	}

	private native void playPlaylistAsyncForZone(String playerId, Playlist playlist, int startIndex, int playPosition, boolean autoPlay, 
			LoopMode loopMode, ShuffleMode shuffle, Object threadID);

	private native void playAsyncForZone(String playerId, Object threadID);


	public native Operation stopForZone(String playerId);
	
	public void stopAsync(String playerId, Callback callback) 	{
		Object threadId = registerCallback(callback);
		stopAsyncForZone(playerId, threadId);
	}

	private native void stopAsyncForZone(String playerId, Object threadID);

	public native Operation clearPlaylistForZone(String zoneId);

	public void clearPlaylistAsync(String zoneId, Callback callback) 	{
		Object threadId = registerCallback(callback);
		clearPlaylistAsyncForZone(zoneId, threadId);
	}
	
	private native void clearPlaylistAsyncForZone(String zoneId, Object threadID);

	public void pauseAsync(String zoneId, Callback callback) 	{
		Object threadId = registerCallback(callback);
		pauseAsyncForZone(zoneId, threadId);
	}

	private native void pauseAsyncForZone(String zoneId, Object threadID);
	
	public void setPlayerPositionAsync(String zoneId, int mseconds, Callback callback) 	{
        Object threadId = registerCallback(callback); 
		setPlayerPositionAsyncForZone(zoneId, mseconds, threadId);
	}

	private native void setPlayerPositionAsyncForZone(String zoneId, int mseconds, Object threadID);

	/**
	 * Register the callback in the map under a new key object.
	 * @param callback
	 * @return the key, or null if no callback was given.
	 */
	private Object registerCallback(Callback callback) {
       // A new Object is the key because its identity-based equals and hashCode make each key
       // distinct, even when the same callback is registered twice.
       Object threadId = null;
        if (callback != null) {
        	threadId = new Object();
            callbacks.put(threadId, callback);
        }
        return threadId;
	}
	
	public static PlayerManager getInstance() {
		return instance;
	}
}
