/*
 * Builds and posts a daily hydration reminder when an alarm broadcast arrives. onReceive loads the
 * user's saved JSON from shared preferences and zeroes the day's counters once the last drink date
 * has passed. It reads from the intent extras which reminder fired (wake, dinner or sleep).
 * Today's activities become minute ranges that both count the activities still coming and subtract
 * water lost to finished ones, giving a percent clamped to 0 to 100. That percent and count pick
 * random message lines for an inbox-style notification that opens MainActivity, posted only when
 * the bell is on and the reminder time is recent.
 */
package com.alnonex.mywaterbalance;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold the parsed preference state between the steps of one onReceive call; only onReceive
 * uses them.
 */
public class NotificationBarAlarm extends WakefulBroadcastReceiver {
    /**
     * Preference file name, and the key of the JSON string that holds all user data read here.
     */
    public static final String SP_NAME = "MY_WATER_BALANCE_SP";
    public static final String USER_DATA = "USER_DATA";

    /**
     * Intent extra keys for the flag, title and line array passed to MainActivity when the
     * notification is tapped.
     */
    public static final String NOTIFICATION_KEY = "NOTIFICATION_KEY";
    public static final String NOTIFICATION_TITLE_KEY = "NOTIFICATION_TITLE_KEY";
    public static final String NOTIFICATION_TEXT_KEY = "NOTIFICATION_TEXT_KEY";


    /**
     * Preference handle and JSON views reused across the parsing steps, reassigned on every call.
     */
    SharedPreferences sp;
    JSONObject jsonObj;
    JSONArray jsonArray;
    JSONObject innerJsonObj;
    JSONArray innerJsonArray;
    JSONObject innerJsonObjDay;

    int currentPercent = 0;
    boolean bellOn = false;

    boolean hasAct = false;
    /**
     * Water volume subtracted per minute of a finished activity, so a 60 minute activity costs
     * 300.
     */
    int coefAct = 5;
    /**
     * Daily target volume, also the fallback when the JSON omits totalVolDay; one percent equals
     * totalVolDay / 100, which is 24 for 2400.
     */
    int totalVolDay = 2400;
    int totalWaterInBody = 0;
    int totalWaterBalance = 0;
    int progressVol = 0;

    /**
     * Start and finish of today's activities in minutes since midnight, index-aligned and sized
     * from numActivities.
     */
    int[] startTimeAct;
    int[] finishTimeAct;


