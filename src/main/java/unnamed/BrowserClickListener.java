/*
 * Forwards each click on the view it is attached to, together with that view, to the presenter's
 * onMusicClickedDefault. Instances are built only through create.
 */
package unnamed;

import android.view.View;

/**
 * Attached to the browser menu item.
 */
final class BrowserClickListener implements View.OnClickListener {

    private final MainMenuPresenter presenter;

    private BrowserClickListener(final MainMenuPresenter presenter) {
        this.presenter = presenter;
    }

    public static View.OnClickListener create(final MainMenuPresenter presenter) {
        return new BrowserClickListener(presenter);
    }

    @Override
    public void onClick(final View view) {
        presenter.onMusicClickedDefault(view);
    }
}
