package unnamed;

import android.app.AlertDialog;

import com.qualcomm.qce.allplay.clicksdk.AllPlayButtonView;

/**
 * Shows the button's AllPlay dialog; the button stays busy until the dialog is dismissed.
 */
public class ShowDialogTask implements Runnable {

    private final AllPlayButtonView view;

    public ShowDialogTask(AllPlayButtonView view) {
        this.view = view;
    }

    @Override
    public void run() {
        AlertDialog dialog = AllPlayButtonView.getDialog(view);
        if (dialog != null && !dialog.isShowing()) {
            AllPlayButtonView.setBusy(view, true);
            dialog.show();
        }
    }
}
