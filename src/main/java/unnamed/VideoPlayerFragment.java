/*
 * Shows one item's title and routes a tap on play to one of two paths. With no current source in
 * StreambelsApplication, the item plays in VideoLocalPlayerActivity; otherwise it goes to
 * MediaService for that source.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.MediaService;
import com.selrirex.streambels.R;
import com.selrirex.streambels.StreambelsApplication;
import com.selrirex.streambels.video.VideoLocalPlayerActivity;

/**
 * The old version's video player: the video's title and its play button, which plays it on the
 * phone's screen, or on the current receiver through the media service.
 */
public class VideoPlayerFragment extends Fragment {
    /**
     * Set from outside and read both when the view is built and on every click. While null, the
     * title is empty and play does nothing.
     */
    private MediaInfo mediaInfo;

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.legacy_video_player, container, false);
        ((TextView) view.findViewById(R.id.legacy_video_title)).setText(mediaInfo == null ? "" : mediaInfo.getTitle());
        view.findViewById(R.id.legacy_play_here).setOnClickListener(v -> play());
        return view;
    }

    private void play() {
        if (mediaInfo == null) {
            return;
        }
        if (StreambelsApplication.getCurrentSource() == null) {
            // The player gets its item through this static call, so it must come before the
            // activity is started.
            VideoLocalPlayerActivity.setSource(mediaInfo, 0);
            startActivity(new Intent(getActivity(), VideoLocalPlayerActivity.class));
        } else {
            // No local activity starts in this branch; the item is sent as VIDEO to the current
            // source.
            MediaService.getInstance().loadMediaWithoutAppending2(mediaInfo, MediaType2.VIDEO, StreambelsApplication.getCurrentSource());
        }
    }
}
