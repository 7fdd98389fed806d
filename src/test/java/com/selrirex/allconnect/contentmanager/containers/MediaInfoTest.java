/*
 * Builds a local video with two subtitles and selects one by its language code. It then writes the
 * video to a Parcel and reads it back through CREATOR, and checks that the selected subtitle's VTT
 * path is still there in the copy.
 */
package com.selrirex.allconnect.contentmanager.containers;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import unnamed.MediaSource;
import unnamed.MediaType2;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MediaInfoTest {

    @Test
    public void chosenSubtitleCrossesAParcel() {
        MediaInfo video = new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, MediaSource.LOCAL, "/sdcard/a.mp4", "video/mp4")
                .setTitle2("a").build();
        Map<SubtitleInfo.SubtitleFormat, String> uris = new HashMap<>();
        uris.put(SubtitleInfo.SubtitleFormat.VTT, "/files/a/de/vtt/a.vtt");
        video.addSubtitle(new SubtitleInfo.SubtitleInfoBuilder("German", "de", uris).build());
        // The second subtitle has an empty URI map, so a copy that picked it instead of the de
        // subtitle would have no VTT path.
        video.addSubtitle(new SubtitleInfo.SubtitleInfoBuilder("English", "en", new HashMap<SubtitleInfo.SubtitleFormat, String>()).build());
        video.setSelectedSubtitleUri("de");

        Parcel parcel = Parcel.obtain();
        video.writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads from the start of what writeToParcel
        // wrote.
        parcel.setDataPosition(0);
        MediaInfo copy = MediaInfo.CREATOR.createFromParcel(parcel);

        assertEquals("/files/a/de/vtt/a.vtt", copy.getSelectedSubtitle().getUris().get(SubtitleInfo.SubtitleFormat.VTT));
    }
}
