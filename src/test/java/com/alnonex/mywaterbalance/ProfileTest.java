/*
 * Tests the profile page of MainActivity, with user data seeded through UserData and native
 * graphics so photo bitmaps hold real pixels. open() stores the JSON, and reopen() tears down any
 * earlier controller before building a fresh MainActivity on the profile tab. That split lets a
 * test check that values survive a restart. Dialog helpers reach the newest dialog through
 * ShadowDialog, and alarms() turns the AlarmManager shadow into sorted "action HH:MM" strings. The
 * last two tests wait on a background thread: one for the next-activity label it sets, one to see
 * that thread end when the activity is destroyed.
 */
package com.alnonex.mywaterbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The profile page (page 1 of MainActivity): user data, times, reminders, units, next activity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    /**
     * Wake 07:00, dinner 19:00 and sleep 23:00, already in order. The time and bell tests start
     * from these values.
     */
    private static final String TIMES = "{\"firstLaunch\":true,\"time\":{\"wakeTime\":\"07:00\",\"dinnerTime\":\"19:00\",\"sleepTime\":\"23:00\"}}";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void open(String userData) throws Exception {
        UserData.store(new JSONObject(userData));
        reopen();
    }

    private void reopen() {
        // Destroying the previous activity ends its lifecycle, which also ends the profile page's
        // poll thread (as the last test checks), so repeated reopens do not leave older pages
        // running.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The tab click switches the pager to the profile page; the idle lets that switch and the
        // page's layout finish.
        activity.findViewById(R.id.rlToProfile).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int color(int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    /** The shown photo's centre colour, once its corner is seen cut away: the photo is a circle. */
    private int photo() {
        // The photo is expected as the only child of llPhoto, wrapped in a BitmapDrawable.
        ImageView photo = (ImageView) ((LinearLayout) activity.findViewById(R.id.llPhoto)).getChildAt(0);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // A transparent corner pixel shows the bitmap was cut to a circle. The centre pixel is
        // then compared with colourOf, the top-left pixel of the source drawable.
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    private int colourOf(int drawable) {
        return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(0, 0);
    }

    /**
     * Builds a day/month/year string with the month made 1-based; 5 March 2000 gives "5/3/2000".
     */
    private static String date(Calendar c) {
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }

    private void editUserData(String name, int sexId, String weight, String birth) {
        activity.findViewById(R.id.btProfileData).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etUserName)).setText(name);
        // Zero means leave the sex choice as it is.
        if (sexId != 0) {
            dialog.findViewById(sexId).performClick();
        }
        ((EditText) dialog.findViewById(R.id.etUserWeight)).setText(weight);
        ((EditText) dialog.findViewById(R.id.etUserBirth)).setText(birth);
        // OK both validates and applies the entries; rejected input shows a toast instead, as the
        // rejection test checks.
        dialog.findViewById(R.id.btUserDataOk).performClick();
        idle();
    }

    /** Taps the row, picks hour and minute index (10-minute steps) in the time picker, presses OK. */
    private void pickTime(int rowId, int hour, int minuteIndex) {
        activity.findViewById(rowId).performClick();
        idle();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker sits somewhere inside the dialog's decor view, so it is found by searching
        // the view tree.
        TimePicker picker = timePicker(dialog.getWindow().getDecorView());
        picker.setHour(hour);
        // The minute value is an index into 10-minute steps, so 3 means :30, as in the 20, 3 →
        // 20:30 case below.
        picker.setMinute(minuteIndex);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search: returns the view itself if it is a TimePicker, else the first match
     * among its children in order, or null when none holds one.
     */
    private static TimePicker timePicker(View view) {
        if (view instanceof TimePicker) {
            return (TimePicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TimePicker found = timePicker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void tap(int id) {
        View view = activity.findViewById(id);
        // A raw down/up pair is sent instead of performClick, so views that react to touch events
        // are exercised as a finger would reach them.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** The scheduled alarms as "action HH:MM", checking each is a daily inexact RTC_WAKEUP broadcast. */
    private List<String> alarms() {
        // Each alarm must go to NotificationBarAlarm, and the package prefix is stripped from its
        // action so that only the notification name is left.
        List<String> result = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            assertTrue(alarm.operation.isBroadcast());
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(NotificationBarAlarm.class.getName(), intent.getComponent().getClassName());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            result.add(String.format("%s %02d:%02d", intent.getAction().replace("com.alnonex.mywaterbalance.", ""),
                    at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        }
        // Sorting removes any dependence on scheduling order; the names sort as notification1,
        // notification2, notification3.
        Collections.sort(result);
        return result;
    }

    @Test
    public void showsTheStoredUser() throws Exception {
        // With the 30th birthday falling tomorrow, the shown age must be 29, not 30, which proves
        // age is counted from the full date rather than the year alone.
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -30);
        birth.add(Calendar.DAY_OF_MONTH, 1); // the 30th birthday is tomorrow
        open("{\"firstLaunch\":true,\"userName\":\"Ann\",\"userSex\":\"male\",\"userWeight\":\"70\",\"userAge\":\"" + date(birth) + "\"}");

        assertEquals("Ann", text(R.id.tvUserName));
        assertEquals("Male", text(R.id.tvUserSex));
        assertEquals(colourOf(R.drawable.photo_man), photo());
        assertEquals("29", text(R.id.tvUserAge));
        assertEquals("70 kg", text(R.id.tvUserWeight));
    }

    @Test
    public void showsDefaultsWhenNoUserIsStored() throws Exception {
        // With only firstLaunch stored, the page falls back to the your_name text, Female with the
        // woman photo, and empty age and weight.
        open("{\"firstLaunch\":true}");

        assertEquals(activity.getString(R.string.your_name), text(R.id.tvUserName));
        assertEquals("Female", text(R.id.tvUserSex));
        assertEquals(colourOf(R.drawable.photo_woman), photo());
        assertEquals("", text(R.id.tvUserAge));
        assertEquals("", text(R.id.tvUserWeight));
    }

    @Test
    public void editedUserDataIsShownAtOnceAndAfterARestart() throws Exception {
        open("{\"firstLaunch\":true,\"userName\":\"Ann\",\"userSex\":\"male\",\"userWeight\":\"70\"}");
        // Birth on 1/1/1990 has always passed by today, so the expected age is a plain year
        // difference.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;

        // The weight "0080" must be shown exactly as typed, leading zeros included.
        editUserData("Bob", R.id.rbFemale, "0080", "1/1/1990");
        assertEquals("Bob", text(R.id.tvUserName));
        assertEquals("Female", text(R.id.tvUserSex));
        assertEquals(colourOf(R.drawable.photo_woman), photo());
        // A single child in llPhoto shows that changing sex replaces the photo rather than adding
        // a second one.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.llPhoto)).getChildCount());
        assertEquals("" + age, text(R.id.tvUserAge));
        assertEquals("0080 kg", text(R.id.tvUserWeight));
        // This save rewrites the store, and the restart below must still show the edit, so the
        // save builds on the edited data. It also switches the units to oz.
        tap(R.id.llCur); // a later save on the page keeps the edit

        reopen();
        assertEquals("Bob", text(R.id.tvUserName));
        assertEquals("Female", text(R.id.tvUserSex));
        assertEquals(colourOf(R.drawable.photo_woman), photo());
        assertEquals("" + age, text(R.id.tvUserAge));
        assertEquals("0080 kg", text(R.id.tvUserWeight));
        assertEquals("oz", text(R.id.tvCur));
    }

    @Test
    public void rejectedInputGivesAToastAndKeepsTheShownValue() throws Exception {
        // Stored weight 70 and birth 1/1/1990 form the baseline that every rejected edit must
        // leave untouched.
        open("{\"firstLaunch\":true,\"userWeight\":\"70\",\"userAge\":\"1/1/1990\"}");
        String age = text(R.id.tvUserAge);
        String thisYear = "1/1/" + Calendar.getInstance().get(Calendar.YEAR);
        // Each row holds a weight, a birth date and the expected toast, with the other field empty
        // and raising no toast of its own. Weights 2 and 301 fall outside 3 to 300 kg, 31 February
        // does not exist, and a birth on 1 January of this year is refused too.
        String[][] cases = {
                {"2", "", "Weight is less than 3kg."},
                {"301", "", "Weight is more than 300kg."},
                {"", "31/02/1990", "Incorrect date of birth."},
                {"", thisYear, "Incorrect date of birth."},
        };
        for (String[] input : cases) {
            editUserData("", 0, input[0], input[1]);
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
            assertEquals("70 kg", text(R.id.tvUserWeight));
            assertEquals(age, text(R.id.tvUserAge));
        }
        // The restart confirms that none of the rejected values reached the store.
        reopen();
        assertEquals("70 kg", text(R.id.tvUserWeight));
        assertEquals(age, text(R.id.tvUserAge));
    }

    @Test
    public void aTimeInOrderIsBlueAndStoredOneOutOfOrderIsPink() throws Exception {
        open(TIMES);

        // Dinner at 20:30 still lies between wake 07:00 and sleep 23:00, so all three stay blue
        // and the new value is stored.
        pickTime(R.id.llDinner, 20, 3);
        assertEquals("20:30", text(R.id.tvDinnerTime));
        assertEquals(activity.getColor(R.color.colorBlueText), color(R.id.tvDinnerTime));
        assertEquals(activity.getColor(R.color.colorBlueText), color(R.id.tvWakeUpTime));
        assertEquals(activity.getColor(R.color.colorBlueText), color(R.id.tvSleepTime));
        assertEquals("20:30", UserData.load().getJSONObject("time").getString("dinnerTime"));

        // Wake at 21:00 would fall after dinner at 20:30, so it is shown in pink while the stored
        // wake time stays 07:00.
        pickTime(R.id.llWakeUp, 21, 0);
        assertEquals("21:00", text(R.id.tvWakeUpTime));
        assertEquals(activity.getColor(R.color.colorPinkButton), color(R.id.tvWakeUpTime));
        assertEquals("07:00", UserData.load().getJSONObject("time").getString("wakeTime"));

        // Midnight counts as after dinner, so the sleep time stays blue.
        pickTime(R.id.llSleep, 0, 0); // midnight is shown and stored as 24:00
        assertEquals("24:00", text(R.id.tvSleepTime));
        assertEquals(activity.getColor(R.color.colorBlueText), color(R.id.tvSleepTime));
        assertEquals("24:00", UserData.load().getJSONObject("time").getString("sleepTime"));
    }

    @Test
    public void theBellSchedulesMovesAndCancelsTheThreeAlarms() throws Exception {
        open(TIMES);
        // With bellOn absent, the bell starts Off.
        assertEquals("Off", text(R.id.tvBell));

        tap(R.id.llBell);
        assertEquals("On", text(R.id.tvBell));
        ImageView bell = (ImageView) activity.findViewById(R.id.ivBell);
        assertEquals(R.drawable.bell_on, shadowOf(bell.getDrawable()).getCreatedFromResId());
        // sleep's reminder falls midway between dinner (19:00) and sleep (23:00)
        assertEquals(Arrays.asList("notification1 07:00", "notification2 19:00", "notification3 21:00"), alarms());
        JSONObject stored = UserData.load();
        assertTrue(stored.getBoolean("bellOn"));
        // Reminder times are stored as minutes from midnight: 7 × 60 = 420, 19 × 60 = 1140, and 21
        // × 60 = 1260.
        assertEquals(420, stored.getInt("timeNotifWake"));
        assertEquals(1140, stored.getInt("timeNotifDinner"));
        assertEquals(1260, stored.getInt("timeNotifSleep"));

        // Moving the wake time with the bell on reschedules only the wake alarm, to 06:30, which
        // is 6 × 60 + 30 = 390.
        pickTime(R.id.llWakeUp, 6, 3);
        assertEquals(Arrays.asList("notification1 06:30", "notification2 19:00", "notification3 21:00"), alarms());
        assertEquals(390, UserData.load().getInt("timeNotifWake"));

        tap(R.id.llBell);
        assertEquals("Off", text(R.id.tvBell));
        assertEquals(R.drawable.bell, shadowOf(bell.getDrawable()).getCreatedFromResId());
        // Turning the bell off cancels all three alarms and stores bellOn as false.
        assertEquals(0, alarms().size());
        assertFalse(UserData.load().getBoolean("bellOn"));
    }

    @Test
    public void theUnitsToggleReachesTheMainTab() throws Exception {
        open("{\"firstLaunch\":true}");
        assertEquals("ml", text(R.id.tvCur));

        // Units alternate between ml and oz and are stored under units. The main tab's default
        // total follows, with 2400 ml shown as 80 oz.
        tap(R.id.llCur);
        assertEquals("oz", text(R.id.tvCur));
        assertEquals("oz", UserData.load().getString("units"));
        assertEquals("Total 80 oz", text(R.id.tvTotalVolDay));

        tap(R.id.llCur);
        assertEquals("ml", text(R.id.tvCur));
        assertEquals("ml", UserData.load().getString("units"));
        assertEquals("Total 2400 ml", text(R.id.tvTotalVolDay));
    }

    @Test
    public void theLabelNamesTheNextOfTodaysActivities() throws Exception {
        Calendar now = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Adding 5 modulo 7 maps Monday (2) to 0
        // and Sunday (1) to 6.
        int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday is 0, as in FragmentActivities
        JSONArray week = new JSONArray();
        for (int day = 0; day < 7; day++) {
            JSONArray acts = new JSONArray();
            if (day == today) {
                // The 00:00–00:10 activity has already started at any test time, so only the 23:59
                // one can be named as next.
                acts.put(new JSONObject("{\"startHourTime\":0,\"startMinuteTime\":0,\"finishHourTime\":0,\"finishMinuteTime\":10}"));
                acts.put(new JSONObject("{\"startHourTime\":23,\"startMinuteTime\":59,\"finishHourTime\":23,\"finishMinuteTime\":59}"));
            }
            week.put(new JSONObject().put("numActivities", acts.length()).put("activitiesOfDay", acts));
        }
        open(new JSONObject("{\"firstLaunch\":true}").put("activities", week).toString());

        // At 23:59 exactly, the late activity is no longer upcoming, so no_act_today is expected
        // instead.
        boolean lastMinute = now.get(Calendar.HOUR_OF_DAY) == 23 && now.get(Calendar.MINUTE) == 59;
        String expected = lastMinute ? activity.getString(R.string.no_act_today) : activity.getString(R.string.next_act) + " 23:59.";
        // The label is set from a background thread's message: run the main looper until it comes.
        long end = System.currentTimeMillis() + 10000;
        while (!text(R.id.tvTodayTraining).equals(expected) && System.currentTimeMillis() < end) {
            idle();
        }
        assertEquals(expected, text(R.id.tvTodayTraining));
    }

    @Test
    public void theNextActivityPollEndsWithThePage() throws Exception {
        // Threads alive before open are excluded, so only a thread started by the page can match.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        open("{\"firstLaunch\":true}");
        Thread poll = null;
        long end = System.currentTimeMillis() + 5000;
        while (poll == null && System.currentTimeMillis() < end) {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                // A new thread counts as the poll if any frame of its stack belongs to
                // FragmentProfile. The search retries for up to 5 s while the thread starts.
                if (!before.contains(thread.getKey()) && Arrays.toString(thread.getValue()).contains(FragmentProfile.class.getName())) {
                    poll = thread.getKey();
                }
            }
        }
        assertTrue(poll != null && poll.isAlive());

        // Destroying the activity must end the thread within the 5 s join.
        controller.pause().stop().destroy();
        poll.join(5000);
        assertFalse(poll.isAlive());
    }
}
