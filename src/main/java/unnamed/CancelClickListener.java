/*
 * Debounced click handler that forwards each click reaching doClick to the given EnterTagDialog's
 * onCancelClicked.
 */
package unnamed;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.selrirex.allconnect.android.view.dialogs.EnterTagDialog;

public final class CancelClickListener extends DebouncingOnClickListener {
    private final EnterTagDialog target;

    public CancelClickListener(Object injector, EnterTagDialog target) {
        this.target = target;
    }

    @Override
    public void doClick(View v) {
        target.onCancelClicked();
    }
}
