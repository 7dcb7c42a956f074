/*
 * Shows a weekly schedule as seven day rows, each of which opens into a panel holding a
 * ScheduleArrayAdapter list and a plus button for adding timed activities. onCreateView reads the
 * saved JSON record from SharedPreferences into seven DrawItem lists, where index 0 is Monday and
 * 6 is Sunday. It then scales every size from a 640x1136 design frame to the screen and wires up
 * adapters and listeners. A tap on a row or on its tile strip goes through moveMenu, which slides
 * rows up and runs the static expand or collapse animations, guarded by the shared animOn flag.
 * The plus button computes the free time with setParams, and showCustomDialog then opens
 * CustomDialogFragment, whose result comes back through onFinishEditDialog to add or delete an
 * item in the day's adapter. setDayParams redraws a row's summary tiles and background colour from
 * its list.
 */
package com.alnonex.mywaterbalance;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the dialog's listener interface; showCustomDialog makes this fragment the dialog's
 * target, and onFinishEditDialog receives the chosen times, activity and delete flag.
 */
public class FragmentActivities extends Fragment implements CustomDialogFragment.EditDialogListener{

    /**
     * Name of the SharedPreferences file and the key under which the whole user record is stored
     * as a single JSON string; onCreateView reads it from here at every view creation.
     */
    public static final String SP_NAME = "MY_WATER_BALANCE_SP";
    public static final String USER_DATA = "USER_DATA";
    /**
     * Request code handed to setTargetFragment when the dialog is shown.
     */
    public static final int REQUEST_CODE = 0;
    /**
     * Per-day views, one field per weekday: ll<Day> is the tappable row, ll<Day>Inner is the panel
     * that expand and collapse resize, and ll<Day>Act is the tile strip that setDayParams fills.
     */
    LinearLayout llMon, llTue, llWed, llThu, llFri, llSat, llSun, llMonInner, llTueInner, llWedInner, llThuInner, llFriInner;
    LinearLayout llSatInner, llSunInner, llMonAct, llTueAct, llWedAct, llThuAct, llFriAct, llSatAct, llSunAct;
    ListView lvMon, lvTue, lvWed, lvThu, lvFri, lvSat, lvSun;
    RelativeLayout rlMon, rlTue, rlWed, rlThu, rlFri, rlSat, rlSun;
    HorizontalScrollView hsvMon, hsvTue, hsvWed, hsvThu, hsvFri, hsvSat, hsvSun;
    /**
     * moveMenu replaces these adapters with new instances each time a day opens, so code that
     * needs the current adapter must read the field again rather than keep an old reference.
     */
    ScheduleArrayAdapter adapterMon, adapterTue, adapterWed, adapterThu, adapterFri, adapterSat, adapterSun;
    TextView tvMon, tvTue, tvWed, tvThu, tvFri, tvSat, tvSun, tvMyScheduleActiv, tvMonNoActivity, tvTueNoActivity, tvWedNoActivity;
    TextView tvThuNoActivity, tvFriNoActivity, tvSatNoActivity, tvSunNoActivity;
    /**
     * Each day's items, with start and finish in minutes since midnight; the same list objects are
     * handed to the adapters and read by setParams and setDayParams.
     */
    ArrayList<DrawItem> alMon, alTue, alWed, alThu, alFri, alSat, alSun;
    ImageView ivAddMon, ivAddTue, ivAddWed, ivAddThu, ivAddFri, ivAddSat, ivAddSun;
    Context context;
    Activity activity;
    /**
     * Parse state from onCreateView; showCustomDialog reuses jsonArray to build its argument
     * strings, so after a dialog opens it no longer holds the stored activities array.
     */
    JSONObject jsonObj, innerJsonObj, innerJsonObjDay;
    JSONArray jsonArray, innerJsonArray;
    SharedPreferences sp;
    /**
     * iphoneWidth and iphoneHeight are the design-frame size that translateWidth and
     * translateHeight divide by; iphoneHeight exceeds 1136 when onCreateView has to enlarge the
     * top area.
     */
    int deviceWidth, deviceHeight, deviceDensity, iphoneHeight, iphoneWidth, densityDpi;
    /**
     * Static so that the static expand and collapse can read scheduleHeight; sectionHeight is the
     * height of one day row and scheduleHeight is six rows.
     */
    static int scheduleHeight, sectionHeight;
    /**
     * chosen<Day> records which day panels are open and decides in moveMenu whether a tap expands
     * or collapses; <day>DelOn marks a day list in delete mode, which a plus-button tap or closing
     * the day turns off.
     */
    boolean chosenMon = false, chosenTue = false, chosenWed = false, chosenThu = false, chosenFri = false,
        chosenSat = false, chosenSun = false, monDelOn = false, tueDelOn = false, wedDelOn = false,
        thuDelOn = false, friDelOn = false, satDelOn = false, sunDelOn = false, bellOn = false, itemHasAct = false;
    /**
     * dialogStarted blocks a second dialog until onFinishEditDialog clears it; animOn makes
     * moveMenu ignore taps while an expand or collapse runs, and the end of either animation
     * clears it.
     */
    static boolean dialogStarted = false, animOn = false;
    String userActivity, actName = "";
    Typeface tfLight;
    /**
     * Borders of the free time gaps computed by setParams, one entry per gap, later serialized for
     * the dialog by showCustomDialog.
     */
    int[] minStartHour, minStartMinute, maxFinishHour, maxFinishMinute;
    /**
     * Dialog inputs: dayOfWeek runs 0 to 6 from Monday, indexAl is -1 for a new item or the list
     * position being edited, and greenBtD is the plus-button diameter in pixels; startTime,
     * finishTime, actImageLightId and actName go to the dialog only when itemHasAct is true.
     */
    int dayOfWeek, selectedAct = 0, indexAl = -1, actImageLightId = 0, greenBtD, startTime, finishTime;
    /**
     * Set by newInstance and passed as the owner to the adapters that moveMenu creates, while
     * onCreateView passes this.
     */
    static FragmentActivities fragment;

    //Creating a new fragment
    public static FragmentActivities newInstance() {
        // The new instance is stored in the static field as well as returned, because moveMenu
        // reads that field when it rebuilds adapters.
        fragment = new FragmentActivities();
        return fragment;
    }

    //Creating an action, when a view of the fragment is created
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the framework attaches the returned view to container
        // itself.
        View rootView = inflater.inflate(
                R.layout.fragment_activities, container, false);

        // The host activity is kept once here and used as the context for preferences, assets,
        // colours, inflation and toasts in all later methods.
        activity = getActivity();

