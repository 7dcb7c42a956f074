/*
 * Builds and drives the profile page. All of its state lives in one JSON string stored under
 * USER_DATA in private shared preferences. onCreateView reads that string to fill the user fields,
 * the unit and bell labels and the three schedule times, draws a round avatar, derives three
 * notification times and starts a thread that re-reads today's trainings each minute and posts the
 * next start to ValidHandler. Touches on the bell and unit rows toggle and save state, and the
 * bell also schedules or cancels three daily AlarmManager broadcasts. Taps on the schedule rows
 * open a ten-minute time picker whose valid choice is saved and reschedules the alarms, while
 * edit-dialog results arrive through onFinishEditDataDialog.
 */
package com.alnonex.mywaterbalance;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Фрагмент с информацией о пользователе. Эта информация соответствует
 * данным из диалога редактирования (имя, вес, дата рождения, пол). Также отображается время следующей
 * на сегодня тренировки.
 * Реализует настройку оповещения, выбор единиц измерения и настройку времени пробуждения, ужина и сна.
 * Присутствуют изменяемые кнопки, фото пользователя, поля информации.
 */
public class FragmentProfile extends Fragment implements View.OnClickListener, UserDataDialogFragment.EditDataDialogListener, View.OnTouchListener {
    /**
     * Minute step mode shared by updateTime's picker and its listener. At 10, the minute spinner
     * shows six labels "00" to "50" and reports their index, so onTimeSet multiplies by 10 (index
     * 3 becomes 30) and seeding divides a stored minute by 10 (30 becomes 3). onShow sets it to 1
     * when the spinner cannot be replaced; the raw minute is then rounded down to tens (37 becomes
     * 30) and seeding uses the minute as is. Once it is 1, it stays 1 for later dialogs of this
     * fragment instance.
     */
    int minuteInterval = 10;

    Calendar myCalendar;
    /**
     * Repeat period of every alarm scheduled in onTouch and changeNotifTime: one day, so each of
     * the three notifications recurs daily at the same clock time.
     */
    long timeInterval = AlarmManager.INTERVAL_DAY;
    /**
     * Screen size in pixels from the default display, filled at the start of onCreateView;
     * deviceHeight may be reduced for some devices. translateWidth and translateHeight scale by
     * these, so they must be set before any layout size is computed.
     */
    int deviceHeight;
    int deviceWidth;

    TextView tvWakeUpTime;
    TextView tvDinnerTime;
    TextView tvSleepTime;
    TextView tvUserName;
    TextView tvUserWeight;
    TextView tvUserSex;
    TextView tvUserAge;
    TextView tvUserHeight;
    //Текст с информацией из диалога редактирования
    TextView tvAge;
    TextView tvWeight;
    TextView tvSex;
    TextView tvHeight;
    TextView tvBell;
    TextView tvCur;
    TextView tvCupMenu;
    TextView tvWakeUp;
    TextView tvDinner;
    TextView tvSleep;
    /**
     * Static so the static ValidHandler can write to it without a reference to the fragment. Each
     * onCreateView replaces it with the newly inflated view, so messages always land on the latest
     * profile view.
     */
    static TextView tvTodayTraining; //Текст с надписью, когда следующая тренировка (сегодня)

    ImageView ivUser;

    LinearLayout llBell;
    LinearLayout llCur;
    LinearLayout llCupMenu;
    LinearLayout llPhoto;
    LinearLayout llWakeUp;
    LinearLayout llDinner;
    LinearLayout llSleep;

    RelativeLayout btProfileData; //Кнопка редактирования информации о пользователе
    RelativeLayout rlProfileData;
    RelativeLayout rlUserData;

    /**
     * Reference frame every layout size in onCreateView is given in: translateWidth maps x against
     * iphoneWidth and translateHeight maps y against iphoneHeight. Both are set at the start of
     * onCreateView, and iphoneHeight can then be enlarged, which shrinks every later
     * translateHeight result.
     */
    int iphoneHeight;
    int iphoneWidth;

    //Инициализация параметров времени пробуждения, ужина, отхода ко сну
    int wakeH = 0;
    int wakeM = 0;
    int dinnerH = 13;
    int dinnerM = 0;
    /**
     * Hour and minute of the three schedule times as last parsed, chosen or re-read; onCreateView,
     * onTimeSet and changeTextColor write them. A sleep time at midnight is held as hour 24,
     * matching the "24:00" label onTimeSet writes when 0:00 is picked for sleep.
     */
    int sleepH = 24;
    int sleepM = 0;

    /**
     * Name of the private preferences file; every read and write of profile state in this class
     * goes to the USER_DATA key inside it.
     */
    public static final String SP_NAME = "MY_WATER_BALANCE_SP";
    public static final String ENTER_FROM_PROFILE_KEY = "ENTER_FROM_PROFILE_KEY";

    /**
     * Key of the JSON string holding the whole profile. Fields used here: userName, userSex
     * ("female" or "male"), userAge as D/M/YYYY, userWeight, units ("ml" or "oz") and bellOn. It
     * also holds a time object with wakeTime, dinnerTime and sleepTime as "HH:MM" or "", and an
     * activities array indexed by weekday with numActivities and activitiesOfDay entries.
     * timeNotifWake, timeNotifDinner and timeNotifSleep are stored in minutes since midnight.
     */
    public static final String USER_DATA = "USER_DATA";
    SharedPreferences sp;
    /**
     * Working copy of the stored JSON. Most methods replace it with a fresh parse of preferences
     * before they edit and save it. changeNotifTime does not parse it itself; it saves the copy
     * validateTimeNotifs has just read.
     */
    JSONObject jsonObj;
    JSONArray jsonArray;
    /**
     * Usually the nested time object taken from jsonObj. org.json hands back the nested object
     * itself, so puts through innerJsonObj change what jsonObj.toString() later writes.
     */
    JSONObject innerJsonObj;

    JSONArray innerJsonArray;
    /**
     * One training entry of the current weekday, held while its start and finish minutes are read.
     */
    JSONObject innerJsonObjDay;


    /**
     * Set once the current weekday lists at least one training. Nothing here sets it back to
     * false, so later polls decide from the arrays themselves. An empty array leaves hasNextAct
     * unset in the bundle, which the handler reads as false.
     */
    boolean hasAct = false; //Имеются ли тренировки в принципе

    /**
     * Start of each of today's trainings in minutes since midnight, hour*60+minute; 18:45 becomes
     * 1125. The next-training search in actListener compares neighbouring entries, so it expects
     * the starts in ascending order. The polling thread rebuilds both arrays every minute.
     */
    int[] startTimeAct; //Начала тренировок в минутах
    int[] finishTimeAct; //Концы тренировок в минутах

    //Оповещения через Notification Bar (пробуждение, ужин, сон)
    ArrayList<NotificationWB> notifs;
    /**
     * Extra keys put on the alarm broadcast intents built for NotificationBarAlarm. ID carries 1
     * to 3, ICON the slot's imageId and ACTIVITY the constant 1.
     */
    static final String ID_NOTIFICATION_KEY = "ID_NOTIFICATION_KEY";
    static final String TITLE_NOTIFICATION_KEY = "TITLE_NOTIFICATION_KEY";
    static final String TEXT_NOTIFICATION_KEY = "TEXT_NOTIFICATION_KEY";
    static final String TIME_NOTIFICATION_KEY  = "TIME_NOTIFICATION_KEY";
    static final String ACTIVITY_KEY  = "ACTIVITY_KEY";
    static final String ICON_NOTIFICATION_KEY  = "ICON_NOTIFICATION_KEY";
    /**
     * Bell state as read from USER_DATA and flipped in onTouch. onTouch itself decides from the
     * On/Off label, not from this field.
     */
    boolean bellOn = false; //Оповещение через Notification Bar

    /**
     * Created first in onCreateView, before actListener starts the thread that sends to it.
     */
    Handler h;
    /**
     * Polling thread started by actListener; onDestroyView interrupts it.
     */
    Thread thread;
    Context context;
    Activity activity;


    /**
     * Creates the fragment with no arguments; all of its state comes from preferences in
     * onCreateView.
     */
    public static FragmentProfile newInstance() {
        FragmentProfile fragment = new FragmentProfile();
        return fragment;
    }



