package unnamed;

import android.content.DialogInterface;

import com.qualcomm.qce.allplay.clicksdk.AllPlayButtonView;

/**
 * Frees the button once its AllPlay dialog is dismissed, so the next click opens a new one.
 */
public class AllPlayDismissListener implements DialogInterface.OnDismissListener {

    private final AllPlayButtonView view;

    public AllPlayDismissListener(AllPlayButtonView view) {
        this.view = view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        AllPlayButtonView.setBusy(view, false);
    }
}
