/*
 * Photo version of the timed controller. Changing media only moves the index on the sticky
 * VolumeController event and reposts it so subscribers see the new index. Seek, volume and release
 * do nothing, and timing and stream handling come from the parent classes.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public class PhotoPlaybackController extends TimedPlaybackController {

    public PhotoPlaybackController(ControllerRegistry controllerRegistry, DeviceListenerRegistry deviceRegistry,
                                   EventBus batterySaver, EventBus remoteBatterySaver, Device2 device,
                                   StreamToken streamToken, Context context) {
        super(controllerRegistry, deviceRegistry, batterySaver, remoteBatterySaver, device, streamToken, context);
    }

    @Override
    protected boolean changeMedia(MediaInfo mediaInfo, int playIndex, long startPosition) {
        // If no VolumeController has been posted as sticky, the index change is skipped but the
        // method still returns true.
        VolumeController volumeController = getEventBus().getStickyEvent(VolumeController.class);
        if (volumeController != null) {
            volumeController.setIndex(playIndex);
            getEventBus().postSticky(volumeController);
        }

        return true;
    }

    @Override
    protected void onRelease() {
    }

    @Override
    protected void seek(long pos) {

    }

    @Override
    protected void setVolume(int volume) {

    }

    @Override
    public String toString() {
        return "LocalPhotoPlaybackController";
    }
}
