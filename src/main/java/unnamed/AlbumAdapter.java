/*
 * Binds album rows in a RecyclerView: each row gets the album title and artist name, click
 * handlers for the queue button and the whole row, and album art. The album id string is passed to
 * the image loader as the URL. If the art view has no size yet, loading waits for its first
 * layout. onBindViewHolder casts the holder to the inherited ViewHolder and hands off to bindView.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.selrirex.allconnect.android.view.adapters.AlbumInfoAdapter;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.streambels.R;

import javax.inject.Inject;

public class AlbumAdapter extends AlbumInfoAdapter {

  /**
   * Passed to ImageUtils.loadAlbumArt, and only used when the album id is empty.
   */
  private final AlbumArtLoader queueManager;

  @Inject public AlbumAdapter(AlbumArtLoader queueManager) {
    this.queueManager = queueManager;
  }

  private void bindAlbumArt(final ViewHolder holder, final AlbumInfo album) {
    final String url = album.getAlbumId();
    Logger.debug("Album art: %s", url);

    final ImageView albumArt = holder.albumArt;
    // Loads at once when the view already has a size, otherwise on the next layout pass once the
    // size is known.
    if (!ImageUtils.isSized(albumArt)) {
      albumArt.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
          // Removing the listener first makes it one-shot, so later layout passes of a recycled
          // row do not start another load.
          view.removeOnLayoutChangeListener(this);
          ImageUtils.loadImage((ImageView) view, url, R.drawable.default_album_art);
          // An empty id gets the default drawable from loadImage, then a second attempt through
          // loadAlbumArt.
          if (TextUtils.isEmpty(url)) {
            ImageUtils.loadAlbumArt((ImageView) view, album, queueManager);
          }
        }
      });
    } else {
      ImageUtils.loadImage(albumArt, url, R.drawable.default_album_art);
      if (TextUtils.isEmpty(url)) {
        ImageUtils.loadAlbumArt(albumArt, album, queueManager);
      }
    }
  }

  public void bindView(ViewHolder holder, final int position) {
    final AlbumInfo album = albums.get(position);
    final String title = album.getTitle();

    holder.title.setText(title);
    final String artistName = album.getArtistName();
    holder.subtitle.setText(artistName);

    // The listeners capture the album and position from this bind, so a recycled holder reports
    // whatever it was bound to last.
    holder.queueBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Until a listener is set, taps on the queue button and the row are ignored.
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

    bindAlbumArt(holder, album);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindView((ViewHolder) holder, position);
  }
}
