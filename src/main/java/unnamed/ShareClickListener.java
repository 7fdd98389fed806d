/*
 * Click handler that calls onShareClicked on the EnterTagDialog; ButterKnife's
 * DebouncingOnClickListener drops clicks that arrive right after one already handled.
 */
package unnamed;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.selrirex.allconnect.android.view.dialogs.EnterTagDialog;

public final class ShareClickListener extends DebouncingOnClickListener {
    private final EnterTagDialog target;

    public ShareClickListener(Object injector, EnterTagDialog target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onShareClicked();
    }
}
