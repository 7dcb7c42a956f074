/*
 * Checks the Activities tab by driving MainActivity under Robolectric: a test writes a week into
 * stored user data with storeWeek, opens the tab, then taps views and asserts on both the screen
 * and what UserData.load returns. Every tap runs the main looper and then moves the clock on by a
 * second, so open, close and row animations have ended before any assertion. restart rebuilds the
 * activity to show that what appears comes back from storage. The two dialogs are looked up by
 * their fragment tags, so assertNull on them means the fragment has been removed. Stored times are
 * compared as "HH:MM-HH:MM" strings, while list rows read "HH:MM - HH:MM".
 */
package com.alnonex.mywaterbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The Activities tab (page 3 of MainActivity): week rows, the schedule list and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class FragmentActivitiesTest {
    /**
     * Set by startOnActivitiesTab and replaced by restart, so each test opens the tab before using
     * any helper that reads activity or page.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private FragmentActivities page;

    // ---- helpers ----

    private static void idle() {
        // Runs only the tasks already due on the main looper, without moving the clock; work
        // posted with a delay waits for settle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the open/close and row animations run to their end. */
    private static void settle() {
        // Moves the main looper's clock on by one second and runs whatever falls due in that time;
        // an animation longer than that would still be running at the next assertion.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Builds one stored item with the keys the week uses: a name, two drawable ids (the week strip
     * shows imageLightId, as the first test checks) and separate start and finish hours and
     * minutes.
     */
    private static JSONObject act(String name, int image, int light, int sh, int sm, int fh, int fm) throws Exception {
        return new JSONObject().put("actName", name).put("imageId", image).put("imageLightId", light)
                .put("startHourTime", sh).put("startMinuteTime", sm)
                .put("finishHourTime", fh).put("finishMinuteTime", fm);
    }

    /**
     * Whole hours only: running(7, 8) is Running from 07:00 to 08:00.
     */
    private static JSONObject running(int sh, int fh) throws Exception {
        return act("Running", R.drawable.act_run, R.drawable.act_run_w, sh, 0, fh, 0);
    }

    /** Stores a main-screen user whose week holds the given days (Monday first, the rest empty). */
    private static void storeWeek(JSONArray... days) throws Exception {
        // The week always gets seven day objects; days past the arrays given stay empty, and
        // arrays past the seventh are dropped.
        JSONArray week = new JSONArray();
        for (int i = 0; i < 7; i++) {
            JSONArray items = i < days.length ? days[i] : new JSONArray();
            // numActivities is taken from the array's length, so in the seed the count and the
            // list agree.
            week.put(new JSONObject().put("numActivities", items.length()).put("activitiesOfDay", items));
        }
        // firstLaunch true is the same flag FragmentMainTest sets when it seeds a user who should
        // open straight on the tabs.
        UserData.store(new JSONObject().put("firstLaunch", true).put("activities", week));
    }

    private static JSONArray day(JSONObject... items) {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            array.put(item);
        }
        return array;
    }

    /**
     * Day 0 is Monday and day 6 is Sunday, in storeWeek's order.
     */
    private static JSONObject storedDay(int day) throws Exception {
        return UserData.load().getJSONArray("activities").getJSONObject(day);
    }

    /** Starts the app and goes to the Activities tab. */
    private void startOnActivitiesTab() {
        // setup takes the activity through create, start and resume before the tab button is
        // clicked.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.rlToActivities).performClick();
        idle();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
        // position 3 is the Activities page; the assert fails if the click did not create it.
        page = (FragmentActivities) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":3");
        assertNotNull(page);
    }

    private void restart() {
        // After a restart every assertion runs on fresh views, so it can pass only through what
        // was stored.
        controller.pause().stop().destroy();
        startOnActivitiesTab();
    }

    private void tap(View view) {
        view.performClick();
        idle();
        settle();
    }

    private CustomDialogFragment dialog() {
        return (CustomDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private AddActDialogFragment addDialog() {
        return (AddActDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogAdd");
    }

    /** Opens a time row's picker, sets the time (the minute spinner steps by ten) and presses OK. */
    private void pickTime(View timeRow, int hour, int minute) {
        tap(timeRow);
        // The time row's click must have shown a TimePickerDialog as the latest dialog, or the
        // cast fails.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's minute value is a step index, so 50 minutes goes in as 5; a minute that is
        // not a multiple of ten is cut down, so 35 gives the same step as 30.
        picker.updateTime(hour, minute / 10);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * getChildAt counts the attached child views, so the index matches the adapter position only
     * while the list is scrolled to its top.
     */
    private static String rowTime(ListView list, int index) {
        return text(list.getChildAt(index), R.id.tvTimeInterval);
    }

    private int color(int id) {
        return ContextCompat.getColor(activity, id);
    }

    /**
     * Zero-pads each part, so running(2, 3) gives "02:00-03:00"; optInt turns a missing key into
     * 0.
     */
    private static String time(JSONObject item) {
        return String.format("%02d:%02d-%02d:%02d", item.optInt("startHourTime"), item.optInt("startMinuteTime"),
                item.optInt("finishHourTime"), item.optInt("finishMinuteTime"));
    }

    // ---- the week ----

    @Test
    public void weekRowsShowTheirActivitiesAndATapOpensAndClosesTheDay() throws Exception {
        // Monday holds two items, Tuesday none and Wednesday one, so the background colours
        // checked below cover the none, one and two cases.
        storeWeek(day(running(7, 8), running(9, 10)), day(),
                day(act("Yoga", R.drawable.act_yoga, R.drawable.act_yoga_w, 18, 30, 19, 0)));
        startOnActivitiesTab();

        assertEquals(2, page.llMonAct.getChildCount());
        // The week strip shows only each item's start time, here 07:00 for the first Monday item.
        assertEquals("07:00", text(page.llMonAct.getChildAt(0), R.id.tvAct));
        assertEquals(R.drawable.act_run_w, shadowOf(((ImageView) page.llMonAct.getChildAt(0)
                .findViewById(R.id.ivAct)).getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, page.tvMonNoActivity.getVisibility());
        assertEquals(color(R.color.colorTwoActivities), ((ColorDrawable) page.llMon.getBackground()).getColor());
        assertEquals(View.VISIBLE, page.tvTueNoActivity.getVisibility());
        assertEquals(color(R.color.colorNoActivity), ((ColorDrawable) page.llTue.getBackground()).getColor());
        assertEquals("18:30", text(page.llWedAct.getChildAt(0), R.id.tvAct));
        assertEquals(color(R.color.colorOneActivity), ((ColorDrawable) page.llWed.getBackground()).getColor());

        // The same tap on a day row opens its list, and a second tap shuts it again.
        tap(page.llMon);
        assertEquals(View.VISIBLE, page.llMonInner.getVisibility());
        assertEquals("07:00 - 08:00", rowTime(page.lvMon, 0));
        assertEquals("Running", text(page.lvMon.getChildAt(0), R.id.tvListItemName));
        tap(page.llMon);
        assertEquals(View.GONE, page.llMonInner.getVisibility());

        // A single tap on the day's strip of activities opens it too.
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 40 ms apart, with no move between them, count as a
        // tap on the horizontal strip and open Wednesday.
        page.hsvWed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        page.hsvWed.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        settle();
        assertEquals(View.VISIBLE, page.llWedInner.getVisibility());
    }

    // ---- adding ----

    @Test
    public void anAddedActivityIsStoredSortedAndListedAfterARestart() throws Exception {
        // Monday starts with one item at 02:00-03:00, which leaves the morning before it free.
        storeWeek(day(running(2, 3)));
        startOnActivitiesTab();

        tap(page.llMon);
        tap(page.ivAddMon);
        CustomDialogFragment dialog = dialog();
        // A new item starts as 00:00-00:30, half an hour, which fits before the 02:00 item.
        assertEquals("00:00", dialog.tvDialogStartTime.getText().toString());
        assertEquals("00:30", dialog.tvDialogFinishTime.getText().toString());
        // The sixth tile is stored as Yoga with its two drawables, as the assertions below check.
        tap(dialog.rlAct6);
        tap(dialog.ivDialogOk);

        assertNull(dialog());
        JSONObject monday = storedDay(0);
        assertEquals(2, monday.getInt("numActivities"));
        // Yoga comes first though it was added last: the day is kept sorted by start time, so
        // 00:00 comes before 02:00.
        JSONObject yoga = monday.getJSONArray("activitiesOfDay").getJSONObject(0);
        assertEquals("Yoga", yoga.getString("actName"));
        assertEquals(R.drawable.act_yoga, yoga.getInt("imageId"));
        assertEquals(R.drawable.act_yoga_w, yoga.getInt("imageLightId"));
        assertEquals("00:00-00:30", time(yoga));
        assertEquals("02:00-03:00", time(monday.getJSONArray("activitiesOfDay").getJSONObject(1)));
        assertEquals("00:00 - 00:30", rowTime(page.lvMon, 0));

        // After the restart the count, the strip and the list can only come from storage.
        restart();
        assertEquals(2, page.llMonAct.getChildCount());
        assertEquals("00:00", text(page.llMonAct.getChildAt(0), R.id.tvAct));
        tap(page.llMon);
        assertEquals("00:00 - 00:30", rowTime(page.lvMon, 0));
        assertEquals("Yoga", text(page.lvMon.getChildAt(0), R.id.tvListItemName));
        assertEquals("02:00 - 03:00", rowTime(page.lvMon, 1));
    }

    @Test
    public void okWithoutAnActivityRefusesAndTheBackKeyClosesTheDialog() throws Exception {
        // An empty week leaves Thursday free, so only the missing activity can stop OK.
        storeWeek();
        startOnActivitiesTab();
        tap(page.llThu);
        tap(page.ivAddThu);

        // With no tile chosen, OK shows no_act_chosen and leaves the dialog open.
        tap(dialog().ivDialogOk);
        assertEquals(activity.getString(R.string.no_act_chosen), ShadowToast.getTextOfLatestToast());
        assertNotNull(dialog());

        // The back key goes to the dialog's own window; idle lets the removal of the fragment run.
        dialog().getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertNull(dialog());
        // Thursday is day 3 and still has no items, so the back key stored nothing.
        assertEquals(0, storedDay(3).getInt("numActivities"));
        // The plus button works again once the dialog is gone.
        tap(page.ivAddThu);
        assertNotNull(dialog());
    }

    @Test
    public void aFullDayRefusesTheDialog() throws Exception {
        // Tuesday is one 00:00-24:00 item and Wednesday is two touching halves, 00:00-12:00 and
        // 12:00-24:00; both count as full.
        storeWeek(day(), day(running(0, 24)),
                day(running(0, 12), act("Golf", R.drawable.act_golf, R.drawable.act_golf_w, 12, 0, 24, 0)));
        startOnActivitiesTab();

        tap(page.llTue);
        tap(page.ivAddTue);
        assertEquals(activity.getString(R.string.full_day), ShadowToast.getTextOfLatestToast());
        assertNull(dialog());
        // Shuts Tuesday before Wednesday is opened.
        tap(page.llTue);

        // Clears the toast record so that Wednesday's check cannot pass on Tuesday's toast.
        ShadowToast.reset();
        tap(page.llWed);
        tap(page.ivAddWed);
        assertEquals(activity.getString(R.string.full_day), ShadowToast.getTextOfLatestToast());
        assertNull(dialog());
    }

    @Test
    public void thePickersKeepTimesInsideTheFreeGaps() throws Exception {
        // Gaps: 00:00-01:00, 03:00-04:00 (the two touching items leave none between them), 05:00-24:00.
        storeWeek(day(running(1, 2), running(2, 3), running(4, 5)));
        startOnActivitiesTab();
        tap(page.llMon);
        tap(page.ivAddMon);
        CustomDialogFragment dialog = dialog();
        TextView start = dialog.tvDialogStartTime;
        TextView finish = dialog.tvDialogFinishTime;

        // 02:00 lies inside the 02:00-03:00 item, so the start turns pink and OK stops taking
        // clicks.
        pickTime(dialog.llDialogStartTime, 2, 0);
        assertEquals(color(R.color.colorPinkButton), start.getCurrentTextColor());
        assertFalse(dialog.ivDialogOk.isClickable());

        // 03:50 is in the 03:00-04:00 gap; half an hour later would be 04:20, but the finish is
        // held at 04:00, the end of the gap.
        pickTime(dialog.llDialogStartTime, 3, 50);
        assertEquals(color(R.color.colorBlueText), start.getCurrentTextColor());
        assertEquals("03:50", start.getText().toString());
        assertEquals("04:00", finish.getText().toString());

        // 04:30 passes the gap's end at 04:00, so this time the finish is refused.
        pickTime(dialog.llDialogFinishTime, 4, 30);
        assertEquals(color(R.color.colorPinkButton), finish.getCurrentTextColor());
        assertFalse(dialog.ivDialogOk.isClickable());

        // From 05:00 the finish moves half an hour on to 05:30, inside the last gap, which runs to
        // the end of the day.
        pickTime(dialog.llDialogStartTime, 5, 0);
        assertEquals("05:30", finish.getText().toString());
        // A finish picked as 00:00 is read as midnight at the end of the day and shown as 24:00;
        // the start is left as it was.
        pickTime(dialog.llDialogFinishTime, 0, 0);
        assertEquals("24:00", finish.getText().toString());
        assertEquals("05:00", start.getText().toString());
        tap(dialog.rlAct1);
        tap(dialog.ivDialogOk);
        // Sorted after the items at 01:00, 02:00 and 04:00, the new item is the fourth.
        assertEquals("05:00-24:00", time(storedDay(0).getJSONArray("activitiesOfDay").getJSONObject(3)));

        // An edited item's own time counts as free: 04:00-05:00 may move back to 03:00.
        tap(page.lvMon.getChildAt(2));
        // The edit makes a new dialog fragment, so dialog() is looked up again each time.
        pickTime(dialog().llDialogStartTime, 3, 0);
        assertEquals(color(R.color.colorBlueText), dialog().tvDialogStartTime.getCurrentTextColor());
        assertEquals("03:30", dialog().tvDialogFinishTime.getText().toString());
    }

    @Test
    public void anItemEndingAt2359LeavesOnlyTheGapBeforeIt() throws Exception {
        // The item ends at 23:59, one minute short of the end of the day.
        storeWeek(day(act("Running", R.drawable.act_run, R.drawable.act_run_w, 22, 0, 23, 59)));
        startOnActivitiesTab();
        tap(page.llMon);
        tap(page.ivAddMon);

        // 22:30 is inside 22:00-23:59, so it is refused.
        pickTime(dialog().llDialogStartTime, 22, 30);
        assertEquals(color(R.color.colorPinkButton), dialog().tvDialogStartTime.getCurrentTextColor());
        assertFalse(dialog().ivDialogOk.isClickable());
        // 21:00 lies in the gap before the item and is accepted.
        pickTime(dialog().llDialogStartTime, 21, 0);
        assertEquals(color(R.color.colorBlueText), dialog().tvDialogStartTime.getCurrentTextColor());
    }

    // ---- editing and deleting ----

    @Test
    public void tappingAnItemEditsItWithTheTimesPicked() throws Exception {
        storeWeek(day(running(1, 2)));
        startOnActivitiesTab();
        tap(page.llMon);

        // Tapping a row opens the dialog on that item's own times.
        tap(page.lvMon.getChildAt(0));
        CustomDialogFragment dialog = dialog();
        assertEquals("01:00", dialog.tvDialogStartTime.getText().toString());
        assertEquals("02:00", dialog.tvDialogFinishTime.getText().toString());
        // A new start of 08:30 carries the finish to 09:00, half an hour on.
        pickTime(dialog.llDialogStartTime, 8, 30);
        assertEquals("09:00", dialog.tvDialogFinishTime.getText().toString());
        tap(dialog.rlAct6);
        tap(dialog.ivDialogOk);

        // There is still one item: the edit replaced Running instead of adding Yoga beside it.
        JSONArray items = storedDay(0).getJSONArray("activitiesOfDay");
        assertEquals(1, items.length());
        assertEquals("Yoga", items.getJSONObject(0).getString("actName"));
        assertEquals("08:30-09:00", time(items.getJSONObject(0)));
        assertEquals("08:30 - 09:00", rowTime(page.lvMon, 0));

        // Picking only the finish, before the start, pulls the start back half an hour.
        tap(page.lvMon.getChildAt(0));
        pickTime(dialog().llDialogFinishTime, 8, 0);
        assertEquals("07:30", dialog().tvDialogStartTime.getText().toString());
        tap(dialog().ivDialogOk);
        assertEquals("07:30-08:00", time(storedDay(0).getJSONArray("activitiesOfDay").getJSONObject(0)));
    }

    @Test
    public void theDialogsDeleteButtonRemovesTheItem() throws Exception {
        // Two Monday items, so exactly one must be left after the delete.
        storeWeek(day(running(1, 2), running(3, 4)));
        startOnActivitiesTab();
        tap(page.llMon);

        tap(page.lvMon.getChildAt(0));
        // The delete button also shuts the dialog.
        tap(dialog().ivDialogDelete);

        assertNull(dialog());
        JSONObject monday = storedDay(0);
        assertEquals(1, monday.getInt("numActivities"));
        assertEquals("03:00-04:00", time(monday.getJSONArray("activitiesOfDay").getJSONObject(0)));
        // The adapter, the list's children and the week strip each drop to one, and the top row
        // must be visible and show 03:00-04:00.
        assertEquals(1, page.lvMon.getAdapter().getCount());
        assertEquals(View.VISIBLE, page.lvMon.getChildAt(0).getVisibility());
        assertEquals("03:00 - 04:00", rowTime(page.lvMon, 0));
        assertEquals(1, page.llMonAct.getChildCount());
    }

    @Test
    public void aLongPressShowsTheDeleteCellsAndTheTickEndsDeleteMode() throws Exception {
        storeWeek(day(running(1, 2), running(3, 4), running(5, 6)));
        startOnActivitiesTab();
        tap(page.llMon);
        // Rows rest shifted left by an eighth of the page's deviceWidth, divided as integers; a
        // width of 720 gives -90.
        int hidden = -page.deviceWidth / 8;
        assertEquals(hidden, page.lvMon.getChildAt(0).getTranslationX(), 0f);

        // A long press on any row, here the middle one, brings every row to 0 and shows every
        // delete icon.
        page.lvMon.getChildAt(1).performLongClick();
        idle();
        settle();
        for (int i = 0; i < 3; i++) {
            View row = page.lvMon.getChildAt(i);
            assertEquals(0f, row.getTranslationX(), 0f);
            assertEquals(View.VISIBLE, row.findViewById(R.id.ivDelItem).getVisibility());
        }

        // The delete cell removes the 01:00-02:00 item at once, without a dialog.
        tap(page.lvMon.getChildAt(0).findViewById(R.id.llDelItem));
        JSONObject monday = storedDay(0);
        assertEquals(2, monday.getInt("numActivities"));
        assertEquals("03:00-04:00", time(monday.getJSONArray("activitiesOfDay").getJSONObject(0)));
        assertEquals(2, page.lvMon.getChildCount());
        assertEquals(View.VISIBLE, page.lvMon.getChildAt(0).getVisibility());
        assertEquals("03:00 - 04:00", rowTime(page.lvMon, 0));
        assertEquals(2, page.llMonAct.getChildCount());
        // In delete mode a tap on an item does not open the dialog.
        tap(page.lvMon.getChildAt(0));
        assertNull(dialog());

        // The first tap on the plus only leaves delete mode and puts the rows back at the hidden
        // offset; the second tap opens the dialog.
        tap(page.ivAddMon);
        assertNull(dialog());
        assertEquals(hidden, page.lvMon.getChildAt(0).getTranslationX(), 0f);
        assertEquals(View.INVISIBLE, page.lvMon.getChildAt(0).findViewById(R.id.ivDelItem).getVisibility());
        tap(page.ivAddMon);
        assertNotNull(dialog());
    }

    // ---- the user's own activity ----

    @Test
    @Config(qualifiers = "xhdpi")
    public void theFifteenthTileNamesTheUsersOwnActivity() throws Exception {
        storeWeek();
        startOnActivitiesTab();
        tap(page.llFri);
        tap(page.ivAddFri);
        CustomDialogFragment dialog = dialog();
        // The fifteenth tile shows act_add until the user names an activity.
        String addYourOwn = activity.getString(R.string.act_add);
        assertEquals(addYourOwn, dialog.tvAdd.getText().toString());

        // Cancel leaves no activity chosen.
        tap(dialog.rlAct15);
        tap(addDialog().getDialog().findViewById(R.id.llCancelAdd));
        assertNull(addDialog());
        assertEquals(addYourOwn, dialog.tvAdd.getText().toString());
        tap(dialog.ivDialogOk);
        assertEquals(activity.getString(R.string.no_act_chosen), ShadowToast.getTextOfLatestToast());

        tap(dialog.rlAct15);
        // The naming dialog's text size is checked against the text_act dimension.
        LaunchAndTabsTest.assertTextSize(R.dimen.text_act, addDialog().tvAddDial);
        addDialog().etAddAct.setText("Climbing");
        tap(addDialog().getDialog().findViewById(R.id.llOkAdd));
        assertNull(addDialog());
        assertEquals("Climbing", dialog.tvAdd.getText().toString());
        // A time picked after naming keeps the named activity chosen.
        pickTime(dialog.llDialogStartTime, 9, 0);
        // OK is still clickable after the time change, so the named activity is still chosen.
        assertTrue(dialog.ivDialogOk.isClickable());
        tap(dialog.ivDialogOk);

        assertNull(dialog());
        // The name is kept both as userActivity and as the item's actName, with own_icon as the
        // item's image.
        JSONObject stored = UserData.load();
        assertEquals("Climbing", stored.getString("userActivity"));
        // Day 4 is Friday, the day the dialog was opened from.
        JSONObject item = stored.getJSONArray("activities").getJSONObject(4).getJSONArray("activitiesOfDay").getJSONObject(0);
        assertEquals("Climbing", item.getString("actName"));
        assertEquals("09:00-09:30", time(item));
        assertEquals(R.drawable.own_icon, item.getInt("imageId"));
        assertEquals("Climbing", text(page.lvFri.getChildAt(0), R.id.tvListItemName));
        LaunchAndTabsTest.assertTextSize(R.dimen.text_time_act, page.lvFri.getChildAt(0).findViewById(R.id.tvTimeInterval));

        // The next dialog offers it at once; a long press renames it.
        tap(page.ivAddFri);
        dialog = dialog();
        assertEquals("Climbing", dialog.tvAdd.getText().toString());
        dialog.rlAct15.performLongClick();
        idle();
        addDialog().etAddAct.setText("Hiking");
        tap(addDialog().getDialog().findViewById(R.id.llOkAdd));
        assertEquals("Hiking", dialog.tvAdd.getText().toString());
        tap(dialog.ivDialogOk);
        // Renaming replaces the stored userActivity, and the new Friday item carries the new name.
        assertEquals("Hiking", UserData.load().getString("userActivity"));
        assertTrue(storedDay(4).getJSONArray("activitiesOfDay").toString().contains("Hiking"));
    }
}
