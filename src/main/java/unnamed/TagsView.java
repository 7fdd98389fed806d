/*
 * What the tags screen offers: tags added one by one, and selection by tag id.
 */
package unnamed;

public interface TagsView extends FeedView {
    void addTag(TagEntry tag);

    void onTagSelected(String tagId);
}