        // Any exception in the setup below is shown as a long toast naming its first stack frame;
        // whatever was not reached stays unset, and the root view is still returned.
        try {

            //No expand/collapse animation is running yet
            animOn = false;

            //We need empty ArrayLists - before to add data from user's array, and now for empty arrays
            alMon = new ArrayList<DrawItem>();
            alTue = new ArrayList<DrawItem>();
            alWed = new ArrayList<DrawItem>();
            alThu = new ArrayList<DrawItem>();
            alFri = new ArrayList<DrawItem>();
            alSat = new ArrayList<DrawItem>();
            alSun = new ArrayList<DrawItem>();

            // Every flag is reset because a new view starts with all panels collapsed and no
            // dialog or delete mode active; dialogStarted is static and would otherwise carry over
            // from an earlier view of the fragment.
            dialogStarted = false;
            chosenMon = false;
            chosenTue = false;
            chosenWed = false;
            chosenThu = false;
            chosenFri = false;
            chosenSat = false;
            chosenSun = false;
            monDelOn = false;
            tueDelOn = false;
            wedDelOn = false;
            thuDelOn = false;
            friDelOn = false;
            satDelOn = false;
            sunDelOn = false;

            //Start with the SharedPreferences manipulations, to get user's data
            sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            //We check if there is some key USER_DATA
            if (sp.contains(USER_DATA)) {
                //So user has already saved some data
                //If the application has just been installed, there is no such key and contains returns false
                String userData = sp.getString(USER_DATA, "");
                // Stored shape: bellOn, userActivity and an activities array of seven day objects,
                // index 0 Monday, each with numActivities and an activitiesOfDay array whose
                // entries hold imageId, imageLightId, start and finish hour and minute, and
                // actName.
                try {
                    //We translate the string of SharedPreferences into JSON object and fill ArrayLists according to JSONArray read
                    jsonObj = new JSONObject(userData);
                    // optBoolean gives false when bellOn is absent, so a record without it reads
                    // as bell off.
                    bellOn = jsonObj.optBoolean("bellOn");
                    userActivity = jsonObj.optString("userActivity");
                    if (jsonObj.has("activities")) {
                        jsonArray = new JSONArray();
                        jsonArray = jsonObj.optJSONArray("activities");
                        for (int i = 0; i < 7; i++) {
                            //We go through each item in every inner JSONArray of the day, reading the necessary data
                            innerJsonObj = new JSONObject();
                            innerJsonObj = jsonArray.optJSONObject(i);
                            // numActivities, not the length of activitiesOfDay, decides how many
                            // entries are read, so the stored count and the array must agree.
                            int n = innerJsonObj.optInt("numActivities");
                            innerJsonArray = new JSONArray();
                            innerJsonArray = innerJsonObj.optJSONArray("activitiesOfDay");
                            //For each item in JSONArray we create a new DrawItem - to fill the corresponding ArrayList later
                            for (int j = 0; j < n; j++) {
                                innerJsonObjDay = new JSONObject();
                                innerJsonObjDay = innerJsonArray.optJSONObject(j);
                                int imageId = innerJsonObjDay.optInt("imageId");
                                int imageLightId = innerJsonObjDay.optInt("imageLightId");
                                // Hours and minutes are folded into minutes since midnight, the
                                // unit DrawItem uses: startHourTime 7 and startMinuteTime 30 give
                                // 7 * 60 + 30 = 450.
                                float startHourMinutes = 60 * (float) innerJsonObjDay.optDouble("startHourTime");
                                float startTimeMinutes = startHourMinutes + (float) innerJsonObjDay.optDouble("startMinuteTime");
                                float finishHourMinutes = 60 * (float) innerJsonObjDay.optDouble("finishHourTime");
                                float finishTimeMinutes = finishHourMinutes + (float) innerJsonObjDay.optDouble("finishMinuteTime");
                                String name = innerJsonObjDay.optString("actName");
                                DrawItem drawItem = new DrawItem(imageId, imageLightId, startTimeMinutes, finishTimeMinutes, name);
                                // The outer index i routes each item to its weekday list, 0 Monday
                                // through 6 Sunday.
                                if (i == 0) {
                                    alMon.add(drawItem);
                                }
                                if (i == 1) {
                                    alTue.add(drawItem);
                                }
                                if (i == 2) {
                                    alWed.add(drawItem);
                                }
                                if (i == 3) {
                                    alThu.add(drawItem);
                                }
                                if (i == 4) {
                                    alFri.add(drawItem);
                                }
                                if (i == 5) {
                                    alSat.add(drawItem);
                                }
                                if (i == 6) {
                                    alSun.add(drawItem);
                                }
                            }
                        }
                    }
                    //We can have a case, when the user didn't have a time to make some activities list
                    //And we need to create an empty structure for each of the 7 days
                    else {
                        // The seven empty day objects are added only to jsonObj in memory; nothing
                        // here saves them back to the preferences.
                        jsonArray = new JSONArray();
                        jsonObj.put("activities", jsonArray);
                        for (int i = 0; i < 7; i++) {
                            innerJsonObj = new JSONObject();
                            innerJsonArray = new JSONArray();
                            innerJsonObj.put("numActivities", 0);
                            innerJsonObj.put("activitiesOfDay", innerJsonArray);
                            jsonArray.put(i, innerJsonObj);
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged; the lists keep the items read before it and
                    // the rest of the setup continues.
                    e.printStackTrace();
                }
            } else {
                // Without saved data the seven lists stay empty, no JSON is parsed and
                // userActivity keeps its current value.
                bellOn = false;
            }

            //Creating typefaces
            tfLight = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
            Typeface tfThin = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Thin.ttf");

            //Defining size of the layout
            DisplayMetrics dm = new DisplayMetrics();
            // densityDpi is dots per inch, so a length in inches times densityDpi gives pixels,
            // which is how the 0.3, 0.14 and 0.04375 factors below turn into pixel sizes.
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            deviceWidth = dm.widthPixels;
            deviceHeight = dm.heightPixels;
            //On Meizu devices the usable height is reduced by 0.3 inch
            if (MainActivity.getDeviceName().startsWith("Meizu") || MainActivity.getDeviceName().startsWith("MEIZU")) {
                deviceHeight = deviceHeight - (int) (0.3 * dm.densityDpi);
            }
            // 640 is the design-frame width that translateWidth divides by.
            iphoneWidth = 640;
            // deviceDensity and densityDpi hold the same dots-per-inch value; the adapters built
            // in moveMenu receive deviceDensity.
            deviceDensity = dm.densityDpi;
            densityDpi = dm.densityDpi;

            //The design is made in 640x1136 coordinates, the top layout takes 128 of 1136
            final int ADD_HEIGHT_BEGIN = 128, IPHONE_HEIGHT_BEGIN = 1136;
            // The integer multiply and divide truncate the result. Example: 1920 * 128 / 1136 = 216.
            int addHeight = deviceHeight * ADD_HEIGHT_BEGIN / IPHONE_HEIGHT_BEGIN;
            //The top layout must be at least 1.5 icon heights; if it is enlarged, the design frame is stretched accordingly
            Bitmap bmIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_1_on);
            // The pixel height of the on-state icon sets the minimum height of the top area.
            int ivHeight = bmIcon.getHeight();
            // Example: deviceHeight 800 gives addHeight 800 * 128 / 1136 = 90; with a 72-pixel
            // icon the minimum is 108, so iphoneHeight = (int) (1136 * (1 + 18 / 800.0)) = 1161
            // and addHeight becomes 108.
            if (addHeight < (ivHeight * 1.5)) {
                iphoneHeight = (int) (IPHONE_HEIGHT_BEGIN * (1.0 + ((ivHeight * 1.5 - addHeight) / (double) deviceHeight)));
                addHeight = (int) (ivHeight * 1.5);
            } else {
                iphoneHeight = IPHONE_HEIGHT_BEGIN;
            }

            //Accessing the linear layouts, taken as the basis for making the schedule
            llMon = (LinearLayout) rootView.findViewById(R.id.llMon);
            llTue = (LinearLayout) rootView.findViewById(R.id.llTue);
            llWed = (LinearLayout) rootView.findViewById(R.id.llWed);
            llThu = (LinearLayout) rootView.findViewById(R.id.llThu);
            llFri = (LinearLayout) rootView.findViewById(R.id.llFri);
            llSat = (LinearLayout) rootView.findViewById(R.id.llSat);
            llSun = (LinearLayout) rootView.findViewById(R.id.llSun);
            // Whatever height is left after the top area, two fixed strips of 0.14 and 0.04375
            // inch and the 68-unit header is split into seven equal rows. Example at 1920 pixels,
            // 480 dpi and iphoneHeight 1136: 1920 - 216 - 67 - 21 - 114 = 1502, and 1502 / 7 =
            // 214, so scheduleHeight is 1284.
            sectionHeight = (deviceHeight - addHeight - (int) (0.14 * dm.densityDpi) - (int) (0.04375 *
                    dm.densityDpi) - translateHeight(68)) / 7;
            scheduleHeight = sectionHeight * 6;
            tvMyScheduleActiv = (TextView) rootView.findViewById(R.id.tvMyScheduleActiv);
            // The header gets the 68-unit height plus the remainder lost in the division by 7, so
            // the header and the seven rows fill the space exactly: in the example above 1920 -
            // 216 - 1498 - 67 - 21 = 118, which is 114 plus 4.
            tvMyScheduleActiv.setHeight(deviceHeight - addHeight - sectionHeight * 7 - (int) (0.14 * dm.densityDpi) -
                    (int) (0.04375 * dm.densityDpi));
            // translateWidth(36) on a 1080-pixel-wide screen is 1080 * 36 / 640 = 60.75, truncated
            // to 60 pixels.
            tvMyScheduleActiv.setPadding(translateWidth(36), 0, 0, 0);
            tvMyScheduleActiv.setGravity(Gravity.CENTER_VERTICAL);
            tvMyScheduleActiv.setTypeface(tfLight);

            //Accessing listviews
            lvMon = (ListView) rootView.findViewById(R.id.lvMon);
            lvTue = (ListView) rootView.findViewById(R.id.lvTue);
            lvWed = (ListView) rootView.findViewById(R.id.lvWed);
            lvThu = (ListView) rootView.findViewById(R.id.lvThu);
            lvFri = (ListView) rootView.findViewById(R.id.lvFri);
            lvSat = (ListView) rootView.findViewById(R.id.lvSat);
            lvSun = (ListView) rootView.findViewById(R.id.lvSun);

            //Establishing params for linear layouts with schedule and with daily tasks
            LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.llActiv);
            // The container is seven sections tall, room for one day row plus a six-section panel,
            // which is the arrangement moveMenu produces when it slides the chosen row into the
            // top slot.
            LinearLayout.LayoutParams layoutParamsll = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, scheduleHeight + sectionHeight);
            ll.setLayoutParams(layoutParamsll);
            // A single LayoutParams object is shared by all seven rows, so changing its fields
            // later would resize every row at once.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, sectionHeight);
            llMon.setLayoutParams(layoutParams);
            llTue.setLayoutParams(layoutParams);
            llWed.setLayoutParams(layoutParams);
            llThu.setLayoutParams(layoutParams);
            llFri.setLayoutParams(layoutParams);
            llSat.setLayoutParams(layoutParams);
            llSun.setLayoutParams(layoutParams);

