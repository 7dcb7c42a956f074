/*
 * Walks the password flows as a chain of activities. Each click in MainActivity's settings page,
 * and each entry in EnterPassActivity, starts the next screen. follow() rebuilds that screen from
 * the recorded intent, so the test moves through them as a user would. type() only sets the
 * password field's text and no button is pressed afterwards, so every step is triggered by the
 * text change alone. The stored passOn and userPass values in UserData are checked between steps.
 */
package com.alnonex.mywaterbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** FragmentSettings and EnterPassActivity: setting, switching off and changing the password, and the lock. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Test
    public void newPasswordIsAskedTwiceAndTurnsThePasswordOn() throws Exception {
        // firstLaunch skips the intro; passOn and userPass are absent, so the password starts
        // switched off.
        UserData.store(new JSONObject().put("firstLaunch", true));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The password controls lie one page to the right of the page that rlToActivities opens,
        // hence the click followed by one left swipe.
        main.findViewById(R.id.rlToActivities).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LaunchAndTabsTest.swipeLeft(main.findViewById(R.id.container));
        assertEquals(string(R.string.pass_on), text(main, R.id.tvPassOn));
        // Changing the password stays disabled while no password is on.
        assertFalse(main.findViewById(R.id.tvChangePass).isEnabled());
        main.findViewById(R.id.tvPassOn).performClick();

        Activity first = follow(main);
        assertEquals(string(R.string.enter_new_pass), text(first, R.id.tvEnterPass));
        // A five-character entry is rejected with the long_pass toast and the field is emptied,
        // while the four-character entry below is accepted.
        type(first, "12345");
        assertEquals(string(R.string.long_pass), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(first, R.id.etPassword));
        type(first, "1234");
        Activity confirm = follow(first);
        assertEquals(string(R.string.confirm_new_pass), text(confirm, R.id.tvEnterPass));
        // A confirmation that does not match leads to a fresh entry screen with the
        // enter_new_pass_again prompt, and passOn stays unset.
        type(confirm, "4321");
        Activity again = follow(confirm);
        assertEquals(string(R.string.enter_new_pass_again), text(again, R.id.tvEnterPass));
        assertFalse(UserData.load().optBoolean("passOn"));

        type(again, "1234");
        Activity confirmAgain = follow(again);
        type(confirmAgain, "1234");
        // Only a matching confirmation stores userPass and sets passOn; the toast appends the new
        // password to changed_to_pass.
        assertEquals(string(R.string.changed_to_pass) + "1234", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", UserData.load().getString("userPass"));
        assertTrue(UserData.load().getBoolean("passOn"));
        // After confirmation, a settings screen opens whose toggle now offers pass_off and on
        // which changing is enabled.
        Activity settings = follow(confirmAgain);
        assertEquals(string(R.string.pass_off), text(settings, R.id.tvPassOn));
        assertTrue(settings.findViewById(R.id.tvChangePass).isEnabled());
    }

    @Test
    public void currentPasswordGuardsTurningOffAndChanging() throws Exception {
        // Starts with the password 1234 already on. The CURRENT_FRAGMENT_KEY extra of 4 opens
        // MainActivity on the settings page, and no lock is expected, because the first started
        // activity followed below is the one the click opens.
        UserData.store(new JSONObject().put("firstLaunch", true).put("passOn", true).put("userPass", "1234"));
        Activity settings = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("CURRENT_FRAGMENT_KEY", 4)).setup().get();

        // Changing asks for the current password first, then for the new one twice.
        settings.findViewById(R.id.tvChangePass).performClick();
        Activity check = follow(settings);
        assertEquals(string(R.string.enter_pass), text(check, R.id.tvEnterPass));
        type(check, "1234");
        Activity fresh = follow(check);
        type(fresh, "5678");
        type(follow(fresh), "5678");
        assertEquals("5678", UserData.load().getString("userPass"));

        // The original settings activity is reused. After the change to 5678, the old 1234 is
        // wrong, so switching off fails with wrong_pass and passOn stays true.
        settings.findViewById(R.id.tvPassOn).performClick();
        Activity off = follow(settings);
        type(off, "1234");
        assertEquals(string(R.string.wrong_pass), ShadowToast.getTextOfLatestToast());
        assertTrue(UserData.load().getBoolean("passOn"));
        // A wrong entry returns to a settings screen, from which the toggle is tried again with
        // the current password.
        Activity back = follow(off);
        back.findViewById(R.id.tvPassOn).performClick();
        Activity offAgain = follow(back);
        type(offAgain, "5678");
        assertFalse(UserData.load().getBoolean("passOn"));
        // The screen opened after switching off shows the toggle offering pass_on again.
        assertEquals(string(R.string.pass_on), text(follow(offAgain), R.id.tvPassOn));
    }

    @Test
    public void launcherStartWithPasswordOnAsksForItFirst() throws Exception {
        // A plain launcher intent with the password on must open the lock before anything else.
        UserData.store(new JSONObject().put("firstLaunch", true).put("passOn", true).put("userPass", "1234"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity lock = follow(main);
        assertEquals(EnterPassActivity.class, lock.getClass());
        // The lock screen keeps its back button invisible.
        assertEquals(View.INVISIBLE, lock.findViewById(R.id.btEnterPassBack).getVisibility());

        type(lock, "0000");
        assertEquals(string(R.string.wrong_pass), ShadowToast.getTextOfLatestToast());
        // A wrong entry starts a new EnterPassActivity rather than leaving the user on the same
        // one.
        Activity retry = follow(lock);
        assertEquals(EnterPassActivity.class, retry.getClass());
        type(retry, "1234");
        Activity opened = follow(retry);
        assertEquals(MainActivity.class, opened.getClass());
        // The MainActivity opened after unlocking starts nothing more, so the lock is not shown a
        // second time.
        assertEquals(null, shadowOf(opened).getNextStartedActivity());
    }

    /** Builds the activity that the given one started last. */
    private static Activity follow(Activity from) throws Exception {
        // Takes the oldest started intent not yet consumed. Class.forName resolves its component,
        // so the built activity has its real type whichever screen was opened.
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.etPassword)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Resolves expectations from the app's string resources instead of literals, so they follow
     * the strings as shipped.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
