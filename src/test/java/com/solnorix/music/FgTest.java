package com.solnorix.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FgTest {
    fg activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        activity = Robolectric.buildActivity(fg.class).setup().get();
        Wait.until(() -> activity.listView.getAdapter() != null);
    }

    // The first page of entries, and the next page when the list is scrolled to its end; a page
    // that comes back without entries toasts, closes the dialog and is asked for again on the next scroll
    @Test
    public void listLoadsNextPageAtEnd() {
        assertEquals(10, activity.listView.getAdapter().getCount());
        assertTrue(activity.all >= 3);
        activity.listView.setSelection(9);
        Wait.until(() -> activity.listView.getLastVisiblePosition() == 9);
        shadowOf(activity.listView).getOnScrollListener().onScrollStateChanged(activity.listView, 0);
        Wait.until(() -> activity.list.size() == 20);
        assertEquals(2, activity.pageIndex);
        assertFalse(activity.progressDialog.isShowing());
        activity.listView.setSelection(19);
        Wait.until(() -> activity.listView.getLastVisiblePosition() == 19);
        activity.pageIndex = 50;
        activity.all = 99;
        shadowOf(activity.listView).getOnScrollListener().onScrollStateChanged(activity.listView, 0);
        Wait.until(() -> !activity.progressDialog.isShowing());
        assertEquals(50, activity.pageIndex);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.lang.StringIndexOutOfBoundsException"));
    }

    // Empty text only toasts; a text is posted, listed first, and its address kept
    @Test
    public void submitPostsAndRelists() {
        activity.textView.performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        activity.inputField.setText("播放页能加歌词吗");
        activity.textView.performClick();
        Wait.until(() -> !activity.sp.getString("myfgurl", "").isEmpty());
        assertEquals("提交成功，我们会尽快处理，感谢反馈！", ShadowToast.getTextOfLatestToast());
        Wait.until(() -> activity.listView.getAdapter().getCount() == 10);
        assertEquals("播放页能加歌词吗", activity.contents.get(0));
        assertTrue(activity.sp.getString("myfgurl", "").startsWith("http://www.xnote.cn/post/"));
    }

    // An entry opens in wf with its text and its reply
    @Test
    public void entryOpensWithReply() {
        int replied = 0;
        while (activity.replies.get(replied).toString().isEmpty()) {
            replied++;
        }
        activity.listView.performItemClick(null, replied, replied);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(wf.class.getName(), intent.getComponent().getClassName());
        assertEquals(activity.contents.get(replied), intent.getStringExtra("q"));
        assertEquals("已修复，请更新到最新版本", intent.getStringExtra("a"));
    }

    // The contact icon opens the chat link
    @Test
    public void contactOpensChat() {
        activity.imageView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("mqqwpa", intent.getData().getScheme());
    }
}
