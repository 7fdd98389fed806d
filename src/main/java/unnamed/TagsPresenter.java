/*
 * Supplies FeedPresenter with tag pages. fetch asks the client for the page after the cursor next,
 * with the argument "small". nextOf hands back that page's cursor, and show wraps each tag with
 * the thumbnail base URL and adds it to the view in page order.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectFeedClient;
import com.selrirex.allconnect.android.model.TagsImageModel;
import com.selrirex.allconnect.android.model.TagsModel;

/**
 * The feed's tags, each with its first image.
 */
public class TagsPresenter extends FeedPresenter<TagsView, TagsModel> {

    public TagsPresenter(AuthSession session) {
        super(session);
    }

    @Override
    protected TagsModel fetch(AllConnectFeedClient client, String next) {
        return client.apiTagsGet(next, null, null, "small");
    }

    @Override
    protected String nextOf(TagsModel page) {
        return page.getNext();
    }

    @Override
    protected void show(TagsView view, TagsModel page) {
        for (TagsImageModel tag : page.getTags()) {
            view.addTag(new TagEntry(tag, getThumbnailBaseUrl()));
        }
    }
}
