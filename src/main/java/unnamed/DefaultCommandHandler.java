/*
 * Supplies CastCommandHandler's hooks by forwarding each one to a MultiDeviceStreamController.
 * createPlayer builds a new controller from the media, device list, error listener and start time;
 * every other hook calls one method on the controller it is given and passes the arguments
 * straight through. The handler keeps no state of its own.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

final class DefaultCommandHandler extends CastCommandHandler {

    @Override
    protected MultiDeviceStreamController createPlayer(MediaInfo mediaInfo, List<Device2> devices, DeviceEventListener errorListener, long timeMS) {
        return new MultiDeviceStreamController(mediaInfo, devices, errorListener, timeMS);
    }

    @Override
    protected void play(MultiDeviceStreamController streamer) throws ControlException {
        streamer.play();
    }

    @Override
    protected void setVolume(MultiDeviceStreamController streamer, int volume) throws ControlException {
        streamer.setVolume(volume);
    }

    @Override
    protected void seek(MultiDeviceStreamController streamer, long timeMS) throws ControlException {
        streamer.seek(timeMS);
    }

    @Override
    protected void setRoute(MultiDeviceStreamController streamer, Device2 device) {
        // setRoute neither adds nor selects the given device; it only passes it to removeDevice2.
        streamer.removeDevice2(device);
    }

    @Override
    protected void load(MultiDeviceStreamController streamer, MediaInfo mediaInfo) throws ControlException {
        // Loading new media reuses the existing controller through changeMedia instead of building
        // another one with createPlayer.
        streamer.changeMedia(mediaInfo);
    }

    @Override
    protected void setMuted(MultiDeviceStreamController controller, boolean muted) {
        controller.setMuted(muted);
    }

    @Override
    protected void pause(MultiDeviceStreamController streamer) throws ControlException {
        streamer.pause();
    }

    @Override
    protected void stop(MultiDeviceStreamController streamer) throws ControlException {
        streamer.stop();
    }

    @Override
    protected List<Device2> getRoutes(MultiDeviceStreamController streamer) {
        return streamer.getDevices();
    }

    @Override
    protected void destroy(MultiDeviceStreamController streamer) {
        streamer.destroy();
    }

}
