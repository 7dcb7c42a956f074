/*
 * Exercises the reminders as Android broadcasts deliver them. alarm() sends the intent a reminder
 * alarm carries to NotificationBarAlarm, which decides from UserData whether to post and what to
 * say. A posted notification's content intent is then opened in MainActivity. boot() sends
 * BOOT_COMPLETED, starts any service that was requested, and returns the scheduled alarms.
 * Reminder ids 1, 2 and 3 stand for wake, dinner and sleep; several texts come in alternatives, so
 * assertOneOf accepts any listed one.
 */
package com.alnonex.mywaterbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

/**
 * The reminders as Android delivers them: the alarm's broadcast to NotificationBarAlarm, the
 * notification's intent back into MainActivity, and the boot broadcast that sets the alarms again.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * Application context used to send broadcasts and to reach the notification and alarm
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Minutes from midnight now, the unit of the stored reminder times. */
    private static int nowMinutes() {
        Calendar c = Calendar.getInstance();
        // For example, 14:35 gives 14 × 60 + 35 = 875.
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    private static String date(Calendar c) {
        // The month is left zero-based, as Calendar gives it. The dinner test relies on a date in
        // this form being read as today.
        return c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.MONTH) + "/" + c.get(Calendar.YEAR);
    }

    /**
     * start and finish are minutes from midnight, split into hour and minute fields; 135 gives
     * hour 2 and minute 15.
     */
    private static JSONObject activity(int start, int finish) throws Exception {
        return new JSONObject().put("startHourTime", start / 60).put("startMinuteTime", start % 60)
                .put("finishHourTime", finish / 60).put("finishMinuteTime", finish % 60);
    }

    /** The same day of activities for each of the seven weekdays, so any weekday reads it. */
    private static JSONArray week(JSONObject... acts) throws Exception {
        JSONArray week = new JSONArray();
        for (int d = 0; d < 7; d++) {
            // numActivities is set to the number of activities passed, so each day's count matches
            // its array.
            week.put(new JSONObject().put("numActivities", acts.length).put("activitiesOfDay", new JSONArray(Arrays.asList(acts))));
        }
        return week;
    }

    /** Sends the broadcast that StarterService's alarm for reminder id carries. */
    private void alarm(int id) {
        Intent intent = new Intent(app, NotificationBarAlarm.class);
        // ID_NOTIFICATION_KEY selects the reminder; the idle then runs the receiver on the main
        // looper.
        intent.putExtra("ACTIVITY_KEY", 0).putExtra("ID_NOTIFICATION_KEY", id).putExtra("ICON_NOTIFICATION_KEY", R.drawable.icon_1_on);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Posts reminder id for a day stored with the bell on and that reminder 5 minutes ago. */
    private Notification remind(int id, JSONObject day) throws Exception {
        // Index 0 is blank, so ids 1 to 3 index the wake, dinner and sleep keys directly. Five
        // minutes ago falls inside the window; the test below shows 30 minutes is outside it.
        String[] keys = {"", "timeNotifWake", "timeNotifDinner", "timeNotifSleep"};
        UserData.store(day.put("bellOn", true).put(keys[id], nowMinutes() - 5));
        alarm(id);
        // Each call expects exactly one notification, so this helper builds on an empty
        // notification list.
        assertEquals(1, posted().size());
        return posted().get(0);
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static List<String> lines(Notification n) {
        List<String> lines = new ArrayList<>();
        for (CharSequence line : n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)) lines.add(line.toString());
        return lines;
    }

    private static void assertOneOf(String actual, String... expected) {
        assertTrue(actual, Arrays.asList(expected).contains(actual));
    }

    @Test
    public void dinnerReminderWithinHalfAnHourPostsTheStoredDaysProgressAndActivities() throws Exception {
        // The first activity starts at the reminder time and lasts 60 minutes, so it still lies
        // ahead. The second ended an hour before the reminder and counts as done.
        int reminder = nowMinutes() - 5;
        // 1500 ml less one finished hour of activity (60 min * 5 = 300) is 1200 of 2400: 50 %;
        // the activity starting at the reminder time is still coming.
        Notification n = remind(2, new JSONObject().put("totalVolDay", 2400).put("totalWaterBalance", 1500)
                .put("dateLastDrink", date(Calendar.getInstance()))
                .put("activities", week(activity(reminder, reminder + 60), activity(reminder - 120, reminder - 60))));

        assertOneOf(title(n), "Good job!", "Well done!");
        assertEquals("You have already reached 50% of your daily target.", lines(n).get(0));
        assertOneOf(lines(n).get(1), "You have 1 activity planned.", "1 activity is expected.");
        assertEquals(2, lines(n).size());
        // EXTRA_TEXT holds the same lines joined by single spaces.
        assertEquals(String.join(" ", lines(n)), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void eachReminderFollowsItsOwnRules() throws Exception {
        // With nothing stored beyond the bell and its time, the wake reminder counts 0 activities.
        Notification wake = remind(1, new JSONObject());
        assertOneOf(title(wake), "Good morning!", "Hi!");
        assertOneOf(lines(wake).get(0), "I see 0 activities at your agenda.", "There are 0 activities coming.");
        assertOneOf(lines(wake).get(1), "Don't forget to hydrate your body.", "Don't forget to drink water today.",
                "Take care about your water consumption.");

        // Against the 2400 default target, 1199 gives 49% after truncation, below the 50% reached
        // in the first test, so the dinner reminder switches to its warning titles.
        Notification dinner = remind(2, new JSONObject().put("totalWaterBalance", 1199));
        assertOneOf(title(dinner), "You should take care about your hydrating habits.", "You should drink more water.");
        assertEquals(Arrays.asList("Only 49% of your daily norm.", "0 activities are planned."), lines(dinner));

        // 1800 of 2400 is exactly 75%, enough for the praising sleep message.
        Notification sleep = remind(3, new JSONObject().put("totalWaterBalance", 1800));
        assertOneOf(title(sleep), "Great!", "Fantastic!");
        assertOneOf(lines(sleep).get(0), "You have completed your daily water norm.", "You've reached 75% of your daily target.");
        assertOneOf(lines(sleep).get(1), "There are 0 activities left for today.", "There are 0 activities expected.");

        // 1799 is 74%, just under that mark, so the sleep reminder switches to "Uhh..." with an
        // extra line, three lines in all.
        Notification late = remind(3, new JSONObject().put("totalWaterBalance", 1799));
        assertEquals("Uhh...", title(late));
        assertOneOf(lines(late).get(0), "Your water intake is not enough.", "You reached 74% of your daily norm.");
        assertEquals("Try to drink more water tomorrow.", lines(late).get(1));
        assertOneOf(lines(late).get(2), "There are 0 activities left for today.", "There are 0 activities expected.");
    }

    @Test
    public void aDayLastDrunkBeforeTodayCountsFromZero() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The last drink was yesterday, so the stored 2000 is ignored and progress counts from
        // zero.
        Notification n = remind(2, new JSONObject().put("totalWaterBalance", 2000).put("dateLastDrink", date(yesterday)));
        assertEquals("Only 0% of your daily norm.", lines(n).get(0));
    }

    @Test
    public void noReminderWithTheBellOffOrHalfAnHourAfterItsTime() throws Exception {
        // Bell off means no notification even with the reminder time five minutes ago.
        UserData.store(new JSONObject().put("bellOn", false).put("timeNotifDinner", nowMinutes() - 5));
        alarm(2);
        assertTrue(posted().isEmpty());

        // Thirty minutes after its time, the dinner reminder is no longer posted.
        UserData.store(new JSONObject().put("bellOn", true).put("timeNotifDinner", nowMinutes() - 30));
        alarm(2);
        assertTrue(posted().isEmpty());
    }

    @Test
    public void openingTheReminderShowsItsMessageInMainActivity() throws Exception {
        // The saved content intent is what opening the notification would deliver to MainActivity.
        Notification n = remind(2, new JSONObject().put("firstLaunch", true).put("totalWaterBalance", 1800));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();

        Robolectric.buildActivity(MainActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // Opening the reminder removes the posted notification and shows a dialog with the title
        // and each line on its own line; the dialog's button closes it.
        assertTrue(posted().isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.tvNotifDialog);
        assertEquals(title(n) + "\n" + String.join("\n", lines(n)), text.getText().toString());
        dialog.findViewById(R.id.llNotifDialogBut).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Delivers the boot broadcast, then starts the service Autostart asked for, as Android does. */
    private List<ScheduledAlarm> boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The request is only peeked, not removed. The service is then created and sent one start
        // command, as Android would do after the receiver asks for it.
        Intent started = shadowOf(app).peekNextStartedService();
        if (started != null) Robolectric.buildService(StarterService.class, started).create().startCommand(0, 1);
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Alarms are checked in list order: the i-th must carry id i + 1, fire daily, and trigger at
     * minutes[i] past midnight.
     */
    private static void assertAlarms(List<ScheduledAlarm> alarms, int... minutes) {
        assertEquals(minutes.length, alarms.size());
        for (int i = 0; i < minutes.length; i++) {
            ScheduledAlarm alarm = alarms.get(i);
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(NotificationBarAlarm.class.getName(), intent.getComponent().getClassName());
            assertEquals(i + 1, intent.getIntExtra("ID_NOTIFICATION_KEY", 0));
            assertEquals(minutes[i], at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        }
    }

    @Test
    public void bootWithTheBellOnSetsTheThreeDailyRemindersAtTheDerivedTimes() throws Exception {
        // Dinner after 18:00 puts the sleep reminder halfway between dinner and sleep.
        UserData.store(new JSONObject().put("bellOn", true)
                .put("time", new JSONObject().put("wakeTime", "6:15").put("dinnerTime", "19:00").put("sleepTime", "23:00")));
        // 6:15 gives 375 minutes, and the sleep reminder falls halfway between 19:00 and 23:00, at
        // 21:00, which is 1260 minutes.
        assertAlarms(boot(), 6 * 60 + 15, 19 * 60, 21 * 60);
    }

    @Test
    public void bootWithTheBellOnAndNoTimesStoredUsesEightOneAndSix() throws Exception {
        UserData.store(new JSONObject().put("bellOn", true));
        // With no times stored, the reminders fall at 8:00, 13:00 and 18:00.
        assertAlarms(boot(), 8 * 60, 13 * 60, 18 * 60);
    }

    @Test
    public void bootWithTheBellOffSetsNoReminders() throws Exception {
        // A stored wake time does not matter with the bell off: no service is started and no alarm
        // is set.
        UserData.store(new JSONObject().put("bellOn", false).put("timeNotifWake", 480));
        assertTrue(boot().isEmpty());
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());
    }
}
