/*
 * Calls the fragment's onLoginClicked on a click. The ButterKnife debouncing base class drops
 * clicks that arrive in quick succession.
 */
package unnamed;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.selrirex.allconnect.android.view.fragments.MyShareFragment;

public final class LoginButtonClickListener extends DebouncingOnClickListener {
    private final MyShareFragment target;

    public LoginButtonClickListener(Object injector, MyShareFragment target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onLoginClicked();
    }
}
