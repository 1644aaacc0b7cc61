/*
 * Builds the charts screen and the Hi-Res screen and counts the ImageViews in each content view,
 * expecting four chart pictures and one Hi-Res picture.
 */
package com.solnorix.music;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Counts ImageViews depth-first; an ImageView is counted and not descended into, and any other
     * ViewGroup is searched recursively, so nested layouts count too.
     */
    int images(ViewGroup group) {
        int count = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ImageView) {
                count++;
            } else if (group.getChildAt(i) instanceof ViewGroup) {
                count += images((ViewGroup) group.getChildAt(i));
            }
        }
        return count;
    }

    // The charts screen shows its chart pictures; the Hi-Res tab opens on its picture
    @Test
    public void chartsAndHiresOpen() {
        Activity charts = Robolectric.buildActivity(top.class).setup().get();
        assertEquals(4, images((ViewGroup) charts.findViewById(android.R.id.content)));
        Activity hires = Robolectric.buildActivity(Hires.class).setup().get();
        assertEquals(1, images((ViewGroup) hires.findViewById(android.R.id.content)));
    }
}
