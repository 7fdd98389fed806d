package unnamed;

import android.support.v4.app.Fragment;

/**
 * A fragment that may consume the back press before its activity does.
 */
public abstract class BaseFragment extends Fragment {
    public abstract boolean onBackPressed();
}
