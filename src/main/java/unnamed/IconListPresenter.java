/*
 * Fills an icon list view with resources taken from a TutorialPresenter. When the base class hands
 * it a view, it registers the view and then pushes that presenter's drawable and title id arrays,
 * plus a description id, to the view; dropping a view only unregisters it.
 */
package unnamed;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.util.Pair;

public class IconListPresenter extends BasePresenter
{
    private final TutorialPresenter iconSource;

    public IconListPresenter(TutorialPresenter iconSource)
    {
        this.iconSource = iconSource;
    }

    /**
     * Does nothing when no view is attached, so a call after release has no effect.
     */
    private void showIcons(@DrawableRes int[] drawableIconIds
        , @StringRes int[] titles
        , @StringRes int description)
    {
        IconListView view = (IconListView) getView();
        if (view != null)
        {
            view.showIcons(drawableIconIds, titles, description);
        }
    }

    @Override
    protected void dropView(Object view)
    {
        releaseView((IconListView) view);
    }

    @Override
    protected void takeView(Object view)
    {
        restoreView((IconListView) view);
    }

    protected void restoreView(IconListView view)
    {
        // The view is registered with the base first so that showIcons, which reads getView(), has
        // a view to draw on.
        super.takeView(view);

        Pair<int[], int[]> resources = iconSource.getTutorialResources();
        int descriptionRes = iconSource.getTutorialTitleRes();

        showIcons(resources.first, resources.second, descriptionRes);
    }

    protected void releaseView(IconListView view)
    {
        super.dropView(view);
    }
}
