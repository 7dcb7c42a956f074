/*
 * Reacts to the boot-completed broadcast by reading the user settings, a JSON string stored under
 * USER_DATA in the private preferences file SP_NAME. It starts StarterService only when that JSON
 * has bellOn set to true. In every other case, including missing or malformed data, it does
 * nothing beyond logging.
 */
package com.alnonex.mywaterbalance;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class Autostart extends WakefulBroadcastReceiver {
    static public final String SP_NAME = "MY_WATER_BALANCE_SP";
    static public final String USER_DATA = "USER_DATA";
    SharedPreferences sp;
    JSONObject jsonObj;
    @Override
    public void onReceive(Context context, Intent _intent)
    {
        try
        {
            // Any other action is ignored; a null action throws here and ends in the Toast below.
            if (_intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
            {
                sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                boolean bellOn = false;

                // With no saved data, bellOn stays false and no service is started.
                if(sp.contains(USER_DATA))
                {
                    String savedJsonStr = sp.getString(USER_DATA, "");
                    try
                    {
                        jsonObj = new JSONObject(savedJsonStr);
                        // optBoolean yields false when the key is absent or not a boolean.
                        bellOn = jsonObj.optBoolean("bellOn");
                    }
                    catch (JSONException exError)
                    {
                        // Malformed JSON is only logged, which leaves bellOn false.
                        exError.printStackTrace();
                    }
                }

                if(bellOn)
                {
                    Intent intent = new Intent(context, StarterService.class);
                    context.startService(intent);
                }
            }
        }
        catch (Exception exError)
        {
            Toast.makeText(context,"Exception: "+exError.getMessage()+"\nIn: "+exError.getStackTrace()[0],Toast.LENGTH_LONG).show();
        }
    }
}
