/*
 * Waits a fixed time, not on a condition, for both activities, then draws the host's decor view
 * and paints the tab activity into the host bitmap at the tab content area's window position.
 */
package com.solnorix.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServer;

// Starts the app under Robolectric (its host here), after the stub server: the manifest's launcher
// activity, found through the package manager, and the activity behind its current tab print the
// texts on their screens and are drawn into target/start.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is loaded by the name in the launch intent's component.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        settle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + launcher.getName());
        print(root);
        // the host's part of TabHost: start the current tab's activity and show it in the tab content
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);
        // Reads the current tab's content intent from the shadowed TabHost spec, since Robolectric
        // does not start tab activities itself.
        Intent content = shadowOf(shadowOf(tabHost).getSpecByTag(tabHost.getCurrentTabTag())).getContentAsIntent();
        Activity tabActivity = Robolectric.buildActivity(Class.forName(content.getComponent().getClassName())
                .asSubclass(Activity.class), content).setup().get();
        settle();
        View tabRoot = tabActivity.findViewById(android.R.id.content);
        System.out.println("== " + tabActivity.getClass().getName());
        print(tabRoot);
        // The bitmap matches the decor view's laid-out size, so the host is drawn at full size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        View area = tabHost.getTabContentView();
        int[] at = new int[2];
        area.getLocationInWindow(at);
        // The tab activity's view is not in the host's window, so it is measured and laid out at
        // the tab content area's size before drawing.
        tabRoot.measure(View.MeasureSpec.makeMeasureSpec(area.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(area.getHeight(), View.MeasureSpec.EXACTLY));
        tabRoot.layout(0, 0, area.getWidth(), area.getHeight());
        // Moves the canvas to the content area's window offset so the tab view lands inside it.
        canvas.translate(at[0], at[1]);
        tabRoot.draw(canvas);
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void settle() throws InterruptedException {
        // 20 rounds of 100 ms give about two seconds of real time, idling the main looper each
        // round so results posted from other threads are run.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void print(View view) {
        // Prints only TextViews (Buttons included) that are shown and not empty, then descends
        // into any ViewGroup.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
