/*
 * Shows the song titles from the app preferences in a plain list. A tap replaces the media
 * service's audio queue with those songs, plays the tapped one from the current source, then pops
 * the back stack. The songs list holds the MediaInfo objects behind the adapter's titles in the
 * same order, so a row position is also a queue index.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selrirex.allconnect.android.AllConnectApplication;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.streambels.MediaService;
import com.selrirex.streambels.R;
import com.selrirex.streambels.StreambelsApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's songs; choosing one queues them all in the media service, plays the chosen one and goes
 * back to the player.
 */
public class SlaveMusicFragment extends Fragment {
    private final List<MediaInfo> songs = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.legacy_song_list, container, false);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        // Each result replaces the contents of the songs list, keeping the MediaInfo objects in
        // the order in which their titles are added to the adapter.
        AllConnectApplication.getComponent().getPreferences().getSongs().toList().subscribe(found -> {
            songs.clear();
            songs.addAll(found);
            for (MediaInfo song : found) {
                adapter.add(song.getTitle());
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            MediaService service = MediaService.getInstance();
            // With no running media service nothing is queued, but the fragment still closes.
            if (service != null) {
                service.clearQueue(MediaType2.AUDIO);
                service.addAllToQueue(MediaType2.AUDIO, songs);
                service.loadMediaFromQueue2(position, MediaType2.AUDIO, StreambelsApplication.getCurrentSource());
            }
            // The back stack is popped only when it has an entry, so a fragment added without the
            // back stack stays.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            }
        });
        return list;
    }
}
