package com.solnorix.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ErrorServiceTest {

    // The floating icon fetches lyrics for the playing file from the next source on each tap;
    // a long press closes it and the service then stops
    @Test
    public void iconFetchesLyricsFromNextSourceAndCloses() throws Exception {
        StubServer.start();
        new File("sdcard/Music").mkdirs();
        File lrc = new File("sdcard/Music/周杰伦 - 晴天.lrc");
        lrc.delete();
        ServiceController<error> service = Robolectric.buildService(error.class).create();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.music.metachanged")
                .putExtra("address", "sdcard/Music/周杰伦 - 晴天.mp3"));
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        View icon = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0).findViewById(R.id.errorImageView1);
        icon.performClick();
        Wait.until(() -> lrc.exists() && ShadowToast.getTextOfLatestToast() != null);
        assertTrue(new String(Files.readAllBytes(lrc.toPath()), StandardCharsets.UTF_8).contains("[by:kg]"));
        assertEquals("已纠正！切换上/下一曲，再切回该歌曲，即可生效", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        icon.performClick();
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(new String(Files.readAllBytes(lrc.toPath()), StandardCharsets.UTF_8).contains("[by:kgapi]"));
        icon.performLongClick();
        assertEquals("已关闭", ShadowToast.getTextOfLatestToast());
        assertEquals(error.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();
    }

    // a tap before any song is known does nothing; the first tap searches by the player's duration and
    // by the file name without its [mqms2] mark
    @Test
    public void firstTapSearchesByDurationAndName() throws Exception {
        String path = "sdcard/Music/Westlife - My Love[mqms2].mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(235000, 0));
        // a player call in a state that does not allow it is a fault
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        String[] searched = new String[2];
        error service = Robolectric.buildService(error.class).create().get();
        service.lrcFetcher = new LRC() {
            @Override
            public void kg(String songname, String duration, String content) {
                searched[0] = songname;
                searched[1] = duration;
            }
        };
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        View icon = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0).findViewById(R.id.errorImageView1);
        icon.performClick();
        assertNull(icon.getAnimation());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.music.metachanged").putExtra("address", path));
        shadowOf(Looper.getMainLooper()).idle();
        icon.performClick();
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Westlife - My Love", searched[0]);
        assertEquals("235000", searched[1]);
    }
}
