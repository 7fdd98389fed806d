package unnamed;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

/**
 * Shows or hides the progress bar with id loading_animation, found in an activity or a view tree;
 * a missing bar is ignored.
 */
public class LoadingIndicator {

    /**
     * Hide the loading bar.
     *
     * @param activity the {@link Activity} that is loading something.
     */
    public static void hideLoading(AppCompatActivity activity) {
        ProgressBar progressBar = ButterKnife.findById(activity, R.id.loading_animation);
        hideBar(progressBar);
    }

    /**
     * Hide the loading bar.
     *
     * @param progressBar the progress bar that is to be hidden.
     */
    private static void hideBar(ProgressBar progressBar) {
        if (progressBar != null) {
            // The bar's parent is hidden along with it, so the parent must be a ViewGroup; its
            // whole container disappears, not only the spinner.
            progressBar.setVisibility(View.GONE);
            ((ViewGroup) progressBar.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Show the loading bar.
     *
     * @param activity the {@link Activity} that is loading something.
     */
    public static void showLoading(AppCompatActivity activity) {
        ProgressBar progressBar = ButterKnife.findById(activity, R.id.loading_animation);
        showBar(progressBar);
    }

    /**
     * Show the loading bar.
     *
     * @param progressBar the progress bar that is to be displayed.
     */
    private static void showBar(ProgressBar progressBar) {
        if (progressBar != null) {
            // Mirrors hideBar: the parent is made visible again, or the bar would stay hidden
            // inside a gone container.
            progressBar.setVisibility(View.VISIBLE);
            ((ViewGroup) progressBar.getParent()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide the loading bar in child views.
     *
     * @param activityView the views of the {@link Activity} that is loading something.
     */
    public static void hide(View activityView) {
        ProgressBar progressBar = ButterKnife.findById(activityView, R.id.loading_animation);
        hideBar(progressBar);
    }

    /**
     * Show the loading bar in child views.
     *
     * @param activityView the views of the {@link Activity} that is loading something.
     */
    public static void showLoadingView(View activityView) {
        ProgressBar progressBar = ButterKnife.findById(activityView, R.id.loading_animation);
        showBar(progressBar);
    }
}
