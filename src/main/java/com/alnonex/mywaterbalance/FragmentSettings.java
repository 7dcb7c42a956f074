/*
 * Builds the settings page: it reads the stored passOn and userPass values, turns passOn off when
 * no password is stored, and writes the result back. The toggle label and the enabled state of the
 * change-password item follow that value. Clicks start EnterPassActivity with extras that choose
 * its mode, using the same key names that activity defines.
 */
package com.alnonex.mywaterbalance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSettings extends Fragment {

    Activity activity;
    Context context;
    JSONObject jsonObj;
    public final static String SP_NAME = "MY_WATER_BALANCE_SP";
    public final static String PASS_ON_KEY = "PASS_ON_KEY"; // to send is password is on or not
    public final static String USER_DATA = "USER_DATA";
    public final static String USER_PASS_KEY = "USER_PASS_KEY"; // to send current password
    public final static String ENTER_PASS_BEFORE_PASS_ON_KEY = "ENTER_PASS_BEFORE_PASS_ON_KEY";
    public final static String ENTER_PASS_BEFORE_CHANGE_PASS_KEY = "ENTER_PASS_BEFORE_CHANGE_PASS_KEY";
    SharedPreferences sp;
    /**
     * Stays empty when no user data is stored, which the click handlers treat as having no
     * password.
     */
    String password = "";

    /**
     * Returns a new instance of this fragment
     */
    public static FragmentSettings newInstance() {
        FragmentSettings fragment = new FragmentSettings();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        activity = getActivity();
        try {
            TextView tvPassOn = (TextView) rootView.findViewById(R.id.tvPassOn);
            final TextView tvChangePass = (TextView) rootView.findViewById(R.id.tvChangePass);
            sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            boolean passOn = false;

            // With no stored data an empty JSON object is saved, so later reads of USER_DATA find
            // parseable JSON.
            if (sp.contains(USER_DATA)) {
                String sharedPrefsData = sp.getString(USER_DATA, "");
                try {
                    jsonObj = new JSONObject(sharedPrefsData);
                    passOn = jsonObj.optBoolean("passOn");
                    password = jsonObj.optString("userPass");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                jsonObj = new JSONObject();
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(USER_DATA, jsonObj.toString());
                editor.apply();
            }
            // Example: passOn true with an empty userPass shows the switch-on label, disables the
            // change item, and stores passOn false through the write below.
            if (passOn && !password.equals("")) {
                tvPassOn.setText(R.string.pass_off);
                tvChangePass.setEnabled(true);
            } else {
                tvPassOn.setText(R.string.pass_on);
                tvChangePass.setEnabled(false);
                passOn = false;
            }

            try {
                jsonObj.put("passOn", passOn);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(USER_DATA, jsonObj.toString());
            editor.apply();

            tvPassOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no password the activity gets no mode flag and runs its new-password
                    // flow; otherwise it must check the current password before toggling the flag.
                    if (password.equals("")) {
                        Intent i = new Intent(activity.getApplicationContext(), EnterPassActivity.class);
                        i.putExtra(USER_PASS_KEY, ""); // no password
                        startActivity(i);
                    } else {
                        Intent i = new Intent(activity.getApplicationContext(), EnterPassActivity.class);
                        i.putExtra(USER_PASS_KEY, password);
                        i.putExtra(ENTER_PASS_BEFORE_PASS_ON_KEY, true);
                        startActivity(i);
                    }
                }
            });
            // Reachable only while the item is enabled, which requires the password to be on and
            // non-empty.
            tvChangePass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity.getApplicationContext(), EnterPassActivity.class);
                    i.putExtra(USER_PASS_KEY, password);
                    i.putExtra(ENTER_PASS_BEFORE_CHANGE_PASS_KEY, true);
                    startActivity(i);
                }
            });


        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return rootView;
    }
}
