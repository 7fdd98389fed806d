/*
 * Refreshes the activity's credentials provider on a background thread, then fetches the user's
 * info on the main thread. A failed refresh is only logged, so the fetch in onPostExecute runs
 * either way.
 */
package unnamed;

import android.os.AsyncTask;

import com.amazonaws.AmazonClientException;
import com.selrirex.allconnect.android.view.activities.AWSLoginActivity;

/**
 * Refreshes the Cognito credentials for the new OpenID token, then fetches the user's profile.
 */
public final class OpenIdRefreshTask extends AsyncTask<Void, Void, Void> {
    private final AWSLoginActivity activity;

    public OpenIdRefreshTask(AWSLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            activity.credentialsProvider.refresh();
        } catch (AmazonClientException e) {
            Logger.logError("Failed to refresh the credentials", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread once the background refresh has ended, whether or not it
        // succeeded.
        AWSLoginActivity.fetchUserInfoFor(activity);
    }
}
