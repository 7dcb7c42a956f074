package com.alnonex.mywaterbalance;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Reads and writes the JSON that the app keeps under USER_DATA, as the tests' fixture. */
final class UserData {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private UserData() {
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SP_NAME, Context.MODE_PRIVATE);
    }

    static void store(JSONObject json) {
        // commit writes at once, unlike apply, so the data is in place before the activity under
        // test reads it.
        prefs().edit().putString(MainActivity.USER_DATA, json.toString()).commit();
    }

    static JSONObject load() throws Exception {
        // With nothing stored this gives an empty object rather than failing.
        return new JSONObject(prefs().getString(MainActivity.USER_DATA, "{}"));
    }
}
