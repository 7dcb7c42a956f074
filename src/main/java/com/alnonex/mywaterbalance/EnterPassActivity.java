/*
 * Shows a four-digit password entry screen that, depending on the boolean extras it was started
 * with, unlocks the main screen, toggles the stored passOn flag, checks the current password
 * before a change, or runs a two-step enter-and-confirm for a new password. Stored state is one
 * JSON object saved as a string under USER_DATA in shared preferences; onCreate reads it together
 * with the intent extras, and onTextChanged acts once the field holds exactly four characters.
 * Each step moves on by starting a fresh instance of this activity, or MainActivity, with extras
 * describing the next step, so progress between steps travels only in those extras. The mode is
 * the first true one among beforeMain, beforePassOn with a non-empty password, and
 * beforePassChange; otherwise the new-password flow runs.
 */
package com.alnonex.mywaterbalance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TextWatcher only to react in onTextChanged to each edit of the password field; the
 * other two callbacks are left empty.
 */
public class EnterPassActivity extends Activity implements TextWatcher {

    EditText etPass;
    Button btBack;
    TextView tvEnterPass;

    /**
     * These two names must match the constants in FragmentSettings, because both screens read and
     * write the same preference entry.
     */
    public final static String SP_NAME = "MY_WATER_BALANCE_SP";
    public final static String USER_DATA = "USER_DATA";
    SharedPreferences sp;


    public final static String USER_PASS_KEY = "USER_PASS_KEY"; // to send current password
    public final static String PASS_ON_KEY = "PASS_ON_KEY"; // to send is password is on or not
    public final static String USER_NEW_PASS_KEY = "USER_NEW_PASS_KEY"; // to send first time pass
    public final static String USER_NEW_PASS_CONFIRM_KEY = "USER_NEW_PASS_CONFIRM_KEY"; // to send second time pass


    public final static String FIRST_TRY_CHANGE_PASS_KEY = "FIRST_TRY_CHANGE_PASS_KEY";
    // false after the two typed new passwords didn't match

    public final static String ENTER_PASS_BEFORE_PASS_ON_KEY = "ENTER_PASS_BEFORE_PASS_ON_KEY";
    // if true the current pass must be entered before switching the pass on/off

    public final static String ENTER_PASS_BEFORE_MAIN_KEY = "ENTER_PASS_BEFORE_MAIN_KEY";
    // if true dont need to show back button
    public final static String ENTER_PASS_BEFORE_CHANGE_PASS_KEY = "ENTER_PASS_BEFORE_CHANGE_PASS_KEY";

    public final static String CURRENT_FRAGMENT_KEY = "CURRENT_FRAGMENT_KEY"; // to send current fragment from bottom line

    boolean firstTry = true; // if true- put your pass into new pass filed
    boolean beforePassOn = false; // if true - before user set pass on
    boolean beforeMain = false; // if true - before open the Main Activity
    boolean beforePassChange = false; // if true - before to change pass
    boolean passOn = false; // current pass on state