    /**
     * Runs the whole pipeline in one pass: parse state, reset stale counters, resolve reminder id
     * and icon, derive percent and activity count, build the text, then notify.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

            Calendar c = Calendar.getInstance();
            int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
            // Minutes since midnight, e.g. 14:45 gives 885, the same unit as activity times and
            // the stored reminder times.
            int nowMinutes = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);

            String dateLastDrink = "";

            //day index starting from Monday (0) to Sunday (6)
            int dayOfWeekWB = dayOfWeek - 2;
            // Calendar counts Sunday as 1 and Monday as 2, so subtracting 2 maps Monday to 0 and
            // Saturday to 5; Sunday gives -1 and is moved to 6.
            if (dayOfWeekWB < 0) dayOfWeekWB = 6;

            if (sp.contains(USER_DATA)) {
                String json = sp.getString(USER_DATA, "");

                try {
                    jsonObj = new JSONObject(json);

                    currentPercent = jsonObj.optInt("progressPercent");
                    bellOn = jsonObj.optBoolean("bellOn");
                    dateLastDrink = jsonObj.optString("dateLastDrink");

                    // Counters default to zero and the target to 2400 when a key is absent.
                    totalVolDay = jsonObj.optInt("totalVolDay", 2400);
                    totalWaterInBody = jsonObj.optInt("totalWaterInBody");
                    totalWaterBalance = jsonObj.optInt("totalWaterBalance");
                    progressVol = jsonObj.optInt("progressVol");

                    if (jsonObj.has("activities")) {
                        jsonArray = new JSONArray();
                        jsonArray = jsonObj.optJSONArray("activities");

                        innerJsonObj = new JSONObject();
                        // Picks the entry at today's index, so the activities array is read as
                        // ordered Monday to Sunday.
                        innerJsonObj = jsonArray.optJSONObject(dayOfWeekWB);
                        int numAct = innerJsonObj.optInt("numActivities");

                        innerJsonArray = new JSONArray();
                        innerJsonArray = innerJsonObj.optJSONArray("activitiesOfDay");

                        startTimeAct = new int[numAct];
                        finishTimeAct = new int[numAct];

                        for (int j = 0; j < numAct; j++) {
                            // Set only when today has at least one activity, which guards the
                            // later loop over the time arrays.
                            hasAct = true;

                            innerJsonObjDay = new JSONObject();
                            innerJsonObjDay = innerJsonArray.optJSONObject(j);

                            // Hours and minutes are read as doubles and truncated to int before
                            // combining, e.g. 18.0 and 30.0 give 18 * 60 + 30 = 1110.
                            startTimeAct[j] = (int) innerJsonObjDay.optDouble("startHourTime") * 60 + (int) innerJsonObjDay.optDouble("startMinuteTime");
                            finishTimeAct[j] = (int) innerJsonObjDay.optDouble("finishHourTime") * 60 + (int) innerJsonObjDay.optDouble("finishMinuteTime");
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // dateLastDrink is split as day/month/year on slashes; an empty string skips the
            // reset.
            if (!dateLastDrink.equals("")) {

                try {
                    String[] dateLastDrinkStr1 = dateLastDrink.split("/");

                    // d starts from the current moment, so only its year, month and day change and
                    // its time of day stays the current one.
                    Calendar d = Calendar.getInstance();
                    d.set(Calendar.YEAR, Integer.parseInt(dateLastDrinkStr1[2]));
                    d.set(Calendar.MONTH, Integer.parseInt(dateLastDrinkStr1[1]));
                    d.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateLastDrinkStr1[0]));

                    // When now lies after the stored date the counters are zeroed so the new day
                    // starts from nothing.
                    if (c.after(d)) {
                        currentPercent = 0;
                        totalWaterInBody = 0;
                        totalWaterBalance = 0;
                        progressVol = 0;
                    }
                } catch (Exception e) {
                    // A malformed date only shows the parse error as a toast; processing continues
                    // with the values as loaded.
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();

                }
            }


            Bundle bundleWAT = intent.getExtras();

            int id = 1;
            int icon = R.drawable.icon_1_on;

            // ACTIVITY_KEY values 0 and 1 both take the id and icon from the extras; any other
            // value falls back to reminder 1 with the default icon.
            int calledFrom = bundleWAT.getInt("ACTIVITY_KEY");
            switch (calledFrom) {
                case 0:
                    id = bundleWAT.getInt("ID_NOTIFICATION_KEY");
                    icon = bundleWAT.getInt("ICON_NOTIFICATION_KEY");

                    break;
                case 1:

                    id = bundleWAT.getInt("ID_NOTIFICATION_KEY");
                    icon = bundleWAT.getInt("ICON_NOTIFICATION_KEY");

                    break;
                default:

                    id = 1;
                    icon = R.drawable.icon_1_on;
                    break;
            }


            //get time to compare
            double time = 0;
            // Ids 1, 2 and 3 read the wake, dinner and sleep times in minutes; any other id, or a
            // missing key, leaves time at 0.
            switch (id) {
                case 1:
                    if (sp.contains(USER_DATA)) {
                        String json = sp.getString(USER_DATA, "");
                        try {
                            jsonObj = new JSONObject(json);
                            time = jsonObj.optInt("timeNotifWake");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    if (sp.contains(USER_DATA)) {
                        String json = sp.getString(USER_DATA, "");
                        try {
                            jsonObj = new JSONObject(json);
                            time = jsonObj.optInt("timeNotifDinner");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 3:
                    if (sp.contains(USER_DATA)) {
                        String json = sp.getString(USER_DATA, "");
                        try {
                            jsonObj = new JSONObject(json);
                            time = jsonObj.optInt("timeNotifSleep");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }

            // numOfAct counts activities starting at or after the reminder time; progrVolAct sums
            // the cost of those finished before now, e.g. one from 600 to 660 adds 60 * 5 = 300.
            int numOfAct = 0;
            int progrVolAct = 0;
            if (hasAct) {
                for (int j = 0; j < startTimeAct.length; j++) {
                    if (time <= startTimeAct[j]) numOfAct++;
                    if (finishTimeAct[j] < nowMinutes)
                        progrVolAct += (finishTimeAct[j] - startTimeAct[j]) * coefAct;
                }
            }


            // Activity loss is subtracted before the percent is derived, so finished activities
            // lower the shown progress.
            totalWaterBalance -= progrVolAct;

            // Integer division floors to whole percent steps: with 2400 per day and a balance of
            // 1300, percent is 1300 / 24 = 54 and the body total 54 * 24 = 1296. A target under
            // 100 makes the divisor 0 and throws.
            totalWaterInBody = (totalWaterBalance / (totalVolDay / 100)) * (totalVolDay / 100);
            currentPercent = totalWaterBalance / (totalVolDay / 100);

            // Clamped so a negative balance or overdrinking still shows 0 to 100 percent.
            if (currentPercent < 0) currentPercent = 0;
            if (currentPercent > 100) currentPercent = 100;


            //fill the message
            String mainText = "";
            String[] lines;


            // nextInt(100) % 2 acts as a coin flip and % 3 as a three-way pick, so repeated
            // reminders vary their wording.
            Random rand = new Random();
            //get text for message
            switch (id) {

                // Morning reminder: a greeting, the number of upcoming activities and a hydration
                // nudge; the percent is not shown.
                case 1:
                    lines = new String[2];

                    if (rand.nextInt(100) % 2 == 0) {
                        mainText = "Good morning!";
                    } else {
                        mainText = "Hi!";
                    }

                    if (rand.nextInt(100) % 2 == 0) {
                        if (numOfAct == 1) {
                            lines[0] = "I see " + numOfAct + " activity at your agenda.";
                        } else {
                            lines[0] = "I see " + numOfAct + " activities at your agenda.";
                        }
                    } else {
                        if (numOfAct == 1) {
                            lines[0] = "There is " + numOfAct + " activity coming.";
                        } else {
                            lines[0] = "There are " + numOfAct + " activities coming.";
                        }
                    }

                    int tempNum = rand.nextInt(100);
                    if (tempNum % 3 == 0) {
                        lines[1] = "Don't forget to hydrate your body.";
                    } else if (tempNum % 3 == 1) {
                        lines[1] = "Don't forget to drink water today.";
                    } else {
                        lines[1] = "Take care about your water consumption.";
                    }


                    break;

                // Midday reminder: 50 percent or more praises progress, less urges drinking; both
                // add the activity count.
                case 2:
                    lines = new String[2];

                    if (currentPercent >= 50) {

                        if (rand.nextInt(100) % 2 == 0) {
                            mainText = "Good job!";
                        } else {
                            mainText = "Well done!";
                        }

                        lines[0] = "You have already reached " + currentPercent + "% of your daily target.";

                        if (rand.nextInt(100) % 2 == 0) {
                            if (numOfAct == 1) {
                                lines[1] = "You have " + numOfAct + " activity planned.";
                            } else {
                                lines[1] = "You have " + numOfAct + " activities planned.";
                            }
                        } else {
                            if (numOfAct == 1) {
                                lines[1] = "" + numOfAct + " activity is expected.";
                            } else {
                                lines[1] = "" + numOfAct + " activities are expected.";
                            }
                        }

                    } else {
                        if (rand.nextInt(100) % 2 == 0) {
                            mainText = "You should take care about your hydrating habits.";
                        } else {
                            mainText = "You should drink more water.";
                        }

                        lines[0] = "Only " + currentPercent + "% of your daily norm.";
                        if (numOfAct == 1) {
                            lines[1] = "" + numOfAct + " activity is planned.";
                        } else {
                            lines[1] = "" + numOfAct + " activities are planned.";
                        }

                    }

                    break;
                // Evening reminder and fallback: 75 percent or more gives two lines of praise,
                // less gives three lines, so the array length depends on the branch.
                case 3:
                default:
                    if (currentPercent >= 75) {
                        lines = new String[2];

                        if (rand.nextInt(100) % 2 == 0) {
                            mainText = "Great!";
                        } else {
                            mainText = "Fantastic!";
                        }

                        if (rand.nextInt(100) % 2 == 0) {
                            lines[0] = "You have completed your daily water norm.";
                        } else {
                            lines[0] = "You've reached " + currentPercent + "% of your daily target.";
                        }

                        if (rand.nextInt(100) % 2 == 0) {
                            if (numOfAct == 1) {
                                lines[1] = "There is " + numOfAct + " activity left for today.";
                            } else {
                                lines[1] = "There are " + numOfAct + " activities left for today.";
                            }
                        } else {
                            if (numOfAct == 1) {
                                lines[1] = "There is " + numOfAct + " activity expected.";
                            } else {
                                lines[1] = "There are " + numOfAct + " activities expected.";
                            }
                        }


                    } else {
                        lines = new String[3];

                        mainText = "Uhh...";
                        if (rand.nextInt(100) % 2 == 0) {
                            lines[0] = "Your water intake is not enough.";
                        } else {
                            lines[0] = "You reached " + currentPercent + "% of your daily norm.";
                        }
                        lines[1] = "Try to drink more water tomorrow.";

                        if (rand.nextInt(100) % 2 == 0) {
                            if (numOfAct == 1) {
                                lines[2] = "There is " + numOfAct + " activity left for today.";
                            } else {
                                lines[2] = "There are " + numOfAct + " activities left for today.";
                            }
                        } else {
                            if (numOfAct == 1) {
                                lines[2] = "There is " + numOfAct + " activity expected.";
                            } else {
                                lines[2] = "There are " + numOfAct + " activities expected.";
                            }
                        }
                    }
                    break;
            }


            // Joins the lines with single spaces for the one-line collapsed text, while the inbox
            // style below lists each line separately.
            String theText = "";
            for (int j = 0; j < lines.length; j++) {
                if (j != 0) theText = theText.concat(" ");
                theText = theText.concat(lines[j]);
            }


            Log.d("NotificationAlarm", "onReceive  " + mainText + "   " + theText);


            //create notification
            NotificationCompat.Builder mBuilder;
            NotificationManager mNotificationManager;


            //pick notification color
            int notifColor;
            // Marshmallow and later use the blue text color for the accent, earlier versions the
            // background color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                notifColor = ContextCompat.getColor(context, R.color.colorBlueText);
            } else {
                notifColor = ContextCompat.getColor(context, R.color.colorBackground);
            }


            mBuilder = new NotificationCompat.Builder(context)
                    .setColor(notifColor)
                    .setSmallIcon(icon)
                    .setContentTitle(mainText)
                    .setContentText(theText);

            NotificationCompat.InboxStyle inBoxStyle = new NotificationCompat.InboxStyle();
            inBoxStyle.setBigContentTitle(mainText);
            for (int i = 0; i < lines.length; i++) {
                inBoxStyle.addLine(lines[i]);
            }
            mBuilder.setStyle(inBoxStyle);


            // Creates an Intent for the Activity
            Intent notifyIntent = new Intent(context, MainActivity.class);

            // The flag, title and full line array let MainActivity show the same message on tap;
            // the custom action gives the intent a distinct identity.
            notifyIntent.putExtra(NOTIFICATION_KEY, true);
            notifyIntent.putExtra(NOTIFICATION_TITLE_KEY, mainText);
            notifyIntent.putExtra(NOTIFICATION_TEXT_KEY, lines);
            notifyIntent.setAction("com.alnonex.mywaterbalance.notifMessage");


            // Creates the PendingIntent
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
            // Builds the back stack of MainActivity's declared parents, then puts notifyIntent on
            // top.
            taskStackBuilder.addParentStack(MainActivity.class);
            taskStackBuilder.addNextIntent(notifyIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so a tap opens the newest message.
            PendingIntent pIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);


            // Sets the PendingIntent into the notification builder object
            mBuilder.setContentIntent(pIntent);

            //put notification into view
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


            //accept it for 30 minutes
            if ((nowMinutes - time) < 30 && bellOn) {
                // Posted under fixed id 1, so each reminder replaces the previous one. It shows
                // only with the bell on and when now is under 30 minutes past the reminder time:
                // time 480 with now 495 passes, now 520 does not, and any earlier moment passes
                // because the difference is negative.
                mNotificationManager.notify(1, mBuilder.build());
            }


        } catch (Exception e) {
            // Any failure, including a null extras bundle or a zero divisor, ends here and shows
            // its message and first stack frame as a toast.
            Toast.makeText(context, "Exception: " + e.getMessage() + "\nIn: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }


    }


}
