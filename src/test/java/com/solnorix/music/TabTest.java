package com.solnorix.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TabHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabTest {

    // T1: the launcher shows its four tabs and makes the app's folders
    @Test
    public void startShowsFourTabsAndMakesFolders() {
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

    // T5: with a VPN as the active network, tab toasts and closes on resume
    @Test
    public void vpnOnResumeToastsAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        tab activity = Robolectric.buildActivity(tab.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("请先关闭VPN代理", ShadowToast.getTextOfLatestToast());
    }
}
