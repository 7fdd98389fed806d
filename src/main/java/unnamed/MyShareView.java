/*
 * Media list view for the share screen, with login state and removal of one item by id.
 */
package unnamed;

public interface MyShareView extends MediaListView {
    void setLoggedIn(boolean loggedIn);

    void removeItem(String itemId);
}
