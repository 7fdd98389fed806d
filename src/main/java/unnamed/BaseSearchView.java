package unnamed;

/**
 * A search screen: it shows a message in place of results.
 */
public interface BaseSearchView extends LoadableView {

    void showMessage(String query);
}