            //Inner linear layouts, they will contain schedule
            llMonInner = (LinearLayout) rootView.findViewById(R.id.llMonInner);
            // At this point no layout pass has run and getMeasuredHeight still reports 0, so each
            // collapse lasts 0 ms and its final frame sets the panel GONE; every day panel
            // therefore starts hidden.
            collapse(llMonInner);
            llTueInner = (LinearLayout) rootView.findViewById(R.id.llTueInner);
            collapse(llTueInner);
            llWedInner = (LinearLayout) rootView.findViewById(R.id.llWedInner);
            collapse(llWedInner);
            llThuInner = (LinearLayout) rootView.findViewById(R.id.llThuInner);
            collapse(llThuInner);
            llFriInner = (LinearLayout) rootView.findViewById(R.id.llFriInner);
            collapse(llFriInner);
            llSatInner = (LinearLayout) rootView.findViewById(R.id.llSatInner);
            collapse(llSatInner);
            llSunInner = (LinearLayout) rootView.findViewById(R.id.llSunInner);
            collapse(llSunInner);

            //Creating the adapters for lists, where 0 means Monday, 1 - Tuesday, etc.
            adapterMon = new ScheduleArrayAdapter(this, activity, alMon, scheduleHeight, deviceWidth, deviceHeight, dm.densityDpi, 0);
            adapterTue = new ScheduleArrayAdapter(this, activity, alTue, scheduleHeight, deviceWidth, deviceHeight, dm.densityDpi, 1);
            adapterWed = new ScheduleArrayAdapter(this, activity, alWed, scheduleHeight, deviceWidth, deviceHeight, dm.densityDpi, 2);
            adapterThu = new ScheduleArrayAdapter(this, activity, alThu, scheduleHeight, deviceWidth, deviceHeight, dm.densityDpi, 3);
            adapterFri = new ScheduleArrayAdapter(this, activity, alFri, scheduleHeight, deviceWidth, deviceHeight, dm.densityDpi, 4);
            adapterSat = new ScheduleArrayAdapter(this, activity, alSat, scheduleHeight, deviceWidth, deviceHeight, dm.densityDpi, 5);
            adapterSun = new ScheduleArrayAdapter(this, activity, alSun, scheduleHeight, deviceWidth, deviceHeight, dm.densityDpi, 6);

            lvMon.setAdapter(adapterMon);
            lvTue.setAdapter(adapterTue);
            lvWed.setAdapter(adapterWed);
            lvThu.setAdapter(adapterThu);
            lvFri.setAdapter(adapterFri);
            lvSat.setAdapter(adapterSat);
            lvSun.setAdapter(adapterSun);

