/*
 * Runs playlist searches on songlist against the server from StubServer.start and checks the rows:
 * name, user and a title built from song, play and favourite counts. A count that cannot be parsed
 * as an int fails the search, and the exception's text becomes the toast.
 */
package com.solnorix.music;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SonglistTest {
    songlist activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        activity = Robolectric.buildActivity(songlist.class).setup().get();
    }

    // Playlists for the keyword, counts of 10000 and more in 万
    @Test
    public void searchShowsPlaylistsWithCounts() {
        activity.keywordEdit.setText("周杰伦");
        activity.searchButton.performClick();
        Wait.until(() -> activity.songListView.getAdapter() != null);
        ListAdapter adapter = activity.songListView.getAdapter();
        assertEquals(2, adapter.getCount());
        Map<?, ?> first = (Map<?, ?>) adapter.getItem(0);
        assertEquals("周杰伦经典老歌", first.get("name"));
        assertEquals("听歌的猫", first.get("user"));
        // Counts of 10000 or more show in 万 with two decimals, as in 123.46万.
        assertEquals("50首,播放123.46万次,收藏2.35万次", first.get("title"));
        // Both counts of this row are under 10000, so they print as plain numbers.
        assertEquals("32首,播放8800次,收藏9100次", ((Map<?, ?>) adapter.getItem(1)).get("title"));
    }

    // a count past int's range fails the search, which ends in the code's toast
    @Test
    public void countTooLargeEndsInToast() {
        activity.keywordEdit.setText("年度");
        activity.searchButton.performClick();
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // 3000000000 exceeds int's maximum of 2147483647, so parsing throws and the toast shows
        // the exception's toString.
        assertEquals("java.lang.NumberFormatException: For input string: \"3000000000\"",
                ShadowToast.getTextOfLatestToast());
    }
}
