/*
 * When run, applies fetched user info to the login activity in this order: it stores the JSON,
 * saves its "name" field as the user name, then refreshes the login state.
 */
package unnamed;

import com.selrirex.allconnect.android.view.activities.AWSLoginActivity;

import org.json.JSONObject;

public final class PostUserInfoRunnable implements Runnable {
    private final AWSLoginActivity activity;
    private final JSONObject userInfo;

    public PostUserInfoRunnable(AWSLoginActivity activity, JSONObject userInfo) {
        this.activity = activity;
        this.userInfo = userInfo;
    }

    @Override
    public void run() {
        AWSLoginActivity.setUserInfo(activity, userInfo);
        AWSLoginActivity.saveUserNameFrom(activity, userInfo.optString("name"));
        activity.refreshLoginState();
    }
}
