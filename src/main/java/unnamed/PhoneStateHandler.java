package unnamed;

import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.selrirex.streambels.MediaService;

/**
 * Pauses the phone's player while a call rings or is taken, and plays again after a call it paused.
 */
public class PhoneStateHandler extends PhoneStateListener {
    private final MediaService service;
    private boolean pausedByCall;

    public PhoneStateHandler(MediaService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        MediaPlayer player = MediaService.getLocalPlayer();
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            if (pausedByCall) {
                pausedByCall = false;
                MediaService.playLocal(service);
            }
        } else if (player != null && player.isPlaying()) {
            pausedByCall = true;
            MediaService.pauseLocal(service);
        }
    }
}
