/*
 * Supplies FeedPresenter with top rated pages. With tagId set, fetch asks the client for that
 * tag's rated images; otherwise it asks for all rated images, both with "small". The two calls
 * return different page types, so the page type is Object, and nextOf and show cast by instanceof
 * TagsImageModel, treating any other page as ImagesModel. The three-argument attach sets tagId
 * before the base attach, so the first fetch already sees it.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectFeedClient;
import com.selrirex.allconnect.android.model.ImageModel;
import com.selrirex.allconnect.android.model.ImageThumbnailsModel;
import com.selrirex.allconnect.android.model.ImagesModel;
import com.selrirex.allconnect.android.model.TagsImageModel;

/**
 * The best rated images, of all or of one tag.
 */
public class TopRatedPresenter extends FeedPresenter<TopRatedView, Object> {

    /**
     * null selects the rated images of all tags.
     */
    private String tagId;

    public TopRatedPresenter(AuthSession session) {
        super(session);
    }

    public void attach(TopRatedView view, String tag, String tagId) {
        this.tagId = tagId;
        attach(view, tag);
    }

    @Override
    protected Object fetch(AllConnectFeedClient client, String next) {
        if (tagId != null) {
            return client.apiTagsTagImagesRatedGet(tagId, next, null, null, "small");
        }
        return client.apiImagesRatedGet(next, null, null, "small");
    }

    @Override
    protected String nextOf(Object page) {
        return page instanceof TagsImageModel ? ((TagsImageModel) page).getNext() : ((ImagesModel) page).getNext();
    }

    @Override
    protected void show(TopRatedView view, Object page) {
        if (page instanceof TagsImageModel) {
            for (ImageThumbnailsModel image : ((TagsImageModel) page).getImages()) {
                view.addMedia(toMediaInfo(image));
            }
        } else {
            for (ImageModel image : ((ImagesModel) page).getImages()) {
                view.addMedia(toMediaInfo(image));
            }
        }
    }
}
