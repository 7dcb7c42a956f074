/*
 * Opens MainActivity on its main tab with seeded USER_DATA and drinks by sending raw touch events
 * to the first child of rlDrinks at points over a cup's picture. The wheel and the amount text
 * change outside the test's own looper runs, so tests poll the static FragmentMain.canBeAdded and
 * the tvProgressUnits text with short sleeps between idles. Each test then compares the percent
 * text, the wheel's secondary progress and the amount shown with the numbers UserData holds. Every
 * expected percent fits a 2400 ml day with the fraction dropped: 50 ml is 2, 600 is 25 and 1050 is
 * 43.
 */
package com.alnonex.mywaterbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The main tab (FragmentMain, page 0 of MainActivity): drinks from the four cups, the shake undo and the day kept. */
@RunWith(RobolectricTestRunner.class)
public class FragmentMainTest {
    /**
     * Set by open, which each test calls first.
     */
    private MainActivity activity;

    /** Opens MainActivity on the main tab with this USER_DATA (and "firstLaunch", so the intro stays shut). */
    private void open(JSONObject userData) throws Exception {
        // put adds firstLaunch to the caller's own object, so the seed is stored with it before
        // the activity is built.
        UserData.store(userData.put("firstLaunch", true));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "day/month/year" with the month from 0, as the app stores dateLastDrink, daysBack days ago. */
    private static String day(int daysBack) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        // Calendar.MONTH counts from 0 and no part is zero-padded, so 5 March is "5/2/<year>"; add
        // rolls back across month and year ends.
        return c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.MONTH) + "/" + c.get(Calendar.YEAR);
    }

    private static JSONObject today(int balance, int percent) throws Exception {
        // The seeded day is dated today, so it is kept and not reset; in-body water and
        // progressVol start equal to the balance.
        return new JSONObject().put("totalWaterBalance", balance).put("totalWaterInBody", balance)
                .put("progressPercent", percent).put("progressVol", balance).put("dateLastDrink", day(0));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int wheel() {
        // The wheel's value is read from its secondary progress, which the tests expect to match
        // the percent.
        return ((ProgressBar) activity.findViewById(R.id.progressWheel)).getSecondaryProgress();
    }

    /** A point on the cup's picture (the picture sits at the bottom of its view). */
    private float[] onCup(int cupId) {
        ImageView cup = activity.findViewById(cupId);
        int[] at = new int[2];
        cup.getLocationOnScreen(at);
        // x is the middle of the picture; y is a quarter of the picture below its top, counted up
        // from the view's bottom: a 200 px view with an 80 px picture gives top + 140, which is 20
        // px into the picture.
        return new float[]{at[0] + cup.getDrawable().getIntrinsicWidth() / 2f,
                at[1] + cup.getHeight() - cup.getDrawable().getIntrinsicHeight() * 3 / 4f};
    }

    /** Presses the cup on the touch layer, moves the finger by dy (negative is up) and lets go. */
    private void drag(int cupId, float dy) {
        float[] p = onCup(cupId);
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        // Moving halfway before the full distance gives the layer a move event between the down
        // and the up.
        touch(MotionEvent.ACTION_MOVE, p[0], p[1] + dy / 2);
        touch(MotionEvent.ACTION_MOVE, p[0], p[1] + dy);
        touch(MotionEvent.ACTION_UP, p[0], p[1] + dy);
    }

    private void tap(int cupId) {
        // A zero drag still sends both moves, at the starting point.
        drag(cupId, 0);
    }

    private void touch(int action, float x, float y) {
        View layer = ((ViewGroup) activity.findViewById(R.id.rlDrinks)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // dispatchTouchEvent hands x and y to the layer unshifted, so onCup's screen points serve
        // as the layer's own coordinates; each event's down time equals its event time.
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A full upward drag: the cup row's height less the first cup and the row's bottom margin. */
    private float fullDrag() {
        View row = activity.findViewById(R.id.llDrinks);
        int cup1 = ((ImageView) activity.findViewById(R.id.cup1)).getDrawable().getIntrinsicHeight();
        // With a 400 px row, a 100 px first cup and a 20 px bottom margin, a full drag is 280 px.
        return row.getHeight() - cup1 - ((ViewGroup.MarginLayoutParams) row.getLayoutParams()).bottomMargin;
    }

    /** The wheel is stepped from a thread of the app's and the amount fades after 500 ms on a Timer: wait for them. */
    private void awaitWheel() throws Exception {
        // At most 300 passes of 10 ms, about three seconds; each idle runs whatever the app posted
        // back to the main thread.
        for (int i = 0; i < 300 && !FragmentMain.canBeAdded; i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("wheel animation ended", FragmentMain.canBeAdded);
    }

    private void awaitBalanceText(String expected) throws Exception {
        // Same bound, waiting until the amount shown after a drink gives way to the expected
        // total.
        for (int i = 0; i < 300 && !text(R.id.tvProgressUnits).equals(expected); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(expected, text(R.id.tvProgressUnits));
    }

    /** A jolt then rest on the accelerometer. */
    private void shake() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // A 25 m/s² reading on z, then one at standard gravity, with x and y at 0, each sent
        // straight to the listeners.
        for (float z : new float[]{25f, SensorManager.GRAVITY_EARTH}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 0, z}).build());
        }
    }

    @Test
    public void tapOnACupAddsFiftyMlAndStoresTheDay() throws Exception {
        open(new JSONObject().put("userName", "Ann"));
        float emptyLevel = FragmentMain.drawView.targetHeight;

        tap(R.id.cup4);
        // Right after the tap the text shows the change, not the total.
        assertEquals("+ 50 ml", text(R.id.tvProgressUnits));
        awaitWheel();

        // 50 ml of a 2400 ml day is 2.08 percent, shown as 2.
        assertEquals("2", text(R.id.tvPercent));
        assertEquals(2, wheel());
        // A drink lowers drawView's targetHeight; a negative cup raises it, as the next test
        // checks.
        assertTrue(FragmentMain.drawView.targetHeight < emptyLevel);
        awaitBalanceText("50 ml");
        JSONObject stored = UserData.load();
        assertEquals(50, stored.getInt("totalWaterBalance"));
        assertEquals(48, stored.getInt("totalWaterInBody"));
        assertEquals(2, stored.getInt("progressPercent"));
        assertEquals(50, stored.getInt("progressVol"));
        // statVols keeps each day's volume under the same "day/month/year" key as dateLastDrink.
        assertEquals(day(0), stored.getString("dateLastDrink"));
        assertEquals(50, stored.getJSONObject("statVols").getInt(day(0)));
        // The userName seeded before opening survives the save.
        assertEquals("Ann", stored.getString("userName"));
    }

    @Test
    public void dragUpCountsFiftyMlStepsUpToFiveHundredAndAReleaseBelowTheStartCancels() throws Exception {
        open(new JSONObject());

        // 45% of a full drag is 4 steps of 50 ml; cup3 counts half of it.
        drag(R.id.cup3, -0.45f * fullDrag());
        assertEquals("+ 100 ml", text(R.id.tvProgressUnits));
        awaitWheel();
        // Twice a full drag still gives 500 ml, the most one drag adds.
        drag(R.id.cup4, -2 * fullDrag());
        assertEquals("+ 500 ml", text(R.id.tvProgressUnits));
        awaitWheel();
        // 100 + 500 = 600 ml, and 600 / 24 = 25.
        assertEquals("25", text(R.id.tvPercent));

        // Up, then let go below where the finger went down.
        float[] p = onCup(R.id.cup4);
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(MotionEvent.ACTION_MOVE, p[0], p[1] - fullDrag() / 2);
        touch(MotionEvent.ACTION_UP, p[0], p[1] + 20);
        awaitWheel();
        awaitBalanceText("600 ml");
        // The cancelled drag leaves the balance at 600 ml and the wheel at 25.
        assertEquals(600, UserData.load().getInt("totalWaterBalance"));
        assertEquals(700, UserData.load().getInt("progressVol"));
        assertEquals(25, wheel());
    }

    @Test
    public void negativeCupsTakeTheirAmountOffTheBalance() throws Exception {
        open(today(1200, 50));
        float level = FragmentMain.drawView.targetHeight;

        // cup2 takes 100 ml off and cup1 takes 50 ml off.
        tap(R.id.cup2);
        assertEquals("- 100 ml", text(R.id.tvProgressUnits));
        awaitWheel();
        tap(R.id.cup1);
        assertEquals("- 50 ml", text(R.id.tvProgressUnits));
        awaitWheel();

        // 1200 - 150 = 1050 ml, and 1050 / 24 = 43.75, shown as 43.
        assertEquals("43", text(R.id.tvPercent));
        assertEquals(43, wheel());
        assertTrue(FragmentMain.drawView.targetHeight > level);
        awaitBalanceText("1050 ml");
        assertEquals(1050, UserData.load().getInt("totalWaterBalance"));
        assertEquals(43, UserData.load().getInt("progressPercent"));
    }

    @Test
    public void aShakeAfterTheWheelUndoesTheLastDrinkOnce() throws Exception {
        open(today(1200, 50));

        tap(R.id.cup4);
        // A shake while the wheel still turns is ignored.
        shake();
        assertNull("no undo while the wheel still turns", ShadowToast.getTextOfLatestToast());
        awaitWheel();
        shake();
        assertEquals(activity.getString(R.string.shaked), ShadowToast.getTextOfLatestToast());
        awaitWheel();
        // A second shake after the undo shows no toast and changes nothing, so only one toast
        // appears in all.
        shake();
        awaitBalanceText("1200 ml");
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("50", text(R.id.tvPercent));
        assertEquals(1200, UserData.load().getInt("totalWaterBalance"));
        assertEquals(1200, UserData.load().getInt("progressVol"));

        tap(R.id.cup2);
        awaitWheel();
        // A negative drink is undone too, bringing 1100 ml back to 1200.
        shake();
        awaitWheel();
        awaitBalanceText("1200 ml");
        assertEquals(1200, UserData.load().getInt("totalWaterBalance"));
    }

    @Test
    public void aDayStoredOnAnEarlierDayStartsFromZero() throws Exception {
        // Dated yesterday, the stored day is shown and stored as zero.
        open(today(1200, 50).put("dateLastDrink", day(1)));

        assertEquals("0 ml", text(R.id.tvProgressUnits));
        assertEquals("0", text(R.id.tvPercent));
        assertEquals(0, wheel());
        JSONObject stored = UserData.load();
        assertEquals(0, stored.getInt("totalWaterBalance"));
        assertEquals(0, stored.getInt("progressPercent"));
        assertEquals(0, stored.getInt("progressVol"));
    }

    @Test
    public void finishedActivitiesOfTodayTakeFiveMlAMinute() throws Exception {
        Calendar now = Calendar.getInstance();
        // Minutes since midnight less one, held to 0..30: at 00:10 it is 9, from 00:31 on it is
        // 30, and at 00:00 it is 0.
        int minutesDone = Math.max(0, Math.min(30, 60 * now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) - 1));
        JSONArray week = new JSONArray();
        for (int i = 0; i < 7; i++) {
            week.put(new JSONObject().put("numActivities", 1).put("activitiesOfDay", new JSONArray().put(activity(0, 0, 12, 0))));
        }
        // Today's day object (the week starts on Monday); every other day has a long activity.
        int todayFromMonday = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so (d + 5) % 7 gives Monday 0 and Sunday
        // 6.
        week.put(todayFromMonday, new JSONObject().put("numActivities", 2).put("activitiesOfDay", new JSONArray()
                .put(activity(0, 0, 0, minutesDone)).put(activity(23, 58, 23, 59))));
        open(today(1200, 50).put("activities", week));

        // With 30 minutes done this is 1200 - 150 = 1050 ml, or 43 percent.
        int left = 1200 - 5 * minutesDone;
        assertEquals(left + " ml", text(R.id.tvProgressUnits));
        assertEquals(Integer.toString(left / 24), text(R.id.tvPercent));

        tap(R.id.cup4);
        awaitWheel();
        awaitBalanceText((left + 50) + " ml");
        // The stored balance is 1200 + 50, with no activity minutes taken off, while the screen
        // shows left + 50.
        assertEquals("activity water is kept in the stored balance", 1250, UserData.load().getInt("totalWaterBalance"));
    }

    private static JSONObject activity(int startHour, int startMinute, int finishHour, int finishMinute) throws Exception {
        return new JSONObject().put("startHourTime", startHour).put("startMinuteTime", startMinute)
                .put("finishHourTime", finishHour).put("finishMinuteTime", finishMinute);
    }

    @Test
    public void ouncesShowWholeOrOneDecimalOunces() throws Exception {
        // 75 ml shows as 2.5 oz and the 2400 ml day as 80 oz, so these numbers use 30 ml to the
        // ounce.
        open(today(75, 3).put("units", "oz"));
        assertEquals("2.5 oz", text(R.id.tvProgressUnits));
        assertEquals("Total 80 oz", text(R.id.tvTotalVolDay));

        tap(R.id.cup4);
        // A tap adds 2 oz, counted as 60 ml: 75 + 60 = 135 ml shows as 4.5 oz.
        assertEquals("+ 2 oz", text(R.id.tvProgressUnits));
        awaitWheel();
        awaitBalanceText("4.5 oz");
        drag(R.id.cup4, -2 * fullDrag());
        // A capped drag adds 20 oz, or 600 ml, so 735 ml shows as 24.5 oz.
        assertEquals("+ 20 oz", text(R.id.tvProgressUnits));
        awaitWheel();
        awaitBalanceText("24.5 oz");
        assertEquals(735, UserData.load().getInt("totalWaterBalance"));
        assertEquals(735, UserData.load().getInt("progressVol"));
    }
}