    /**
     * The whole setup runs inside one try. If a step throws (a missing font, a malformed stored
     * date, a short activities array), the message is shown as a toast. The partly built view is
     * still returned, without the listeners that the skipped steps would have attached.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Created on the main thread, so it is bound to that looper and ValidHandler.handleMessage
        // can touch views. actListener further down needs it already set.
        h = new ValidHandler(getActivity());


        //Раздут корневой макет фрагмента
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);


        // Kept for the callbacks below, which use it for preferences, view lookups, dialogs and
        // alarm intents.
        activity = getActivity();

        try {
        Typeface tfLight = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
        Typeface tfThin = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Thin.ttf");

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        deviceWidth = dm.widthPixels;
        deviceHeight = dm.heightPixels;

        // Поправка высоты экрана для устройств Meizu
        if (MainActivity.getDeviceName().startsWith("Meizu") || MainActivity.getDeviceName().startsWith("MEIZU")) {
            // Takes 0.3 inch off the usable height for devices whose reported name starts with
            // either checked prefix. densityDpi is dots per inch, so at 480 dpi that is 144
            // pixels.
            deviceHeight -= (int)(0.3 * dm.densityDpi);
        }


        // translateWidth and translateHeight scale sizes given against this 640 by 1136 frame. On
        // a 1080 by 1920 screen, translateHeight(128) = 1920*128/1136 = 216 and
        // translateWidth(100) = 108000/640 = 168.
        iphoneHeight = 1136;
        iphoneWidth = 640;


        //Действия по установлению разграничения на 7 участков по высоте
        Bitmap bmClock = BitmapFactory.decodeResource(getResources(), R.drawable.icon_1_on);
        // Pixel height of the decoded icon; it sets the minimum height of the settings row below.
        int ivHeight = bmClock.getHeight();

        int layoutHeight = translateHeight(128);
        //Когда высота панели меньше чем 1.5 высоты иконки - увеличиваем эту высоту и, естественно, высоту панелей к ней.
        //Иконка не должна выходить за границы панели.
        if (layoutHeight < (ivHeight * 1.5)) {
            // When scaling makes the row shorter than 1.5 icon heights, the row is forced to 1.5
            // icon heights. iphoneHeight grows by the relative shortfall, so every later
            // translateHeight call returns a little less. Example: deviceHeight 1280 and icon 120
            // give a target of 180 against layoutHeight 144, a shortfall of 36, a factor of 1 +
            // 36/1280 = 1.028, and iphoneHeight 1167. The division is in double because ivHeight *
            // 1.5 is a double.
            iphoneHeight = (int) (iphoneHeight * (1 + (((ivHeight * 1.5) - layoutHeight) / deviceHeight)));
            layoutHeight = (int)(ivHeight * 1.5);
        }

        rlUserData = (RelativeLayout) rootView.findViewById(R.id.rlUserData);

        ImageView ivBell = (ImageView) rootView.findViewById(R.id.ivBell);
        ivBell.setFocusable(false);
        ImageView ivCur = (ImageView) rootView.findViewById(R.id.ivCur);
        ivCur.setFocusable(false);
        ImageView ivCupMenu = (ImageView) rootView.findViewById(R.id.ivCupMenu);

        ivCupMenu.setFocusable(false);

        // Splits what remains of the screen into seven equal rows, after the bottom row, two
        // margins of 0.14 and 0.04375 inch, and a 68-unit header. At 480 dpi the margins are 67
        // and 21 pixels.
        int sectionHeight = (deviceHeight - layoutHeight - (int) (0.14 * dm.densityDpi) - (int) (0.04375 * dm.densityDpi) - translateHeight(68)) / 7;

        TextView tvMyProfile = (TextView) rootView.findViewById(R.id.tvMyProfile);
        // The header takes the leftover: translateHeight(68) plus the 0 to 6 pixels lost when
        // dividing by seven. The header, the seven sections, the bottom row and both margins
        // therefore add up to deviceHeight.
        tvMyProfile.setHeight(deviceHeight - layoutHeight - sectionHeight*7 - (int) (0.14 * dm.densityDpi) - (int) (0.04375 * dm.densityDpi));
        tvMyProfile.setPadding(translateWidth(35), 0, 0, 0);
        tvMyProfile.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_header_2));
        tvMyProfile.setTypeface(tfLight);
        TextView tvMySchedule = (TextView) rootView.findViewById(R.id.tvMySchedule);
        tvMySchedule.setHeight(translateHeight(74));
        tvMySchedule.setPadding(translateWidth(36), 0, 0, 0);
        tvMySchedule.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_header_2));
        tvMySchedule.setTypeface(tfLight);

        tvTodayTraining = (TextView) rootView.findViewById(R.id.tvTodayTraining);
        tvTodayTraining.setHeight(translateHeight(60));
        tvTodayTraining.setPadding(translateWidth(25), 0, 0, 0);
        tvTodayTraining.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_header_2));
        // Placeholder until the first message from the polling thread replaces it.
        tvTodayTraining.setText(getResources().getString(R.string.no_act_today));
        tvTodayTraining.setTypeface(tfLight);
        llPhoto = (LinearLayout) rootView.findViewById(R.id.llPhoto);
        // The avatar column takes half the screen width; the round bitmap is added to it further
        // down.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(deviceWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, translateHeight(28), 0, translateHeight(28));
        layoutParams.gravity = Gravity.CENTER;
        llPhoto.setLayoutParams(layoutParams);
        //Левый и правый блоки
        LinearLayout llUserData = (LinearLayout) rootView.findViewById(R.id.llUserData);
        // Both containers of the user data get the same 292-unit height.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, translateHeight(292));
        rlProfileData  = (RelativeLayout) rootView.findViewById(R.id.rlProfileData);
        RelativeLayout.LayoutParams layoutParamsrl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, translateHeight(292));
        llUserData.setLayoutParams(layoutParamsrl);
        rlProfileData.setLayoutParams(layoutParams1);
        // The text column is half the screen width less 100 units.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(deviceWidth / 2 - translateWidth(100),  ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity = Gravity.TOP;
        rlUserData.setLayoutParams(layoutParams2);
        LinearLayout llFirstBlock = (LinearLayout) rootView.findViewById(R.id.llFirstBlock);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, translateHeight(157));
        llFirstBlock.setLayoutParams(layoutParams3);
        LinearLayout llSecondBlock = (LinearLayout) rootView.findViewById(R.id.llSecondBlock);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, translateHeight(157));
        llSecondBlock.setLayoutParams(layoutParams4);
        LinearLayout llTraining = (LinearLayout) rootView.findViewById(R.id.llTraining);
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, translateHeight(58));
        layoutParams5.setMargins(translateWidth(34), 0, 0, 0);
        llTraining.setLayoutParams(layoutParams5);
        LinearLayout llTrSched = (LinearLayout) rootView.findViewById(R.id.llTrSched);
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams6.setMargins(translateWidth(30), translateHeight(25), translateWidth(30), 0);
        llTrSched.setLayoutParams(layoutParams6);
        btProfileData = (RelativeLayout) rootView.findViewById(R.id.btProfileData);
        // Square edit button, 100 units each way, pinned to the right edge of its RelativeLayout
        // parent.
        RelativeLayout.LayoutParams layoutParamsrl1 = new RelativeLayout.LayoutParams(translateWidth(100),  translateHeight(100));
        layoutParamsrl1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btProfileData.setLayoutParams(layoutParamsrl1);

        tvUserAge = (TextView) rootView.findViewById(R.id.tvUserAge);
        tvUserName = (TextView) rootView.findViewById(R.id.tvUserName);
        tvUserWeight = (TextView) rootView.findViewById(R.id.tvUserWeight);
        tvUserSex = (TextView) rootView.findViewById(R.id.tvUserSex);
        tvAge = (TextView) rootView.findViewById(R.id.tvAge);
        tvWeight = (TextView) rootView.findViewById(R.id.tvWeight);
        tvSex = (TextView) rootView.findViewById(R.id.tvSex);

        tvAge.setTypeface(tfLight);
        tvWeight.setTypeface(tfLight);
        tvSex.setTypeface(tfLight);

        tvBell = (TextView) rootView.findViewById(R.id.tvBell);
        tvCur = (TextView) rootView.findViewById(R.id.tvCur);
        tvCupMenu = (TextView) rootView.findViewById(R.id.tvCupMenu);
        tvBell.setTypeface(tfLight);
        tvCur.setTypeface(tfLight);
        tvCupMenu.setTypeface(tfLight);

        tvWakeUpTime = (TextView) rootView.findViewById(R.id.tvWakeUpTime);
        tvDinnerTime = (TextView) rootView.findViewById(R.id.tvDinnerTime);
        tvSleepTime = (TextView) rootView.findViewById(R.id.tvSleepTime);
        tvWakeUpTime.setTypeface(tfThin);
        tvDinnerTime.setTypeface(tfThin);
        tvSleepTime.setTypeface(tfThin);
        tvWakeUp = (TextView) rootView.findViewById(R.id.tvWakeUp);
        tvDinner = (TextView) rootView.findViewById(R.id.tvDinner);
        tvSleep = (TextView) rootView.findViewById(R.id.tvSleep);
        tvWakeUp.setTypeface(tfLight);
        tvDinner.setTypeface(tfLight);
        tvSleep.setTypeface(tfLight);

        // Labels get a trailing ": " so the values can follow them directly.
        tvWeight.setText(getResources().getString(R.string.person_weight).concat(": "));
        tvSex.setText(getResources().getString(R.string.person_gendre).concat(": "));
        tvAge.setText(getResources().getString(R.string.person_age).concat(": "));

        tvUserName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_user_name));
        tvUserName.setPadding(0, 0, 0, translateHeight(12));
        tvUserAge.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_user_param));
        tvUserWeight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_user_param));
        tvUserSex.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_user_param));
        tvAge.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_user_param));
        tvWeight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_user_param));
        tvSex.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_user_param));

        tvBell.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
        tvCur.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
        tvCupMenu.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));

        tvWakeUpTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_time));
        tvDinnerTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_time));
        tvSleepTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_time));

        tvWakeUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
        tvDinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
        tvSleep.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));




        llBell = (LinearLayout) rootView.findViewById(R.id.llBell);
        llCupMenu = (LinearLayout) rootView.findViewById(R.id.llCupMenu);
        llCur = (LinearLayout) rootView.findViewById(R.id.llCur);
        llWakeUp = (LinearLayout) rootView.findViewById(R.id.llWakeUp);
        llDinner = (LinearLayout) rootView.findViewById(R.id.llDinner);
        llSleep = (LinearLayout) rootView.findViewById(R.id.llSleep);

        // Of these rows, only the three schedule rows have a case in onClick. The bell, unit and
        // cup rows also get the touch listener below. Its onTouch returns true and so consumes
        // their events before a click is delivered.
        llBell.setOnClickListener(this);
        llCupMenu.setOnClickListener(this);
        llCur.setOnClickListener(this);
        llWakeUp.setOnClickListener(this);
        llDinner.setOnClickListener(this);
        llSleep.setOnClickListener(this);
        Calendar calendar = Calendar.getInstance();
        // Weekday index with Monday as 0. DAY_OF_WEEK is 1 for Sunday and 2 for Monday, so Monday
        // gives 0, Saturday 5 and Sunday -1, which is mapped to 6. The activities array is indexed
        // the same way.
        int j = calendar.get(Calendar.DAY_OF_WEEK) - 2;
        if (j < 0) {
            j = 6;
        }
        sp = activity.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);

        // Defaults used when nothing is stored; the stored branch overwrites them field by field.
        String name = getResources().getString(R.string.your_name);
        String sex = "female";
        String age = "";
        String weight = "";

        String wakeUpTime = "";
        String dinnerTime = "";
        String sleepTime = "";
        String units = "ml";


        // optString gives "" for a missing key, so an entry without userName, userSex or units
        // falls to the placeholder name, the female label and ml below. optBoolean gives false for
        // a missing bellOn.
        if (sp.contains(USER_DATA)) {
            String s = sp.getString(USER_DATA, "");
            try {
                jsonObj = new JSONObject(s);
                name = jsonObj.optString("userName");
                sex = jsonObj.optString("userSex");
                age = jsonObj.optString("userAge");
                weight = jsonObj.optString("userWeight");
                units = jsonObj.optString("units");
                bellOn = jsonObj.optBoolean("bellOn");

                // A missing time object is created here with three empty strings. This only
                // changes the in-memory copy; nothing is saved at this point.
                if (jsonObj.has("time")) {
                    innerJsonObj = new JSONObject();
                    innerJsonObj = jsonObj.optJSONObject("time");
                    wakeUpTime = innerJsonObj.optString("wakeTime");
                    dinnerTime = innerJsonObj.optString("dinnerTime");
                    sleepTime = innerJsonObj.optString("sleepTime");
                } else {
                    innerJsonObj = new JSONObject();
                    jsonObj.put("time", innerJsonObj);
                    innerJsonObj.put("wakeTime", "");
                    innerJsonObj.put("dinnerTime", "");
                    innerJsonObj.put("sleepTime", "");
                }

                //Обработка тренировок
                if (jsonObj.has("activities")) {
                    // optJSONObject returns null when the array does not reach today's index. A
                    // numActivities larger than activitiesOfDay leaves innerJsonObjDay null.
                    // Either way the next call on it throws, and the outer catch takes over.
                    jsonArray = new JSONArray();
                    jsonArray = jsonObj.optJSONArray("activities");
                    innerJsonObj = new JSONObject();

                    //j - индекс дня недели
                    innerJsonObj = jsonArray.optJSONObject(j);

                    //Проверка наличия тренировки - если она имеется, то numAct > 0
                    int numAct = innerJsonObj.optInt("numActivities");
                    innerJsonArray = new JSONArray();
                    innerJsonArray = innerJsonObj.optJSONArray("activitiesOfDay");

                    // Arrays sized by the stored count, one slot per training of the day.
                    startTimeAct = new int[numAct];
                    finishTimeAct = new int[numAct];

                    for (int i = 0; i < numAct; i++) {
                        hasAct = true;

                        innerJsonObjDay = new JSONObject();
                        innerJsonObjDay = innerJsonArray.optJSONObject(i);

                        // Hours and minutes may be stored as numbers with a fraction; each is
                        // truncated before they are combined, so 9.0 and 30 give 570. optDouble
                        // yields NaN for a missing key, and casting NaN to int gives 0.
                        startTimeAct[i] = ((int) innerJsonObjDay.optDouble("startHourTime")) * 60 + (int) innerJsonObjDay.optDouble("startMinuteTime");
                        finishTimeAct[i] = ((int) innerJsonObjDay.optDouble("finishHourTime")) * 60 + (int) innerJsonObjDay.optDouble("finishMinuteTime");
                    }
                }

            } catch (JSONException e) {
                // When the stored string itself does not parse as JSON, the first step fails and
                // every default above stays in place.
                e.printStackTrace();
            }

        } else {
            //Инициализация переменных с информацией об имени и т.д.
            name = getResources().getString(R.string.your_name);
            sex = "female";
            age ="";
            weight = "";

            wakeUpTime = "";
            dinnerTime = "";
            sleepTime = "";
            bellOn = false;
            units = "ml";
        }


        //Устанавливается первоначальная инициализация оповещения через Notification Bar
        notifs = new ArrayList<>();
        // Three notification slots, in this order: wake (index 0), dinner (1) and sleep (2), each
        // holding minutes since midnight; 480, 780 and 1080 are 8:00, 13:00 and 18:00.
        // validateTimeNotifs replaces these times at the end of onCreateView.
        notifs.add(new NotificationWB(R.drawable.icon_1_on, 480));
        notifs.add(new NotificationWB(R.drawable.icon_1_on, 780));
        notifs.add(new NotificationWB(R.drawable.icon_1_on, 1080));

        // Started only after sp, h and the defaults exist, since the thread uses sp and h from its
        // first pass.
        actListener();

        // An empty stored name, like a missing one, shows the placeholder string.
        if (!name.equals("")) {
            tvUserName.setText(name);
        } else {
            tvUserName.setText(getResources().getString(R.string.your_name));
        }

        // An empty value or "female" shows the female label; any other non-empty value shows the
        // male label.
        if (!sex.equals("")) {
            if (sex.equals("female")) {
                tvUserSex.setText(getResources().getString(R.string.sex_female));
            } else {
                tvUserSex.setText(getResources().getString(R.string.sex_male));
            }

        } else {
            tvUserSex.setText(getResources().getString(R.string.sex_female));
        }

        ivUser = new ImageView(activity);
        Bitmap bmOriginal;
        // Picks the source photo; only the exact value "male" selects the man image.
        if (sex.equals("male")) {
            bmOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.photo_man);
        } else {
            bmOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.photo_woman);
        }

        //Здесь обрезка изображения мужского или женского фото в круг
        int rectSide = bmOriginal.getWidth();


        // Centred square crop on the shorter side: a 400 by 300 image gives side 300 starting at x
        // 50, y 0.
        if (bmOriginal.getWidth() > bmOriginal.getHeight()) {
            rectSide = bmOriginal.getHeight();
        }
        int w = bmOriginal.getWidth();
        int h = bmOriginal.getHeight();
        Bitmap croppedBitmap = Bitmap.createBitmap(bmOriginal, (w - rectSide) / 2, (h - rectSide) / 2, rectSide, rectSide);
        // The radius is half of the 236-unit avatar height, so the output is a
        // translateHeight(236) square, one pixel smaller when that value is odd.
        int r = translateHeight(236) / 2;

        // ARGB_8888 keeps an alpha channel, so the area outside the circle can stay transparent.
        Bitmap output = Bitmap.createBitmap(r * 2, r * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight());
        final Rect rectBackgr = new Rect(0, 0, output.getWidth(), output.getHeight());

        paint.setAntiAlias(true);

        // The canvas starts fully transparent; the circle drawn next is the only opaque area.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(r, r, r, paint);

        // SRC_IN keeps the source only where the destination already has alpha, so the photo drawn
        // next shows through the circle alone. The rect pair scales the cropped square to the
        // output size.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));


        canvas.drawBitmap(croppedBitmap, rect, rectBackgr, paint);

        ivUser.setImageBitmap(output);

        llPhoto.addView(ivUser);


        // Weight is shown in kg whatever the stored units are.
        if (!weight.equals("")) {
            tvUserWeight.setText(weight.concat(" kg"));
        } else {
            tvUserWeight.setText("");
        }
        Calendar today = Calendar.getInstance();
        int curYear = today.get(Calendar.YEAR);
        int curMonth = today.get(Calendar.MONTH);
        int curDay = today.get(Calendar.DAY_OF_MONTH);

        // The birth date is stored as D/M/YYYY. Each part must parse as an integer; a non-numeric
        // part throws and ends setup in the outer catch. The day is only checked against 1 to 31,
        // not against the month.
        String[] userBirth = age.split("/");

        if (userBirth.length != 3) {
            age = "";
        } else if ((Integer.parseInt(userBirth[0]) < 1 || Integer.parseInt(userBirth[0]) > 31) ||
                (Integer.parseInt(userBirth[1]) < 1 || Integer.parseInt(userBirth[1]) > 12) ||
                (Integer.parseInt(userBirth[2]) < 1900 || Integer.parseInt(userBirth[2]) > curYear)) {
            age = "";
        }
        if (!age.equals("")) {
            // Age in whole years: the year difference, less one when this year's birthday is still
            // ahead. Calendar.MONTH is zero-based, hence curMonth + 1. Example: a 30-year
            // difference, with current month 5 and stored month 6, gives 29.
            int userAge = curYear - Integer.parseInt(userBirth[2]);

            // A birth year equal to the current year with the birthday still ahead is a future
            // date, so the age stays blank. The same year with the day already passed shows 0.
            if (userAge < 0) {
                tvUserAge.setText("");
            } else if (userAge == 0 && (((curMonth + 1) < Integer.parseInt(userBirth[1])) ||
                    ((curMonth + 1) == Integer.parseInt(userBirth[1]) && curDay < Integer.parseInt(userBirth[0])))) {
                tvUserAge.setText("");
            } else {
                if (((curMonth + 1) < Integer.parseInt(userBirth[1])) || ((curMonth + 1) == Integer.parseInt(userBirth[1]) && curDay < Integer.parseInt(userBirth[0]))) {
                    userAge--;
                }
                tvUserAge.setText("" + userAge);
            }
        } else {
            tvUserAge.setText("");
        }

        // "Set time" marks an unset time. updateTime, both validTime methods and changeTextColor
        // all test the label text for this exact string.
        if (wakeUpTime.equals("")) {
            tvWakeUpTime.setText("Set time");
        } else {
            // A stored value that does not split into two integers falls back to the given hour
            // and minute, while the label still shows the stored text as is.
            String[] time = wakeUpTime.split(":");

            try {
                wakeH = Integer.parseInt(time[0]);
                wakeM = Integer.parseInt(time[1]);
            } catch (Exception e) {
                wakeH = 8;
                wakeM = 0;
            }
            tvWakeUpTime.setText(wakeUpTime);
        }
        if (dinnerTime.equals("")) {
            tvDinnerTime.setText("Set time");
        } else {
            String[] time = dinnerTime.split(":");
            try {
                dinnerH = Integer.parseInt(time[0]);
                dinnerM = Integer.parseInt(time[1]);
            } catch (Exception e) {
                dinnerH = 13;
                dinnerM = 0;
            }
            tvDinnerTime.setText(dinnerTime);
        }

        if (sleepTime.equals("")) {
            tvSleepTime.setText("Set time");
        } else {
            String[] time = sleepTime.split(":");
            try {
                sleepH = Integer.parseInt(time[0]);
                sleepM = Integer.parseInt(time[1]);
            } catch (Exception e) {
                sleepH = 20;
                sleepM = 0;
            }
            tvSleepTime.setText(sleepTime);
        }

        // Index -1 matches no case in validateTimeNotifs, so the hour and minute passed here are
        // ignored. The three times are only derived from the stored schedule, and no alarm is
        // scheduled here.
        validateTimeNotifs(-1, (int)notifs.get(0).time / 60, (int)notifs.get(0).time % 60);

        // Only the label and icon follow the stored flag here. Alarms are set or cancelled in
        // onTouch and changeNotifTime.
        if (bellOn) {
            tvBell.setText("On");
            ivBell.setImageResource(R.drawable.bell_on);
        } else {
            tvBell.setText("Off");
            ivBell.setImageResource(R.drawable.bell);
        }
        // Anything other than "oz", including "", shows ml.
        if (units.equals("oz")) {
            tvCur.setText("oz");
        } else {
            tvCur.setText("ml");
        }

        btProfileData.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                //при нажатии происходит запуск метода вызова диалогового окна с редактируемыми данными о пользователе
               showEditDialog();
            }
        });

        // onTouch receives every event of these rows, pressed states included.
        llBell.setOnTouchListener(this);
        llCur.setOnTouchListener(this);
        llCupMenu.setOnTouchListener(this);
        } catch (Exception e) {
            // Shows the exception message; the view is returned below either way.
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return rootView;

    }

    /**
     * The loop runs every minute on a separate thread until onDestroyView interrupts it. It
     * re-reads the stored activities for today and posts the next start time to h, which updates
     * tvTodayTraining on the main thread.
     */
    private void actListener() {
        try {
        Runnable runnable = new Runnable() {
            public void run() {


                int j, n;
                // Its own copies: the toggles and pickers on the main thread edit and save the fields.
                JSONObject jsonObj, innerJsonObj, innerJsonObjDay;
                JSONArray jsonArray, innerJsonArray;
                // Runs until interrupted. Each pass re-reads preferences, so trainings edited
                // elsewhere show up within a minute.
                while (true) {
                    Calendar calendar = Calendar.getInstance();
                    int day = calendar.get(Calendar.DAY_OF_WEEK);
                    // Current time in minutes since midnight, the unit of startTimeAct; 14:05
                    // gives 845.
                    int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
                    j = day - 2;
                    if (j < 0) {
                        j = 6;
                    }
                    // A missing key is replaced with "{}", so later reads find an empty profile.
                    if (sp.contains(USER_DATA)) {
                        String s = sp.getString(USER_DATA, "");
                        try {
                            jsonObj = new JSONObject(s);

                            // Without an activities array, the arrays and hasAct keep the values
                            // of the previous pass.
                            if (jsonObj.has("activities")) {
                                jsonArray = new JSONArray();
                                jsonArray = jsonObj.optJSONArray("activities");
                                innerJsonObj = new JSONObject();

                                //j - индекс дня недели
                                innerJsonObj = jsonArray.optJSONObject(j);

                                //Проверка наличия тренировки - если она имеется, то n > 0
                                n = innerJsonObj.optInt("numActivities");
                                innerJsonArray = new JSONArray();
                                innerJsonArray = innerJsonObj.optJSONArray("activitiesOfDay");

                                // These arrays are fields shared with onCreateView; on this thread
                                // they are rebuilt and read within the same pass.
                                startTimeAct = new int[n];
                                finishTimeAct = new int[n];

                                for (int i = 0; i < n; i++) {
                                    hasAct = true;

                                    innerJsonObjDay = new JSONObject();
                                    innerJsonObjDay = innerJsonArray.optJSONObject(i);

                                    startTimeAct[i] = ((int) innerJsonObjDay.optDouble("startHourTime")) * 60 + (int) innerJsonObjDay.optDouble("startMinuteTime");
                                    finishTimeAct[i] = ((int) innerJsonObjDay.optDouble("finishHourTime")) * 60 + (int) innerJsonObjDay.optDouble("finishMinuteTime");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        jsonObj = new JSONObject();
                        SharedPreferences.Editor ed = sp.edit();
                        ed.putString(USER_DATA, jsonObj.toString());
                        ed.apply();
                    }

                    // Fresh message and bundle each pass. The bundle carries hasNextAct and, when
                    // it is true, startNextAct as a double.
                    Message msg = new Message();
                    Bundle data = new Bundle();


                    // Finds the first start later than now, with starts in ascending order.
                    // Example with starts 540, 780 and 1080: at 500 the first entry gives 540; at
                    // 600 the pair 540, 780 gives 780. At 1100 no start is later, the last entry
                    // fails and hasNextAct is false. A start equal to now counts as already begun.
                    if (hasAct) {
                        for (int i = 0; i < finishTimeAct.length; i++) {
                            if (i < finishTimeAct.length - 1) {
                                if (i == 0) {
                                    if (startTimeAct[i] > now) {
                                        data.putDouble("startNextAct", startTimeAct[i]);
                                        data.putBoolean("hasNextAct", true);
                                        break;
                                    }
                                }
                                if (startTimeAct[i] <= now && startTimeAct[i + 1] > now) {
                                    data.putDouble("startNextAct", startTimeAct[i + 1]);
                                    data.putBoolean("hasNextAct", true);
                                    break;
                                }
                            } else if (i == finishTimeAct.length - 1 && startTimeAct[i] > now) {
                                data.putDouble("startNextAct", startTimeAct[i]);
                                data.putBoolean("hasNextAct", true);
                                break;
                            } else {
                                data.putBoolean("hasNextAct", false);
                            }
                        }

                    } else {
                        data.putBoolean("hasNextAct", false);
                    }

                    msg.setData(data);
                    // Queues the bundle for the main thread, where ValidHandler updates
                    // tvTodayTraining.
                    h.sendMessage(msg);

                    try {
                        // An interrupt during this sleep, or one that arrived while the pass was
                        // running, throws here and ends the thread.
                        TimeUnit.MILLISECONDS.sleep(60000);
                    } catch (InterruptedException e) {
                        return;
                    }

                }
            }
        };

        thread = new Thread(runnable);
        thread.start();
        } catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\n" + "In: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The poll ends with the view that started it; the next view starts its own.
        if (thread != null) {
            // The interrupt takes effect at the thread's sleep. A pass already running still
            // finishes and posts one more message.
            thread.interrupt();
        }
    }

    /**
     * Handles the bell and unit rows for every touch event. ACTION_DOWN and ACTION_MOVE only show
     * the pressed icon. Any other action, such as ACTION_UP or ACTION_CANCEL, performs the toggle.
     * Returning true consumes every event.
     */
    public boolean onTouch(View v, MotionEvent event) {
        // The user data dialog and the other pages save USER_DATA too: the toggles below start
        // from the stored copy, so their save keeps those changes.
        try {
            jsonObj = new JSONObject(sp.getString(USER_DATA, "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (v.getId()) {
            case R.id.llBell:
                // Views are looked up through the activity, so they must be part of the activity's
                // current view hierarchy.
                TextView tv = (TextView) activity.findViewById(R.id.tvBell);
                ImageView iv = (ImageView) activity.findViewById(R.id.ivBell);
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    iv.setImageResource(R.drawable.bell_on_click);
                } else {
                    // The current state is taken from the label, so the label and the saved flag
                    // must stay in step.
                    if (tv.getText().toString().equals("Off")) {
                        bellOn = true;
                        tv.setText("On");
                        iv.setImageResource(R.drawable.bell_on);

                        //Реализация оповещения через NotificationBar
                        for (int i = 0; i < notifs.size(); i++) {
                            // One broadcast per slot, told apart by the action string ending in 1,
                            // 2 or 3. PendingIntent matching compares the action and target class
                            // but not extras. So, with request code 0, the cancel branch and
                            // changeNotifTime rebuild the same three PendingIntents, and
                            // FLAG_UPDATE_CURRENT refreshes their extras.
                            final Intent notificationIntent = new Intent(activity, NotificationBarAlarm.class);
                            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            notificationIntent.putExtra(ACTIVITY_KEY, 1);
                            notificationIntent.putExtra(ID_NOTIFICATION_KEY, i + 1);
                            notificationIntent.putExtra(ICON_NOTIFICATION_KEY, notifs.get(i).imageId);
                            notificationIntent.setAction(String.format("com.alnonex.mywaterbalance.notification%d", (i + 1)));

                            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            Calendar calendarNot = Calendar.getInstance();
                            calendarNot.setTimeInMillis(System.currentTimeMillis());
                            // The first trigger is today at the slot's time, keeping the current
                            // seconds. 780 gives 13:00; 1440 gives hour 24, which the lenient
                            // Calendar rolls to 00:00 of the next day. A time already past today
                            // makes the first alarm fire right away, as AlarmManager does for past
                            // trigger times.
                            calendarNot.set(Calendar.HOUR_OF_DAY, (int)(notifs.get(i).time / 60.0));
                            calendarNot.set(Calendar.MINUTE, (int)(notifs.get(i).time % 60));

                            //Активация оповещения
                            AlarmManager am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
                            // timeInterval is one day, 24 hours. Inexact repeating
                            // lets the system batch the wake-ups.
                            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendarNot.getTimeInMillis(), timeInterval, pendingIntent);
                        }

                        // Saves the flag together with the three slot times that were just
                        // scheduled.
                        try {
                            jsonObj.put("bellOn", true);
                            jsonObj.put("timeNotifWake",  (int)notifs.get(0).time);
                            jsonObj.put("timeNotifDinner",  (int)notifs.get(1).time);
                            jsonObj.put("timeNotifSleep",  (int)notifs.get(2).time);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SharedPreferences.Editor ed = sp.edit();
                        ed.putString(USER_DATA, jsonObj.toString());
                        ed.apply();


                    } else {
                        // Cancels with identical intents, so each of the three alarms is matched.
                        bellOn = false;
                        tv.setText("Off");
                        iv.setImageResource(R.drawable.bell);
                        //Отмена оповещений
                        for (int i = 0; i < notifs.size(); i++) {
                            final Intent notificationIntent = new Intent(activity, NotificationBarAlarm.class);
                            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            notificationIntent.putExtra(ACTIVITY_KEY, 1);
                            notificationIntent.putExtra(ID_NOTIFICATION_KEY, i + 1);
                            notificationIntent.putExtra(ICON_NOTIFICATION_KEY, notifs.get(i).imageId);
                            notificationIntent.setAction(String.format("com.alnonex.mywaterbalance.notification%d", (i + 1)));

                            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            Calendar calendarNot = Calendar.getInstance();
                            calendarNot.setTimeInMillis(System.currentTimeMillis());
                            calendarNot.set(Calendar.HOUR_OF_DAY, (int)(notifs.get(i).time / 60.0));
                            calendarNot.set(Calendar.MINUTE, (int)(notifs.get(i).time % 60));

                            AlarmManager am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
                            am.cancel(pendingIntent);
                        }

                        try {
                            jsonObj.put("bellOn", false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SharedPreferences.Editor ed = sp.edit();
                        ed.putString(USER_DATA, jsonObj.toString());
                        ed.apply();
                    }
                }
                break;

            // Flips between ml and oz, restores the icon, saves the unit and passes it on to
            // FragmentMain.setText.
            case R.id.llCur:
                iv = (ImageView) activity.findViewById(R.id.ivCur);
                tv = (TextView) activity.findViewById(R.id.tvCur);
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    iv.setImageResource(R.drawable.cur_on);
                } else {
                    iv.setImageResource(R.drawable.cur);
                    if (tv.getText().toString().equals("ml")) {
                        tv.setText("oz");
                        try {
                            jsonObj.put("units", "oz");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SharedPreferences.Editor ed = sp.edit();
                        ed.putString(USER_DATA, jsonObj.toString());
                        ed.apply();
                        FragmentMain.setText(30, "oz");
                    } else {
                        tv.setText("ml");
                        try {
                            jsonObj.put("units", "ml");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SharedPreferences.Editor ed = sp.edit();
                        ed.putString(USER_DATA, jsonObj.toString());
                        ed.apply();
                        FragmentMain.setText(1, "ml");
                    }
                }
                break;
        }
        // true consumes the event, so no click follows for these rows.
        return true;
    }

    /**
     * Each schedule row opens the picker for its own label. The label passed in decides which time
     * is edited and which bounds apply.
     */
    public void onClick(View v) {
        try {
        switch (v.getId()) {
            case R.id.rlUserData:
                showEditDialog();
                break;

            case R.id.llWakeUp:
                // при касании на выбор времени пробуждения
                TextView tv = (TextView) activity.findViewById(R.id.tvWakeUpTime);
                updateTime(tv);
                break;

            case R.id.llDinner:
                // при касании на выбор времени ужина
                tv = (TextView) activity.findViewById(R.id.tvDinnerTime);
                updateTime(tv);
                break;

            case R.id.llSleep:

                // при касании на выбор времени cна
                tv = (TextView) activity.findViewById(R.id.tvSleepTime);
                updateTime(tv);
                break;
            }
        } catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\n" + "In: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    /**
     *  Метод для диалогового окна TimePickerDialog
     * @param tvTime любое из 3 текстовых полей со временем
     */
    public void updateTime(final TextView tvTime) {
        try {
        // Fresh calendar for the dialog's starting values, which are overwritten below before it
        // is shown.
        myCalendar = Calendar.getInstance();
        TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Turns the picker's value into real minutes; see minuteInterval. With the
                // six-label spinner, index 4 becomes 40.
                if (minuteInterval == 1) {
                    minute = (minute / 10) * 10;
                } else {
                    minute = minute * 10;
                }
                // Checks the choice against the stored times of the other two fields. The colour
                // marks the result, and only a valid time is saved below.
                boolean validTime = validTime(tvTime, hourOfDay, minute);
                if (validTime) {
                    tvTime.setTextColor(ContextCompat.getColor(activity, R.color.colorBlueText));
                } else {
                    tvTime.setTextColor(ContextCompat.getColor(activity, R.color.colorPinkButton));
                }

                // Midnight as a sleep time is written as 24:00. When the labels are parsed and
                // compared, this keeps it above every other time of the day.
                if (hourOfDay == 0 && tvTime == tvSleepTime) {
                    hourOfDay = 24;
                }

                // The minute is cut to tens again: hour 9 and minute 30 give "09:30".
                final String res = String.format("%02d:%02d", hourOfDay, (minute / 10) * 10);

                tvTime.setText(res);
                // An invalid choice stays on screen in pink but is neither saved nor used for the
                // notifications.
                if (validTime) {
                    switch (tvTime.getId()) {
                        case R.id.tvWakeUpTime:
                            wakeH = hourOfDay;
                            wakeM = minute;

                            // changeTextColor re-checks the other two labels against the new one;
                            // changeNotifTime then recomputes and reschedules the three alarms.
                            // The stored wakeTime still holds the old value while they run. The
                            // new time therefore reaches validateTimeNotifs through the arguments
                            // and is saved only after them.
                            changeTextColor(tvWakeUpTime);
                            changeNotifTime(0, hourOfDay, minute);

                            // changeNotifTime has just saved USER_DATA, so the key is normally
                            // present and the new time is merged into a fresh parse of it.
                            if (sp.contains(USER_DATA)) {
                                String s = sp.getString(USER_DATA, "");
                                try {
                                    jsonObj = new JSONObject(s);

                                    if (jsonObj.has("time")) {
                                        innerJsonObj = jsonObj.optJSONObject("time");
                                        innerJsonObj.put("wakeTime", res);
                                    } else {
                                        innerJsonObj = new JSONObject();
                                        innerJsonObj.put("wakeTime", res);
                                        innerJsonObj.put("dinnerTime", "");
                                        innerJsonObj.put("sleepTime", "");
                                        jsonObj.put("time", innerJsonObj);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            SharedPreferences.Editor ed = sp.edit();
                            ed.putString(USER_DATA, jsonObj.toString());
                            ed.apply();
                            break;
                        case R.id.tvDinnerTime:
                            dinnerH = hourOfDay;
                            dinnerM = minute;

                            changeTextColor(tvDinnerTime);
                            changeNotifTime(1, hourOfDay, minute);

                            if (sp.contains(USER_DATA)) {
                                String s = sp.getString(USER_DATA, "");
                                try {
                                    jsonObj = new JSONObject(s);

                                    if (jsonObj.has("time")) {
                                        innerJsonObj = jsonObj.optJSONObject("time");
                                        innerJsonObj.put("dinnerTime", res);
                                    } else {
                                        innerJsonObj = new JSONObject();
                                        innerJsonObj.put("wakeTime", "");
                                        innerJsonObj.put("dinnerTime", res);
                                        innerJsonObj.put("sleepTime", "");
                                        jsonObj.put("time", innerJsonObj);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            ed = sp.edit();
                            ed.putString(USER_DATA, jsonObj.toString());
                            ed.apply();
                            break;

                        case R.id.tvSleepTime:
                            sleepH = hourOfDay;
                            sleepM = minute;

                            changeTextColor(tvSleepTime);
                            sp = activity.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);

                            changeNotifTime(2, hourOfDay, minute);
                            if (sp.contains(USER_DATA)) {
                                String s = sp.getString(USER_DATA, "");

                                try {
                                    jsonObj = new JSONObject(s);

                                    if (jsonObj.has("time")) {
                                        innerJsonObj = jsonObj.optJSONObject("time");
                                        innerJsonObj.put("sleepTime", res);
                                    } else {
                                        innerJsonObj = new JSONObject();
                                        innerJsonObj.put("wakeTime", "");
                                        innerJsonObj.put("dinnerTime", "");
                                        innerJsonObj.put("sleepTime", res);
                                        jsonObj.put("time", innerJsonObj);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            ed = sp.edit();
                            ed.putString(USER_DATA, jsonObj.toString());
                            ed.apply();
                            break;

                    }
                }
            }
        };
        // 24-hour dialog; updateTime replaces its starting hour and minute right after.
        final TimePickerDialog tpd = new TimePickerDialog(activity, android.R.style.Theme_Holo_Light_Dialog,
                onTimeSetListener, myCalendar.get(Calendar.HOUR), myCalendar.get(Calendar.MINUTE), true);


        //Инициализация начального времени
        if (tvTime.getText().toString().equals("Set time")) {
            switch (tvTime.getId()) {
                case R.id.tvWakeUpTime:
                    tpd.updateTime(8, 0);
                    break;
                case R.id.tvDinnerTime:
                    tpd.updateTime(13, 0);
                    break;
                case R.id.tvSleepTime:
                    tpd.updateTime(20, 0);
                    break;
            }
        } else {
            try {
                String[] s = tvTime.getText().toString().split(":");
                tpd.updateTime(Integer.parseInt(s[0]), Integer.parseInt(s[1]) / minuteInterval);
            } catch (Exception e) {
                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }



        // Once the dialog is shown, its minute spinner is found by reflection through the
        // platform's internal id "minute". It is limited to six values labelled 00 to 50, so it
        // returns an index from 0 to 5.
        tpd.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                try {
                    //Минуты выбираются с шагом 10
                    Field f1 = Class.forName("com.android.internal.R$id").getField("minute");
                    // getInt(null) reads the static id value. The catch below runs if the class or
                    // field is missing, or if findViewById returns null and the next call throws.
                    NumberPicker mMinuteSpinner = (NumberPicker)tpd.findViewById(f1.getInt(null));
                    mMinuteSpinner.setMinValue(0);
                    mMinuteSpinner.setMaxValue((60 / 10) - 1);
                    List<String> displayedValues = new ArrayList<String>();
                    displayedValues.add("00");
                    displayedValues.add("10");
                    displayedValues.add("20");
                    displayedValues.add("30");
                    displayedValues.add("40");
                    displayedValues.add("50");

                    // The displayed values must match the range size: six labels for 0 to 5.
                    mMinuteSpinner.setDisplayedValues(displayedValues
                            .toArray(new String[displayedValues.size()]));

                } catch (Exception e) {
                    // The dialog keeps its normal minute spinner. minuteInterval drops to 1, and
                    // the picker is reseeded with the raw minute, undoing the earlier division by
                    // 10.
                    minuteInterval = 1;
                    if (tvTime.getText().toString().equals("Set time")) {
                        switch (tvTime.getId()) {
                            case R.id.tvWakeUpTime:
                                tpd.updateTime(8, 0);
                                break;
                            case R.id.tvDinnerTime:
                                tpd.updateTime(13, 0);
                                break;
                            case R.id.tvSleepTime:
                                tpd.updateTime(20, 0);
                                break;
                        }
                    } else {
                        try {
                            String[] s = tvTime.getText().toString().split(":");
                            tpd.updateTime(Integer.parseInt(s[0]), Integer.parseInt(s[1]) / minuteInterval);
                        } catch (Exception exc) {
                            Toast.makeText(activity, exc.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
        tpd.show();
        } catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\n" + "In: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Проверка корректности граничных значений времени пробуждения, ужина, сна относительно другого поля
     * @param tv - переданное текстовое поле времени
     * @param tvSet - поле с уже новым временем
     * @return true, если время соответствует правилам, иначе false
     */
    private boolean validTime(TextView tv, TextView tvSet) {
        // Bounds start at 00:00 and 24:00. tv is the label being checked and tvSet the one just
        // changed. For wake, tvSet is the upper bound. For dinner, it is the lower bound when it
        // is the wake label and the upper bound otherwise. For sleep, it is the lower bound. An
        // unset tv is always valid.
        int minH = 0;
        int minM = 0;
        int maxH = 24;
        int maxM = 0;
        boolean validTime = true;
        try {
        int hourOfDay;
        int minute;
        switch (tv.getId()) {
            case R.id.tvWakeUpTime:
                if (tvWakeUpTime.getText().toString().equals("Set time")) {
                    return true;
                }
                String[] s = tv.getText().toString().split(":");
                hourOfDay = Integer.parseInt(s[0]);
                minute = Integer.parseInt(s[1]);
                s = tvSet.getText().toString().split(":");
                minH = 0;
                minM = 0;
                maxH = Integer.parseInt(s[0]);
                maxM = Integer.parseInt(s[1]);
                break;
            case R.id.tvDinnerTime:
                if (tvDinnerTime.getText().toString().equals("Set time")) {
                    return true;
                }
                s = tv.getText().toString().split(":");
                hourOfDay = Integer.parseInt(s[0]);
                minute = Integer.parseInt(s[1]);
                s = tvSet.getText().toString().split(":");
                // Dinner is checked from both sides: a changed wake label is its lower bound, a
                // changed sleep label its upper bound.
                if (tvSet.getId() == R.id.tvWakeUpTime) {
                    minH = Integer.parseInt(s[0]);
                    minM = Integer.parseInt(s[1]);
                    maxH = 24;
                    maxM = 0;
                } else {
                    minH = 0;
                    minM = 0;
                    maxH = Integer.parseInt(s[0]);
                    maxM = Integer.parseInt(s[1]);
                }
                break;
            default:
                if (tvSleepTime.getText().toString().equals("Set time")) {
                    return true;
                }
                s = tv.getText().toString().split(":");
                hourOfDay = Integer.parseInt(s[0]);
                minute = Integer.parseInt(s[1]);
                s = tvSet.getText().toString().split(":");
                minH = Integer.parseInt(s[0]);
                minM = Integer.parseInt(s[1]);
                maxH = 24;
                maxM = 0;
                break;
        }
        // Wake may equal its lower bound and sleep may equal its upper bound; any other touch of a
        // bound is invalid. Example: dinner 13:00 against a sleep of 13:00 fails, because minute 0
        // is not below 0.
        if (hourOfDay < minH || (hourOfDay == minH && (tv.getId() == R.id.tvWakeUpTime ? minute < minM : minute <= minM))) {
            validTime = false;
        }

        if (hourOfDay > maxH || (hourOfDay == maxH && (tv.getId() == R.id.tvSleepTime ? minute > maxM : minute >= maxM))) {
            validTime = false;
        }
            //Пограничная ситуация (сон в 00:00)
        if (tv.getId() == R.id.tvSleepTime && hourOfDay == 0 && minute == 0) {
            validTime = true;
        }
        } catch (Exception e) {
            // Parsing happens before the checks, so a label that does not parse leaves the result
            // true.
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\n" + "In: " + e.getStackTrace()[0], Toast.LENGTH_SHORT).show();
        }
        return validTime;
    }

    /**
     * Проверка, попадает ли новое значение времени в интервал соседних, по смыслу, данных пробуждения, сна, ужина
     * @param tv тектовое поле со "слушателем"
     * @param hourOfDay час
     * @param minute минута
     * @return true, если время попадает в допустимый интервал
     */
    private boolean validTime(TextView tv, int hourOfDay, int minute) {
        // Unlike the label version, this one takes its bounds from the stored times, with -1 for
        // any that is empty or malformed. The labels only decide whether dinner counts as set.
        boolean validTime = true;

        String wakeUpTime = "";
        String dinnerTime = "";
        String sleepTime = "";


        if (sp.contains(USER_DATA)) {
            String s = sp.getString(USER_DATA, "");

            try {
                jsonObj = new JSONObject(s);
                if (jsonObj.has("time")) {
                    innerJsonObj = new JSONObject();
                    innerJsonObj = jsonObj.optJSONObject("time");
                    wakeUpTime = innerJsonObj.optString("wakeTime");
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
            // No profile yet: an empty object is saved so the key exists for later reads.
            jsonObj = new JSONObject();
            SharedPreferences.Editor ed = sp.edit();
            ed.putString(USER_DATA, jsonObj.toString());
            ed.apply();
        }

        // -1 marks an empty or malformed time: "" splits to a single empty string, parseInt throws
        // and the value stays -1.
        int wakeNotif = -1;
        try {
            final String[] timeWake = wakeUpTime.split(":");
            wakeNotif = (Integer.parseInt(timeWake[0])) * 60 + Integer.parseInt(timeWake[1]);
        } catch (Exception e) {
        }

        int dinnerNotif = -1;
        try {
            final String[] timeDinner = dinnerTime.split(":");
            dinnerNotif = (Integer.parseInt(timeDinner[0])) * 60 + Integer.parseInt(timeDinner[1]);
        } catch (Exception e) {
        }


        int sleepNotif = -1;
        try {
            final String[] timeSleep = sleepTime.split(":");
            sleepNotif = (Integer.parseInt(timeSleep[0])) * 60 + Integer.parseInt(timeSleep[1]);
        } catch (Exception e) {
        }

        try {
            int minH = 0;
            int minM = 0;
            int maxH = 24;
            int maxM = 0;
            switch (tv.getId()) {
                case R.id.tvWakeUpTime:
                    minH = 0;
                    minM = 0;
                    // Wake's upper bound is dinner when the dinner label is set, with 13:00 if its
                    // stored value does not parse. Otherwise it is the stored sleep time, or
                    // 24:00.
                    if (tvDinnerTime.getText().toString().equals("Set time")) {
                        if (sleepNotif == -1) {
                            maxH = 24;
                            maxM = 0;
                        } else {
                            maxH = sleepNotif / 60;
                            maxM = sleepNotif % 60;
                        }
                    } else {
                        if (dinnerNotif == -1) {
                            maxH = 13;
                            maxM = 0;
                        } else {
                            maxH = dinnerNotif / 60;
                            maxM = dinnerNotif % 60;
                        }
                    }
                    break;
                case R.id.tvDinnerTime:
                    // Dinner must lie strictly between wake and sleep. Example with wake 07:00 and
                    // sleep 23:00: 07:00 and 23:00 fail, while 07:10 and 22:50 pass.
                    if (wakeNotif == -1) {
                        minH = 0;
                        minM = 0;
                    } else {
                        minH = wakeNotif / 60;
                        minM = wakeNotif % 60;
                    }
                    if (sleepNotif == -1) {
                        maxH = 24;
                        maxM = 0;
                    } else {
                        maxH = sleepNotif / 60;
                        maxM = sleepNotif % 60;
                    }
                    break;
                default:
                    // Sleep's lower bound is dinner when the dinner label is set (13:00 as
                    // fallback), otherwise wake or 00:00. The upper bound is 24:00, which sleep
                    // may equal.
                    if (tvDinnerTime.getText().toString().equals("Set time")) {
                        if (wakeNotif == -1) {
                            minH = 0;
                            minM = 0;
                        } else {
                            minH = wakeNotif / 60;
                            minM = wakeNotif % 60;
                        }
                    } else {
                        if (dinnerNotif == -1) {
                            minH = 13;
                            minM = 0;
                        } else {
                            minH = dinnerNotif / 60;
                            minM = dinnerNotif % 60;
                        }
                    }
                    maxH = 24;
                    maxM = 0;
                    break;
            }
            if (hourOfDay < minH || (hourOfDay == minH && (tv.getId() == R.id.tvWakeUpTime ? minute < minM : minute <= minM))) {
                validTime = false;
            }

            if (hourOfDay > maxH || (hourOfDay == maxH && (tv.getId() == R.id.tvSleepTime ? minute > maxM : minute >= maxM))) {
                validTime = false;
            }

            // A picked 0:00 for sleep always passes; onTimeSet then writes it as 24:00.
            if (tv.getId() == R.id.tvSleepTime && hourOfDay == 0 && minute == 0) {
                validTime = true;
            }
        } catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\n" + "In: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
        return validTime;
    }

    /**
     * Runs after tv has received a valid new time. It checks the other two labels against it with
     * validTime and colours them blue or pink. When they agree, it re-saves them in "%02d:%02d"
     * form and refreshes the matching hour and minute fields. Unset or empty labels are left out
     * of both the order test and the save.
     */
    private void changeTextColor(TextView tv) {
        try {
            if (!tv.getText().toString().equals("Set time") && !tv.getText().toString().equals("")) {

                String[] s1, s2;
                int time1, time2;

                String res1;
                String res2;

                switch (tv.getId()) {
                    case R.id.tvWakeUpTime:
                        // Both other labels must fit around the new wake time before their own
                        // order is examined.
                        if (validTime(tvDinnerTime, tv) && validTime(tvSleepTime, tv)) {
                            if (!tvDinnerTime.getText().toString().equals("Set time") && !tvDinnerTime.getText().toString().equals("")
                                    && !tvSleepTime.getText().toString().equals("Set time") && !tvSleepTime.getText().toString().equals("")) {
                                s1 = tvDinnerTime.getText().toString().split(":");
                                s2 = tvSleepTime.getText().toString().split(":");
                                time1 = (Integer.parseInt(s1[0])) * 60 + Integer.parseInt(s1[1]);
                                time2 = (Integer.parseInt(s2[0])) * 60 + Integer.parseInt(s2[1]);
                                dinnerH = Integer.parseInt(s1[0]);
                                dinnerM = Integer.parseInt(s1[1]);
                                sleepH = Integer.parseInt(s2[0]);
                                sleepM = Integer.parseInt(s2[1]);

                                // Dinner at or after sleep is an order conflict, so both are
                                // marked pink and nothing is saved.
                                if (time1 >= time2) {
                                    tvSleepTime.setTextColor(ContextCompat.getColor(activity, R.color.colorPinkButton));
                                    tvDinnerTime.setTextColor(ContextCompat.getColor(activity, R.color.colorPinkButton));
                                } else {
                                    tvDinnerTime.setTextColor(ContextCompat.getColor(activity, R.color.colorBlueText));
                                    tvSleepTime.setTextColor(ContextCompat.getColor(activity, R.color.colorBlueText));

                                    s1 = tvDinnerTime.getText().toString().split(":");
                                    s2 = tvSleepTime.getText().toString().split(":");
                                    // Normalises the labels: a label "9:5" would be stored as
                                    // "09:05".
                                    res1 = String.format("%02d:%02d", Integer.parseInt(s1[0]), Integer.parseInt(s1[1]));
                                    res2 = String.format("%02d:%02d", Integer.parseInt(s2[0]), Integer.parseInt(s2[1]));
                                    if (sp.contains(USER_DATA)) {
                                        String s = sp.getString(USER_DATA, "");
                                        try {
                                            jsonObj = new JSONObject(s);

                                            if (jsonObj.has("time")) {
                                                innerJsonObj = jsonObj.optJSONObject("time");
                                                innerJsonObj.put("dinnerTime", res1);
                                                innerJsonObj.put("sleepTime", res2);
                                            } else {
                                                innerJsonObj = new JSONObject();
                                                jsonObj.put("time", innerJsonObj);
                                                innerJsonObj.put("wakeTime", "");
                                                innerJsonObj.put("dinnerTime", res1);
                                                innerJsonObj.put("sleepTime", res2);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    SharedPreferences.Editor ed = sp.edit();
                                    ed.putString(USER_DATA, jsonObj.toString());
                                    ed.apply();
                                }
                            } else {
                                // Only one of dinner and sleep is set: that one is saved alone,
                                // and both labels are shown blue.
                                if (tvDinnerTime.getText().toString().equals("Set time") || tvDinnerTime.getText().toString().equals("")) {
                                    if (!tvSleepTime.getText().toString().equals("Set time") && !tvSleepTime.getText().toString().equals("")) {
                                        s2 = tvSleepTime.getText().toString().split(":");
                                        res2 = String.format("%02d:%02d", Integer.parseInt(s2[0]), Integer.parseInt(s2[1]));
                                        sleepH = Integer.parseInt(s2[0]);
                                        sleepM = Integer.parseInt(s2[1]);

                                        if (sp.contains(USER_DATA)) {
                                            String s = sp.getString(USER_DATA, "");
                                            try {
                                                jsonObj = new JSONObject(s);

                                                if (jsonObj.has("time")) {
                                                    innerJsonObj = jsonObj.optJSONObject("time");
                                                    innerJsonObj.put("sleepTime", res2);
                                                } else {
                                                    innerJsonObj = new JSONObject();
                                                    jsonObj.put("time", innerJsonObj);
                                                    innerJsonObj.put("wakeTime", "");
                                                    innerJsonObj.put("dinnerTime", "");
                                                    innerJsonObj.put("sleepTime", res2);
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        SharedPreferences.Editor ed = sp.edit();
                                        ed.putString(USER_DATA, jsonObj.toString());
                                        ed.apply();
                                    }
                                }
                                if (tvSleepTime.getText().toString().equals("Set time") || tvSleepTime.getText().toString().equals("")) {
                                    if (!tvDinnerTime.getText().toString().equals("Set time") && !tvDinnerTime.getText().toString().equals("")) {
                                        s1 = tvDinnerTime.getText().toString().split(":");
                                        res1 = String.format("%02d:%02d", Integer.parseInt(s1[0]), Integer.parseInt(s1[1]));
                                        dinnerH = Integer.parseInt(s1[0]);
                                        dinnerM = Integer.parseInt(s1[1]);
                                        if (sp.contains(USER_DATA)) {
                                            String s = sp.getString(USER_DATA, "");
                                            try {
                                                jsonObj = new JSONObject(s);
                                                if (jsonObj.has("time")) {
                                                    innerJsonObj = jsonObj.optJSONObject("time");
                                                    innerJsonObj.put("dinnerTime", res1);
                                                } else {
                                                    innerJsonObj = new JSONObject();
                                                    jsonObj.put("time", innerJsonObj);
                                                    innerJsonObj.put("wakeTime", "");
                                                    innerJsonObj.put("dinnerTime", res1);
                                                    innerJsonObj.put("sleepTime", "");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        SharedPreferences.Editor ed = sp.edit();
                                        ed.putString(USER_DATA, jsonObj.toString());
                                        ed.apply();
                                    }
                                }
                                tvDinnerTime.setTextColor(ContextCompat.getColor(activity, R.color.colorBlueText));
                                tvSleepTime.setTextColor(ContextCompat.getColor(activity, R.color.colorBlueText));
                            }
                        } else {
                            // At least one of the two conflicts with the new wake time.
                            tvSleepTime.setTextColor(ContextCompat.getColor(activity, R.color.colorPinkButton));
                            tvDinnerTime.setTextColor(ContextCompat.getColor(activity, R.color.colorPinkButton));
                        }
                        break;
                    case R.id.tvDinnerTime:
                        // Same steps as in the wake case, with wake and sleep as the pair to check
                        // and save.
                        if (validTime(tvWakeUpTime, tv) && validTime(tvSleepTime, tv)) {
                            if (!tvWakeUpTime.getText().toString().equals("Set time") && !tvWakeUpTime.getText().toString().equals("")
                                    && !tvSleepTime.getText().toString().equals("Set time") && !tvSleepTime.getText().toString().equals("")) {
                                s1 = tvWakeUpTime.getText().toString().split(":");
                                s2 = tvSleepTime.getText().toString().split(":");
                                time1 = (Integer.parseInt(s1[0])) * 60 + Integer.parseInt(s1[1]);
                                time2 = (Integer.parseInt(s2[0])) * 60 + Integer.parseInt(s2[1]);
                                wakeH = Integer.parseInt(s1[0]);
                                wakeM = Integer.parseInt(s1[1]);
                                sleepH = Integer.parseInt(s2[0]);
                                sleepM = Integer.parseInt(s2[1]);

                                if (time1 >= time2) {
                                    tvWakeUpTime.setTextColor(ContextCompat.getColor(activity, R.color.colorPinkButton));
                                    tvSleepTime.setTextColor(ContextCompat.getColor(activity, R.color.colorPinkButton));
                                } else {
                                    tvWakeUpTime.setTextColor(ContextCompat.getColor(activity, R.color.colorBlueText));
                                    tvSleepTime.setTextColor(ContextCompat.getColor(activity, R.color.colorBlueText));

                                    s1 = tvWakeUpTime.getText().toString().split(":");
                                    s2 = tvSleepTime.getText().toString().split(":");
                                    res1 = String.format("%02d:%02d", Integer.parseInt(s1[0]), Integer.parseInt(s1[1]));
                                    res2 = String.format("%02d:%02d", Integer.parseInt(s2[0]), Integer.parseInt(s2[1]));
                                    if (sp.contains(USER_DATA)) {
                                        String s = sp.getString(USER_DATA, "");

                                        try {
                                            jsonObj = new JSONObject(s);
                                            if (jsonObj.has("time")) {
                                                innerJsonObj = jsonObj.optJSONObject("time");
                                                innerJsonObj.put("wakeTime", res1);
                                                innerJsonObj.put("sleepTime", res2);
                                            } else {
                                                innerJsonObj = new JSONObject();
                                                jsonObj.put("time", innerJsonObj);
                                                innerJsonObj.put("wakeTime", res1);
                                                innerJsonObj.put("dinnerTime", "");
                                                innerJsonObj.put("sleepTime", res2);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    SharedPreferences.Editor ed = sp.edit();
                                    ed.putString(USER_DATA, jsonObj.toString());
                                    ed.apply();
                                }
                            } else {
                                if (tvWakeUpTime.getText().toString().equals("Set time") || tvWakeUpTime.getText().toString().equals("")) {
                                    if (!tvSleepTime.getText().toString().equals("Set time") && !tvSleepTime.getText().toString().equals("")) {
                                        s2 = tvSleepTime.getText().toString().split(":");
                                        res2 = String.format("%02d:%02d", Integer.parseInt(s2[0]), Integer.parseInt(s2[1]));
                                        sleepH = Integer.parseInt(s2[0]);
                                        sleepM = Integer.parseInt(s2[1]);

                                        if (sp.contains(USER_DATA)) {
                                            String s = sp.getString(USER_DATA, "");
                                            try {
                                                jsonObj = new JSONObject(s);

                                                if (jsonObj.has("time")) {
                                                    innerJsonObj = jsonObj.optJSONObject("time");
                                                    innerJsonObj.put("sleepTime", res2);
                                                } else {
                                                    innerJsonObj = new JSONObject();
                                                    jsonObj.put("time", innerJsonObj);
                                                    innerJsonObj.put("wakeTime", "");
                                                    innerJsonObj.put("dinnerTime", "");
                                                    innerJsonObj.put("sleepTime", res2);
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        SharedPreferences.Editor ed = sp.edit();
                                        ed.putString(USER_DATA, jsonObj.toString());
                                        ed.apply();
                                    }
                                }
                                if (tvSleepTime.getText().toString().equals("Set time") || tvSleepTime.getText().toString().equals("")) {
                                    if (!tvWakeUpTime.getText().toString().equals("Set time") && !tvWakeUpTime.getText().toString().equals("")) {
                                        s1 = tvWakeUpTime.getText().toString().split(":");
                                        res1 = String.format("%02d:%02d", Integer.parseInt(s1[0]), Integer.parseInt(s1[1]));
                                        wakeH = Integer.parseInt(s1[0]);
                                        wakeM = Integer.parseInt(s1[1]);
                                        if (sp.contains(USER_DATA)) {
                                            String s = sp.getString(USER_DATA, "");
                                            try {
                                                jsonObj = new JSONObject(s);
                                                if (jsonObj.has("time")) {
                                                    innerJsonObj = jsonObj.optJSONObject("time");
                                                    innerJsonObj.put("wakeTime", res1);
                                                } else {
                                                    innerJsonObj = new JSONObject();
                                                    jsonObj.put("time", innerJsonObj);
                                                    innerJsonObj.put("wakeTime", res1);
                                                    innerJsonObj.put("dinnerTime", "");
                                                    innerJsonObj.put("sleepTime", "");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        SharedPreferences.Editor ed = sp.edit();
                                        ed.putString(USER_DATA, jsonObj.toString());
                                        ed.apply();
                                    }
                                }
                                tvWakeUpTime.setTextColor(ContextCompat.getColor(activity, R.color.colorBlueText));
                                tvSleepTime.setTextColor(ContextCompat.getColor(activity, R.color.colorBlueText));
                            }
                        } else {
                            tvWakeUpTime.setTextColor(ContextCompat.getColor(activity, R.color.colorPinkButton));
                            tvSleepTime.setTextColor(ContextCompat.getColor(activity, R.color.colorPinkButton));
                        }
                        break;
                    default:
                        // Sleep case: wake and dinner are the pair, checked against the new sleep
                        // time.
                        if (validTime(tvWakeUpTime, tv) && validTime(tvDinnerTime, tv)) {
                            if (!tvWakeUpTime.getText().toString().equals("Set time") && !tvWakeUpTime.getText().toString().equals("")
                                    && !tvDinnerTime.getText().toString().equals("Set time") && !tvDinnerTime.getText().toString().equals("")) {
                                s1 = tvWakeUpTime.getText().toString().split(":");
                                s2 = tvDinnerTime.getText().toString().split(":");
                                time1 = (Integer.parseInt(s1[0])) * 60 + Integer.parseInt(s1[1]);
                                time2 = (Integer.parseInt(s2[0])) * 60 + Integer.parseInt(s2[1]);
                                wakeH = Integer.parseInt(s1[0]);
                                wakeM = Integer.parseInt(s1[1]);
                                dinnerH = Integer.parseInt(s2[0]);
                                dinnerM = Integer.parseInt(s2[1]);

                                if (time1 >= time2) {
                                    tvWakeUpTime.setTextColor(ContextCompat.getColor(activity, R.color.colorPinkButton));
                                    tvDinnerTime.setTextColor(ContextCompat.getColor(activity, R.color.colorPinkButton));
                                } else {
                                    tvWakeUpTime.setTextColor(ContextCompat.getColor(activity, R.color.colorBlueText));
                                    tvDinnerTime.setTextColor(ContextCompat.getColor(activity, R.color.colorBlueText));

                                    s1 = tvWakeUpTime.getText().toString().split(":");
                                    s2 = tvDinnerTime.getText().toString().split(":");
                                    res1 = String.format("%02d:%02d", Integer.parseInt(s1[0]), Integer.parseInt(s1[1]));
                                    res2 = String.format("%02d:%02d", Integer.parseInt(s2[0]), Integer.parseInt(s2[1]));
                                    if (sp.contains(USER_DATA)) {
                                        String s = sp.getString(USER_DATA, "");
                                        try {
                                            jsonObj = new JSONObject(s);

                                            if (jsonObj.has("time")) {
                                                innerJsonObj = jsonObj.optJSONObject("time");
                                                innerJsonObj.put("wakeTime", res1);
                                                innerJsonObj.put("dinnerTime", res2);
                                            } else {
                                                innerJsonObj = new JSONObject();
                                                jsonObj.put("time", innerJsonObj);
                                                innerJsonObj.put("wakeTime", res1);
                                                innerJsonObj.put("dinnerTime", res2);
                                                innerJsonObj.put("sleepTime", "");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    SharedPreferences.Editor ed = sp.edit();
                                    ed.putString(USER_DATA, jsonObj.toString());
                                    ed.apply();
                                }
                            } else {
                                if (tvWakeUpTime.getText().toString().equals("Set time") || tvWakeUpTime.getText().toString().equals("")) {
                                    if (!tvDinnerTime.getText().toString().equals("Set time") && !tvDinnerTime.getText().toString().equals("")) {
                                        s2 = tvDinnerTime.getText().toString().split(":");
                                        res2 = String.format("%02d:%02d", Integer.parseInt(s2[0]), Integer.parseInt(s2[1]));
                                        dinnerH = Integer.parseInt(s2[0]);
                                        dinnerM = Integer.parseInt(s2[1]);
                                        if (sp.contains(USER_DATA)) {
                                            String s = sp.getString(USER_DATA, "");

                                            try {
                                                jsonObj = new JSONObject(s);
                                                if (jsonObj.has("time")) {
                                                    innerJsonObj = jsonObj.optJSONObject("time");
                                                    innerJsonObj.put("dinnerTime", res2);
                                                } else {
                                                    innerJsonObj = new JSONObject();
                                                    jsonObj.put("time", innerJsonObj);
                                                    innerJsonObj.put("wakeTime", "");
                                                    innerJsonObj.put("dinnerTime", res2);
                                                    innerJsonObj.put("sleepTime", "");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        SharedPreferences.Editor ed = sp.edit();
                                        ed.putString(USER_DATA, jsonObj.toString());
                                        ed.apply();
                                    }
                                }
                                if (tvDinnerTime.getText().toString().equals("Set time") || tvDinnerTime.getText().toString().equals("")) {
                                    if (!tvWakeUpTime.getText().toString().equals("Set time") && !tvWakeUpTime.getText().toString().equals("")) {
                                        s1 = tvWakeUpTime.getText().toString().split(":");
                                        res1 = String.format("%02d:%02d", Integer.parseInt(s1[0]), Integer.parseInt(s1[1]));
                                        wakeH = Integer.parseInt(s1[0]);
                                        wakeM = Integer.parseInt(s1[1]);
                                        if (sp.contains(USER_DATA)) {
                                            String s = sp.getString(USER_DATA, "");
                                            try {
                                                jsonObj = new JSONObject(s);
                                                if (jsonObj.has("time")) {
                                                    innerJsonObj = jsonObj.optJSONObject("time");
                                                    innerJsonObj.put("wakeTime", res1);
                                                } else {
                                                    innerJsonObj = new JSONObject();
                                                    jsonObj.put("time", innerJsonObj);
                                                    innerJsonObj.put("wakeTime", res1);
                                                    innerJsonObj.put("dinnerTime", "");
                                                    innerJsonObj.put("sleepTime", "");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        SharedPreferences.Editor ed = sp.edit();
                                        ed.putString(USER_DATA, jsonObj.toString());
                                        ed.apply();
                                    }
                                }
                                tvWakeUpTime.setTextColor(ContextCompat.getColor(activity, R.color.colorBlueText));
                                tvDinnerTime.setTextColor(ContextCompat.getColor(activity, R.color.colorBlueText));
                            }
                        } else {
                            tvWakeUpTime.setTextColor(ContextCompat.getColor(activity, R.color.colorPinkButton));
                            tvDinnerTime.setTextColor(ContextCompat.getColor(activity, R.color.colorPinkButton));
                        }
                }
            }
        } catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\n" + "In: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    /** Метод, явно вызывающий диалог с изменением данных о пользователе */
    public void showEditDialog() {
        //Начало транзакции фрагментов (стандартная процедура)
        try {
        // setTargetFragment gives the dialog a reference to this fragment, which implements
        // EditDataDialogListener. The tag "dialogEdit" names the shown dialog in the fragment
        // manager.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        //Инициализация диалогового класса
        UserDataDialogFragment cdf = new UserDataDialogFragment();
        cdf.setTargetFragment(this, 0);
        cdf.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        //Вывод окна диалога
        cdf.show(ft, "dialogEdit");
        } catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\n" + "In: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Scales an x size from the 640-wide reference frame to device pixels, truncating: 100 on a
     * 1080-wide screen gives 168.
     */
    private int translateWidth(int width) {
        return (int) (((double) (deviceWidth * width) / (iphoneWidth)));
    }

    /**
     * Scales a y size by deviceHeight/iphoneHeight, so it reflects any enlargement made in
     * onCreateView: 60 on a 1920-high screen with iphoneHeight 1136 gives 101.
     */
    private int translateHeight(int height) {
        return (int) (((double) (deviceHeight * height) / (iphoneHeight)));
    }

    /**
     * Callback from the edit dialog. An empty string leaves a field as it is, and a non-empty sex
     * redraws the avatar. An invalid weight or birth date keeps the old text and adds a line to
     * one combined toast. A weight or date part that is not an integer throws and ends in the
     * catch below.
     */
    @Override
    public void onFinishEditDataDialog(String userName, String weight, String sex, String birthDate, boolean correctAge) {
        try {
        String msg = "";
        // An empty name keeps the current label.
        if (!userName.equals("")) {
            tvUserName.setText(userName);
        }
        if (!sex.equals("")) {
                if (sex.equals("female")) {
                    tvUserSex.setText(getResources().getString(R.string.sex_female));
                } else {
                    tvUserSex.setText(getResources().getString(R.string.sex_male));
                }

            // Same circular crop as in onCreateView; removeAllViews drops the previous avatar
            // before the new one is added.
            ivUser = new ImageView(activity);
            Bitmap bmOriginal;
            if (sex.equals("female")) {
                bmOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.photo_woman);
            } else {
                bmOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.photo_man);
            }

            //Обрезка изображения по ширине / высоте
            int rectSide = bmOriginal.getWidth();
            if (bmOriginal.getWidth() > bmOriginal.getHeight()) {
                rectSide = bmOriginal.getHeight();
            }
            int w = bmOriginal.getWidth();
            int h = bmOriginal.getHeight();
            Bitmap croppedBitmap = Bitmap.createBitmap(bmOriginal, (w - rectSide) / 2, (h - rectSide) / 2, rectSide, rectSide);
            int r = translateHeight(236) / 2;

            //Создание круглого изображения
            Bitmap output = Bitmap.createBitmap(r * 2, r * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();

            final Rect rect = new Rect(0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight());
            final Rect rectBackgr = new Rect(0, 0, output.getWidth(), output.getHeight());

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawCircle(r, r, r, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(croppedBitmap, rect, rectBackgr, paint);

            ivUser.setImageBitmap(output);

            llPhoto.removeAllViews();
            llPhoto.addView(ivUser);
        }
        //Проверка на корректность введенных данных
        if (!weight.equals("")) {
            // The accepted range is 3 to 300 kg: "350" gives "Weight is more than 300kg." and "2"
            // gives "Weight is less than 3kg.".
            if (Integer.parseInt(weight) > 300 || Integer.parseInt(weight) < 3) {
                if (Integer.parseInt(weight) > 300) {
                    msg =  msg.concat("Weight is more than 300kg.");
                } else {
                    msg =  msg.concat("Weight is less than 3kg.");
                }
            } else {
                tvUserWeight.setText(weight.concat(" kg"));
            }

        }
        // The date is only evaluated when the dialog reports correctAge; otherwise a non-empty
        // date just adds the error line.
        if (!birthDate.equals("") && correctAge) {
            Calendar today = Calendar.getInstance();
            int curYear = today.get(Calendar.YEAR);
            int curMonth = today.get(Calendar.MONTH);
            int curDay = today.get(Calendar.DAY_OF_MONTH);
            String[] userBirth = birthDate.split("/");
            if (userBirth.length != 3) {
                birthDate = "";
            } else if ((Integer.parseInt(userBirth[0]) < 1 || Integer.parseInt(userBirth[0]) > 31) ||
                (Integer.parseInt(userBirth[1]) < 1 || Integer.parseInt(userBirth[1]) > 12) ||
                (Integer.parseInt(userBirth[2]) < 1900 || Integer.parseInt(userBirth[2]) > curYear - 1)) {
                // Stricter than onCreateView: the year must be last year or earlier, so a birth in
                // the current year is reported as incorrect.
                birthDate = "";
            }
            if (!birthDate.equals("")) {
                int userAge = curYear - Integer.parseInt(userBirth[2]);
                if (userAge <= 0) {
                    birthDate = "";
                } else {
                    if (((curMonth + 1) < Integer.parseInt(userBirth[1])) || ((curMonth + 1) == Integer.parseInt(userBirth[1]) && curDay < Integer.parseInt(userBirth[0]))) {
                        userAge--;
                    }

                    // From here on, birthDate holds the age in years, not the date.
                    birthDate = Integer.toString(userAge);
                }


            }
            if (!birthDate.equals("")) {
                tvUserAge.setText(birthDate);
            } else {
                if (msg.equals("")) {
                    msg = "Incorrect date of birth.";
                } else msg =  msg.concat("\nIncorrect date of birth.");
            }
        } else if (!birthDate.equals("")) {
            if (msg.equals("")) {
                msg = "Incorrect date of birth.";
            } else msg =  msg.concat("\nIncorrect date of birth.");
        }

        // Messages are joined by newlines into one short toast.
        if (!msg.equals("")) {
            Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
            toast.show();
        }
        } catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\n" + "In: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Derives the three notification times in minutes from the stored schedule. For index 0, 1 or
     * 2 it also uses the wake, dinner or sleep time just picked, then writes the results into
     * notifs; it neither saves nor schedules. Missing times get defaults, and each notification is
     * kept between its neighbours. Example: with nothing stored the result is 480, 780 and 1080;
     * stored 07:00, 19:00 and 23:00 give 420, 1140 and 1260.
     */
    public void validateTimeNotifs(int index, int hourOfDay, int minute) {
        String wakeUpTime = "";
        try {
        String dinnerTime = "";
        String sleepTime = "";

        if (sp.contains(USER_DATA)) {
            String s = sp.getString(USER_DATA, "");

            try {
                jsonObj = new JSONObject(s);

                if (jsonObj.has("time")) {
                    innerJsonObj = new JSONObject();
                    innerJsonObj = jsonObj.optJSONObject("time");
                    wakeUpTime = innerJsonObj.optString("wakeTime");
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
            // No profile yet: an empty object is saved so the key exists.
            jsonObj = new JSONObject();
            SharedPreferences.Editor ed = sp.edit();
            ed.putString(USER_DATA, jsonObj.toString());
            ed.apply();
        }
        // Each stored time becomes minutes ("19:00" gives 1140), or -1 when it is empty or
        // malformed.
        int wakeNotif = -1;
        try {
            final String[] timeWake = wakeUpTime.split(":");
            wakeNotif = (Integer.parseInt(timeWake[0])) * 60 + Integer.parseInt(timeWake[1]);
        } catch (Exception e) {
        }
        int dinnerNotif = -1;
        try {
            final String[] timeDinner = dinnerTime.split(":");
            dinnerNotif = (Integer.parseInt(timeDinner[0])) * 60 + Integer.parseInt(timeDinner[1]);
        } catch (Exception e) {
        }

        int sleepNotif = -1;
        // toBedTime keeps the stored bedtime, or 20:00 when unset. Unlike sleepNotif, the steps
        // below do not move it, and it serves as the upper limit when dinner moves.
        int toBedTime = 20 * 60;
        try {
            final String[] timeSleep = sleepTime.split(":");
            sleepNotif = (Integer.parseInt(timeSleep[0])) * 60 + Integer.parseInt(timeSleep[1]);
            toBedTime = sleepNotif;
        } catch (Exception e) {
        }
        if (wakeUpTime.equals("")) {
            wakeNotif = -1;
        }
        if (dinnerTime.equals("")) {
            dinnerNotif = -1;
        }
        if (sleepTime.equals("")) {
            sleepNotif = -1;
            toBedTime = 20 * 60;
        }

        //индекс wakeUp
        //Если ни одно из полей (пробуждение, ужин, сон) не было заполнено, то оповещение "утро" будет активировано в 8:00 утра (это время - в минутах)
        if (wakeNotif == -1) {
            // Missing wake: 8:00, unless dinner or the bedtime comes earlier; then wake is half of
            // dinner or a third of the bedtime. A stored dinner of 06:00 gives 03:00; no dinner
            // and a bedtime of 06:00 gives 02:00.
            if (dinnerNotif == -1 && sleepNotif == -1) {
                wakeNotif = 8 * 60;
            }
            if (dinnerNotif == -1 && sleepNotif != -1) {
                if (sleepNotif > 8 * 60) {
                    wakeNotif = 8 * 60;
                } else {
                    wakeNotif = sleepNotif / 3;
                }
            }
            if (dinnerNotif != -1) {
                if (dinnerNotif > 8 * 60) {
                    wakeNotif = 8 * 60;
                } else {
                    wakeNotif = dinnerNotif / 2;
                }
            }
        }
        //индекс dinner
        if (dinnerNotif == -1) {
            // Missing dinner: 13:00, unless the bedtime is at or before 13:00; then it is halfway
            // between wake and bedtime, so wake 08:00 and bedtime 12:00 give 10:00.
            if (sleepNotif == -1 || sleepNotif > 13 * 60) {
                dinnerNotif = 13 * 60;
            } else {
                dinnerNotif = ((sleepNotif - wakeNotif) / 2) + wakeNotif;
            }
        }

        //индекс sleep
        if (sleepNotif == -1) {
            // Missing bedtime: 18:00, or 20:00 when dinner is at 18:00 or later.
            if (dinnerNotif < 18 * 60) {
                sleepNotif = 18 * 60;
            } else {
                sleepNotif = 20 * 60;
            }
        }


        // When dinner is before 18:00, the sleep notification becomes at most 18:00; otherwise it
        // sits halfway between dinner and bedtime. Dinner 13:00 with bedtime 22:00 gives 18:00,
        // dinner 13:00 with bedtime 17:00 gives 15:00, and dinner 19:00 with bedtime 23:00 gives
        // 21:00.
        if (dinnerNotif < 18 * 60) {
            if (sleepNotif >= 18 * 60) {
                sleepNotif = 18 * 60;
            } else {
                sleepNotif = ((sleepNotif - dinnerNotif) / 2) + dinnerNotif;
            }
        } else {
            sleepNotif = ((sleepNotif - dinnerNotif) / 2) + dinnerNotif;
        }

        // Keeps the value within the day. Past 24:00, it goes halfway between dinner and 24:00, or
        // to 24:00 when dinner is 24:00.
        if (sleepNotif > 24 * 60) {
            if (dinnerNotif == 24 * 60) {
                sleepNotif = 24 * 60;
            } else {
                sleepNotif = ((24 * 60 - dinnerNotif) / 2) + dinnerNotif;
            }
        }


        // The picked time replaces one slot; the others move only when the order breaks.
        switch (index) {
            case 0: //изменение времени пробуждения
                wakeNotif = hourOfDay * 60 + minute;

                // Wake after dinner and also after sleep: dinner and sleep split the rest of the
                // day into thirds, so wake 22:00 gives 22:40 and 23:20. Wake after dinner only:
                // dinner moves halfway between wake and sleep.
                if (wakeNotif > dinnerNotif) {
                    if (wakeNotif > sleepNotif) {
                        dinnerNotif = ((24 * 60 - wakeNotif) / 3) + wakeNotif;
                        sleepNotif = (2 * ((24 * 60 - wakeNotif) / 3)) + wakeNotif;
                    } else {
                        dinnerNotif = ((sleepNotif - wakeNotif) / 2) + wakeNotif;
                    }
                }
                break;

            case 1: //изменение ужина
                dinnerNotif = hourOfDay * 60 + minute;
                // Dinner before wake halves wake, so dinner 06:00 gives wake 03:00. Dinner after
                // sleep moves sleep halfway to the bedtime, or halfway to 24:00 when dinner is
                // past the bedtime; dinner 19:00 with bedtime 20:00 gives 19:30.
                if (dinnerNotif < wakeNotif) {
                    wakeNotif = dinnerNotif / 2;
                }
                if (dinnerNotif > sleepNotif) {
                    if (dinnerNotif < toBedTime) {
                        sleepNotif = ((toBedTime - dinnerNotif) / 2) + dinnerNotif;
                    } else {
                        sleepNotif = ((24 * 60 - dinnerNotif) / 2) + dinnerNotif;
                    }
                }
                break;

            case 2: //изменение времени отхода ко сну
                // The picked bedtime goes through the same clamping as above, and wake and dinner
                // give way if sleep ends up before them. Example with wake 08:00, dinner 13:00 and
                // bedtime 12:00: sleep becomes 12:30 and dinner 10:15. A picked 24:00 with dinner
                // 13:00 gives 18:00.
                sleepNotif = hourOfDay * 60 + minute;
                if (dinnerNotif < 18 * 60) {
                    if (sleepNotif >= 18 * 60) {
                        sleepNotif = 18 * 60;
                    } else {
                        sleepNotif = ((sleepNotif - dinnerNotif) / 2) + dinnerNotif;
                    }
                } else {
                    sleepNotif = ((sleepNotif - dinnerNotif) / 2) + dinnerNotif;
                }
                if (sleepNotif > 24 * 60) {
                    if (dinnerNotif == 24 * 60) {
                        sleepNotif = 24 * 60;
                    } else {
                        sleepNotif = ((24 * 60 - dinnerNotif) / 2) + dinnerNotif;
                    }
                }
                if (sleepNotif < dinnerNotif) {
                    if (sleepNotif < wakeNotif) {
                        // Sleep before wake as well: wake and dinner are set to one and two thirds
                        // of the sleep time.
                        wakeNotif = sleepNotif / 3;
                        dinnerNotif = (2 * (sleepNotif / 3));
                    } else {
                        dinnerNotif = ((sleepNotif - wakeNotif) / 2) + wakeNotif;
                    }
                }
                break;

            default:
        }
        // notifs is shared with onTouch and changeNotifTime, which schedule and save these values.
        notifs.get(0).time = wakeNotif;
        notifs.get(1).time = dinnerNotif;
        notifs.get(2).time = sleepNotif;
        } catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\n" + "In: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Cancels the three alarms, recomputes the slot times for the picked value and schedules all
     * three again at the new times. It then saves those times into the jsonObj that
     * validateTimeNotifs just parsed. onTimeSet calls it with 0, 1 or 2 for wake, dinner or sleep.
     */
    private void changeNotifTime(int index, int hourOfDay, int minute) {
        try {
        for (int l = 0; l < notifs.size(); l++) {
            // These intents match the ones onTouch schedules, so cancel removes those alarms.
            final Intent notificationIntent = new Intent(activity, NotificationBarAlarm.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.putExtra(ACTIVITY_KEY, 1);
            notificationIntent.putExtra(ID_NOTIFICATION_KEY, l + 1);
            notificationIntent.putExtra(ICON_NOTIFICATION_KEY, notifs.get(l).imageId);
            notificationIntent.setAction(String.format("com.alnonex.mywaterbalance.notification%d", (l + 1)));

            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Calendar calendarNot = Calendar.getInstance();
            calendarNot.setTimeInMillis(System.currentTimeMillis());
            calendarNot.set(Calendar.HOUR_OF_DAY, (int)(notifs.get(l).time / 60.0));
            calendarNot.set(Calendar.MINUTE, (int)(notifs.get(l).time % 60));

            AlarmManager am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
            am.cancel(pendingIntent);
        }

        // Must run between cancelling and scheduling, since the new alarms take their times from
        // notifs.
        validateTimeNotifs(index, hourOfDay, minute);
        for (int i = 0; i < notifs.size(); i++) {
            final Intent notificationIntent = new Intent(activity, NotificationBarAlarm.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.putExtra(ACTIVITY_KEY, 1);
            notificationIntent.putExtra(ID_NOTIFICATION_KEY, i + 1);
            notificationIntent.putExtra(ICON_NOTIFICATION_KEY, notifs.get(i).imageId);
            notificationIntent.setAction(String.format("com.alnonex.mywaterbalance.notification%d", (i + 1)));

            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Calendar calendarNot = Calendar.getInstance();
            calendarNot.setTimeInMillis(System.currentTimeMillis());
            calendarNot.set(Calendar.HOUR_OF_DAY, (int)(notifs.get(i).time / 60.0));
            calendarNot.set(Calendar.MINUTE, (int)(notifs.get(i).time % 60));
            AlarmManager am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendarNot.getTimeInMillis(), timeInterval, pendingIntent);
        }
        // jsonObj here is the fresh parse from validateTimeNotifs, so other stored fields are
        // kept.
        try {
            jsonObj.put("timeNotifWake", (int)notifs.get(0).time);
            jsonObj.put("timeNotifDinner", (int)notifs.get(1).time);
            jsonObj.put("timeNotifSleep", (int)notifs.get(2).time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(USER_DATA, jsonObj.toString());
        ed.apply();
        } catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\n" + "In: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receives the polling thread's messages on the main thread. It holds the activity only
     * weakly, so queued messages do not keep a finished activity alive, and it does nothing once
     * the activity is gone.
     */
    static class ValidHandler extends Handler {
        WeakReference<Activity> wrActivity;
        /**
         * Last start time received, in minutes since midnight.
         */
        double time;

        public ValidHandler(Activity activity) {
            wrActivity = new WeakReference<Activity>(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Activity activityMain = wrActivity.get();
            if (activityMain != null) {
                Bundle b = msg.getData();
                if (b.getBoolean("hasNextAct")) {
                    time = b.getDouble("startNextAct");
                    // Formats the minutes as HH:MM after the next_act string: 570 appends "
                    // 09:30.".
                    tvTodayTraining.setText(activityMain.getResources().getString(R.string.next_act).concat(String.format(" %02d:%02d", (int) time / 60, (int) time % 60)).concat("."));
                } else {
                    // Also shown when the bundle has no hasNextAct at all, since getBoolean then
                    // returns false.
                    tvTodayTraining.setText(activityMain.getResources().getString(R.string.no_act_today));
                }
            }
        }

    }
}
