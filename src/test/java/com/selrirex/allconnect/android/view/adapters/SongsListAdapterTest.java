/*
 * Checks the letter index of SongsListAdapter. Four titled songs are added in case-insensitive
 * title order, and getPositionForSection and getSectionForPosition are read against positions in
 * sectionLetters. The second test puts an untitled song at position 0 and expects the lookup for B
 * to pass over it to the next song.
 */
package com.selrirex.allconnect.android.view.adapters;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import unnamed.MediaSource;
import unnamed.MediaType2;

import static org.junit.Assert.assertEquals;

/**
 * The A to Z bar of the song list: a letter leads to the first song at or after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SongsListAdapterTest {

    @Test
    public void sectionLettersLeadToTheFirstSongAtOrAfterThem() {
        SongsListAdapter adapter = new SongsListAdapter();
        // A digit-led title comes first, and the lowercase b of the second title is expected to
        // count under the upper-case letter B.
        for (String title : new String[]{"99 Luftballons", "bohemian Rhapsody", "Dancing Queen", "Waterloo"}) {
            adapter.add(new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, MediaSource.LOCAL, "", "audio/mpeg").setTitle2(title).build());
        }
        int b = Arrays.asList(SongsListAdapter.sectionLetters).indexOf("B");
        assertEquals(1, adapter.getPositionForSection(b));
        // The next section letter after B has no title of its own, so it resolves forward to
        // position 2, the Dancing title.
        assertEquals(2, adapter.getPositionForSection(b + 1));
        // The last section letter lies past every title, so its position is 4, one past the last
        // of the four songs.
        assertEquals(4, adapter.getPositionForSection(SongsListAdapter.sectionLetters.length - 1));
        // The digit-led title at position 0 maps to section 0.
        assertEquals(0, adapter.getSectionForPosition(0));
        assertEquals(b, adapter.getSectionForPosition(1));
    }

    @Test
    public void aSongWithoutATitleDoesNotStopTheLetterLookup() {
        SongsListAdapter adapter = new SongsListAdapter();
        // This song is built from a file path and never given a title; it still takes position 0.
        adapter.add(new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, MediaSource.LOCAL, "/sdcard/track01.mp3", "audio/mpeg").build());
        for (String title : new String[]{"bohemian Rhapsody", "Dancing Queen"}) {
            adapter.add(new MediaInfo.MediaInfoBuilder(MediaType2.AUDIO, MediaSource.LOCAL, "", "audio/mpeg").setTitle2(title).build());
        }
        assertEquals(1, adapter.getPositionForSection(Arrays.asList(SongsListAdapter.sectionLetters).indexOf("B")));
    }
}
