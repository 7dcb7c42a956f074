/*
 * Checks the first-launch intro and the bottom tab bar by driving MainActivity and StartActivity
 * under Robolectric at xhdpi density. The first test follows the chain of started intents from
 * MainActivity to StartActivity and back. Along the way it swipes the intro pager, checks the dot
 * indicators and checks that the stored firstLaunch flag stops a second redirect. The second test
 * seeds UserData so MainActivity opens directly, then clicks each tab and inspects whichever pager
 * child is visible. The package-visible helpers assertTextSize and swipeLeft are shared with other
 * tests, and PasswordTest uses swipeLeft to reach the settings page.
 */
package com.alnonex.mywaterbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** First launch through the intro, and the four bottom tabs. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndTabsTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void firstLaunchShowsIntroWhoseButtonOpensMainOnce() throws Exception {
        // Nothing is stored before this build, so MainActivity is expected to redirect to the
        // intro during setup; the shadow records that intent instead of launching it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intro = shadowOf(main).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), intro.getComponent().getClassName());

        // Building StartActivity from the captured intent keeps whatever extras MainActivity put
        // on it.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intro).setup().get();
        // Before any swipe, dot 0 uses dot_b and the other four use dot_w.
        assertDots(start, 0);
        assertTextSize(R.dimen.text_skip, start.findViewById(R.id.tvStart));
        assertTextSize(R.dimen.text_header_intro, start.findViewById(R.id.tvtitleStart1));
        // One left swipe must advance exactly one page, so the dark dot moves to index 1.
        swipeLeft(start.findViewById(R.id.containerDialog));
        assertDots(start, 1);

        // The dismiss control must both record firstLaunch in UserData and route back to
        // MainActivity.
        start.findViewById(R.id.ivStartDismiss).performClick();
        assertTrue(UserData.load().getBoolean("firstLaunch"));
        Intent back = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        // With firstLaunch now true, the returning MainActivity starts nothing, so the intro is
        // shown only once.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void eachTabMovesThePagerToItsPageAndLightsItsIcon() throws Exception {
        // Storing firstLaunch skips the intro redirect, so the tabs are reachable at once.
        UserData.store(new JSONObject().put("firstLaunch", true));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tabs[i] should bring up pages[i]. The order visits pages 1, 2, 3 and ends on 0, so every
        // click is a real move away from the page currently shown.
        int[] tabs = {R.id.rlToProfile, R.id.rlToSettings, R.id.rlToActivities, R.id.rlToMain};
        int[] pages = {1, 2, 3, 0};
        // A view that only the page's own layout holds.
        int[] marks = {R.id.rlFragmentMain, R.id.tvUserName, R.id.ivStat, R.id.llMon};
        // A text of each page, and the size its code gives it.
        int[] texts = {R.id.tvPercent, R.id.tvUserName, R.id.tvStat, R.id.tvMon};
        // marks, texts and sizes are indexed by page number, not by tab order, which is why the
        // loop looks them up through pages[i].
        int[] sizes = {R.dimen.text_percent, R.dimen.text_user_name, R.dimen.text_header_2, R.dimen.text_day};
        assertTextSize(R.dimen.text_act, main.findViewById(R.id.tvMainHeader));
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Idling the main looper lets the pager and any fragment transactions settle before
            // the visible child is inspected.
            shadowOf(Looper.getMainLooper()).idle();
            // The search is limited to the visible child, so this fails if another page's layout
            // is the one on screen.
            assertNotNull(shownPage(main).findViewById(marks[pages[i]]));
            assertIcons(main, pages[i]);
            assertTextSize(sizes[pages[i]], shownPage(main).findViewById(texts[pages[i]]));
        }
    }

    /**
     * Returns the first child of the container that is VISIBLE. If none is visible, it fails with
     * an AssertionError rather than returning null.
     */
    private static View shownPage(Activity activity) {
        ViewGroup pager = activity.findViewById(R.id.container);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getVisibility() == View.VISIBLE) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static void assertIcons(Activity activity, int page) {
        // The three arrays are parallel and in page order 0 to 3. Icon i must use its _on drawable
        // exactly when i equals the shown page, and its _off drawable otherwise.
        int[] views = {R.id.ivToMain, R.id.ivToProfile, R.id.ivToSettings, R.id.ivToActivities};
        int[] on = {R.drawable.icon_1_on, R.drawable.icon_2_on, R.drawable.icon_3_on, R.drawable.icon_4_on};
        int[] off = {R.drawable.icon_1_off, R.drawable.icon_2_off, R.drawable.icon_3_off, R.drawable.icon_4_off};
        for (int i = 0; i < views.length; i++) {
            assertEquals(i == page ? on[i] : off[i], drawableOf(activity.findViewById(views[i])));
        }
    }

    private static void assertDots(Activity activity, int page) {
        // Five dots; the one at index page must use dot_b and all others dot_w.
        int[] dots = {R.id.ivStart1, R.id.ivStart2, R.id.ivStart3, R.id.ivStart4, R.id.ivStart5};
        for (int i = 0; i < dots.length; i++) {
            assertEquals(i == page ? R.drawable.dot_b : R.drawable.dot_w, drawableOf(activity.findViewById(dots[i])));
        }
    }

    /**
     * Reads the resource id Robolectric recorded when the background drawable was created, so
     * icons are compared by resource rather than by pixels.
     */
    private static int drawableOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The text is as large as the dimension its code reads, on a screen of any density. */
    static void assertTextSize(int dimen, View text) {
        // getDimension returns pixels at the configured density (xhdpi scales by 2), the same unit
        // getTextSize reports. The 0.01 tolerance absorbs float rounding.
        assertEquals(text.getResources().getDimension(dimen), ((TextView) text).getTextSize(), 0.01f);
    }

    static void swipeLeft(View pager) {
        // Swipes across the whole pager, using the pager itself as the target.
        swipeLeft(pager, pager);
    }

    /** A left swipe across the middle of target, handed to the pager as a finger would. */
    static void swipeLeft(View pager, View target) {
        // Positions are made relative to the pager, because dispatchTouchEvent takes coordinates
        // in the pager's own space. For example, a target at window x 100 inside a pager at x 0,
        // with a width of 400, gives from = 420 and to = 180.
        int[] p = new int[2], t = new int[2];
        pager.getLocationInWindow(p);
        target.getLocationInWindow(t);
        float y = t[1] - p[1] + target.getHeight() / 2f;
        float from = t[0] - p[0] + target.getWidth() * 0.8f, to = t[0] - p[0] + target.getWidth() * 0.2f;
        // Every event shares this down time. The event times advance 20 ms per move, so the drag
        // lasts 80 ms before the rest.
        long time = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
        // Four equal steps cover the 60% span of the target's width; for the example above, that
        // is 420, 360, 300, 240, 180.
        for (int i = 1; i <= 4; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 20 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, y, 0));
        }
        // The finger rests before it lifts, so no fling follows.
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_MOVE, to, y, 0));
        // Lifting at the resting point ends the drag, and the pager snaps to the nearer page.
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 410, MotionEvent.ACTION_UP, to, y, 0));
        // Idling lets the pager's settling scroll and any page-change callbacks run before the
        // caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
