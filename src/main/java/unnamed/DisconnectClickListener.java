/*
 * A click listener that passes each click, with its view, to
 * MainMenuPresenter.onDisconnectClicked. The private constructor leaves the static create method
 * as the only way to build one.
 */
package unnamed;

import android.view.View;

/**
 * Attached to the disconnect menu item.
 */
final class DisconnectClickListener implements View.OnClickListener {

    private final MainMenuPresenter presenter;

    private DisconnectClickListener(final MainMenuPresenter presenter) {
        this.presenter = presenter;
    }

    public static View.OnClickListener create(final MainMenuPresenter presenter) {
        return new DisconnectClickListener(presenter);
    }

    @Override
    public void onClick(final View view) {
        presenter.onDisconnectClicked(view);
    }
}
