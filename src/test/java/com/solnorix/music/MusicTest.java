/*
 * Starts Music against the server from StubServer.start and checks what arrives from the notes:
 * the notice line, the two static keys, the notice dialog's link button and the suggestion list.
 * Each check waits on a field that is filled after setup, since the notes and suggestions arrive
 * later.
 */
package com.solnorix.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    Music activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        activity = Robolectric.buildActivity(Music.class).setup().get();
    }

    // The notice line and the keys are read from the notes on start
    @Test
    public void startShowsNoticeAndReadsKeys() {
        // Waits until the notice text is longer than two characters, taken as the loaded notice.
        Wait.until(() -> activity.tvgk.getText().length() > 2);
        assertEquals("欢迎使用！\n新增歌单搜索", activity.tvgk.getText().toString());
        assertEquals("stubkey-9f3a", key.key);
        assertEquals("stubkgkey-71c2", key.kgkey);
    }

    // The notice line opens its details, whose button opens the notice's link
    @Test
    public void noticeDetailsOpenLink() {
        // isurl is set once the notice's link has been read, so the dialog's button has somewhere
        // to go.
        Wait.until(() -> activity.isurl != null);
        activity.li.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("欢迎使用！\n新增歌单搜索", ((TextView) dialog.findViewById(R.id.dialogTextView1)).getText().toString());
        Button open = dialog.findViewById(R.id.dialogButton1);
        assertEquals("去围观", open.getText().toString());
        open.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.jianshu.com/p/d1745400fe23", intent.getDataString());
    }

    // Typing shows suggestions; picking one searches for it
    @Test
    public void suggestionPickedSearches() {
        activity.et.setText("周");
        // Typing a single character is enough to fetch suggestions into zdbjlist.
        Wait.until(() -> activity.zdbjlist != null && activity.zdbjlist.getAdapter().getCount() > 0);
        assertEquals("周杰伦", ((Map<?, ?>) activity.zdbjlist.getAdapter().getItem(0)).get("key"));
        assertEquals(4, activity.zdbjlist.getAdapter().getCount());
        // Picking row 1 copies its text into both the input and text and starts a search at once,
        // so the progress dialog is already showing.
        activity.zdbjlist.performItemClick(null, 1, 1);
        assertEquals("周杰伦 晴天", activity.et.getText().toString());
        assertEquals("周杰伦 晴天", activity.text);
        assertTrue(activity.pd.isShowing());
        Wait.until(() -> !activity.pd.isShowing());
        assertEquals("晴天", activity.wyylist.get(0).get("name"));
    }
}