    /**
     * Holds the whole stored user data; writes put single keys into it and store the entire
     * object, so keys this screen does not touch are kept.
     */
    JSONObject jsonObj;
    String password;
    /**
     * Carried from the first entry to the confirming instance through the USER_NEW_PASS_KEY extra,
     * and empty while the first entry has not been made.
     */
    String newPass;
    String newPassConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_pass);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        tvEnterPass = (TextView) findViewById(R.id.tvEnterPass);
        etPass = (EditText) findViewById(R.id.etPassword);
        btBack = (Button) findViewById(R.id.btEnterPassBack);

        sp = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

        // read from SP
        String sharedPrefsData = "";
        if (sp.contains(USER_DATA)) {
            sharedPrefsData = sp.getString(USER_DATA, "");
        }
        try { // json object with stored user data
            jsonObj = new JSONObject(sharedPrefsData);
            // optBoolean yields false and optString yields an empty string when the key is absent,
            // so a store without these keys reads as password off with no password.
            passOn = jsonObj.optBoolean("passOn");
            password = jsonObj.optString("userPass");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        etPass.addTextChangedListener(this);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                // Index 4, the settings page, is the page MainActivity reopens on return;
                // onBackPressed uses the same value.
                i.putExtra(CURRENT_FRAGMENT_KEY, 4); // current fragment
                startActivity(i);
            }
        });

        // Each mode flag that is absent from the extras falls back to false, except firstTry,
        // which falls back to true.
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        if (extras.containsKey(FIRST_TRY_CHANGE_PASS_KEY)) {
            firstTry = extras.getBoolean(FIRST_TRY_CHANGE_PASS_KEY);
        } else {
            firstTry = true;
        }
        if (extras.containsKey(ENTER_PASS_BEFORE_PASS_ON_KEY)) {
            beforePassOn = extras.getBoolean(ENTER_PASS_BEFORE_PASS_ON_KEY);
        } else {
            beforePassOn = false;
        }
        if (extras.containsKey(ENTER_PASS_BEFORE_MAIN_KEY)) {
            beforeMain = extras.getBoolean(ENTER_PASS_BEFORE_MAIN_KEY);
        } else {
            beforeMain = false;
        }
        if (extras.containsKey(ENTER_PASS_BEFORE_CHANGE_PASS_KEY)) {
            beforePassChange = extras.getBoolean(ENTER_PASS_BEFORE_CHANGE_PASS_KEY);
        } else {
            beforePassChange = false;
        }

        if (extras.containsKey(USER_NEW_PASS_KEY)) {
            newPass = extras.getString(USER_NEW_PASS_KEY);
        } else {
            newPass = "";
        }
        if (extras.containsKey(USER_NEW_PASS_CONFIRM_KEY)) {
            newPassConfirm = extras.getString(USER_NEW_PASS_CONFIRM_KEY);
        } else {
            newPassConfirm = "";
        }

        // Example: after a mismatch the next instance gets newPass "" and firstTry false, so it
        // asks to enter the new password again; with newPass set it asks for the confirmation
        // instead.
        if (!(beforeMain || beforePassChange || beforePassOn)) { // to change pass
            if (newPass.equals("")) {
                if (firstTry) {
                    tvEnterPass.setText(R.string.enter_new_pass);
                } else {
                    tvEnterPass.setText(R.string.enter_new_pass_again);
                }
            } else {
                tvEnterPass.setText(R.string.confirm_new_pass);
            }
        } else {
            tvEnterPass.setText(R.string.enter_pass); // if on set the pass on or change pass
        }

        // The back button is hidden on the unlock step before the main screen.
        if (beforeMain) {
            btBack.setVisibility(View.INVISIBLE); // inactive button back
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Nothing happens until exactly four characters are typed; clearing the field on a fifth
        // character fires this callback again with length 0, which does nothing.
        if (s.length() == 4) {
            if (beforeMain) { // to open main
                if (s.toString().equals(password)) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.putExtra(ENTER_PASS_BEFORE_MAIN_KEY, false);
                    i.putExtra(CURRENT_FRAGMENT_KEY, 0);
                    startActivity(i);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrong_pass), Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(getApplicationContext(), EnterPassActivity.class);
                    // A wrong entry restarts this screen in unlock mode, giving an empty field for
                    // another try.
                    i.putExtra(ENTER_PASS_BEFORE_MAIN_KEY, true);
                    startActivity(i);
                }
            } else if (beforePassOn && !password.equals("")) { // to set pass on/off
                if (s.toString().equals(password)) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.putExtra(CURRENT_FRAGMENT_KEY, 4);

                    try {
                        jsonObj.put("passOn", !passOn);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(USER_DATA, jsonObj.toString());
                    editor.apply();

                    startActivity(i);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrong_pass), Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.putExtra(CURRENT_FRAGMENT_KEY, 4);

                    startActivity(i);
                }
            } else if (beforePassChange) { // to change pass
                // On success the next instance gets the change flag false and no new-password
                // extra, so it starts the new-password flow with the first prompt.
                if (s.toString().equals(password)) {
                    Intent i = new Intent(getApplicationContext(), EnterPassActivity.class);
                    i.putExtra(USER_PASS_KEY, password);
                    i.putExtra(ENTER_PASS_BEFORE_CHANGE_PASS_KEY, false);
                    startActivity(i);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrong_pass), Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(getApplicationContext(), EnterPassActivity.class);
                    i.putExtra(USER_PASS_KEY, password);
                    i.putExtra(ENTER_PASS_BEFORE_CHANGE_PASS_KEY, true);
                    startActivity(i);
                }
            } else {
                // The first entry is only passed on to a new instance; the second instance
                // compares. Example: "1234" then "1243" restarts with an empty new password and
                // firstTry false, while "1234" twice stores userPass "1234" with passOn true.
                if (newPass.equals("")) {
                    newPass = s.toString();
                    Intent i = new Intent(getApplicationContext(), EnterPassActivity.class);
                    i.putExtra(USER_NEW_PASS_KEY, newPass);
                    startActivity(i);
                } else {
                    newPassConfirm = s.toString();
                    if (!(newPass.equals(newPassConfirm))) {
                        Intent i = new Intent(getApplicationContext(), EnterPassActivity.class);
                        i.putExtra(USER_NEW_PASS_KEY, "");
                        i.putExtra(FIRST_TRY_CHANGE_PASS_KEY, false);
                        startActivity(i);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.changed_to_pass) + newPass, Toast.LENGTH_SHORT).show();

                        try {
                            jsonObj.put("passOn", true);
                            jsonObj.put("userPass", newPass);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString(USER_DATA, jsonObj.toString());
                        editor.commit();
                        editor.apply();

                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        i.putExtra(CURRENT_FRAGMENT_KEY, 4);

                        // The new password and a reset firstTry flag go along with the return to
                        // the settings page.
                        i.putExtra(USER_NEW_PASS_KEY, newPass);
                        i.putExtra(FIRST_TRY_CHANGE_PASS_KEY, true); // default first try change pass
                        startActivity(i);
                    }
                }
            }
        } else if (s.length() > 4) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.long_pass), Toast.LENGTH_SHORT).show();
            etPass.setText("");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        // The settings page opens again and this instance is finished, so back does not return to
        // the password entry.
        i.putExtra(CURRENT_FRAGMENT_KEY, 4); // back to the settings page
        startActivity(i);
        this.finish();
    }

}
