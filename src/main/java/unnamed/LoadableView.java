package unnamed;

/**
 * A device view whose content loads in the background.
 */
public interface LoadableView extends PlayerView {

    void showContent();

    void hideContent();

    void onLoadFailed(Throwable e);

    void clearItems();
}