            //Setting the size of lists right (they need to be equal or greater than scheduleHeight)
            lvMon.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTotalHeightList(lvMon, dm.densityDpi)));
            lvTue.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTotalHeightList(lvTue, dm.densityDpi)));
            lvWed.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTotalHeightList(lvWed, dm.densityDpi)));
            lvThu.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTotalHeightList(lvThu, dm.densityDpi)));
            lvFri.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTotalHeightList(lvFri, dm.densityDpi)));
            lvSat.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTotalHeightList(lvSat, dm.densityDpi)));
            lvSun.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getTotalHeightList(lvSun, dm.densityDpi)));

            //Relative layouts will contain scheme, views and plus-buttons
            rlMon = (RelativeLayout) rootView.findViewById(R.id.rlMon);
            rlTue = (RelativeLayout) rootView.findViewById(R.id.rlTue);
            rlWed = (RelativeLayout) rootView.findViewById(R.id.rlWed);
            rlThu = (RelativeLayout) rootView.findViewById(R.id.rlThu);
            rlFri = (RelativeLayout) rootView.findViewById(R.id.rlFri);
            rlSat = (RelativeLayout) rootView.findViewById(R.id.rlSat);
            rlSun = (RelativeLayout) rootView.findViewById(R.id.rlSun);

            //Creating green circle for plus-buttons
            ivAddMon = (ImageView) rootView.findViewById(R.id.ivAddMon);
            ivAddTue = (ImageView) rootView.findViewById(R.id.ivAddTue);
            ivAddWed = (ImageView) rootView.findViewById(R.id.ivAddWed);
            ivAddThu = (ImageView) rootView.findViewById(R.id.ivAddThu);
            ivAddFri = (ImageView) rootView.findViewById(R.id.ivAddFri);
            ivAddSat = (ImageView) rootView.findViewById(R.id.ivAddSat);
            ivAddSun = (ImageView) rootView.findViewById(R.id.ivAddSun);
            // The button diameter is the larger of 0.3 inch and 100 design units. At 480 dpi and a
            // 1920-pixel height, 0.3 * 480 = 144 and translateHeight(100) = 169, so greenBtD is
            // 169.
            greenBtD = (int) (dm.densityDpi * 0.3) < translateHeight(100) ? translateHeight(100) : (int) (dm.densityDpi * 0.3);
            //Green circle with the plus sign in the middle
            Bitmap result = Bitmap.createBitmap(greenBtD, greenBtD, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Bitmap bmOriginal = BitmapFactory.decodeResource(
                    rootView.getResources(), R.drawable.but_plus);
            int butAddHeight = bmOriginal.getHeight();
            int butAddWidth = bmOriginal.getWidth();
            Paint paint = new Paint();
            paint.setColor(ContextCompat.getColor(activity, R.color.colorGreenButton));
            paint.setAntiAlias(true);
            RectF rect = new RectF(0, 0, greenBtD, greenBtD);
            canvas.drawRoundRect(rect, greenBtD/2 , greenBtD/2 , paint);
            canvas.drawBitmap(bmOriginal, (greenBtD - butAddWidth)/2 , (greenBtD - butAddHeight)/2 , paint);
            // All seven buttons share this one Bitmap instance.
            ivAddMon.setImageBitmap(result);
            ivAddTue.setImageBitmap(result);
            ivAddWed.setImageBitmap(result);
            ivAddThu.setImageBitmap(result);
            ivAddFri.setImageBitmap(result);
            ivAddSat.setImageBitmap(result);
            ivAddSun.setImageBitmap(result);

            //Finishing creating buttons for relative layouts
            RelativeLayout.LayoutParams layoutParamsllAdd = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The button's top-left corner sits 1.3 diameters in from the right edge and from the
            // bottom of the panel, which leaves a margin of 0.3 diameter: with greenBtD 169, 1.3 *
            // 169 truncates to 219, so on a 1080-pixel screen the left margin is 861 and the top
            // margin is scheduleHeight - 219.
            layoutParamsllAdd.setMargins(deviceWidth - (int)(greenBtD*1.3), scheduleHeight - (int)(greenBtD*1.3), 0, 0);
            LinearLayout llAddMon = (LinearLayout) rootView.findViewById(R.id.llAddMon);
            llAddMon.setLayoutParams(layoutParamsllAdd);
            LinearLayout llAddTue = (LinearLayout) rootView.findViewById(R.id.llAddTue);
            llAddTue.setLayoutParams(layoutParamsllAdd);
            LinearLayout llAddWed = (LinearLayout) rootView.findViewById(R.id.llAddWed);
            llAddWed.setLayoutParams(layoutParamsllAdd);
            LinearLayout llAddThu = (LinearLayout) rootView.findViewById(R.id.llAddThu);
            llAddThu.setLayoutParams(layoutParamsllAdd);
            LinearLayout llAddFri = (LinearLayout) rootView.findViewById(R.id.llAddFri);
            llAddFri.setLayoutParams(layoutParamsllAdd);
            LinearLayout llAddSat = (LinearLayout) rootView.findViewById(R.id.llAddSat);
            llAddSat.setLayoutParams(layoutParamsllAdd);
            LinearLayout llAddSun = (LinearLayout) rootView.findViewById(R.id.llAddSun);
            llAddSun.setLayoutParams(layoutParamsllAdd);

            //Captions for the days of the week
            tvMon = (TextView) rootView.findViewById(R.id.tvMon);
            tvTue = (TextView) rootView.findViewById(R.id.tvTue);
            tvWed = (TextView) rootView.findViewById(R.id.tvWed);
            tvThu = (TextView) rootView.findViewById(R.id.tvThu);
            tvFri = (TextView) rootView.findViewById(R.id.tvFri);
            tvSat = (TextView) rootView.findViewById(R.id.tvSat);
            tvSun = (TextView) rootView.findViewById(R.id.tvSun);

            //Messages, that there are no scheduled activities
            tvMonNoActivity = (TextView) rootView.findViewById(R.id.tvMonNoActivity);
            tvTueNoActivity = (TextView) rootView.findViewById(R.id.tvTueNoActivity);
            tvWedNoActivity = (TextView) rootView.findViewById(R.id.tvWedNoActivity);
            tvThuNoActivity = (TextView) rootView.findViewById(R.id.tvThuNoActivity);
            tvFriNoActivity = (TextView) rootView.findViewById(R.id.tvFriNoActivity);
            tvSatNoActivity = (TextView) rootView.findViewById(R.id.tvSatNoActivity);
            tvSunNoActivity = (TextView) rootView.findViewById(R.id.tvSunNoActivity);

            // getDimension already returns pixels, hence COMPLEX_UNIT_PX here and for every text
            // size below.
            tvMyScheduleActiv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_header_2));
            tvMon.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_day));
            tvTue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_day));
            tvWed.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_day));
            tvThu.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_day));
            tvFri.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_day));
            tvSat.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_day));
            tvSun.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_day));

            tvMon.setTypeface(tfThin);
            tvTue.setTypeface(tfThin);
            tvWed.setTypeface(tfThin);
            tvThu.setTypeface(tfThin);
            tvFri.setTypeface(tfThin);
            tvSat.setTypeface(tfThin);
            tvSun.setTypeface(tfThin);

            tvMonNoActivity.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
            // The empty-day message is indented by 42 design units, scaled against the height
            // frame rather than the width frame.
            tvMonNoActivity.setPadding(translateHeight(42), 0, 0, 0);
            tvMonNoActivity.setTypeface(tfLight);

            tvTueNoActivity.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
            tvTueNoActivity.setPadding(translateHeight(42), 0, 0, 0);
            tvTueNoActivity.setTypeface(tfLight);

            tvWedNoActivity.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
            tvWedNoActivity.setPadding(translateHeight(42), 0, 0, 0);
            tvWedNoActivity.setTypeface(tfLight);

            tvThuNoActivity.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
            tvThuNoActivity.setPadding(translateHeight(42), 0, 0, 0);
            tvThuNoActivity.setTypeface(tfLight);

            tvFriNoActivity.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
            tvFriNoActivity.setPadding(translateHeight(42), 0, 0, 0);
            tvFriNoActivity.setTypeface(tfLight);

            tvSatNoActivity.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
            tvSatNoActivity.setPadding(translateHeight(42), 0, 0, 0);
            tvSatNoActivity.setTypeface(tfLight);

            tvSunNoActivity.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
            tvSunNoActivity.setPadding(translateHeight(42), 0, 0, 0);
            tvSunNoActivity.setTypeface(tfLight);

            //Rows of activity items for each day and the horizontal scroll views holding them
            llMonAct = (LinearLayout) rootView.findViewById(R.id.llMonAct);
            hsvMon = (HorizontalScrollView) rootView.findViewById(R.id.hsvMon);
            llTueAct = (LinearLayout) rootView.findViewById(R.id.llTueAct);
            hsvTue = (HorizontalScrollView) rootView.findViewById(R.id.hsvTue);
            llWedAct = (LinearLayout) rootView.findViewById(R.id.llWedAct);
            hsvWed = (HorizontalScrollView) rootView.findViewById(R.id.hsvWed);
            llThuAct = (LinearLayout) rootView.findViewById(R.id.llThuAct);
            hsvThu = (HorizontalScrollView) rootView.findViewById(R.id.hsvThu);
            llFriAct = (LinearLayout) rootView.findViewById(R.id.llFriAct);
            hsvFri = (HorizontalScrollView) rootView.findViewById(R.id.hsvFri);
            llSatAct = (LinearLayout) rootView.findViewById(R.id.llSatAct);
            hsvSat = (HorizontalScrollView) rootView.findViewById(R.id.hsvSat);
            llSunAct = (LinearLayout) rootView.findViewById(R.id.llSunAct);
            hsvSun = (HorizontalScrollView) rootView.findViewById(R.id.hsvSun);

            //We establish our days params here, the function is defined below
            for (int day = 0; day <7; day++) {
                // Must run after the lists are loaded and the rows, strips and message views are
                // found, since setDayParams reads all of them.
                setDayParams(day);
            }

            //Tap listeners for the horizontal scroll views
            hsvMon.setOnTouchListener(onTouchListenerMon);
            hsvTue.setOnTouchListener(onTouchListenerTue);
            hsvWed.setOnTouchListener(onTouchListenerWed);
            hsvThu.setOnTouchListener(onTouchListenerThu);
            hsvFri.setOnTouchListener(onTouchListenerFri);
            hsvSat.setOnTouchListener(onTouchListenerSat);
            hsvSun.setOnTouchListener(onTouchListenerSun);

            //Plus-buttons listener
            View.OnClickListener imageOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Green plus-button bitmap, shown again when the delete mode is turned off
                    Bitmap result = Bitmap.createBitmap(greenBtD, greenBtD, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);
                    Bitmap bmOriginal = BitmapFactory.decodeResource(
                            rootView.getResources(), R.drawable.but_plus);
                    int butAddHeight = bmOriginal.getHeight();
                    int butAddWidth = bmOriginal.getWidth();
                    Paint paint = new Paint();
                    paint.setColor(ContextCompat.getColor(activity, R.color.colorGreenButton));
                    paint.setAntiAlias(true);
                    RectF rect = new RectF(0, 0, greenBtD, greenBtD);
                    canvas.drawRoundRect(rect, greenBtD/2 , greenBtD/2 , paint);
                    canvas.drawBitmap(bmOriginal, (greenBtD - butAddWidth)/2 , (greenBtD - butAddHeight)/2 , paint);
                    switch (v.getId()) {
                        case R.id.ivAddMon:
                            if (monDelOn) {
                                //The delete mode is on for this day list, so we turn it off instead of calling the dialog
                                monDelOn = false;
                                adapterMon.animateBack();
                                // After animateBack the adapter is given its day index again, and
                                // the button gets the green plus image back.
                                adapterMon.dayOfWeek = 0;
                                ivAddMon.setImageBitmap(result);
                                break;
                            } else if (dialogStarted) {
                                //The dialog is already open
                                break;
                            }
                            // The dialog inputs are reset for a new item: no preselected activity,
                            // and indexAl -1 so that setParams removes nothing from its copy and
                            // showCustomDialog sends no existing times or name.
                            itemHasAct = false;
                            selectedAct = 0;
                            indexAl = -1;
                            dayOfWeek = 0;
                            // setParams has to run before showCustomDialog because it fills the
                            // gap arrays the dialog receives; when it finds no free gap the dialog
                            // is not shown and dialogStarted stays false.
                            if (setParams(alMon, indexAl)) {
                                dialogStarted = true;
                                showCustomDialog();
                            } else
                                Toast.makeText(activity, getResources().getString(R.string.full_day), Toast.LENGTH_SHORT).show();
                            break;
                        // Tuesday branch, day index 1, with the same order of checks as Monday;
                        // the branches below repeat it for Wednesday through Sunday.
                        case R.id.ivAddTue:
                            if (tueDelOn) {
                                tueDelOn = false;
                                adapterTue.animateBack();
                                adapterTue.dayOfWeek = 1;
                                ivAddTue.setImageBitmap(result);
                                break;
                            } else if (dialogStarted) {
                                break;
                            }
                            itemHasAct = false;
                            selectedAct = 0;
                            dayOfWeek = 1;
                            indexAl = -1;
                            if (setParams(alTue, indexAl)) {
                                dialogStarted = true;
                                showCustomDialog();
                            } else
                                Toast.makeText(activity, getResources().getString(R.string.full_day), Toast.LENGTH_SHORT).show();
                            break;
                        case R.id.ivAddWed:
                            if (wedDelOn) {
                                wedDelOn = false;
                                adapterWed.animateBack();
                                adapterWed.dayOfWeek = 2;
                                ivAddWed.setImageBitmap(result);
                                break;
                            } else if (dialogStarted) {
                                break;
                            }
                            itemHasAct = false;
                            selectedAct = 0;
                            dayOfWeek = 2;
                            indexAl = -1;
                            if (setParams(alWed, indexAl)) {
                                dialogStarted = true;
                                showCustomDialog();
                            } else
                                Toast.makeText(activity, getResources().getString(R.string.full_day), Toast.LENGTH_SHORT).show();
                            break;
                        case R.id.ivAddThu:
                            if (thuDelOn) {
                                thuDelOn = false;
                                adapterThu.animateBack();
                                adapterThu.dayOfWeek = 3;
                                ivAddThu.setImageBitmap(result);
                                break;
                            } else if (dialogStarted) {
                                break;
                            }
                            itemHasAct = false;
                            selectedAct = 0;
                            dayOfWeek = 3;
                            indexAl = -1;
                            if (setParams(alThu, indexAl)) {
                                dialogStarted = true;
                                showCustomDialog();
                            } else
                                Toast.makeText(activity, getResources().getString(R.string.full_day), Toast.LENGTH_SHORT).show();
                            break;
                        case R.id.ivAddFri:
                            if (friDelOn) {
                                friDelOn = false;
                                adapterFri.animateBack();
                                adapterFri.dayOfWeek = 4;
                                ivAddFri.setImageBitmap(result);
                                break;
                            } else if (dialogStarted) {
                                break;
                            }
                            itemHasAct = false;
                            selectedAct = 0;
                            dayOfWeek = 4;
                            indexAl = -1;
                            if (setParams(alFri, indexAl)) {
                                dialogStarted = true;
                                showCustomDialog();
                            } else
                                Toast.makeText(activity, getResources().getString(R.string.full_day), Toast.LENGTH_SHORT).show();
                            break;
                        case R.id.ivAddSat:
                            if (satDelOn) {
                                satDelOn = false;
                                adapterSat.animateBack();
                                adapterSat.dayOfWeek = 5;
                                ivAddSat.setImageBitmap(result);
                                break;
                            } else if (dialogStarted) {
                                break;
                            }
                            itemHasAct = false;
                            selectedAct = 0;
                            dayOfWeek = 5;
                            indexAl = -1;
                            if (setParams(alSat, indexAl)) {
                                dialogStarted = true;
                                showCustomDialog();
                            } else
                                Toast.makeText(activity, getResources().getString(R.string.full_day), Toast.LENGTH_SHORT).show();
                            break;
                        case R.id.ivAddSun:
                            if (sunDelOn) {
                                sunDelOn = false;
                                adapterSun.animateBack();
                                adapterSun.dayOfWeek = 6;
                                ivAddSun.setImageBitmap(result);
                                break;
                            } else if (dialogStarted) {
                                break;
                            }
                            itemHasAct = false;
                            selectedAct = 0;
                            dayOfWeek = 6;
                            indexAl = -1;
                            if (setParams(alSun, indexAl)) {
                                dialogStarted = true;
                                showCustomDialog();
                            } else
                                Toast.makeText(activity, getResources().getString(R.string.full_day), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            };

            //Listening to the clicks
            ivAddMon.setOnClickListener(imageOnClickListener);
            ivAddTue.setOnClickListener(imageOnClickListener);
            ivAddWed.setOnClickListener(imageOnClickListener);
            ivAddThu.setOnClickListener(imageOnClickListener);
            ivAddFri.setOnClickListener(imageOnClickListener);
            ivAddSat.setOnClickListener(imageOnClickListener);
            ivAddSun.setOnClickListener(imageOnClickListener);

            //Listening to the clicks of day layouts
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Day rows map to moveMenu indices 0 to 6, the same indices the gesture
                    // detectors and the adapters use.
                    switch (v.getId()) {
                        case R.id.llMon:
                            moveMenu(0);
                            break;
                        case R.id.llTue:
                            moveMenu(1);
                            break;
                        case R.id.llWed:
                            moveMenu(2);
                            break;
                        case R.id.llThu:
                            moveMenu(3);
                            break;
                        case R.id.llFri:
                            moveMenu(4);
                            break;
                        case R.id.llSat:
                            moveMenu(5);
                            break;
                        case R.id.llSun:
                            moveMenu(6);
                            break;
                    }
                }
            };

            llMon.setOnClickListener(onClickListener);
            llTue.setOnClickListener(onClickListener);
            llWed.setOnClickListener(onClickListener);
            llThu.setOnClickListener(onClickListener);
            llFri.setOnClickListener(onClickListener);
            llSat.setOnClickListener(onClickListener);
            llSun.setOnClickListener(onClickListener);

        } catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\nIn: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }

        return rootView;
    }

    //We return the views to their original positions
    void returnViews (View v) {
        // Slides every day row and the given panel back to translation 0 over 500 ms, undoing the
        // upward shifts that moveMenu applied when the panel opened; rows that were never moved
        // stay where they are.
        try {
            v.animate().translationY(0).setDuration(500);
            llMon.animate().translationY(0).setDuration(500);
            llTue.animate().translationY(0).setDuration(500);
            llWed.animate().translationY(0).setDuration(500);
            llThu.animate().translationY(0).setDuration(500);
            llFri.animate().translationY(0).setDuration(500);
            llSat.animate().translationY(0).setDuration(500);
            llSun.animate().translationY(0).setDuration(500);
        } catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\nIn: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    //Animated expanding of a day schedule up to scheduleHeight
    public static void expand(final View v) {
        // The target height is always scheduleHeight and does not use the measure result; the
        // height starts at 1 pixel, grows linearly with the interpolated time, and at time 1 is
        // set to targetHeight exactly.
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = scheduleHeight;
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? targetHeight
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationEnd(Animation animation) {
                // Clearing animOn at the end of the animation is what lets moveMenu accept the
                // next tap.
                animOn = false;
            }
        });
        // The duration is one millisecond per density-independent pixel: 1284 pixels at density
        // 3.0 lasts 428 ms.
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    //Animated collapsing of a day schedule, the view is hidden at the end
    public static void collapse(final View v) {
        // The panel shrinks linearly from its current measured height; on the final frame it goes
        // GONE instead of reaching height 0, and its layout height keeps the last interpolated
        // value until expand resets it to 1.
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationEnd(Animation animation) {
                animOn = false;
            }
        });
        // Same duration rule as expand, so a panel whose measured height is 0 collapses in 0 ms.
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    //We move menu, when we tap on certain day
    private void moveMenu(int day) {
        // Toggles one day: a closed day expands, its row and the rows above it slide up and a
        // fresh adapter is attached; an open day slides back, collapses and leaves delete mode.
        // animOn is set before the switch, so taps are ignored until the expand or collapse clears
        // it.
        try {
            if (!animOn) {
                animOn = true;
                //Same as we did above, creating plus button sprite
                Bitmap result = Bitmap.createBitmap(greenBtD, greenBtD, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                Bitmap bmOriginal = BitmapFactory.decodeResource(
                        activity.getResources(), R.drawable.but_plus);
                int butAddHeight = bmOriginal.getHeight();
                int butAddWidth = bmOriginal.getWidth();
                Paint paint = new Paint();
                paint.setColor(ContextCompat.getColor(activity, R.color.colorGreenButton));
                paint.setAntiAlias(true);
                RectF rect = new RectF(0, 0, greenBtD, greenBtD);
                canvas.drawRoundRect(rect, greenBtD / 2, greenBtD / 2, paint);
                canvas.drawBitmap(bmOriginal, (greenBtD - butAddWidth) / 2, (greenBtD - butAddHeight) / 2, paint);
                switch (day) {
                    case 0:
                        if (!chosenMon) {
                            //If the day is not chosen yet, we expand it
                            expand(llMonInner);
                            chosenMon = true;
                            //The adapter is recreated each time the day is opened
                            adapterMon = new ScheduleArrayAdapter(fragment, activity, alMon, scheduleHeight, deviceWidth, deviceHeight, deviceDensity, 0);
                            lvMon.setAdapter(adapterMon);
                            ivAddMon.setImageBitmap(result);
                        } else {
                            //Returning original views
                            returnViews(llMonInner);
                            //And collapsing daily views
                            collapse(llMonInner);
                            chosenMon = false;
                            //If the delete mode was on, we turn it off, recreate the adapter and restore the plus sign
                            if (monDelOn) {
                                monDelOn = false;
                                adapterMon = new ScheduleArrayAdapter(fragment, activity, alMon, scheduleHeight, deviceWidth, deviceHeight, deviceDensity, 0);
                                // longClick copies monDelOn, which was just set to false.
                                adapterMon.longClick = monDelOn;
                                lvMon.setAdapter(adapterMon);
                                ivAddMon.setImageBitmap(result);
                            }
                        }
                        break;
                    case 1:
                        if (!chosenTue) {
                            //Same as above - if the day was not chosen, we're going to choose it
                            llTue.animate().translationY(-sectionHeight).setDuration(500);
                            llMon.animate().translationY(-sectionHeight).setDuration(500);
                            llTueInner.animate().translationY(-sectionHeight).setDuration(500);
                            expand(llTueInner);
                            chosenTue = true;
                            adapterTue = new ScheduleArrayAdapter(fragment, activity, alTue, scheduleHeight, deviceWidth, deviceHeight, deviceDensity, 1);
                            lvTue.setAdapter(adapterTue);
                            ivAddTue.setImageBitmap(result);
                        } else {
                            returnViews(llTueInner);
                            collapse(llTueInner);
                            chosenTue = false;
                            if (tueDelOn) {
                                tueDelOn = false;
                                adapterTue = new ScheduleArrayAdapter(fragment, activity, alTue, scheduleHeight, deviceWidth, deviceHeight, deviceDensity, 1);
                                adapterTue.longClick = tueDelOn;
                                lvTue.setAdapter(adapterTue);
                                ivAddTue.setImageBitmap(result);
                            }
                        }
                        break;
                    case 2:
                        if (!chosenWed) {
                            // Pattern for day k: the chosen row and its panel move up k sections
                            // into the top slot, while each row i above it moves up i + 1
                            // sections, ending one section above the top slot; for Wednesday,
                            // Monday moves 1 and Tuesday 2. Rows below the chosen day are not
                            // translated.
                            llWed.animate().translationY(-sectionHeight * 2).setDuration(500);
                            llMon.animate().translationY(-sectionHeight).setDuration(500);
                            llTue.animate().translationY(-sectionHeight * 2).setDuration(500);
                            expand(llWedInner);
                            llWedInner.animate().translationY(-sectionHeight * 2).setDuration(500);
                            chosenWed = true;
                            adapterWed = new ScheduleArrayAdapter(fragment, activity, alWed, scheduleHeight, deviceWidth, deviceHeight, deviceDensity, 2);
                            lvWed.setAdapter(adapterWed);
                            ivAddWed.setImageBitmap(result);
                        } else {
                            returnViews(llWedInner);
                            collapse(llWedInner);
                            chosenWed = false;
                            if (wedDelOn) {
                                wedDelOn = false;
                                adapterWed = new ScheduleArrayAdapter(fragment, activity, alWed, scheduleHeight, deviceWidth, deviceHeight, deviceDensity, 2);
                                adapterWed.longClick = wedDelOn;
                                lvWed.setAdapter(adapterWed);
                                ivAddWed.setImageBitmap(result);
                            }
                        }
                        break;
                    case 3:
                        if (!chosenThu) {
                            //The chosen day and all days above it move up, so the chosen day is right under the header
                            llThu.animate().translationY(-sectionHeight * 3);
                            llMon.animate().translationY(-sectionHeight).setDuration(500);
                            llTue.animate().translationY(-sectionHeight * 2).setDuration(500);
                            llWed.animate().translationY(-sectionHeight * 3).setDuration(500);
                            expand(llThuInner);
                            llThuInner.animate().translationY(-sectionHeight * 3).setDuration(500);
                            chosenThu = true;
                            adapterThu = new ScheduleArrayAdapter(fragment, activity, alThu, scheduleHeight, deviceWidth, deviceHeight, deviceDensity, 3);
                            lvThu.setAdapter(adapterThu);
                            ivAddThu.setImageBitmap(result);
                        } else {
                            returnViews(llThuInner);
                            collapse(llThuInner);
                            chosenThu = false;
                            if (thuDelOn) {
                                thuDelOn = false;
                                adapterThu = new ScheduleArrayAdapter(fragment, activity, alThu, scheduleHeight, deviceWidth, deviceHeight, deviceDensity, 3);
                                adapterThu.longClick = thuDelOn;
                                lvThu.setAdapter(adapterThu);
                                ivAddThu.setImageBitmap(result);
                            }
                        }
                        break;
                    case 4:
                        if (!chosenFri) {
                            llFri.animate().translationY(-sectionHeight * 4);
                            llMon.animate().translationY(-sectionHeight).setDuration(500);
                            llTue.animate().translationY(-sectionHeight * 2).setDuration(500);
                            llWed.animate().translationY(-sectionHeight * 3).setDuration(500);
                            llThu.animate().translationY(-sectionHeight * 4).setDuration(500);
                            expand(llFriInner);
                            llFriInner.animate().translationY(-sectionHeight * 4).setDuration(500);
                            chosenFri = true;
                            adapterFri = new ScheduleArrayAdapter(fragment, activity, alFri, scheduleHeight, deviceWidth, deviceHeight, deviceDensity, 4);
                            lvFri.setAdapter(adapterFri);
                            // The Friday branch also asks the list and the adapter to refresh
                            // right after attaching the new adapter.
                            lvFri.deferNotifyDataSetChanged();
                            adapterFri.notifyDataSetChanged();
                            ivAddFri.setImageBitmap(result);
                        } else {
                            returnViews(llFriInner);
                            collapse(llFriInner);
                            chosenFri = false;
                            if (friDelOn) {
                                friDelOn = false;
                                adapterFri = new ScheduleArrayAdapter(fragment, activity, alFri, scheduleHeight, deviceWidth, deviceHeight, deviceDensity, 4);
                                adapterFri.longClick = friDelOn;
                                lvFri.setAdapter(adapterFri);
                                adapterFri.notifyDataSetChanged();
                                ivAddFri.setImageBitmap(result);
                            }
                        }
                        break;
                    case 5:
                        if (!chosenSat) {
                            llSat.animate().translationY(-sectionHeight * 5);
                            llMon.animate().translationY(-sectionHeight).setDuration(500);
                            llTue.animate().translationY(-sectionHeight * 2).setDuration(500);
                            llWed.animate().translationY(-sectionHeight * 3).setDuration(500);
                            llThu.animate().translationY(-sectionHeight * 4).setDuration(500);
                            llFri.animate().translationY(-sectionHeight * 5).setDuration(500);
                            expand(llSatInner);
                            llSatInner.animate().translationY(-sectionHeight * 5).setDuration(500);
                            chosenSat = true;
                            adapterSat = new ScheduleArrayAdapter(fragment, activity, alSat, scheduleHeight, deviceWidth, deviceHeight, deviceDensity, 5);
                            lvSat.setAdapter(adapterSat);
                            ivAddSat.setImageBitmap(result);
                        } else {
                            returnViews(llSatInner);
                            collapse(llSatInner);
                            chosenSat = false;
                            if (satDelOn) {
                                satDelOn = false;
                                adapterSat = new ScheduleArrayAdapter(fragment, activity, alSat, scheduleHeight, deviceWidth, deviceHeight, deviceDensity, 5);
                                adapterSat.longClick = satDelOn;
                                lvSat.setAdapter(adapterSat);
                                ivAddSat.setImageBitmap(result);
                            }
                        }
                        break;
                    case 6:
                        if (!chosenSun) {
                            llSun.animate().translationY(-sectionHeight * 6);
                            llMon.animate().translationY(-sectionHeight).setDuration(500);
                            llTue.animate().translationY(-sectionHeight * 2).setDuration(500);
                            llWed.animate().translationY(-sectionHeight * 3).setDuration(500);
                            llThu.animate().translationY(-sectionHeight * 4).setDuration(500);
                            llFri.animate().translationY(-sectionHeight * 5).setDuration(500);
                            llSat.animate().translationY(-sectionHeight * 6).setDuration(500);
                            expand(llSunInner);
                            llSunInner.animate().translationY(-sectionHeight * 6).setDuration(500);
                            chosenSun = true;
                            adapterSun = new ScheduleArrayAdapter(fragment, activity, alSun, scheduleHeight, deviceWidth, deviceHeight, deviceDensity, 6);
                            lvSun.setAdapter(adapterSun);
                            ivAddSun.setImageBitmap(result);
                        } else {
                            returnViews(llSunInner);
                            collapse(llSunInner);
                            chosenSun = false;
                            if (sunDelOn) {
                                sunDelOn = false;
                                adapterSun = new ScheduleArrayAdapter(fragment, activity, alSun, scheduleHeight, deviceWidth, deviceHeight, deviceDensity, 6);
                                adapterSun.longClick = sunDelOn;
                                lvSun.setAdapter(adapterSun);
                                ivAddSun.setImageBitmap(result);
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\nIn: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    //The function to process the information, when user closes dialog for activity choose
    @Override
    public void onFinishEditDialog(int startHour, int startMinute, int finishHour, int finishMinute, int dayOfWeek,
    int chosenActId, int chosenActLightId, int indexAl, boolean delItem, String userActivity, String actName) {
        // Called with the dialog's result; dialogStarted is cleared first, so the plus buttons
        // respond again whatever the checks below decide.
        try {
            dialogStarted = false;
            // A result with activity id 0 or no name changes no list and only shows the
            // no_act_chosen toast; this also applies when delItem is set.
            if (chosenActId != 0 && !actName.equals("")) {
                ScheduleArrayAdapter adapter;
                ListView lv;
                // Any dayOfWeek outside 0 to 5 falls to the default branch and is treated as
                // Sunday.
                switch(dayOfWeek) {
                    case 0:
                        adapter = adapterMon;
                        lv = lvMon;
                        break;
                    case 1:
                        adapter = adapterTue;
                        lv = lvTue;
                        break;
                    case 2:
                        adapter = adapterWed;
                        lv = lvWed;
                        break;
                    case 3:
                        adapter = adapterThu;
                        lv = lvThu;
                        break;
                    case 4:
                        adapter = adapterFri;
                        lv = lvFri;
                        break;
                    case 5:
                        adapter = adapterSat;
                        lv = lvSat;
                        break;
                    default:
                        adapter = adapterSun;
                        lv = lvSun;
                        break;
                }
                if (!delItem) {
                    // Only an add stores the dialog's userActivity, which the next
                    // showCustomDialog sends back to the dialog.
                    this.userActivity = userActivity;
                    //We add the new item to the adapter of the day
                    adapter.addCell(new DrawItem(chosenActId, chosenActLightId,
                            (float) (startHour * 60 + startMinute), (float) (finishHour * 60 + finishMinute), actName), indexAl);
                } else {
                    //We delete an item at the chosen place in adapter got from indexAl before the dialog opened
                    adapter.deleteCell(indexAl);
                }
                lv.deferNotifyDataSetChanged();
            } else {
                Toast.makeText(activity, getResources().getString(R.string.no_act_chosen), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\nIn: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    //The functions to convert sizes from the 640x1136 design frame to the current device
    public int translateWidth (int width) {
        // Scales a design-frame width to pixels; the product is computed in int and then divided
        // as a double: 720 * 100 / 640 = 112.5, truncated to 112.
        return (int) ((double) (deviceWidth * width) / iphoneWidth);
    }

    /**
     * Divides by iphoneHeight, which is 1136 or the enlarged value from onCreateView, so on short
     * screens heights come out smaller: 800 * 100 / 1161 = 68 instead of 70.
     */
    public int translateHeight (int height) {
        return (int) ((double) (deviceHeight * height) / iphoneHeight);
    }

    //We set params to 4 arrays for minimal start hour/minute and maximal finish hour/minute
    //That will be time borders for all the pickers in dialog
    public boolean setParams(ArrayList<DrawItem> al, int item) {
        // Reads the day's items in list order and turns the free time around them into gaps, where
        // gap k runs from minStart[k] to maxFinish[k]; it returns false only when no gap is left.
        int n = 0;
        //First of all, we copy the array to work with it
        ArrayList<DrawItem> alTemp = new ArrayList<DrawItem>();
        try {
            for (int i = 0; i < al.size(); i++) {
                alTemp.add(al.get(i));
            }
            //If we notice, that it's not the new activity, we delete it from the copy
            if (item != -1)
                alTemp.remove(item);
            //Checking the last activity's finish time and first activity's start time
            if (alTemp.size() > 0) {
                // This holds only when the first item starts at exactly 0 minutes, which closes
                // the gap before it.
                if ((alTemp.get(0).startTime / 60 == 0.0f) && ((int) (alTemp.get(0).startTime) % 60 == 0))
                    n++;
            }
            if (alTemp.size() > 0) {
                // An item ending at 1439 minutes (23:59) or later closes the gap after the last
                // item.
                if (alTemp.get(alTemp.size() - 1).finishTime >= 23 * 60 + 59)
                    n++;
            }
            //The number of free gaps: one more than the number of activities,
            //minus the gaps closed at the day borders and between adjacent activities
            int size = alTemp.size() + 1 - n;
            // Example: 0:00-1:00 and 1:00-2:00 give n = 1 and size 3 - 1 = 2, and the shared 1:00
            // border removes one more, leaving the single gap 2:00 to 24:00. Both times are
            // truncated to whole minutes before comparing.
            for (int i = 0; i < alTemp.size() - 1; i++) {
                if ((int) alTemp.get(i).finishTime == (int) alTemp.get(i + 1).startTime) {
                    size--;
                }
            }
            //If the size equals 0, then the day is full, you cannot add any event
            if (size == 0) {
                return false;
            }
            //If we can add to array, depending on length, we construct arrays
            minStartHour = new int[size];
            // The first gap starts at 0:00 and the last ends at 24:00 unless the passes below move
            // those borders.
            minStartHour[0] = 0;
            minStartMinute = new int[size];
            minStartMinute[0] = 0;
            maxFinishHour = new int[size];
            maxFinishHour[maxFinishHour.length - 1] = 24;
            maxFinishMinute = new int[size];
            maxFinishMinute[maxFinishMinute.length - 1] = 0;
            //we check conditions from start time and from finish time
            int j = 0;
            // Forward pass: an item that starts where the current gap starts takes over its
            // beginning, so that gap now starts at the item's finish; otherwise the item closes
            // the current gap and the next gap starts at its finish. j never passes the last slot.
            for (int i = 0; i < alTemp.size(); i++) {
                if (((int) alTemp.get(i).startTime / 60 == minStartHour[j]) && ((int) alTemp.get(i).startTime % 60 == minStartMinute[j])) {
                    minStartHour[j] = (int) alTemp.get(i).finishTime / 60;
                    minStartMinute[j] = (int) alTemp.get(i).finishTime % 60;
                } else if (j < minStartHour.length - 1) {
                    j++;
                    minStartHour[j] = (int) alTemp.get(i).finishTime / 60;
                    minStartMinute[j] = (int) alTemp.get(i).finishTime % 60;
                }
            }
            j = maxFinishHour.length - 1;
            // Walking backwards mirrors the forward pass: each gap ends at the start of the next
            // item. For 0:00-1:00 and 2:00-3:00, maxFinish becomes {2:00, 24:00}, so the pickers
            // offer 1:00-2:00 and 3:00-24:00. An item ending at 23:59 closes the 24:00 end, as
            // it does in the count above.
            for (int i = alTemp.size() - 1; i >= 0; i--) {
                if ((((int) alTemp.get(i).finishTime / 60 == maxFinishHour[j]) && ((int) alTemp.get(i).finishTime % 60 == maxFinishMinute[j]))
                        || (maxFinishHour[j] == 24 && alTemp.get(i).finishTime >= 23 * 60 + 59)) {
                    maxFinishHour[j] = (int) alTemp.get(i).startTime / 60;
                    maxFinishMinute[j] = (int) alTemp.get(i).startTime % 60;
                } else if (j > 0) {
                    j--;
                    // Each new gap ends at the start of the item that closed it. In the example
                    // above this gives maxFinish = {2:00, 24:00}.
                    maxFinishHour[j] = (int) alTemp.get(i).startTime / 60;
                    maxFinishMinute[j] = (int) alTemp.get(i).startTime % 60;
                }
            }
        } catch (Exception e) {
            // On an exception the toast is shown and true is still returned, with the arrays
            // filled only as far as the loops got.
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\nIn: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
        return true;
    }

    //Getting the total height of the list items, not less than scheduleHeight
    int getTotalHeightList (ListView lv, int densityDpi) {
        // Each item view is created and measured, but the total counts a fixed densityDpi / 0.3
        // pixels per item: at 480 dpi every item adds 1600 pixels, truncated after each addition.
        ListAdapter listAdapter = lv.getAdapter();
        int totalHeight = 0;
        try {
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, lv);
                listItem.measure(0, 0);
                //Each item is counted as densityDpi / 0.3 pixels high
                totalHeight = (int) (totalHeight + densityDpi / 0.3);
            }
            // Dividers add dividerHeight once for each space between items; with no items this
            // term is negative, and the clamp below raises the result to scheduleHeight.
            totalHeight = totalHeight + ((lv.getDividerHeight()) * (listAdapter.getCount() - 1));
            //Just in case lvHeight < scheduleHeight
            if (totalHeight < scheduleHeight)
                totalHeight = scheduleHeight;
        } catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\nIn: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
        return totalHeight;
    }

    //Show dialog by getting all the needed parameters
    public void showCustomDialog() {
        try {
            // Sends the state that the plus-button listener prepares, so dayOfWeek, indexAl,
            // itemHasAct and selectedAct must be set and setParams must have run first; without
            // gap arrays the loops below throw, and the toast appears instead of the dialog.
            Bundle args = new Bundle();
            args.putString("userActivity", userActivity);
            args.putInt("dayOfWeek", dayOfWeek);
            args.putBoolean("itemHasAct", itemHasAct);
            args.putInt("actId", selectedAct);
            args.putInt("indexAl", indexAl);
            // Each int array is sent as JSON text, so minStartHour {1, 3} becomes "[1,3]".
            jsonArray = new JSONArray();
            for (int i = 0; i < minStartHour.length; i++) {
                jsonArray.put(minStartHour[i]);
            }
            args.putString("minStartHour", jsonArray.toString());
            jsonArray = new JSONArray();
            for (int i = 0; i < minStartMinute.length; i++) {
                jsonArray.put(minStartMinute[i]);
            }
            args.putString("minStartMinute", jsonArray.toString());
            jsonArray = new JSONArray();
            for (int i = 0; i < maxFinishHour.length; i++) {
                jsonArray.put(maxFinishHour[i]);
            }
            args.putString("maxFinishHour", jsonArray.toString());
            jsonArray = new JSONArray();
            for (int i = 0; i < maxFinishMinute.length; i++) {
                jsonArray.put(maxFinishMinute[i]);
            }
            args.putString("maxFinishMinute", jsonArray.toString());
            if (itemHasAct) {
                //If we open existing item, we need to fill their data inside the dialog (startTime, actName, picture)
                args.putInt("startTime", startTime);
                args.putInt("finishTime", finishTime);
                args.putInt("actImageLightId", actImageLightId);
                args.putString("actName", actName);
            }

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            CustomDialogFragment cdf = new CustomDialogFragment();
            cdf.setArguments(args);
            // The dialog cannot be dismissed with back or an outside tap, and this fragment is
            // registered as its target under REQUEST_CODE.
            cdf.setCancelable(false);
            cdf.setTargetFragment(this, REQUEST_CODE);
            cdf.setStyle(DialogFragment.STYLE_NO_INPUT, 0);
            cdf.show(ft, "dialog");
        } catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\nIn: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    //Setting day params
    public void setDayParams (int day) {
        try {
            // Rebuilds one day's summary from its list: the no-activity message, one tile per item
            // and a background colour chosen by the item count. Any index outside 0 to 5 is
            // treated as Sunday.
            TextView tvNoActivity;
            LinearLayout llDay, llAct;
            ArrayList<DrawItem> al;
            switch (day) {
                case 0:
                    tvNoActivity = tvMonNoActivity;
                    llDay = llMon;
                    llAct = llMonAct;
                    al = alMon;
                    break;
                case 1:
                    tvNoActivity = tvTueNoActivity;
                    llDay = llTue;
                    llAct = llTueAct;
                    al = alTue;
                    break;
                case 2:
                    tvNoActivity = tvWedNoActivity;
                    llDay = llWed;
                    llAct = llWedAct;
                    al = alWed;
                    break;
                case 3:
                    tvNoActivity = tvThuNoActivity;
                    llDay = llThu;
                    llAct = llThuAct;
                    al = alThu;
                    break;
                case 4:
                    tvNoActivity = tvFriNoActivity;
                    llDay = llFri;
                    llAct = llFriAct;
                    al = alFri;
                    break;
                case 5:
                    tvNoActivity = tvSatNoActivity;
                    llDay = llSat;
                    llAct = llSatAct;
                    al = alSat;
                    break;
                default:
                    tvNoActivity = tvSunNoActivity;
                    llDay = llSun;
                    llAct = llSunAct;
                    al = alSun;
                    break;
            }

            // Message and colour are first reset to the empty look, so a day that has lost its
            // last item shows it again.
            tvNoActivity.setVisibility(View.VISIBLE);
            llDay.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorNoActivity));

            if (al.size() > 0) {
                tvNoActivity.setVisibility(View.INVISIBLE);
            }
            // Old tiles are removed before new ones are added, so repeated calls do not duplicate
            // them.
            llAct.removeAllViews();
            for (int j = 0; j < al.size();j++) {
                //Dynamical layout creation inside horizontal scroll layout
                View rootView = ((LayoutInflater) activity.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.act_item, llDay, false);
                RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.rlAct);
                TextView tv = (TextView) rootView.findViewById(R.id.tvAct);
                ImageView iv = (ImageView) rootView.findViewById(R.id.ivAct);
                // Tile width is computed in integer steps in this order: on 1080 pixels, 1080 / 4
                // = 270, * 3 = 810, / 4 = 202 pixels; each tile is one row tall.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(deviceWidth/4*3/4, sectionHeight);
                rl.setLayoutParams(lp);
                rl.setPadding(0, translateHeight(20), 0, translateHeight(20));
                // The start time in minutes is shown as hh:mm, so 450 gives 07:30.
                tv.setText(String.format("%02d", (int) (al.get(j).startTime / 60)) + ":" +
                        String.format("%02d", (int) (al.get(j).startTime % 60)));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
                tv.setTypeface(tfLight);
                // Tiles use imageLightId, not imageId.
                iv.setImageResource(al.get(j).imageLightId);
                llAct.addView(rl);
            }
            // The row colour steps with the number of activities. Four or more share one colour,
            // and none keeps colorNoActivity, set above.
            if (al.size() == 1)
                llDay.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorOneActivity));
            if (al.size() == 2)
                llDay.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorTwoActivities));
            if (al.size() == 3)
                llDay.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorThreeActivities));
            if (al.size() >= 4)
                llDay.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorFourActivities));
        } catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\nIn: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    //Tap detectors for the horizontal scroll views: a single tap opens or closes the day
    final GestureDetector detectorMon = new GestureDetector(activity,
            new GestureDetector.OnGestureListener() {
                // Only a completed single tap does anything, calling moveMenu for Monday; every
                // other callback returns false or does nothing.
                @Override
                public boolean onSingleTapUp (MotionEvent e) {
                    moveMenu(0);
                    return false;
                }
                @Override
                public boolean onDown (MotionEvent e) {return false;}
                @Override
                public void onShowPress (MotionEvent e) {}
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {return false;}
                @Override
                public void onLongPress(MotionEvent e) {}
                @Override
                public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {return false;}
            }
    );
    /**
     * Each event is fed to the detector and false is returned, so the scroll view still receives
     * and handles the touch and horizontal scrolling keeps working.
     */
    View.OnTouchListener onTouchListenerMon = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            detectorMon.onTouchEvent(event);
            return false;
        }
    };

    /**
     * Same tap handling for Tuesday, index 1.
     */
    final GestureDetector detectorTue = new GestureDetector(activity,
            new GestureDetector.OnGestureListener() {
                @Override
                public boolean onSingleTapUp (MotionEvent e) {
                    moveMenu(1);
                    return false;
                }
                @Override
                public boolean onDown (MotionEvent e) {return false;}
                @Override
                public void onShowPress (MotionEvent e) {}
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {return false;}
                @Override
                public void onLongPress(MotionEvent e) {}
                @Override
                public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {return false;}
            }
    );
    View.OnTouchListener onTouchListenerTue = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            detectorTue.onTouchEvent(event);
            return false;
        }
    };

    /**
     * Same tap handling for Wednesday, index 2.
     */
    final GestureDetector detectorWed = new GestureDetector(activity,
            new GestureDetector.OnGestureListener() {
                @Override
                public boolean onSingleTapUp (MotionEvent e) {
                    moveMenu(2);
                    return false;
                }
                @Override
                public boolean onDown (MotionEvent e) {return false;}
                @Override
                public void onShowPress (MotionEvent e) {}
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {return false;}
                @Override
                public void onLongPress(MotionEvent e) {}
                @Override
                public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {return false;}
            }
    );
    View.OnTouchListener onTouchListenerWed = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            detectorWed.onTouchEvent(event);
            return false;
        }
    };

    /**
     * Same tap handling for Thursday, index 3.
     */
    final GestureDetector detectorThu = new GestureDetector(activity,
            new GestureDetector.OnGestureListener() {
                @Override
                public boolean onSingleTapUp (MotionEvent e) {
                    moveMenu(3);
                    return false;
                }
                @Override
                public boolean onDown (MotionEvent e) {return false;}
                @Override
                public void onShowPress (MotionEvent e) {}
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {return false;}
                @Override
                public void onLongPress(MotionEvent e) {}
                @Override
                public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {return false;}
            }
    );
    View.OnTouchListener onTouchListenerThu = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            detectorThu.onTouchEvent(event);
            return false;
        }
    };

    /**
     * Same tap handling for Friday, index 4.
     */
    final GestureDetector detectorFri = new GestureDetector(activity,
            new GestureDetector.OnGestureListener() {
                @Override
                public boolean onSingleTapUp (MotionEvent e) {
                    moveMenu(4);
                    return false;
                }
                @Override
                public boolean onDown (MotionEvent e) {return false;}
                @Override
                public void onShowPress (MotionEvent e) {}
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {return false;}
                @Override
                public void onLongPress(MotionEvent e) {}
                @Override
                public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {return false;}
            }
    );
    View.OnTouchListener onTouchListenerFri = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            detectorFri.onTouchEvent(event);
            return false;
        }
    };

    /**
     * Same tap handling for Saturday, index 5.
     */
    final GestureDetector detectorSat = new GestureDetector(activity,
            new GestureDetector.OnGestureListener() {
                @Override
                public boolean onSingleTapUp (MotionEvent e) {
                    moveMenu(5);
                    return false;
                }
                @Override
                public boolean onDown (MotionEvent e) {return false;}
                @Override
                public void onShowPress (MotionEvent e) {}
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {return false;}
                @Override
                public void onLongPress(MotionEvent e) {}
                @Override
                public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {return false;}
            }
    );
    View.OnTouchListener onTouchListenerSat = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            detectorSat.onTouchEvent(event);
            return false;
        }
    };

    /**
     * Same tap handling for Sunday, index 6.
     */
    final GestureDetector detectorSun = new GestureDetector(activity,
            new GestureDetector.OnGestureListener() {
                @Override
                public boolean onSingleTapUp (MotionEvent e) {
                    moveMenu(6);
                    return false;
                }
                @Override
                public boolean onDown (MotionEvent e) {return false;}
                @Override
                public void onShowPress (MotionEvent e) {}
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {return false;}
                @Override
                public void onLongPress(MotionEvent e) {}
                @Override
                public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {return false;}
            }
    );
    View.OnTouchListener onTouchListenerSun = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            detectorSun.onTouchEvent(event);
            return false;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Times are stored as float minutes since midnight, so 24:00 is 1440; compareTo orders items
     * by start time alone, so an item at 450 sorts before one at 600 and two items with the same
     * start compare equal.
     */
    class DrawItem implements Comparable<DrawItem> {
        /*Item drawn at the list
        * imageID - id of the resource image
        * startTime - time in minutes, when the object should be started
        * finishTime - time when the object finishes*/
        int imageId, imageLightId;
        float startTime, finishTime;
        String actName;
        /**
         * Stores the values as given, with no check that the finish comes after the start.
         */
        public DrawItem(int imageId, int imageLightId, float startTime, float finishTime, String actName) {
            this.imageId = imageId;
            this.imageLightId = imageLightId;
            this.startTime = startTime;
            this.finishTime = finishTime;
            this.actName = actName;
        }
        @Override
        public int compareTo(DrawItem another) {/*
         * for comparison between elements
         * */
            return Float.compare(startTime, another.startTime);
        }
    }
}
