/*
 * Shows each media item as an ImageView page in a ViewPager. Every page view is tagged with its
 * position and media id, and getItemPosition uses those tags after setMediaItems to keep, move or
 * recreate the page. Images load at once if the view is sized, otherwise after its first layout.
 * Dropbox items with an empty URL also go through MediaRepository.fetchMedia before loading.
 */
package unnamed;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.R;

import java.util.ArrayList;
import java.util.List;

public class MediaPagerAdapter extends PagerAdapter {
  private final List<MediaInfo> mediaItems = new ArrayList<>();

  /**
   * On a loaded callback it calls loadImage again with the uri passed in here. The status callback
   * does nothing with its error code.
   */
  private void loadThumbnail(final ImageView view, final String uri, @DrawableRes int defaultImgRes,
                             MediaInfo mediaInfo) {
    MediaRepository repo = MediaRepository.getInstance();

    repo.fetchMedia(new MediaCallback() {
      @Override
      public void onMediaLoaded(MediaInfo item) {
        ImageUtils.loadImage(view, uri, defaultImgRes);
      }

      @Override
      public void onMediaStatus(int errorCode) {
      }
    }, mediaInfo);
  }

  /**
   * Copies the given items into the adapter's own list, so later changes to the caller's list have
   * no effect until this is called again.
   */
  public void setMediaItems(List<MediaInfo> items) {
    mediaItems.clear();
    mediaItems.addAll(items);
    notifyDataSetChanged();
  }

  @Nullable
  public MediaInfo getMediaAt(int index) {
    MediaInfo img = null;
    int size = getCount();
    // Out-of-range indexes, including negative ones, give null instead of throwing.
    if (index >= 0 && index < size) {
      img = mediaItems.get(index);
    }
    return img;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public int getCount() {
    return mediaItems.size();
  }

  @Override
  public int getItemPosition(Object object) {
    View view = (View) object;
    int pos = (int) view.getTag(R.id.TAG_VIEW_POSITION);
    int mediaId = (int) view.getTag(R.id.TAG_MEDIA_ID);

    // Fast path: the tagged slot still holds the same media id. Example: for [A(id 5), B(id 7)],
    // B's page is tagged pos 1 and id 7. After setMediaItems([B, C]), slot 1 holds C, so the scan
    // below finds id 7 at index 0 and returns 0.
    if (pos < mediaItems.size() && pos >= 0 && mediaId == mediaItems.get(pos).getId()) {
      return POSITION_UNCHANGED;
    }

    // Linear search by id. The first match wins if ids repeat.
    int idx = -1;
    for (int i = 0; i < mediaItems.size(); ++i) {
      if (mediaItems.get(i).getId() == mediaId) {
        idx = i;
        break;
      }
    }

    // -2 is a sign that the view must be recreated
    if (idx == -1) {
      idx = POSITION_NONE;
    }
    return idx;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // A new ImageView is created per instantiation, and the tags read by getItemPosition are set
    // right away.
    final ImageView img = new ImageView(container.getContext());
    final MediaInfo mediaInfo = mediaItems.get(position);
    img.setTag(R.id.TAG_VIEW_POSITION, position);
    img.setTag(R.id.TAG_MEDIA_ID, mediaInfo.getId());

    final String uri = mediaInfo.getUrl();
    Logger.debug("uri=%s", uri);

    if (!ImageUtils.isSized(img)) {
      img.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right,
                                   int bottom, int oldLeft, int oldTop,
                                   int oldRight, int oldBottom) {

          v.removeOnLayoutChangeListener(this);
          ImageUtils.loadImage((ImageView) v, uri, R.drawable.default_photo);

          // The extra fetch applies only to Dropbox items whose URL is empty. Other sources stay
          // on the default photo.
          if (TextUtils.isEmpty(uri) && mediaInfo.getSourceType() == MediaSource.DROPBOX) {
            loadThumbnail(img, uri, R.drawable.default_photo, mediaInfo);
          }
        }
      });
    } else {
      ImageUtils.loadImage(img, uri, R.drawable.default_photo);

      if (TextUtils.isEmpty(uri) && mediaInfo.getSourceType() == MediaSource.DROPBOX) {
        loadThumbnail(img, uri, R.drawable.default_photo, mediaInfo);
      }
    }

    // Inserts at index 0 of the container, not at the end.
    container.addView(img, 0);
    return img;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }
}
