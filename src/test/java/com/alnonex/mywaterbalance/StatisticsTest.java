package com.alnonex.mywaterbalance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** The Statistics page draws the last 20 days of statVols and its litre axis. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Test
    public void graphHoldsStoredDaysAndZeroElsewhere() throws Exception {
        UserData.store(new JSONObject().put("firstLaunch", true)
                .put("statVols", new JSONObject().put(dayKey(0), 1200).put(dayKey(3), 800)));
        FragmentStatistics stats = openStatistics();
        double[] expected = new double[20];
        expected[19] = 1200;
        expected[16] = 800;
        assertArrayEquals(expected, stats.vols, 0);
    }

    @Test
    public void pageDrawsBothImagesWithNothingStored() {
        FragmentStatistics stats = openStatistics();
        assertArrayEquals(new double[20], stats.vols, 0);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void swipeOnTheGraphScrollsItUntilItsEndThenTurnsThePage() {
        MainActivity main = (MainActivity) openStatistics().getActivity();
        View graph = main.findViewById(R.id.ivStat);
        HorizontalScrollView scroll = (HorizontalScrollView) graph.getParent();
        swipeLeftOver(main.findViewById(R.id.container), scroll);
        assertTrue(scroll.getScrollX() > 0);
        assertTrue(graph.isShown());

        scroll.scrollTo(graph.getWidth(), 0);
        swipeLeftOver(main.findViewById(R.id.container), scroll);
        assertFalse(graph.isShown());
        assertTrue(main.findViewById(R.id.llMon).isShown());
    }

    /** A left swipe across the middle of target, handed to the pager as a finger would. */
    private static void swipeLeftOver(View pager, View target) {
        int[] p = new int[2], t = new int[2];
        pager.getLocationInWindow(p);
        target.getLocationInWindow(t);
        float y = t[1] - p[1] + target.getHeight() / 2f;
        float from = t[0] - p[0] + target.getWidth() * 0.8f, to = t[0] - p[0] + target.getWidth() * 0.2f;
        long time = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 4; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, y, 0));
        }
        // The finger rests before it lifts, so no fling follows.
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_MOVE, to, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 410, MotionEvent.ACTION_UP, to, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FragmentStatistics openStatistics() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rlToSettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) main.findViewById(R.id.ivStat)).getDrawable());
        assertNotNull(((ImageView) main.findViewById(R.id.ivTestStatText)).getDrawable());
        return (FragmentStatistics) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":2");
    }

    /** The statVols key of the day daysAgo before today, "day/month/year" with the month from 0. */
    private static String dayKey(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        return day.get(Calendar.DAY_OF_MONTH) + "/" + day.get(Calendar.MONTH) + "/" + day.get(Calendar.YEAR);
    }
}
