/*
 * Shows the song MediaService is currently playing and controls it. Play, next and previous send
 * action intents to the service, while repeat calls it directly. The display is redrawn from the
 * service's static instance on resume and on each update or player-state broadcast. The receiver
 * is registered only between onResume and onPause, so refresh always runs after onCreateView has
 * set the views.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.MediaService;
import com.selrirex.streambels.R;
import com.selrirex.streambels.music.MusicPlayerActivity;
import com.selrirex.streambels.utils.views.PlayToggleButton;
import com.selrirex.streambels.utils.views.RepeatButton;

/**
 * The old version's music player: the song the media service is on, and its controls, which send the
 * service the same commands as its notification.
 */
public class MusicPlayerFragment extends Fragment {
    private TextView title;
    private TextView artist;
    private PlayToggleButton playButton;
    private RepeatButton repeatButton;
    /**
     * Both subscribed actions just trigger a full refresh; the intent's content is not read.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is started up front; until its static instance exists, refresh shows empty
        // text and repeat clicks do nothing.
        getActivity().startService(new Intent(getActivity(), MediaService.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.legacy_music_player, container, false);
        title = (TextView) view.findViewById(R.id.legacy_title);
        artist = (TextView) view.findViewById(R.id.legacy_artist);
        playButton = (PlayToggleButton) view.findViewById(R.id.legacy_play);
        repeatButton = (RepeatButton) view.findViewById(R.id.legacy_repeat);
        playButton.setOnClickListener(v -> sendCommand("com.selrirex.streambels.notification.playpause"));
        view.findViewById(R.id.legacy_next).setOnClickListener(v -> sendCommand("com.selrirex.streambels.notification.next"));
        view.findViewById(R.id.legacy_previous).setOnClickListener(v -> sendCommand("com.selrirex.streambels.notification.previous"));
        repeatButton.setOnClickListener(v -> {
            if (MediaService.getInstance() != null) {
                // The button's state is used as a RepeatMode ordinal, so both must list their
                // modes in the same order and the state must stay within range.
                MediaService.getInstance().setRepeatMode(MediaService.RepeatMode.values()[repeatButton.getState()]);
            }
        });
        // The host must be a MusicPlayerActivity, or this cast fails.
        view.findViewById(R.id.legacy_songs).setOnClickListener(v -> ((MusicPlayerActivity) getActivity()).showDetailFragment());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.selrirex.streambels.updateui");
        filter.addAction("com.selrirex.streambels.updateplayerstate");
        // Broadcasts sent while paused are missed, so refresh runs right after registering.
        getActivity().registerReceiver(updateReceiver, filter);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(updateReceiver);
    }

    private void sendCommand(String action) {
        Intent intent = new Intent(action);
        // The explicit component makes MediaService the only receiver, and it gets the action
        // through startService.
        intent.setComponent(new ComponentName(getActivity(), MediaService.class));
        getActivity().startService(intent);
    }

    private void refresh() {
        MediaService service = MediaService.getInstance();
        MediaInfo song = service == null ? null : service.getCurrentMediaInfo(MediaType2.AUDIO);
        title.setText(song == null ? "" : song.getTitle());
        // A song without audio metadata shows an empty artist.
        artist.setText(song == null || song.getAudioMedia() == null ? "" : song.getAudioMedia().getArtist());
        playButton.setState(service != null && service.getMediaStatus() != null
                && service.getMediaStatus().getState() == PlaybackState.PLAYING);
        // Without a service, the repeat button keeps its last state.
        if (service != null) {
            repeatButton.setState(service.getRepeatMode().ordinal());
        }
    }
}
