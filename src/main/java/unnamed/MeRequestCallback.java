/*
 * Handles the result of a Facebook me request. Each constructor sets one target and leaves the
 * other null. With an activity, the user's name is saved through AWSLoginActivity. Otherwise it
 * goes to the dialog's adapter as the Facebook user. A null user changes nothing.
 */
package unnamed;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;
import com.selrirex.allconnect.android.view.activities.AWSLoginActivity;
import com.selrirex.allconnect.android.view.dialogs.SupportedSourcesDialog;

/**
 * Puts the signed-in Facebook user's name into the sources sheet.
 */
public class MeRequestCallback implements Request.GraphUserCallback {

    private final SupportedSourcesDialog dialog;
    private final AWSLoginActivity activity;

    /**
     * The activity stays null, so onCompleted updates the dialog.
     */
    public MeRequestCallback(SupportedSourcesDialog dialog) {
        this.dialog = dialog;
        this.activity = null;
    }

    /** Keeps the name as the feed's signed-in user name instead. */
    public MeRequestCallback(AWSLoginActivity activity) {
        this.dialog = null;
        this.activity = activity;
    }

    @Override
    public void onCompleted(GraphUser user, Response response) {
        // The activity is tested first; the dialog branch runs only for a callback built with the
        // dialog constructor.
        if (user != null && activity != null) {
            AWSLoginActivity.saveUserNameFrom(activity, user.getName());
        } else if (user != null) {
            SupportedSourcesDialog.getAdapter(dialog).setFacebookUser(user.getName());
        }
    }
}
