package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the old streaming SDK's connection manager: plays media on receivers as in-memory
 * sessions that keep their media, receivers, state and position, and report each command to their
 * listener as a receiver would.
 */
public class ConnectionManager {
    private static ConnectionManager instance;
    private final List<Session> sessions = new ArrayList<>();
    private final Map<String, Integer> volumes = new HashMap<>();

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public StreamControl play(MediaInfo mediaInfo, DeviceEventListener listener, List<Device2> sources) throws VolumeException {
        return playFrom(mediaInfo, listener, sources, 0);
    }

    public StreamControl playFrom(MediaInfo mediaInfo, DeviceEventListener listener, List<Device2> sources, long position) throws VolumeException {
        if (sources == null || sources.isEmpty() || sources.contains(null)) {
            throw new VolumeException("No receiver");
        }
        Session session = new Session(mediaInfo, listener, sources);
        session.position = position;
        sessions.add(session);
        session.state = PlaybackState.PLAYING;
        listener.onPlaybackStarted(session, session.status());
        return session;
    }

    public StreamControl showImage(MediaInfo mediaInfo, DeviceEventListener listener) throws VolumeException {
        List<Device2> sources = new ArrayList<>();
        if (!sessions.isEmpty()) {
            sources.addAll(sessions.get(sessions.size() - 1).devices);
        }
        return play(mediaInfo, listener, sources);
    }

    public void pause(StreamControl control) throws VolumeException {
        Session session = find(control);
        session.state = PlaybackState.PAUSED;
        session.listener.onPlaybackPaused(session, session.status());
    }

    public void resume(StreamControl control) throws VolumeException {
        Session session = find(control);
        session.state = PlaybackState.PLAYING;
        session.listener.onPlaybackStarted(session, session.status());
    }

    public void stop(StreamControl control) throws VolumeException {
        Session session = find(control);
        session.state = PlaybackState.STOPPED;
        sessions.remove(session);
        session.listener.onPlaybackStopped(session, session.status());
    }

    public void seek(StreamControl control, int position) throws VolumeException {
        Session session = find(control);
        session.position = position;
        session.listener.onStatusUpdate(session, session.status());
    }

    public void moveToSources(StreamControl control, List<Device2> sources) throws VolumeException {
        Session session = find(control);
        session.devices.clear();
        session.devices.addAll(sources);
        session.listener.onStatusUpdate(session, session.status());
    }

    public void setVolume(Device2 source, int level) throws VolumeException {
        if (source == null) {
            throw new VolumeException("No receiver");
        }
        volumes.put(source.getDeviceId(), level);
    }

    public Integer getVolume(Device2 source) {
        return volumes.get(source.getDeviceId());
    }

    public void disconnectAll() throws VolumeException {
        for (Session session : new ArrayList<>(sessions)) {
            session.state = PlaybackState.STOPPED;
            session.listener.onControllerDestroyed(session);
        }
        sessions.clear();
    }

    private Session find(StreamControl control) throws VolumeException {
        if (!sessions.contains(control)) {
            throw new VolumeException("Unknown session");
        }
        return (Session) control;
    }

    private class Session implements StreamControl {
        final MediaInfo mediaInfo;
        final DeviceEventListener listener;
        final List<Device2> devices;
        PlaybackState state = PlaybackState.STOPPED;
        long position;

        Session(MediaInfo mediaInfo, DeviceEventListener listener, List<Device2> devices) {
            this.mediaInfo = mediaInfo;
            this.listener = listener;
            this.devices = new ArrayList<>(devices);
        }

        PlaybackStatus status() {
            Integer volume = volumes.get(devices.isEmpty() ? null : devices.get(0).getDeviceId());
            return new PlaybackStatus(mediaInfo.getId(), position, 0, volume == null ? 0 : volume, state, false);
        }

        @Override
        public List<Device2> getDevices() {
            return devices;
        }

        @Override
        public MediaInfo getMediaInfo() {
            return mediaInfo;
        }

        @Override
        public boolean isValid() {
            return sessions.contains(this);
        }
    }
}
