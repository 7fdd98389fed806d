/*
 * Click listener for the online menu item. It hands the clicked view to the main menu presenter's
 * default video handler. Because the constructor is private, instances come only from create.
 */
package unnamed;

import android.view.View;

/**
 * Attached to the online menu item.
 */
final class OnlineClickListener implements View.OnClickListener {

    private final MainMenuPresenter presenter;

    private OnlineClickListener(final MainMenuPresenter presenter) {
        this.presenter = presenter;
    }

    public static View.OnClickListener create(final MainMenuPresenter presenter) {
        return new OnlineClickListener(presenter);
    }

    @Override
    public void onClick(final View view) {
        presenter.onVideoClickedDefault(view);
    }
}
