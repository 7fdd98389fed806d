package unnamed;

import android.widget.Toast;

import com.selrirex.streambels.MediaService;

public class PasswordRequiredRunnable implements Runnable {
    private final MediaService service;

    public PasswordRequiredRunnable(MediaService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Toast.makeText(service.getApplicationContext(), PlaybackError.PASSWORD_REQUIRED.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }
}
