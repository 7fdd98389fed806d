/*
 * Supplies FeedPresenter with image pages. fetch asks the client for the page after the cursor
 * next, with "small". nextOf returns that page's cursor, and show converts each image with
 * toMediaInfo and adds it to the view in page order.
 */
package unnamed;

import com.selrirex.allconnect.android.AllConnectFeedClient;
import com.selrirex.allconnect.android.model.ImageModel;
import com.selrirex.allconnect.android.model.ImagesModel;

/**
 * The latest uploads, newest first.
 */
public class UploadsPresenter extends FeedPresenter<LatestUploadsView, ImagesModel> {

    public UploadsPresenter(AuthSession session) {
        super(session);
    }

    @Override
    protected ImagesModel fetch(AllConnectFeedClient client, String next) {
        return client.apiImagesLatestGet(next, null, null, "small");
    }

    @Override
    protected String nextOf(ImagesModel page) {
        return page.getNext();
    }

    @Override
    protected void show(LatestUploadsView view, ImagesModel page) {
        for (ImageModel image : page.getImages()) {
            view.addMedia(toMediaInfo(image));
        }
    }
}
