/*
 * Click listener that forwards each click to MainMenuPresenter.onBrowserClicked, which asks the
 * menu view to show the browser. Instances are created only through the static create method.
 */
package unnamed;

import android.view.View;

final class MenuClickListener implements View.OnClickListener {

    private final MainMenuPresenter presenter;

    private MenuClickListener(final MainMenuPresenter presenter) {
        this.presenter = presenter;
    }

    public static View.OnClickListener create(final MainMenuPresenter presenter) {
        return new MenuClickListener(presenter);
    }

    @Override
    public void onClick(final View view) {
        presenter.onBrowserClicked(view);
    }
}
