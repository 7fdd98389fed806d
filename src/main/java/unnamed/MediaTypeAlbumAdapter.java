/*
 * Binds album rows for either photo or video albums; the kind is fixed when the adapter is
 * constructed. The subtitle shows a pluralized photo or video count, and the kind picks the
 * default drawable and the loader: video uses ImageUtils.loadThumbnail and photo uses loadImage.
 * Photo rows hide the queue button. Clicks go to the inherited listener, and art loading waits for
 * layout if the view has no size yet.
 */
package unnamed;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.selrirex.allconnect.android.view.adapters.AlbumInfoAdapter;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.streambels.R;

public class MediaTypeAlbumAdapter extends AlbumInfoAdapter {
  private final MediaKind mediaType;

  public MediaTypeAlbumAdapter(MediaKind mediaType) {
    this.mediaType = mediaType;
  }

  public enum MediaKind {
    PHOTO,
    VIDEO
  }

  public void bindView(ViewHolder holder, final int position) {
    final AlbumInfo album = albums.get(position);
    final String title = album.getTitle();
    holder.title.setText(title);

    String artistName = null;
    int elemNum = album.getSize();

    // A size of zero or less clears the subtitle, so a recycled row never keeps a count from an
    // earlier album.
    if (elemNum > 0) {
      if (MediaKind.PHOTO == mediaType) {
        Resources res = holder.albumArt.getResources();
        // The count is both the quantity and the format argument. For example, 1 selects the
        // plural's singular form and 5 its plural form, each with the number filled in.
        artistName = res.getQuantityString(R.plurals.numberOfPhotos, elemNum, elemNum);
      } else {
        Resources res = holder.albumArt.getResources();
        artistName = res.getQuantityString(R.plurals.numberOfVideos, elemNum, elemNum);
      }
      holder.subtitle.setText(artistName);
    } else {
      holder.subtitle.setText("");
    }

    final String url = album.getAlbumId();
    final int defaultRes;

    // Any kind other than VIDEO, which means PHOTO, takes the photo branch.
    if (mediaType == MediaKind.VIDEO) {
      defaultRes = R.drawable.default_allvideos;
    } else {
      defaultRes = R.drawable.default_allphotos;
      // This method never makes the button visible again. Rows stay consistent only because one
      // adapter always uses a single kind.
      holder.queueBtn.setVisibility(View.GONE);
    }

    if (!ImageUtils.isSized(holder.albumArt)) {
      holder.albumArt.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right,
                                   int bottom, int oldLeft, int oldTop,
                                   int oldRight, int oldBottom) {

          // One-shot, so later layout passes do not reload the image.
          v.removeOnLayoutChangeListener(this);

          if (mediaType == MediaKind.VIDEO) {
            ImageUtils.loadThumbnail((ImageView) v, url, false, defaultRes);
          } else {
            ImageUtils.loadImage((ImageView) v, url, defaultRes);
          }
        }
      });
    } else {
      if (mediaType == MediaKind.VIDEO) {
        ImageUtils.loadThumbnail(holder.albumArt, url, false, defaultRes);
      } else {
        ImageUtils.loadImage(holder.albumArt, url, defaultRes);
      }
    }

    holder.queueBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Taps are ignored while no listener is set.
        if (listener != null) {
          listener.onAlbumQueue(album, position);
        }
      }
    });

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onAlbumClick(album, position);
        }
      }
    });
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindView((ViewHolder) holder, position);
  }
}
