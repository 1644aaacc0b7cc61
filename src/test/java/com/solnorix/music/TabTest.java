/*
 * Builds tab, the launcher with four tabs, and checks what it does on start: its tabs and folders,
 * the update dialog, the feedback-reply toast, the logo download, leaving when a VPN is active,
 * and the mobile-data warning on a connectivity broadcast. The notes tests start the server from
 * StubServer.start first and poll preferences or toasts, since those results arrive after setup.
 */
package com.solnorix.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TabTest {

    // The launcher shows its four tabs and makes the app's folders
    @Test
    public void startShowsFourTabsAndMakesFolders() {
        // Removes the cover folder first so that its presence afterwards comes from tab's start.
        new File("sdcard/Music/Cover").delete();
        tab activity = Robolectric.buildActivity(tab.class).setup().get();
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        for (String tag : new String[] {"1", "2", "3", "4"}) {
            assertNotNull(shadowOf(tabHost).getSpecByTag(tag));
        }
        assertEquals(4, ((RadioGroup) activity.findViewById(R.id.main_radiogroup)).getChildCount());
        ((RadioGroup) activity.findViewById(R.id.main_radiogroup)).check(R.id.i3);
        assertEquals("3", tabHost.getCurrentTabTag());
        assertTrue(new File("sdcard/Music/Cover").isDirectory());
        assertTrue(new File("sdcard/PMSLLM").isDirectory());
    }

    // A note with another version than versionName brings the update dialog
    @Test
    public void updateNoteShowsDialog() throws Exception {
        StubServer.start();
        tab activity = Robolectric.buildActivity(tab.class).setup().get();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the note's version and its change text.
        assertEquals("检测到新版本：1.1", ((TextView) dialog.findViewById(R.id.dialogTextView2)).getText().toString());
        assertEquals("修复下载失败，新增榜单", ((TextView) dialog.findViewById(R.id.dialogTextView1)).getText().toString());
        dialog.findViewById(R.id.dialogButton1).performClick();
        assertEquals("https://www.lanzous.com/i1a2b3c", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    // A reply to the user's feedback is announced once
    @Test
    public void feedbackReplyToasts() throws Exception {
        StubServer.start();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pms", 0);
        // Stores an earlier feedback post and fgid "0"; tab raises it to "1" when a reply is
        // found, which is what keeps the toast to one time.
        prefs.edit().putString("myfgurl", "http://www.xnote.cn/post/1024").putString("fgid", "0").commit();
        Robolectric.buildActivity(tab.class).setup();
        Wait.until(() -> prefs.getString("fgid", "").equals("1"));
        Wait.until(() -> "你的反馈有回复啦，快去看看吧".equals(ShadowToast.getTextOfLatestToast()));
    }

    // The logo note's image is saved as b.jpg, with its address and speed kept
    @Test
    public void logoNoteRefreshesLogo() throws Exception {
        StubServer.start();
        new File("sdcard/PMSLLM/b.jpg").delete();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pms", 0);
        Robolectric.buildActivity(tab.class).setup();
        // logourl is written once the image is fetched, so waiting on it also waits for b.jpg.
        Wait.until(() -> !prefs.getString("logourl", "").isEmpty());
        assertEquals("http://upload-images.jianshu.io/upload_images/logo.png", prefs.getString("logourl", ""));
        assertEquals(3, prefs.getInt("time", 0));
        // The saved file must match the served image byte for byte, although it is named .jpg.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/catalog/logo.png")),
                Files.readAllBytes(Paths.get("sdcard/PMSLLM/b.jpg")));
    }

    // With a VPN as the active network, tab toasts and closes on resume
    @Test
    public void vpnOnResumeToastsAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // Marks the active network as a VPN before tab is built, so its resume sees it.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        tab activity = Robolectric.buildActivity(tab.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("请先关闭VPN代理", ShadowToast.getTextOfLatestToast());
    }

    // A connectivity change to mobile data brings tab's netsta warning; wifi brings none
    @Test
    public void mobileDataBroadcastWarns() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        Robolectric.buildActivity(tab.class).setup();
        // Clears toasts from tab's start so only the broadcast's effect is checked.
        ShadowToast.reset();
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前使用的是移动数据，请注意流量消耗", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Wifi gives no toast at all, not merely a different one.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /**
     * Builds a connected NetworkInfo of the given type, subtype 0, marked available.
     */
    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }
}
