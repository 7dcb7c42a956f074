package com.alnonex.mywaterbalance;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * Dialog for editing the user's name, weight, sex and birth date ("day/month/year"). OK hands the
 * values to the target fragment, stores those it shows under USER_DATA and dismisses; a field left
 * empty is passed as "" and keeps its stored value.
 */
public class UserDataDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * The target fragment must implement this, or the cast in onClick throws ClassCastException.
     */
    public interface EditDataDialogListener {
        void onFinishEditDataDialog(String userName, String weight, String sex, String birthDate, boolean correctAge);
    }

    EditText etUserName, etUserWeight, etUserBirth;
    RadioGroup rgUserSex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.user_data_dialog, container, false);
        etUserName = (EditText) rootView.findViewById(R.id.etUserName);
        etUserWeight = (EditText) rootView.findViewById(R.id.etUserWeight);
        etUserBirth = (EditText) rootView.findViewById(R.id.etUserBirth);
        rgUserSex = (RadioGroup) rootView.findViewById(R.id.rgUserSex);
        rootView.findViewById(R.id.btUserDataOk).setOnClickListener(this);
        rootView.findViewById(R.id.btUserDataCancel).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btUserDataOk) {
            String userName = etUserName.getText().toString().trim();
            String weight = etUserWeight.getText().toString().trim();
            String birthDate = etUserBirth.getText().toString().trim();
            String sex = "";
            if (rgUserSex.getCheckedRadioButtonId() == R.id.rbFemale) {
                sex = "female";
            } else if (rgUserSex.getCheckedRadioButtonId() == R.id.rbMale) {
                sex = "male";
            }
            // birthYear is -1 for anything that is not a real date, so correctAge is false then.
            int birthYear = birthYear(birthDate);
            boolean correctAge = birthYear > 0;
            ((EditDataDialogListener) getTargetFragment()).onFinishEditDataDialog(userName, weight, sex, birthDate, correctAge);

            // Only what onFinishEditDataDialog shows is kept: a weight that Integer.parseInt reads
            // as 3 to 300 kg and a real birth date from 1900 to last year.
            SharedPreferences sp = getActivity().getSharedPreferences(MainActivity.SP_NAME, Context.MODE_PRIVATE);
            try {
                // Starts from the stored object so that fields not set here keep their values;
                // "{}" when nothing is stored yet.
                JSONObject jsonObj = new JSONObject(sp.getString(MainActivity.USER_DATA, "{}"));
                if (!userName.equals("")) {
                    jsonObj.put("userName", userName);
                }
                if (!sex.equals("")) {
                    jsonObj.put("userSex", sex);
                }
                if (isWeight(weight)) {
                    jsonObj.put("userWeight", weight);
                }
                if (correctAge && birthYear >= 1900 && birthYear < Calendar.getInstance().get(Calendar.YEAR)) {
                    jsonObj.put("userAge", birthDate);
                }
                sp.edit().putString(MainActivity.USER_DATA, jsonObj.toString()).apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Both OK and Cancel end here.
        dismiss();
    }

    /** Whether the profile shows the weight: Integer.parseInt reads it as 3 to 300 kg. */
    private static boolean isWeight(String weight) {
        try {
            int kg = Integer.parseInt(weight);
            // "70" passes; "2" and "301" are out of range, and "70.5" or "" throw
            // NumberFormatException.
            return kg >= 3 && kg <= 300;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Returns the year of a real calendar date given as "day/month/year", or -1 for anything else.
     */
    private static int birthYear(String birthDate) {
        // "31/12/1990" gives three parts; "1990" or "1/2/3/4" returns -1 at once.
        String[] parts = birthDate.split("/");
        if (parts.length != 3) {
            return -1;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            // Non-lenient, so "31/2/1990" makes get() throw instead of rolling over into March;
            // the catch below turns that into -1.
            calendar.setLenient(false);
            // Drops the current time so that only the three fields set below count.
            calendar.clear();
            // Calendar months count from 0, so "31/12/1990" sets month 11; a part that is not a
            // number throws NumberFormatException, caught below.
            calendar.set(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[0]));
            return calendar.get(Calendar.YEAR);
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
