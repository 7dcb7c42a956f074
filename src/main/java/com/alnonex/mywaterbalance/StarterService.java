/*
 * Schedules daily reminders when started: if the JSON stored under USER_DATA has bellOn true, it
 * sets three inexact repeating alarms that broadcast to NotificationBarAlarm. The three times
 * begin at 8:00, 13:00 and 18:00 and are rewritten by validateTimeNotifs from the wakeTime,
 * dinnerTime and sleepTime strings in that JSON's time object. validateTimeNotifs reads sp and
 * writes into notifs, so both must be set before it runs, as onStart does. Times are held as
 * minutes after midnight throughout.
 */
package com.alnonex.mywaterbalance;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class StarterService extends Service {

    static final String ACTIVITY_KEY = "ACTIVITY_KEY";//main activiti int
    static final String ID_NOTIFICATION_KEY = "ID_NOTIFICATION_KEY";//intet id
    static final String ICON_NOTIFICATION_KEY = "ICON_NOTIFICATION_KEY";//icon notification id
    static final String TIME_NOTIFICATION_KEY = "TIME_NOTIFICATION_KEY";//time notification
    /**
     * Each alarm repeats once a day.
     */
    long timeInterval = AlarmManager.INTERVAL_DAY;
    ArrayList<NotificationWB> notifs;
    SharedPreferences sp;
    /**
     * Shared by onStart and validateTimeNotifs; each parses USER_DATA again, so neither relies on
     * the other's copy.
     */
    JSONObject jsonObj,innerJsonObj;
    boolean bellOn = false;
    private static final String TAG = "MyService";
    public static final String SP_NAME = "MY_WATER_BALANCE_SP";
    public static final String USER_DATA = "USER_DATA";
    @Override
    public IBinder onBind(Intent arg0)
    {
        // Returning null means clients cannot bind; the service works only when started.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startid)
    {
        try{
            sp = getSharedPreferences(SP_NAME,MODE_PRIVATE);
            if(sp.contains(USER_DATA)){
                String s = sp.getString(USER_DATA, "");
                try {
                    jsonObj = new JSONObject(s);
                    // optBoolean yields false when the key is absent; if the string fails to
                    // parse, bellOn keeps its current value, false on a fresh instance.
                    bellOn = jsonObj.optBoolean("bellOn");
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                bellOn = false;
            }
            if(bellOn){
                // default reminders at 8:00, 13:00 and 18:00
                notifs = new ArrayList<>();
                // Minutes after midnight, 480, 780 and 1080, as the hour and minute split below
                // reads them.
                notifs.add(new NotificationWB(R.drawable.icon_1_on,480));
                notifs.add(new NotificationWB(R.drawable.icon_1_on,780));
                notifs.add(new NotificationWB(R.drawable.icon_1_on,1080));
                // -1 matches no case of the switch, so the hours and minutes passed are ignored
                // and only stored settings and defaults decide the three times.
                validateTimeNotifs(-1,(int)notifs.get(0).time/60,(int)notifs.get(0).time%60);
                for(int i=0;i<notifs.size();i++) {
                    Intent intent1 = new Intent(this, NotificationBarAlarm.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.putExtra(ACTIVITY_KEY, 0);
                    intent1.putExtra(ID_NOTIFICATION_KEY, i + 1);
                    intent1.putExtra(ICON_NOTIFICATION_KEY, notifs.get(i).imageId);
                    // A distinct action per reminder keeps the three PendingIntents apart, since
                    // their request codes and other intent parts are equal; with flags 0 a later
                    // run gets back the existing PendingIntent, and setting an alarm with it
                    // replaces the earlier alarm instead of adding one.
                    intent1.setAction(String.format("com.alnonex.mywaterbalance.notification%d", i + 1));
                    PendingIntent pendingIntent1 = PendingIntent.getBroadcast(this, 0, intent1, 0);
                    // The first trigger is today at the reminder's hour and minute, keeping the
                    // current seconds.
                    Calendar calendarNot = Calendar.getInstance();
                    calendarNot.setTimeInMillis(System.currentTimeMillis());
                    calendarNot.set(Calendar.HOUR_OF_DAY, (int) (notifs.get(i).time / 60d));
                    calendarNot.set(Calendar.MINUTE, (int) (notifs.get(i).time % 60d));
                    AlarmManager am1 = (AlarmManager) getSystemService(ALARM_SERVICE);
                    // RTC_WAKEUP wakes the device at wall-clock time; inexact repeating lets the
                    // system shift delivery to batch alarms.
                    am1.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendarNot.getTimeInMillis(), timeInterval, pendingIntent1);
                }
            }
        }catch (Exception e){
            Toast.makeText(this,"Exception: "+e.getMessage()+"\nIn: "+e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy()
    {
        // Only logs; alarms set in onStart stay scheduled after the service stops.
        Log.d(TAG,"onDestroy");
    }

    /**
     * Recomputes the reminder times into notifs entries 0, 1 and 2: wake, dinner, sleep.
     * activatedNotification 0, 1 or 2 names the reminder whose new time is hours:minutes, and the
     * others are moved to keep their order; any other value derives all three from stored
     * settings. Needs sp set and notifs holding at least three entries.
     */
    public void validateTimeNotifs(int activatedNotification, int hours, int minutes) {
        // USE ONLY FOR THREE NOTIFICATIONS
        String wakeTime = "";
        String dinnerTime = "";
        String sleepTime = "";
        String[] timeParse;
        int timeWake = -1;
        int timeDinner = -1;
        int timeSleep = -1;
        // Default bedtime of 20:00, replaced by a parsed sleepTime; only the dinner case reads it.
        int toBedTime = 20 * 60;
        // With no USER_DATA an empty object is saved, so all three strings stay empty and the
        // defaults below apply; with USER_DATA but no time object, empty strings go into the
        // in-memory copy only.
        if (sp.contains(USER_DATA)) {
            String s = sp.getString(USER_DATA, "");
            try {
                jsonObj = new JSONObject(s);
                if (jsonObj.has("time")) {
                    innerJsonObj = new JSONObject();
                    innerJsonObj = jsonObj.optJSONObject("time");
                    wakeTime = innerJsonObj.optString("wakeTime");
                    dinnerTime = innerJsonObj.optString("dinnerTime");
                    sleepTime = innerJsonObj.optString("sleepTime");
                } else {
                    innerJsonObj = new JSONObject();
                    jsonObj.put("time", innerJsonObj);
                    innerJsonObj.put("wakeTime", "");
                    innerJsonObj.put("dinnerTime", "");
                    innerJsonObj.put("sleepTime", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            jsonObj = new JSONObject();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(USER_DATA, jsonObj.toString());
            editor.apply();
        }
        try {
            // HH:MM becomes minutes, 07:30 giving 450; empty, malformed or colon-less strings
            // throw and leave -1, the not-set marker.
            timeParse = wakeTime.split(":");
            timeWake = Integer.parseInt(timeParse[0]) * 60 + Integer.parseInt(timeParse[1]);
        } catch (Exception e) {
        }
        try {
            timeParse = dinnerTime.split(":");
            timeDinner = Integer.parseInt(timeParse[0]) * 60 + Integer.parseInt(timeParse[1]);
        } catch (Exception e) {
        }
        try {
            timeParse = sleepTime.split(":");
            timeSleep = Integer.parseInt(timeParse[0]) * 60 + Integer.parseInt(timeParse[1]);
            toBedTime = timeSleep;
        } catch (Exception e) {
        }
        if (wakeTime.equals("")) {
            timeWake = -1;
        }
        if (dinnerTime.equals("")) {
            timeDinner = -1;
        }
        if (sleepTime.equals("")) {
            timeSleep = -1;
            toBedTime = 20 * 60;
        }
        // Missing wake time becomes 8:00 unless the next known time is at or before 8:00. A known
        // dinner wins over sleep and is halved, dinner 6:00 giving wake 3:00; with only sleep
        // known at 6:00, wake is a third of it, 2:00.
        if (timeWake == -1) {
            if (timeDinner == -1 && timeSleep == -1) {
                timeWake = 8 * 60;
            }
            if (timeDinner == -1 && timeSleep != -1) {
                if (timeSleep > 8 * 60) {
                    timeWake = 8 * 60;
                } else {
                    timeWake = timeSleep / 3;
                }
            }
            if (timeDinner != -1) {
                if (timeDinner > 8 * 60) {
                    timeWake = 8 * 60;
                } else {
                    timeWake = timeDinner / 2;
                }
            }
        }
        // Missing dinner becomes 13:00, or, when sleep is known and not after 13:00, the midpoint
        // of wake and sleep: wake 480 and sleep 720 give 600.
        if (timeDinner == -1) {
            if (timeSleep == -1 || timeSleep > 13 * 60) {
                timeDinner = 13 * 60;
            } else {
                timeDinner = (timeSleep - timeWake) / 2 + timeWake;
            }
        }
        // Missing sleep becomes 18:00 after a dinner before 18:00, otherwise 20:00.
        if (timeSleep == -1) {
            if (timeDinner < 18 * 60) {
                timeSleep = 18 * 60;
            } else {
                timeSleep = 20 * 60;
            }
        }
        // The third reminder is then derived whether stored or not: after a dinner before 18:00 it
        // is capped at 18:00 or set midway between dinner and sleep, dinner 780 and sleep 1020
        // giving 900; after a later dinner it is always the midpoint.
        if (timeDinner < 18 * 60) {
            if (timeSleep >= 18 * 60) {
                timeSleep = 18 * 60;
            } else {
                timeSleep = (timeSleep - timeDinner) / 2 + timeDinner;
            }
        } else {
            timeSleep = (timeSleep - timeDinner) / 2 + timeDinner;
        }
        // Past midnight (1440) it is pulled to midway between dinner and midnight, or to 1440 when
        // dinner is exactly midnight.
        if (timeSleep > 24 * 60) {
            if (timeDinner == 24 * 60) {
                timeSleep = 24 * 60;
            } else {
                timeSleep = (24 * 60 - timeDinner) / 2 + timeDinner;
            }
        }
        // Values of activatedNotification other than 0, 1 and 2, such as -1, skip every case.
        switch (activatedNotification) {
            // A wake after both dinner and sleep splits the rest of the day: wake 1200 gives
            // dinner 1200+240/3 = 1280 and sleep 1200+80*2 = 1360; a wake after dinner only moves
            // dinner to the wake-sleep midpoint.
            case 0://wakeUp
                timeWake = hours * 60 + minutes;
                if (timeWake > timeDinner) {
                    // increase timePeriods
                    if (timeWake > timeSleep) {
                        // increase time

                        timeSleep = 24*60;
                        timeDinner = (timeSleep - timeWake) / 3 + timeWake;
                        timeSleep = (timeSleep - timeWake) / 3*2 + timeWake;
                    } else {
                        timeDinner = (timeSleep - timeWake) / 2 + timeWake;
                    }
                } else {
                    //everything is fine
                }
                break;
            // A dinner before wake halves wake; a dinner after sleep moves sleep midway toward
            // toBedTime, or toward midnight once dinner reaches toBedTime, so dinner 1140 with
            // toBedTime 1200 gives 1170.
            case 1://dinner
                timeDinner = hours * 60 + minutes;
                if (timeDinner<timeWake) {
                    timeWake = timeDinner/2;
                }
                else {
                    //everything is fine
                }
                if (timeDinner > timeSleep) {
                    // increase time

                    if(timeDinner<toBedTime){
                        timeSleep = (toBedTime - timeDinner) / 2 + timeDinner;
                    }
                    else{
                        timeSleep = (24*60 - timeDinner) / 2 + timeDinner;
                    }

                } else {
                    //everything is fine
                }
                break;
            // Applies the same cap and midpoint rules to the new sleep time, then pulls earlier
            // times back: with wake 480 and dinner 780, sleep 600 becomes (600-780)/2+780 = 690,
            // before dinner, so dinner becomes (690-480)/2+480 = 585. A result before wake too
            // sets wake and dinner to a third and two thirds of it.
            case 2://sleep
                timeSleep = hours * 60 + minutes;
                // increase timePeriods
                if (timeDinner < 18 * 60) {
                    if (timeSleep >= 18 * 60) {
                        timeSleep = 18 * 60;
                    } else {
                        timeSleep = (timeSleep - timeDinner) / 2 + timeDinner;
                    }
                } else {
                    timeSleep = (timeSleep - timeDinner) / 2 + timeDinner;
                }
                if (timeSleep > 24 * 60) {
                    if (timeDinner == 24 * 60) {
                        timeSleep = 24 * 60;
                    } else {
                        timeSleep = (24 * 60 - timeDinner) / 2 + timeDinner;
                    }
                }
                if(timeSleep<timeDinner){
                    if(timeSleep<timeWake){
                        timeWake = timeSleep/3;
                        timeDinner = timeSleep/3*2;
                    }
                    else {
                        timeDinner = (timeSleep - timeWake) / 2 + timeWake;
                    }
                }
                else {
                    //everything is fine
                }
                break;
        }
        // onStart reads these in this order to set each alarm's hour and minute.
        notifs.get(0).time = timeWake;
        notifs.get(1).time = timeDinner;
        notifs.get(2).time = timeSleep;
    }
}
