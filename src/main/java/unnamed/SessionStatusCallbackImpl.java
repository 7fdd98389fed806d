/*
 * Adapts a DeviceActivity to the Facebook SDK's Session.StatusCallback. The private constructor
 * keeps the activity, so create is the only way to build one. Each call forwards the session,
 * state and exception to the static DeviceActivity.onSessionStatusChanged, with that activity as
 * the first argument.
 */
package unnamed;

import com.facebook.Session;
import com.facebook.SessionState;
import com.selrirex.allconnect.android.view.activities.DeviceActivity;

public final class SessionStatusCallbackImpl implements Session.StatusCallback
{
    private final DeviceActivity activity;

    private SessionStatusCallbackImpl(DeviceActivity activity)
    {
        this.activity = activity;
    }

    public static Session.StatusCallback create(DeviceActivity activity)
    {
        return new SessionStatusCallbackImpl(activity);
    }

    @Override
    public void call(Session session, SessionState state, Exception exception)
    {
        DeviceActivity.onSessionStatusChanged(activity,
                session, state, exception);
    }
}
