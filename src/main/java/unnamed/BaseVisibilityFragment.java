/*
 * Routes the loadable-view callbacks to the loading indicator on this fragment's root view. Each
 * callback, and onPause, acts only while getUserVisibleHint() is true, so a page the user cannot
 * see never shows or hides the indicator. Subclasses supply hasContent().
 */
package unnamed;

import android.support.v4.app.Fragment;

public abstract class BaseVisibilityFragment extends Fragment implements LoadableView {

    @Override
    public void showContent() {
        if (getUserVisibleHint()) {
            LoadingIndicator.showLoadingView(getView());
        }
    }

    @Override
    public void hideContent() {
        if (getUserVisibleHint()) {
            LoadingIndicator.hide(getView());
        }
    }

    public abstract boolean hasContent();

    @Override
    public void onLoadFailed(Throwable e) {
        if (getUserVisibleHint()) {
            LoadingIndicator.hide(getView());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (getUserVisibleHint()) {
            LoadingIndicator.hide(getView());
        }
    }
}
