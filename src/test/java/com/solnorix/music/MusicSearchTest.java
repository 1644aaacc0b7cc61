/*
 * Drives the Music search screen under Robolectric against the server that StubServer.start brings
 * up, covering the two-source search, the engine switch, the per-row quality sheet, downloads,
 * playback, MV, multi-select and the download folder. setUp must run in its order: start the
 * server, fix the media duration, build q and Music, then block until the keys and gktext have
 * arrived. The helpers build on each other: search types and submits, sheet opens a row's dialog,
 * downloads reads what the shadow DownloadManager queued, and waitForToast polls the latest toast.
 * Tests read and overwrite Music's fields directly (qqlist, json, pmssta, dx), so they depend on
 * those fields staying reachable.
 */
package com.solnorix.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.VideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MusicSearchTest {
    /**
     * Expected address of the first row's second quality; the same value is checked as the
     * download URL and as the player's data source, so tapping and long-pressing that button must
     * resolve to one address.
     */
    static final String QINGTIAN_HQ = "http://fs.open.kugou.com/A1B2C3D4E5F60718293A4B5C6D7E0320.mp3";
    Music activity;

    @Before
    public void setUp() throws Exception {
        // The server has to be up before Music is built, since the wait below depends on data that
        // arrives after the activity starts.
        StubServer.start();
        // the host plays whatever source it is given, for 269 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(269000, 0));
        // tab, which hosts Music, hands q its context on resume
        new q(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Music.class).setup().get();
        // Both the static key.kgkey and the activity's gktext are filled after setup returns, so
        // no test begins before they are in.
        Wait.until(() -> key.kgkey != null && activity.gktext != null);
    }

    /**
     * Types the query and taps bn1, then blocks until results are shown.
     */
    void search(String text) {
        activity.et.setText(text);
        activity.bn1.performClick();
        // On a second search the adapter is already set from the first, so the closed progress
        // dialog is what marks the new results as loaded.
        Wait.until(() -> activity.listview.getAdapter() != null && !activity.pd.isShowing());
    }

    Dialog sheet(ListView list, int position) {
        // Clicks the row with no view and the position as id; the row's sheet is whichever dialog
        // was opened last.
        list.performItemClick(null, position, position);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns one pair per queued request: [0] is the URI and [1] the destination path.
     */
    List<String[]> downloads() {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE));
        List<String[]> list = new ArrayList<String[]>();
        // Request ids are walked up from 0, skipping ids with no request, until as many as the
        // shadow counts are collected; with ids 0 and 2 queued, id 1 is skipped and the list is in
        // id order.
        for (long id = 0; list.size() < downloads.getRequestCount(); id++) {
            if (downloads.getRequest(id) == null) {
                continue;
            }
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
            list.add(new String[] {request.getUri().toString(), request.getDestination().getPath()});
        }
        return list;
    }

    void waitForToast(String text) {
        Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // The button and the keyboard action search both sources; empty input only toasts; when the
    // second source fails, both lists stay as shown
    @Test
    public void searchFillsBothLists() {
        // Tapping with an empty input gives only the empty-input toast and starts no search.
        activity.bn1.performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        search("周杰伦");
        assertEquals(3, activity.listview.getAdapter().getCount());
        assertEquals(3, activity.listview2.getAdapter().getCount());
        assertEquals("晴天", activity.qqlist.get(0).get("name"));
        assertEquals("04:29", activity.qqlist.get(0).get("time"));
        assertEquals("叶惠美", activity.wyylist.get(0).get("album"));
        activity.et.setText("薛之谦");
        // The keyboard action path; qqlist is waited on by size because the adapter is already
        // set.
        activity.et.onEditorAction(EditorInfo.IME_ACTION_UNSPECIFIED);
        Wait.until(() -> activity.qqlist.size() == 2 && !activity.pd.isShowing());
        assertEquals("演员", activity.wyylist.get(0).get("name"));
        // Swaps in a listjson whose second source throws while the first still answers, to show
        // that one failing source leaves both lists untouched.
        activity.json = new listjson() {
            @Override
            public List<Map<String, Object>> reslist(String source, String text) throws Exception {
                if (source.equals("wyy")) {
                    throw new IOException("network down");
                }
                return super.reslist(source, text);
            }
        };
        search("周杰伦");
        // The first list still holds the previous search's first song, although only the second
        // source failed.
        assertEquals("演员", activity.qqlist.get(0).get("name"));
    }

    // The engine switch searches the second pair of sources, and back
    @Test
    public void engineSwitchResearches() {
        search("周杰伦");
        // i4 toggles engines; its toast comes before the re-search, which is detected by the new
        // first id.
        activity.i4.performClick();
        waitForToast("正在切换为第二套引擎");
        Wait.until(() -> "60084600001".equals(activity.qqlist.get(0).get("id")) && !activity.pd.isShowing());
        assertEquals("242078437", activity.wyylist.get(0).get("id"));
        activity.i4.performClick();
        Wait.until(() -> "A1B2C3D4E5F60718293A4B5C6D7E8F90".equals(activity.qqlist.get(0).get("id")) && !activity.pd.isShowing());
        // Toggling back restores the first engine pair, seen in pmssta.
        assertEquals("k&w", activity.pmssta);
    }

    // The quality sheet shows sizes, hides rows above the song's best quality, and warns
    @Test
    public void qualitySheetPerRow() {
        search("周杰伦");
        Dialog dialog = sheet(activity.listview, 0);
        // Each quality button carries its label and file size in MB.
        assertEquals("标准 - 4.10MB", ((Button) dialog.findViewById(R.id.hiresButton1)).getText().toString());
        assertEquals("无损 - 28.22MB", ((Button) dialog.findViewById(R.id.hiresButton3)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.hiresLinearLayout3).getVisibility());
        // Rows above the song's best quality are hidden: here layout 4 is gone while 3 and 6 stay.
        assertEquals(View.GONE, dialog.findViewById(R.id.hiresLinearLayout4).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.hiresLinearLayout6).getVisibility());
        // Row 2 of the second list hides quality 3 and the MV row and warns that it is a digital
        // album.
        dialog = sheet(activity.listview2, 2);
        assertEquals(View.GONE, dialog.findViewById(R.id.hiresLinearLayout3).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.hiresLinearLayout6).getVisibility());
        waitForToast("该歌曲为数字专辑，可能无法下载");
        search("薛之谦");
        sheet(activity.listview, 1);
        waitForToast("该歌曲无版权，可能无法下载");
    }

    // A quality of a row is downloaded from each site; a quality that a site lacks toasts
    @Test
    public void downloadOneSongPerSite() {
        search("周杰伦");
        // A tap on a quality button downloads; a long press listens instead.
        sheet(activity.listview, 0).findViewById(R.id.hiresButton2).performClick();
        waitForToast("已加入下载，详情见状态栏");
        assertEquals(QINGTIAN_HQ, downloads().get(0)[0]);
        // Default folder is sdcard/PMSLLM/Music, named "artist - title.mp3".
        assertTrue(downloads().get(0)[1].endsWith("sdcard/PMSLLM/Music/周杰伦 - 晴天.mp3"));
        sheet(activity.listview2, 0).findViewById(R.id.hiresButton3).performClick();
        Wait.until(() -> downloads().size() == 2);
        assertEquals("http://m10.music.126.net/186016-999000.flac", downloads().get(1)[0]);
        // The two failures differ by list: the second list's row gives the resource-failure toast,
        // the first list's row asks for another quality.
        sheet(activity.listview2, 2).findViewById(R.id.hiresButton3).performClick();
        waitForToast("获取资源失败");
        sheet(activity.listview, 2).findViewById(R.id.hiresButton3).performClick();
        waitForToast("获取该品质失败，请尝试其它品质");
        // After the switch the next two downloads come from the second engine's sources, queued as
        // requests 3 and 4.
        activity.i4.performClick();
        Wait.until(() -> "60084600001".equals(activity.qqlist.get(0).get("id")) && !activity.pd.isShowing());
        sheet(activity.listview, 0).findViewById(R.id.hiresButton1).performClick();
        Wait.until(() -> downloads().size() == 3);
        sheet(activity.listview2, 1).findViewById(R.id.hiresButton2).performClick();
        Wait.until(() -> downloads().size() == 4);
        assertEquals("http://freetyst.nf.migu.cn/60084600001-mp3.mp3", downloads().get(2)[0]);
        assertEquals("http://zhangmenshiting.qianqian.com/242078438-320.mp3", downloads().get(3)[0]);
    }

    // A long press listens; the dialog shows time, seeks, pauses and plays; a long press on
    // the spinning icon stops; at the end of a song the next one of its own list plays
    @Test
    public void listenSeekPauseStopAndNext() {
        search("周杰伦");
        sheet(activity.listview, 0).findViewById(R.id.hiresButton2).performLongClick();
        Wait.until(() -> activity.mp.isPlaying());
        assertEquals(DataSource.toDataSource(QINGTIAN_HQ), shadowOf(activity.mp).getDataSource());
        assertEquals(View.VISIBLE, activity.iv.getVisibility());
        // Tapping the spinning icon opens the player dialog with title and length.
        activity.iv.performClick();
        assertEquals("周杰伦 - 晴天", activity.playtv.getText().toString());
        // The length comes from setUp's media info: 269000 ms is 269 s, which is 4 min 29 s.
        assertEquals("04:29", activity.playtv3.getText().toString());
        activity.playsb.setProgress(60000);
        // setProgress alone does not seek; the seek happens when tracking stops, so the listener
        // is called by hand.
        shadowOf(activity.playsb).getOnSeekBarChangeListener().onStopTrackingTouch(activity.playsb);
        Wait.until(() -> activity.mp.getCurrentPosition() >= 60000);
        activity.playiv.performClick();
        assertFalse(activity.mp.isPlaying());
        activity.playiv.performClick();
        assertTrue(activity.mp.isPlaying());
        // Completion plays the next row of the same list: row 1 of the first list here.
        shadowOf(activity.mp).invokeCompletionListener();
        waitForToast("开始播放：周杰伦 - 七里香");
        Wait.until(() -> DataSource.toDataSource("http://fs.open.kugou.com/B1C2D3E4F5A60718293A4B5C6D7E8F91.mp3")
                .equals(shadowOf(activity.mp).getDataSource()) && activity.mp.isPlaying());
        // A long press on the icon stops playback and hides it.
        activity.iv.performLongClick();
        assertFalse(activity.mp.isPlaying());
        assertEquals(View.INVISIBLE, activity.iv.getVisibility());
        activity.i4.performClick();
        Wait.until(() -> "60084600001".equals(activity.qqlist.get(0).get("id")) && !activity.pd.isShowing());
        // The first list is cut to one row, so a next song can only come from the second list; the
        // toast naming its row 1 shows that playback follows the list it started from.
        activity.qqlist = activity.qqlist.subList(0, 1);
        sheet(activity.listview2, 0).findViewById(R.id.hiresButton2).performLongClick();
        Wait.until(() -> activity.mp.isPlaying());
        shadowOf(activity.mp).invokeCompletionListener();
        waitForToast("开始播放：周杰伦 - 七里香");
    }

    // The MV row offers the MV's qualities; a tap plays one in mv, a long press downloads it
    @Test
    public void mvPlaysAndDownloads() {
        search("周杰伦");
        // The MV button is only on rows with an MV; its quality dialog arrives after a lookup,
        // hence the wait for mvbrButton1.
        sheet(activity.listview2, 1).findViewById(R.id.hiresButton6).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.mvbrButton1) != null);
        Dialog mvbr = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, mvbr.findViewById(R.id.mvbrLinearLayout3).getVisibility());
        // A long press downloads the MV into sdcard/PMSLLM/MV as .mp4; a tap opens mv with the
        // address in the "url" extra.
        mvbr.findViewById(R.id.mvbrButton2).performLongClick();
        waitForToast("已加入 下载，详情见状态栏");
        assertEquals("http://m10.music.126.net/mv/186001-480.mp4", downloads().get(0)[0]);
        assertTrue(downloads().get(0)[1].endsWith("sdcard/PMSLLM/MV/周杰伦 - 七里香.mp4"));
        mvbr.findViewById(R.id.mvbrButton1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://m10.music.126.net/mv/186001-240.mp4", intent.getStringExtra("url"));
        // mv, started with that intent, hands the same address to its VideoView.
        mv player = Robolectric.buildActivity(mv.class, intent).setup().get();
        assertEquals("http://m10.music.126.net/mv/186001-240.mp4",
                shadowOf((VideoView) player.findViewById(R.id.mvlayoutVideoView1)).getVideoURIString());
    }

    // A long press starts multi-select; the songs checked in the current results download at the
    // chosen cap
    @Test
    public void multiSelectBatchDownload() {
        search("周杰伦");
        // The long-click listener is called directly to enter multi-select, which shows iv3.
        activity.listview.getOnItemLongClickListener().onItemLongClick(activity.listview, activity.listview.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, activity.iv3.getVisibility());
        // Row 1 is checked in the first results, then a new search runs; the checkboxes stay
        // visible but only rows 0 and 2, checked afterwards, are downloaded.
        activity.listview.getAdapter().getView(1, null, activity.listview).findViewById(R.id.fCheckBox1).performClick();
        search("周杰伦");
        View first = activity.listview.getAdapter().getView(0, null, activity.listview);
        assertEquals(View.VISIBLE, first.findViewById(R.id.fCheckBox1).getVisibility());
        first.findViewById(R.id.fCheckBox1).performClick();
        activity.listview.getAdapter().getView(2, null, activity.listview).findViewById(R.id.fCheckBox1).performClick();
        activity.iv3.performClick();
        // The first button of the quality dialog picks standard, named in the toast with the count
        // 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.brdialogButton1).performClick();
        waitForToast("已选2首已加入下载，详情见状态栏，品质为：标准");
        Wait.until(() -> downloads().size() == 2);
        assertEquals("http://fs.open.kugou.com/A1B2C3D4E5F60718293A4B5C6D7E8F90.mp3", downloads().get(0)[0]);
        assertEquals("http://fs.open.kugou.com/C1D2E3F4A5B60718293A4B5C6D7E8F92.mp3", downloads().get(1)[0]);
        assertTrue(downloads().get(1)[1].endsWith("周杰伦 - 稻香.mp3"));
        waitForToast("数据加载完成");
        // Multi-select mode ends once the batch has been queued.
        assertFalse(activity.dx);
    }

    // Hot buttons fill the input, the input and suggestions clear, the playlist screen opens
    @Test
    public void hotButtonsClearsAndPlaylists() {
        // Hot buttons only fill the input; b3's text then loads suggestions into keylist.
        activity.b1.performClick();
        assertEquals("周杰伦", activity.et.getText().toString());
        activity.b3.performClick();
        assertEquals("林俊杰", activity.et.getText().toString());
        Wait.until(() -> activity.keylist != null && activity.keylist.size() > 0);
        // ht empties the suggestions, and vf empties the input.
        activity.ht.performClick();
        assertTrue(activity.keylist.isEmpty());
        activity.vf.performClick();
        assertEquals("", activity.et.getText().toString());
        activity.tv2.performClick();
        assertEquals(songlist.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // The "path" preference is the download folder, read on start and on resume
    @Test
    public void downloadFolderFromPreference() {
        // commit writes at once, and onResume rereads "path", so the next download goes to the new
        // folder.
        activity.sp.edit().putString("path", "sdcard/Download/Songs").commit();
        activity.onResume();
        search("林俊杰");
        sheet(activity.listview, 0).findViewById(R.id.hiresButton1).performClick();
        Wait.until(() -> downloads().size() == 1);
        assertTrue(downloads().get(0)[1].endsWith("sdcard/Download/Songs/林俊杰 - 江南.mp3"));
    }
}
