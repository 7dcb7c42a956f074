/*
 * Checks what FragmentStatistics shows. Each test seeds the app's stored JSON through UserData
 * before MainActivity is built, then openStatistics clicks rlToSettings and fetches the fragment
 * by its pager tag. The tests check three things: vols holds 20 days with today last, an empty
 * store draws no coloured pixel, and a swipe scrolls the graph before the pager turns the page.
 */
package com.alnonex.mywaterbalance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

/** The Statistics page draws the last 20 days of statVols and its litre axis. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsTest {

    @Test
    public void graphHoldsStoredDaysAndZeroElsewhere() throws Exception {
        // The store must come before openStatistics, since the activity reads the preferences as
        // it is set up.
        UserData.store(new JSONObject().put("firstLaunch", true)
                .put("statVols", new JSONObject().put(dayKey(0), 1200).put(dayKey(3), 800)));
        FragmentStatistics stats = openStatistics();
        // Today sits at index 19 and three days ago at 19 - 3 = 16. Every other day must stay 0.
        double[] expected = new double[20];
        expected[19] = 1200;
        expected[16] = 800;
        assertArrayEquals(expected, stats.vols, 0);
    }

    @Test
    public void pageDrawsBothImagesWithNothingStored() {
        FragmentStatistics stats = openStatistics();
        assertArrayEquals(new double[20], stats.vols, 0);
        // Nothing stored draws the grey and white lines alone: no coloured series is filled in.
        Bitmap graph = ((BitmapDrawable) stats.ivStat.getDrawable()).getBitmap();
        int[] pixels = new int[graph.getWidth() * graph.getHeight()];
        graph.getPixels(pixels, 0, graph.getWidth(), 0, 0, graph.getWidth(), graph.getHeight());
        for (int pixel : pixels) {
            // A pixel passes only if its red and green are each within 2 of its blue. Grey
            // (200,200,200) passes, and red (255,0,0) fails.
            assertTrue(Math.abs(Color.red(pixel) - Color.blue(pixel)) < 3 && Math.abs(Color.green(pixel) - Color.blue(pixel)) < 3);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void swipeOnTheGraphScrollsItUntilItsEndThenTurnsThePage() {
        MainActivity main = (MainActivity) openStatistics().getActivity();
        View graph = main.findViewById(R.id.ivStat);
        // The graph must sit directly in a HorizontalScrollView, or this cast throws.
        HorizontalScrollView scroll = (HorizontalScrollView) graph.getParent();
        // The swipe starts over a scroll view that can still move right, so the pager leaves the
        // gesture to it and the page stays.
        LaunchAndTabsTest.swipeLeft(main.findViewById(R.id.container), scroll);
        assertTrue(scroll.getScrollX() > 0);
        assertTrue(graph.isShown());

        // scrollTo clamps to the scroll range, so this reaches the graph's end. The next swipe
        // then finds no child able to scroll, and the pager moves to the next page.
        scroll.scrollTo(graph.getWidth(), 0);
        LaunchAndTabsTest.swipeLeft(main.findViewById(R.id.container), scroll);
        assertFalse(graph.isShown());
        assertTrue(main.findViewById(R.id.llMon).isShown());
    }

    private static FragmentStatistics openStatistics() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rlToSettings).performClick();
        // Idling lets posted work finish before the drawables are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) main.findViewById(R.id.ivStat)).getDrawable());
        assertNotNull(((ImageView) main.findViewById(R.id.ivTestStatText)).getDrawable());
        // This is the tag the pager adapter gives position 2. The result is null if that page was
        // never built.
        return (FragmentStatistics) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":2");
    }

    /** The statVols key of the day daysAgo before today, "day/month/year" with the month from 0. */
    private static String dayKey(int daysAgo) {
        Calendar day = Calendar.getInstance();
        // Adding a negative day count rolls back across month and year ends.
        day.add(Calendar.DATE, -daysAgo);
        // Calendar.MONTH counts from 0, so day 5 of January gives "5/0/" followed by the year.
        return day.get(Calendar.DAY_OF_MONTH) + "/" + day.get(Calendar.MONTH) + "/" + day.get(Calendar.YEAR);
    }
}
