/*
 * Shows a dialog where the user picks one of fifteen activity tiles and a start and finish time,
 * then hands the result to the FragmentActivities fragment found by its pager tag. onCreateView
 * reads the stored wake time from shared preferences and parses the allowed time intervals from
 * the arguments. remakeIntervals builds a copy of those intervals that begins at the wake time,
 * views are sized by scaling reference values, and default times are filled in. Tile and time-row
 * clicks go to onClick, and time rows open RangeTimePickerDialog, whose callback checks the picked
 * time against the intervals through findInterval and moves the paired time to match. The OK and
 * delete buttons share one listener that sends the chosen* fields on, and onFinishEditDialog
 * receives the custom activity name back from AddActDialogFragment.
 */
package com.alnonex.mywaterbalance;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the two time rows and all fifteen tiles. It is also the target
 * fragment of AddActDialogFragment (set in showAddDialog), so the custom activity name typed there
 * comes back through onFinishEditDialog.
 */
public class CustomDialogFragment extends DialogFragment implements View.OnClickListener, AddActDialogFragment.EditDialogAddListener {
    View rootView;
    Activity activity;

    /**
     * rlAct1 to rlAct15 are the activity tiles. Their ids are also kept, in the same order, in
     * rlsAct, so that setBackgrRl can loop over them.
     */
    RelativeLayout rlDialog, rlAct1, rlAct2, rlAct3, rlAct4, rlAct5, rlAct6, rlAct7, rlAct8, rlAct9, rlAct10, rlAct11, rlAct12, rlAct13, rlAct14, rlAct15;
    LinearLayout llDialog, llDialogTime, llDialogAct1, llDialogAct2, llDialogAct3, llDialogAct4, llDialogAct5, llDialogStartTime, llDialogFinishTime, llDialogButtons;
    ImageView ivGym, ivSwimming, ivFitness, ivRunning, ivCycling, ivYoga, ivBoxing, ivBaseball, ivTennis, ivFootball, ivSoccer, ivBasketball, ivBowling, ivGolf, ivDialogOk, ivDialogDelete, ivAdd;
    Space space;
    TextView tvDialogStartTime, tvDialogFinishTime, tvDialogStart, tvDialogFinish, tvGym, tvSwimming, tvFitness, tvRunning, tvCycling, tvYoga, tvBoxing, tvBaseball, tvTennis, tvFootball, tvSoccer, tvBasketball, tvBowling, tvGolf, tvAdd;

    /**
     * deviceWidth and deviceHeight are display pixels; deviceHeight may be reduced for some
     * devices. iphoneWidth and iphoneHeight are the reference size that translateWidth and
     * translateHeight scale from. greenBtD is the diameter in pixels of the round OK button and
     * also the height of the delete button.
     */
    int deviceWidth, deviceHeight, iphoneWidth, iphoneHeight, greenBtD;
    /**
     * rlsAct, tvsActId, ivsActId, ivsId and ivsLightId are parallel arrays: index i of each refers
     * to the same tile, from swimming at 0 to the add/custom tile at 14. ivsId holds the icon
     * drawn on an unselected tile and ivsLightId the white icon drawn on the selected one.
     */
    int[] tvsActId, ivsActId, rlsAct, ivsId, ivsLightId;
    /**
     * With 10, the picker's minute spinner shows six entries (00 to 50), so the picker reports a
     * minute index that onTimeSet multiplies by 10. It drops to 1 for the rest of the fragment's
     * life if the spinner cannot be reached by reflection, and then the picker reports real
     * minutes.
     */
    int minuteInterval = 10;

    Calendar myCalendar;

    /**
     * startHour, startMinute, finishHour and finishMinute are parallel arrays from the arguments;
     * index i is one allowed interval. The tmp arrays are the same intervals reordered by
     * remakeIntervals to begin at the user's wake time, and they may hold one extra entry.
     */
    int[] startHour, startMinute, finishHour, finishMinute, tmpStartHour, tmpStartMinute, tmpFinishHour, tmpFinishMinute;

    /**
     * chosenStartHour, chosenStartMinute, chosenFinishHour and chosenFinishMinute are the values
     * sent when OK or delete is pressed. chosenActId is the dark drawable id of the selected tile
     * and chosenActLightId is its white counterpart.
     */
    int dayOfWeek, chosenStartHour, chosenStartMinute, chosenFinishHour, chosenFinishMinute, chosenActId, chosenActLightId;
    /**
     * Minutes since midnight of the item being edited, read from the arguments only when the
     * dialog opens on an existing activity.
     */
    int startTime, finishTime;
    int minHourTime = 0, minMinuteTime = 0, maxHourTime = 23, maxMinuteTime = 59;
    boolean itemHasAct = false;
    /**
     * selectedActId is the dark drawable id passed in for an existing item. indexAl is passed back
     * unchanged. chosenInterval is the interval index of the last valid pick, and updateTime uses
     * its bounds when a picked time lies in no interval.
     */
    int selectedActId = 0, indexAl = -1, chosenInterval = 0;
    String actName;

    /**
     * hasChosenAct means a tile with a usable activity is selected. ivGreen means OK is drawn
     * green and will submit. The two touched flags become true after a valid pick, and the OK
     * listener then keeps the chosen* times instead of re-reading them from the text.
     */
    boolean hasUserAct, hasChosenAct, ivGreen, tvStartTouched = false, tvFinishTouched = false;
    /**
     * Name of the user's own activity. An empty string means none has been defined, and tile 15
     * then acts as an "add" button.
     */
    String userActivity = "";

    /**
     * jsonObj is the parsed USER_DATA value; innerJsonObj is its "time" object, which holds
     * wakeTime.
     */
    JSONObject jsonObj, innerJsonObj;

    /**
     * Key in the SP_NAME preferences whose value is a JSON object string holding the "time" object
     * and "userActivity".
     */
    public static final String USER_DATA = "USER_DATA";

    SharedPreferences sp;
    public static final String SP_NAME = "MY_WATER_BALANCE_SP";

    @Override
    public void onFinishEditDialog(String userActivity, boolean addAct) {
        try {
            hasUserAct = addAct;
            // On cancel or an empty name, actName falls back to the earlier custom name. If none
            // existed, it becomes empty and the green step below is skipped, so OK stays inactive.
            if (!addAct || userActivity.equals("")) {
                actName = this.userActivity;
                setBackgrRl(R.id.rlAct15);
                chosenActId = R.drawable.own_icon;
                chosenActLightId = R.drawable.own_icon_w;
            }
            else {
                hasChosenAct = true;
                this.userActivity = userActivity;
                actName = userActivity;
                tvAdd.setText(userActivity);
                setBackgrRl(R.id.rlAct15);
                chosenActId = R.drawable.own_icon;
                chosenActLightId = R.drawable.own_icon_w;
                ivAdd.setImageResource(R.drawable.own_icon_w);
                // Swaps tile 15's entries in the icon arrays, so later setBackgrRl calls draw the
                // custom icon instead of the add icon.
                ivsId[14] = R.drawable.own_icon;
                ivsLightId[14] = R.drawable.own_icon_w;
            }
            //add green button
            if (!ivGreen && !this.userActivity.equals("")) {
                ivGreen = true;
                Bitmap result = Bitmap.createBitmap(greenBtD, greenBtD, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                Bitmap bmOriginal = BitmapFactory.decodeResource(rootView.getResources(), R.drawable.but_ok);
                int butOkHeight = bmOriginal.getHeight();
                int butOkWidth = bmOriginal.getWidth();
                Paint paint = new Paint();
                paint.setColor(ContextCompat.getColor(activity, R.color.colorGreenButton));
                ivDialogOk.setClickable(true);
                paint.setAntiAlias(true);
                RectF rect = new RectF(0, 0, greenBtD, greenBtD);
                canvas.drawRoundRect(rect, greenBtD / 2, greenBtD / 2, paint);
                // Centres the tick icon in the circle. For example, with greenBtD 120 and a 48 px
                // icon, the icon is drawn at offset (120 - 48) / 2 = 36 on both axes.
                canvas.drawBitmap(bmOriginal, (greenBtD - butOkWidth) / 2, (greenBtD - butOkHeight) / 2, paint);
                ivDialogOk.setImageBitmap(result);
            }
        }
        catch (Exception e) {
            // Any failure is shown as a long toast with the message and the first stack frame,
            // rather than being thrown.
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\nIn: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Back clears the static FragmentActivities.dialogStarted flag before dismissing.
                // Every other key returns false, so the dialog handles it as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    FragmentActivities.dialogStarted = false;
                    CustomDialogFragment.this.dismiss();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            //initialize user's shared preferences object
            sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            String wakeTime = "";
            // With no stored USER_DATA, wakeTime stays empty and jsonObj stays null, so
            // remakeIntervals keeps the original interval order.
            if (sp.contains(USER_DATA)) {
                String storedData = sp.getString(USER_DATA, "");
                try {
                    jsonObj = new JSONObject(storedData);
                    //check if time was written (if not -> make new)
                    if (jsonObj.has("time")) {
                        innerJsonObj = new JSONObject();
                        innerJsonObj = jsonObj.optJSONObject("time");
                        wakeTime = innerJsonObj.optString("wakeTime");
                    }
                    else {
                        innerJsonObj = new JSONObject();
                        jsonObj.put("time", innerJsonObj);
                        innerJsonObj.put("wakeTime", "");
                        innerJsonObj.put("dinnerTime", "");
                        innerJsonObj.put("sleepTime", "");
                        wakeTime = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            rootView = inflater.inflate(R.layout.dialog_fragment_layout, container, false);
            // Loads the two font assets once and applies them to the time labels (thin) and to the
            // other labels (light).
            Typeface roboto_light = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
            Typeface roboto_thin = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Thin.ttf");
            //initialize device and iphone dimensions
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            deviceWidth = metrics.widthPixels;
            deviceHeight = metrics.heightPixels;
            iphoneHeight = 1136;
            iphoneWidth = 640;

            //on Meizu devices - shift because of AppBar
            if (MainActivity.getDeviceName().startsWith("Meizu") || MainActivity.getDeviceName().startsWith("MEIZU"))
                deviceHeight -= (int) (0.3 * metrics.densityDpi);

            //for possible act icons: if height of linarlayout are small then we take max height of this icons instead theirs layout height and translate everything
            Bitmap bmIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_1_on);
            int ivHeight = bmIcon.getHeight();
            int llHeight = translateHeight(128);
            if (llHeight < ivHeight) {
                iphoneHeight = (int) ((double) iphoneHeight * (1 + (double) (ivHeight - llHeight) / (double) deviceHeight));
                llHeight = ivHeight;
            }

            //height of the green dialog button
            if ((int) (metrics.densityDpi * 0.3) < translateHeight(100))
                greenBtD = translateHeight(100);
            else
                greenBtD = (int) (metrics.densityDpi * 0.3);

            //find views
            rlDialog = (RelativeLayout) rootView.findViewById(R.id.rlDialog);
            rlAct1 = (RelativeLayout) rootView.findViewById(R.id.rlAct1);
            rlAct2 = (RelativeLayout) rootView.findViewById(R.id.rlAct2);
            rlAct3 = (RelativeLayout) rootView.findViewById(R.id.rlAct3);
            rlAct4 = (RelativeLayout) rootView.findViewById(R.id.rlAct4);
            rlAct5 = (RelativeLayout) rootView.findViewById(R.id.rlAct5);
            rlAct6 = (RelativeLayout) rootView.findViewById(R.id.rlAct6);
            rlAct7 = (RelativeLayout) rootView.findViewById(R.id.rlAct7);
            rlAct8 = (RelativeLayout) rootView.findViewById(R.id.rlAct8);
            rlAct9 = (RelativeLayout) rootView.findViewById(R.id.rlAct9);
            rlAct10 = (RelativeLayout) rootView.findViewById(R.id.rlAct10);
            rlAct11 = (RelativeLayout) rootView.findViewById(R.id.rlAct11);
            rlAct12 = (RelativeLayout) rootView.findViewById(R.id.rlAct12);
            rlAct13 = (RelativeLayout) rootView.findViewById(R.id.rlAct13);
            rlAct14 = (RelativeLayout) rootView.findViewById(R.id.rlAct14);
            rlAct15 = (RelativeLayout) rootView.findViewById(R.id.rlAct15);
            // Tile ids in index order; setBackgrRl and the other parallel arrays depend on this
            // order.
            rlsAct = new int[]{R.id.rlAct1, R.id.rlAct2, R.id.rlAct3, R.id.rlAct4, R.id.rlAct5, R.id.rlAct6, R.id.rlAct7, R.id.rlAct8, R.id.rlAct9, R.id.rlAct10, R.id.rlAct11, R.id.rlAct12, R.id.rlAct13, R.id.rlAct14, R.id.rlAct15};
            llDialog = (LinearLayout) rootView.findViewById(R.id.llDialog);
            llDialogTime = (LinearLayout) rootView.findViewById(R.id.llDialogTime);
            llDialogAct1 = (LinearLayout) rootView.findViewById(R.id.llDialogAct1);
            llDialogAct2 = (LinearLayout) rootView.findViewById(R.id.llDialogAct2);
            llDialogAct3 = (LinearLayout) rootView.findViewById(R.id.llDialogAct3);
            llDialogAct4 = (LinearLayout) rootView.findViewById(R.id.llDialogAct4);
            llDialogAct5 = (LinearLayout) rootView.findViewById(R.id.llDialogAct5);
            llDialogStartTime = (LinearLayout) rootView.findViewById(R.id.llDialogStartTime);
            llDialogFinishTime = (LinearLayout) rootView.findViewById(R.id.llDialogFinishTime);
            llDialogButtons = (LinearLayout) rootView.findViewById(R.id.llDialogButtons);
            ivDialogOk = (ImageView) rootView.findViewById(R.id.ivDialogOk);
            ivDialogDelete = new ImageView(activity);
            space = new Space(activity);
            tvDialogStartTime = (TextView) rootView.findViewById(R.id.tvDialogStartTime);
            tvDialogFinishTime = (TextView) rootView.findViewById(R.id.tvDialogFinishTime);
            tvDialogStart = (TextView) rootView.findViewById(R.id.tvDialogStart);
            tvDialogFinish = (TextView) rootView.findViewById(R.id.tvDialogFinish);
            tvGym = (TextView) rootView.findViewById(R.id.tvGym);
            tvSwimming = (TextView) rootView.findViewById(R.id.tvSwimming);
            tvFitness = (TextView) rootView.findViewById(R.id.tvFitness);
            tvRunning = (TextView) rootView.findViewById(R.id.tvRunning);
            tvCycling = (TextView) rootView.findViewById(R.id.tvCycling);
            tvYoga = (TextView) rootView.findViewById(R.id.tvYoga);
            tvBoxing = (TextView) rootView.findViewById(R.id.tvBoxing);
            tvBaseball = (TextView) rootView.findViewById(R.id.tvBaseball);
            tvTennis = (TextView) rootView.findViewById(R.id.tvTennis);
            tvFootball = (TextView) rootView.findViewById(R.id.tvFootball);
            tvSoccer = (TextView) rootView.findViewById(R.id.tvSoccer);
            tvBasketball = (TextView) rootView.findViewById(R.id.tvBasketball);
            tvBowling = (TextView) rootView.findViewById(R.id.tvBowling);
            tvGolf = (TextView) rootView.findViewById(R.id.tvGolf);
            tvAdd = (TextView) rootView.findViewById(R.id.tvAdd);

            //set roboto thin and light
            tvDialogStartTime.setTypeface(roboto_thin);
            tvDialogFinishTime.setTypeface(roboto_thin);
            tvDialogStart.setTypeface(roboto_light);
            tvDialogFinish.setTypeface(roboto_light);
            tvGym.setTypeface(roboto_light);
            tvSwimming.setTypeface(roboto_light);
            tvFitness.setTypeface(roboto_light);
            tvRunning.setTypeface(roboto_light);
            tvCycling.setTypeface(roboto_light);
            tvYoga.setTypeface(roboto_light);
            tvBoxing.setTypeface(roboto_light);
            tvBaseball.setTypeface(roboto_light);
            tvTennis.setTypeface(roboto_light);
            tvFootball.setTypeface(roboto_light);
            tvSoccer.setTypeface(roboto_light);
            tvBasketball.setTypeface(roboto_light);
            tvBowling.setTypeface(roboto_light);
            tvGolf.setTypeface(roboto_light);
            tvAdd.setTypeface(roboto_light);

            //ID's of tv list
            tvsActId = new int[]{R.id.tvSwimming, R.id.tvGym, R.id.tvFitness, R.id.tvRunning, R.id.tvCycling, R.id.tvYoga, R.id.tvBoxing, R.id.tvBaseball,
                    R.id.tvTennis, R.id.tvFootball, R.id.tvSoccer, R.id.tvBasketball, R.id.tvBowling, R.id.tvGolf, R.id.tvAdd};

            //initialize text size
            tvDialogStartTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_time));
            tvDialogFinishTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_time));
            tvDialogStart.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
            tvDialogFinish.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
            tvGym.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
            tvSwimming.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
            tvFitness.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
            tvRunning.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
            tvCycling.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
            tvYoga.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
            tvBoxing.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
            tvBaseball.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
            tvTennis.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
            tvFootball.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
            tvSoccer.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
            tvBasketball.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
            tvBowling.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
            tvGolf.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
            tvAdd.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));

            ivGym = (ImageView) rootView.findViewById(R.id.ivGym);
            ivSwimming = (ImageView) rootView.findViewById(R.id.ivSwimming);
            ivFitness = (ImageView) rootView.findViewById(R.id.ivFitness);
            ivRunning = (ImageView) rootView.findViewById(R.id.ivRunning);
            ivCycling = (ImageView) rootView.findViewById(R.id.ivCycling);
            ivYoga = (ImageView) rootView.findViewById(R.id.ivYoga);
            ivBoxing = (ImageView) rootView.findViewById(R.id.ivBox);
            ivBaseball = (ImageView) rootView.findViewById(R.id.ivBaseball);
            ivTennis = (ImageView) rootView.findViewById(R.id.ivTennis);
            ivFootball = (ImageView) rootView.findViewById(R.id.ivFootball);
            ivSoccer = (ImageView) rootView.findViewById(R.id.ivSoccer);
            ivBasketball = (ImageView) rootView.findViewById(R.id.ivBasketball);
            ivBowling = (ImageView) rootView.findViewById(R.id.ivBowling);
            ivGolf = (ImageView) rootView.findViewById(R.id.ivGolf);
            ivAdd = (ImageView) rootView.findViewById(R.id.ivAdd);

            // Icon view ids and both icon sets follow the same index order. Index 14 is the add
            // tile, whose icons are replaced by the custom icon once a custom activity exists.
            ivsActId = new int[]{R.id.ivSwimming, R.id.ivGym, R.id.ivFitness, R.id.ivRunning, R.id.ivCycling, R.id.ivYoga, R.id.ivBox, R.id.ivBaseball, R.id.ivTennis,
                    R.id.ivFootball, R.id.ivSoccer, R.id.ivBasketball, R.id.ivBowling, R.id.ivGolf, R.id.ivAdd};
            ivsId = new int[]{R.drawable.act_swim, R.drawable.act_gyn, R.drawable.act_fit, R.drawable.act_run, R.drawable.act_bike, R.drawable.act_yoga, R.drawable.act_box,
                    R.drawable.act_bas, R.drawable.act_ten, R.drawable.act_foo, R.drawable.act_soc, R.drawable.act_bask, R.drawable.act_bow, R.drawable.act_golf, R.drawable.act_add};
            ivsLightId = new int[]{R.drawable.act_swim_w, R.drawable.act_gyn_w, R.drawable.act_fit_w, R.drawable.act_run_w, R.drawable.act_bike_w, R.drawable.act_yoga_w, R.drawable.act_box_w,
                    R.drawable.act_bas_w, R.drawable.act_ten_w, R.drawable.act_foo_w, R.drawable.act_soc_w, R.drawable.act_bask_w, R.drawable.act_bow_w, R.drawable.act_golf_w, R.drawable.act_add_w};

            //initialize all layout params and listeners
            //rlDialog
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, translateHeight(1050));
            rlDialog.setLayoutParams(layoutParams);

            //llDialog
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, translateHeight(1050) - greenBtD / 2);
            llDialog.setLayoutParams(layoutParams);

            //Time
            LinearLayout.LayoutParams layoutParamsll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (translateHeight(1050) - greenBtD) / 6 - translateHeight(20));
            llDialogTime.setLayoutParams(layoutParamsll);

            //Act1-5 rows with activities
            layoutParamsll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (translateHeight(1050) - greenBtD) / 6);
            llDialogAct1.setLayoutParams(layoutParamsll);
            llDialogAct2.setLayoutParams(layoutParamsll);
            llDialogAct3.setLayoutParams(layoutParamsll);
            llDialogAct4.setLayoutParams(layoutParamsll);
            llDialogAct5.setLayoutParams(layoutParamsll);

            //rlAct1-15
            rlAct1.setPadding(0, translateHeight(20), 0, translateHeight(20));
            rlAct2.setPadding(0, translateHeight(20), 0, translateHeight(20));
            rlAct3.setPadding(0, translateHeight(20), 0, translateHeight(20));
            rlAct4.setPadding(0, translateHeight(20), 0, translateHeight(20));
            rlAct5.setPadding(0, translateHeight(20), 0, translateHeight(20));
            rlAct6.setPadding(0, translateHeight(20), 0, translateHeight(20));
            rlAct7.setPadding(0, translateHeight(20), 0, translateHeight(20));
            rlAct8.setPadding(0, translateHeight(20), 0, translateHeight(20));
            rlAct9.setPadding(0, translateHeight(20), 0, translateHeight(20));
            rlAct10.setPadding(0, translateHeight(20), 0, translateHeight(20));
            rlAct11.setPadding(0, translateHeight(20), 0, translateHeight(20));
            rlAct12.setPadding(0, translateHeight(20), 0, translateHeight(20));
            rlAct13.setPadding(0, translateHeight(20), 0, translateHeight(20));
            rlAct14.setPadding(0, translateHeight(20), 0, translateHeight(20));
            rlAct15.setPadding(0, translateHeight(20), 0, translateHeight(20));

            //ivDialogOk
            layoutParamsll = new LinearLayout.LayoutParams(greenBtD, greenBtD);
            // OK is a greenBtD square; setColorOk and onFinishEditDialog draw a circle of that
            // diameter into it.
            ivDialogOk.setLayoutParams(layoutParamsll);

            //listeners
            llDialogStartTime.setOnClickListener(this);
            llDialogFinishTime.setOnClickListener(this);
            rlAct1.setOnClickListener(this);
            rlAct2.setOnClickListener(this);
            rlAct3.setOnClickListener(this);
            rlAct4.setOnClickListener(this);
            rlAct5.setOnClickListener(this);
            rlAct6.setOnClickListener(this);
            rlAct7.setOnClickListener(this);
            rlAct8.setOnClickListener(this);
            rlAct9.setOnClickListener(this);
            rlAct10.setOnClickListener(this);
            rlAct11.setOnClickListener(this);
            rlAct12.setOnClickListener(this);
            rlAct13.setOnClickListener(this);
            rlAct14.setOnClickListener(this);
            rlAct15.setOnClickListener(this);
            // Arguments are required. The keys read are dayOfWeek, itemHasAct, actId, indexAl, the
            // four interval arrays as JSON strings, and userActivity; when editing, actName,
            // startTime, finishTime and actImageLightId are read too.
            Bundle mArgs = getArguments();

            //get data from arguments
            dayOfWeek = mArgs.getInt("dayOfWeek");
            itemHasAct = mArgs.getBoolean("itemHasAct");
            selectedActId = mArgs.getInt("actId");
            indexAl = mArgs.getInt("indexAl");

            // Each interval array comes in as a JSON array string, for example "[6,12]", and
            // becomes an int array. The four arrays are indexed together, so they must have the
            // same length; if one fails to parse it stays null and later indexing ends in the
            // outer catch.
            try {
                JSONArray jsonArray = new JSONArray(mArgs.getString("minStartHour"));
                startHour = new int[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++)
                    startHour[i] = jsonArray.getInt(i);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONArray jsonArray = new JSONArray(mArgs.getString("minStartMinute"));
                startMinute = new int[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++)
                    startMinute[i] = jsonArray.getInt(i);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONArray jsonArray = new JSONArray(mArgs.getString("maxFinishHour"));
                finishHour = new int[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++)
                    finishHour[i] = jsonArray.getInt(i);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                JSONArray jsonArray = new JSONArray(mArgs.getString("maxFinishMinute"));
                finishMinute = new int[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++)
                    finishMinute[i] = jsonArray.getInt(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            userActivity = mArgs.getString("userActivity");
            chosenActId = selectedActId;

            //make new timelines regarding user's wake up time
            remakeIntervals(wakeTime);
            // These defaults come from the original first interval, while the text shows the
            // reordered first interval. For a new item, the OK listener re-reads the displayed
            // text unless a pick has set these fields.
            chosenStartHour = startHour[0];
            chosenStartMinute = startMinute[0];
            chosenFinishHour = finishHour[0];
            chosenFinishMinute = finishMinute[0];

            // The default finish is half an hour after the first reordered start, capped at 1440
            // minutes (shown as 24:00).
            int defaultFinishTime = tmpStartHour[0] * 60 + tmpStartMinute[0] + 30;
            if (defaultFinishTime > 24 * 60)
                defaultFinishTime = 24 * 60;
            // If start + 30 leaves the first interval, the finish is cut to that interval's end.
            // For example, with an interval of 06:00–06:20, 06:30 does not fall in interval 0, so
            // the finish becomes 380 minutes, 06:20.
            int firstInterval = findIntervalTmp(tmpStartHour[0], tmpStartMinute[0], R.id.tvDialogStartTime);
            int finishInterval = findIntervalTmp(defaultFinishTime / 60, defaultFinishTime % 60, R.id.tvDialogFinishTime);
            if (finishInterval != firstInterval)
                defaultFinishTime = tmpFinishHour[firstInterval] * 60 + tmpFinishMinute[firstInterval];

            //initialize values of intervals
            tvDialogStartTime.setText(String.format("%02d:%02d", tmpStartHour[0], tmpStartMinute[0]));
            tvDialogFinishTime.setText(String.format("%02d:%02d", (defaultFinishTime) / 60, (defaultFinishTime) % 60));

            // OK starts grey for a new item, or when the passed activity id matches no tile. It
            // starts green only when editing an item whose tile is found.
            if (!itemHasAct || (itemHasAct && getRlIdByImageId(selectedActId) == 0))
                setColorOk(R.color.colorLightText);
            else
                setColorOk(R.color.colorGreenButton);

            //add pink button
            Bitmap result = Bitmap.createBitmap((int) (greenBtD * 2.2), greenBtD, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Bitmap bmOriginal = BitmapFactory.decodeResource(rootView.getResources(), R.drawable.but_del);
            int butDelHeight = bmOriginal.getHeight();
            int butDelWidth = bmOriginal.getWidth();
            Paint paint = new Paint();
            paint.setColor(ContextCompat.getColor(activity, R.color.colorPinkButton));
            RectF rect = new RectF(0, 0, (int) (greenBtD * 2.2), greenBtD);
            canvas.drawRoundRect(rect, greenBtD / 2, greenBtD / 2, paint);
            canvas.drawBitmap(bmOriginal, (greenBtD - butDelHeight) / 2, (greenBtD - butDelHeight) / 2, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(translateHeight(23));
            canvas.drawText(getResources().getString(R.string.delete), greenBtD, (greenBtD - butDelHeight) / 2 + butDelHeight, paint);
            ivDialogDelete.setImageBitmap(result);
            ivDialogDelete.setClickable(true);
            // The delete view is created in code, so it gets BUTTON_DELETE as its id; the shared
            // listener's switch uses that id.
            ivDialogDelete.setId(BUTTON_DELETE);
            // Spacer 0.8 × greenBtD wide, placed between delete and OK whenever both are shown.
            LinearLayout.LayoutParams layoutParamsllSpace = new LinearLayout.LayoutParams((int) (greenBtD * 0.8), greenBtD);
            space.setLayoutParams(layoutParamsllSpace);

            //if itemHasAct - initialize all act data
            if (itemHasAct && getRlIdByImageId(selectedActId) != 0) {
                setBackgrRl(getRlIdByImageId(selectedActId));

                llDialogButtons.removeAllViews();
                llDialogButtons.addView(ivDialogDelete);
                llDialogButtons.addView(space);
                llDialogButtons.addView(ivDialogOk);

                actName = mArgs.getString("actName");
                startTime = mArgs.getInt("startTime");
                finishTime = mArgs.getInt("finishTime");
                chosenActLightId = mArgs.getInt("actImageLightId");
                chosenStartHour = startTime / 60;
                chosenStartMinute = startTime % 60;
                chosenFinishHour = finishTime / 60;
                chosenFinishMinute = finishTime % 60;

                tvDialogStartTime.setText(String.format("%02d:%02d", startTime / 60, startTime % 60));
                tvDialogFinishTime.setText(String.format("%02d:%02d", finishTime / 60, finishTime % 60));

                hasChosenAct = true;
                ivGreen = true;
            }
            else {
                hasChosenAct = false;
                ivGreen = false;
            }

            //show user's own activity if there is one
            if (!this.userActivity.equals("")) {
                tvAdd.setText(this.userActivity);
                ivAdd.setImageResource(R.drawable.own_icon);
                ivsId[14] = R.drawable.own_icon;
                ivsLightId[14] = R.drawable.own_icon_w;
            }
            else {
                tvAdd.setText(getResources().getString(R.string.act_add));
                ivAdd.setImageResource(R.drawable.act_add);
            }

            // Long-pressing tile 15 reopens the name dialog only when a custom name already
            // exists, so the name can be changed. Returning false leaves the long press
            // unconsumed, so the normal click on the tile may still follow.
            rlAct15.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!CustomDialogFragment.this.userActivity.equals("")) {
                        showAddDialog();
                    }
                    return false;
                }
            });

            // Shared handler for OK and delete. It first fills any time not set by a valid pick,
            // then acts according to the view id.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //update time if it wasn't changed
                    if (!tvStartTouched) {
                        if (itemHasAct) {
                            chosenStartHour = startTime / 60;
                            chosenStartMinute = startTime % 60;
                        }
                        else {
                            String[] temp = tvDialogStartTime.getText().toString().split(":");
                            try {
                                chosenStartHour = Integer.parseInt(temp[0]);
                                chosenStartMinute = Integer.parseInt(temp[1]);
                            }
                            catch (Exception e) {
                                chosenStartHour = startTime / 60;
                                chosenStartMinute = startTime % 60;
                            }
                        }
                    }
                    // Same rule for the finish time: stored finishTime in edit mode, otherwise the
                    // displayed text.
                    if (!tvFinishTouched) {
                        if (itemHasAct) {
                            chosenFinishHour = finishTime / 60;
                            chosenFinishMinute = finishTime % 60;
                        }
                        else {
                            String[] temp = tvDialogFinishTime.getText().toString().split(":");
                            chosenFinishHour = Integer.parseInt(temp[0]);
                            chosenFinishMinute = Integer.parseInt(temp[1]);
                            try {
                                chosenFinishHour = Integer.parseInt(temp[0]);
                                chosenFinishMinute = Integer.parseInt(temp[1]);
                            }
                            catch (Exception e) {
                                chosenFinishHour = finishTime / 60;
                                chosenFinishMinute = finishTime % 60;
                            }
                        }
                    }

                    switch (v.getId()) {
                        case BUTTON_DELETE:
                            //removing activity
                            FragmentActivities fragmentShowCommon = (FragmentActivities) getFragmentManager().findFragmentByTag(String.format("android:switcher:%d:3", R.id.container));
                            // delete is true here and the minutes are passed as they are, without
                            // the rounding applied on OK.
                            fragmentShowCommon.onFinishEditDialog(chosenStartHour, chosenStartMinute, chosenFinishHour, chosenFinishMinute, dayOfWeek, chosenActId, chosenActLightId, indexAl, true, userActivity, actName);
                            dismiss();
                            break;
                        case R.id.ivDialogOk:
                            //sending data of activity to FragmentActivities or try again if activity wasn't chosen
                            if (!ivGreen)
                                Toast.makeText(activity, getResources().getString(R.string.no_act_chosen), Toast.LENGTH_SHORT).show();
                            else {
                                //update sp
                                if (!userActivity.equals("") && sp.contains(USER_DATA)) {
                                    String storedData = sp.getString(USER_DATA, "");
                                    try {
                                        jsonObj = new JSONObject(storedData);
                                        jsonObj.put("userActivity", userActivity);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString(USER_DATA, jsonObj.toString());
                                    editor.apply();
                                }
                                //pass all new data about activity to FragmentActivities and dismiss dialog
                                FragmentActivities fragmentShowCommon2 = (FragmentActivities) getFragmentManager().findFragmentByTag(String.format("android:switcher:%d:3", R.id.container));
                                // Minutes are rounded down to whole tens before sending, for
                                // example 37 becomes 30, and delete is false.
                                fragmentShowCommon2.onFinishEditDialog(chosenStartHour, chosenStartMinute / 10 * 10, chosenFinishHour, chosenFinishMinute / 10 * 10, dayOfWeek, chosenActId, chosenActLightId, indexAl, false, userActivity, actName);
                                dismiss();
                            }
                            break;
                    }
                }
            };
            // Both buttons use the same listener, which tells them apart by view id.
            ivDialogOk.setOnClickListener(listener);
            ivDialogDelete.setOnClickListener(listener);
            // OK is made clickable again after setup; updateTime clears this flag when a picked
            // time is out of range.
            ivDialogOk.setClickable(true);
        }
        catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return rootView;
    }

    @Override
    public void setStyle(int style, int theme) {
        super.setStyle(DialogFragment.STYLE_NO_FRAME, theme);
    }

    //clicks on time fields and activities
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.llDialogStartTime:
                    //working with interval
                    updateTime(tvDialogStartTime);
                    break;
                case R.id.llDialogFinishTime:
                    //working with interval
                    updateTime(tvDialogFinishTime);
                    break;
                case R.id.rlAct1:
                    hasChosenAct = true;
                    setBackgrRl(R.id.rlAct1);
                    actName = getResources().getString(R.string.act_swim);
                    chosenActId = R.drawable.act_swim;
                    chosenActLightId = R.drawable.act_swim_w;
                    break;
                case R.id.rlAct2:
                    hasChosenAct = true;
                    setBackgrRl(R.id.rlAct2);
                    actName = getResources().getString(R.string.act_gym);
                    chosenActId = R.drawable.act_gyn;
                    chosenActLightId = R.drawable.act_gyn_w;
                    break;
                case R.id.rlAct3:
                    hasChosenAct = true;
                    setBackgrRl(R.id.rlAct3);
                    actName = getResources().getString(R.string.act_fit);
                    chosenActId = R.drawable.act_fit;
                    chosenActLightId = R.drawable.act_fit_w;
                    break;
                case R.id.rlAct4:
                    hasChosenAct = true;
                    setBackgrRl(R.id.rlAct4);
                    actName = getResources().getString(R.string.act_run);
                    chosenActId = R.drawable.act_run;
                    chosenActLightId = R.drawable.act_run_w;
                    break;
                case R.id.rlAct5:
                    hasChosenAct = true;
                    setBackgrRl(R.id.rlAct5);
                    actName = getResources().getString(R.string.act_bike);
                    chosenActId = R.drawable.act_bike;
                    chosenActLightId = R.drawable.act_bike_w;
                    break;
                case R.id.rlAct6:
                    hasChosenAct = true;
                    setBackgrRl(v.getId());
                    actName = getResources().getString(R.string.act_yoga);
                    chosenActId = R.drawable.act_yoga;
                    chosenActLightId = R.drawable.act_yoga_w;
                    break;
                case R.id.rlAct7:
                    hasChosenAct = true;
                    setBackgrRl(v.getId());
                    actName = getResources().getString(R.string.act_box);
                    chosenActId = R.drawable.act_box;
                    chosenActLightId = R.drawable.act_box_w;
                    break;
                case R.id.rlAct8:
                    hasChosenAct = true;
                    setBackgrRl(v.getId());
                    actName = getResources().getString(R.string.act_bas);
                    chosenActId = R.drawable.act_bas;
                    chosenActLightId = R.drawable.act_bas_w;
                    break;
                case R.id.rlAct9:
                    hasChosenAct = true;
                    setBackgrRl(v.getId());
                    actName = getResources().getString(R.string.act_ten);
                    chosenActId = R.drawable.act_ten;
                    chosenActLightId = R.drawable.act_ten_w;
                    break;
                case R.id.rlAct10:
                    hasChosenAct = true;
                    setBackgrRl(v.getId());
                    actName = getResources().getString(R.string.act_foo);
                    chosenActId = R.drawable.act_foo;
                    chosenActLightId = R.drawable.act_foo_w;
                    break;
                case R.id.rlAct11:
                    hasChosenAct = true;
                    setBackgrRl(v.getId());
                    actName = getResources().getString(R.string.act_soc);
                    chosenActId = R.drawable.act_soc;
                    chosenActLightId = R.drawable.act_soc_w;
                    break;
                case R.id.rlAct12:
                    hasChosenAct = true;
                    setBackgrRl(v.getId());
                    actName = getResources().getString(R.string.act_bask);
                    chosenActId = R.drawable.act_bask;
                    chosenActLightId = R.drawable.act_bask_w;
                    break;
                case R.id.rlAct13:
                    hasChosenAct = true;
                    setBackgrRl(v.getId());
                    actName = getResources().getString(R.string.act_bow);
                    chosenActId = R.drawable.act_bow;
                    chosenActLightId = R.drawable.act_bow_w;
                    break;
                case R.id.rlAct14:
                    hasChosenAct = true;
                    setBackgrRl(v.getId());
                    actName = getResources().getString(R.string.act_golf);
                    chosenActId = R.drawable.act_golf;
                    chosenActLightId = R.drawable.act_golf_w;
                    break;
                case R.id.rlAct15:
                    // With no custom name, tile 15 is highlighted but counts as no selection, and
                    // the name dialog opens; its result arrives through onFinishEditDialog.
                    if (userActivity.equals("")) {
                        hasChosenAct = false;
                        setBackgrRl(v.getId());
                        showAddDialog();
                    } else {
                        hasChosenAct = true;
                        ivAdd.setImageResource(R.drawable.own_icon_w);
                        ivsId[14] = R.drawable.own_icon;
                        ivsLightId[14] = R.drawable.own_icon_w;
                        setBackgrRl(v.getId());
                        actName = userActivity;
                        chosenActId = R.drawable.own_icon;
                        chosenActLightId = R.drawable.own_icon_w;
                    }
                    break;
            }
            //setting color if there is chosen act
            if (hasChosenAct && !itemHasAct && !ivGreen) {
                ivGreen = true;
                setColorOk(R.color.colorGreenButton);
            }
            else if (!hasChosenAct) {
                ivGreen = false;
                setColorOk(R.color.colorLightText);
            }

        }
        catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\nIn: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a 24-hour picker for the given time label. Its callback checks the pick against the
     * intervals, colors the label and the OK button, and moves the other time so both stay in the
     * same interval.
     */
    public void updateTime(final TextView tvTime) {
        try {
            // The current clock time only seeds the picker; setTime then replaces it with the
            // label's own time.
            myCalendar = Calendar.getInstance();
            //interval listener
            TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    int currentHour, currentMinute, maxTimeHour, maxTimeMinute, minTimeHour, minTimeMinute;
                    boolean correctTime = true;
                    // Converts the picker value to real minutes. With minuteInterval 10, spinner
                    // index 3 becomes 30; with 1, a raw 37 is rounded down to 30.
                    if (minuteInterval == 1)
                        currentMinute = minute / 10 * 10;
                    else
                        currentMinute = minute * 10;
                    currentHour = hourOfDay;
                    //setting border times
                    int currentInterval = findInterval(currentHour, currentMinute, tvTime.getId());
                    if (currentInterval == -1) {
                        minTimeHour = startHour[chosenInterval];
                        minTimeMinute = startMinute[chosenInterval];
                        maxTimeHour = finishHour[chosenInterval];
                        maxTimeMinute = finishMinute[chosenInterval];
                    }
                    else {
                        minTimeHour = startHour[currentInterval];
                        minTimeMinute = startMinute[currentInterval];
                        maxTimeHour = finishHour[currentInterval];
                        maxTimeMinute = finishMinute[currentInterval];
                    }

                    //checking correct of time
                    if (tvTime.getId() == R.id.tvDialogStartTime) {
                        if (currentHour < minTimeHour || (currentHour == minTimeHour && currentMinute < minTimeMinute))
                            correctTime = false;
                        if (currentHour > maxTimeHour || (currentHour == maxTimeHour && currentMinute >= maxTimeMinute))
                            correctTime = false;
                    }
                    else {
                        if (currentHour < minTimeHour || (currentHour == minTimeHour && currentMinute <= minTimeMinute))
                            correctTime = false;
                        if (currentHour > maxTimeHour || (currentHour == maxTimeHour && currentMinute > maxTimeMinute))
                            correctTime = false;
                    }
                    // A finish of 00:00 always counts as valid and is turned into 24:00, the end
                    // of the day.
                    if (tvTime.getId() == R.id.tvDialogFinishTime && currentHour == 0 && currentMinute == 0) {
                        correctTime = true;
                        currentHour = 24;
                    }

                    //update colors and buttons depending on time validity
                    if (correctTime) {
                        tvTime.setTextColor(ContextCompat.getColor(activity, R.color.colorBlueText));
                        ivDialogOk.setClickable(true);
                        if (ivGreen)
                            setColorOk(R.color.colorGreenButton);
                        else
                            setColorOk(R.color.colorLightText);
                        if (itemHasAct) {
                            llDialogButtons.removeAllViews();
                            llDialogButtons.addView(ivDialogDelete);
                            llDialogButtons.addView(space);
                            llDialogButtons.addView(ivDialogOk);
                        }
                        else {
                            llDialogButtons.removeAllViews();
                            llDialogButtons.addView(ivDialogOk);
                        }
                    }
                    else {
                        tvTime.setTextColor(ContextCompat.getColor(activity, R.color.colorPinkButton));
                        ivDialogOk.setClickable(false);
                        setColorOk(R.color.colorLightText);
                        if (itemHasAct) {
                            llDialogButtons.removeAllViews();
                            llDialogButtons.addView(ivDialogDelete);
                            llDialogButtons.addView(space);
                            llDialogButtons.addView(ivDialogOk);
                        }
                        else {
                            llDialogButtons.removeAllViews();
                            llDialogButtons.addView(ivDialogOk);
                        }
                    }

                    String fTime = String.format("%02d:%02d", currentHour, currentMinute / 10 * 10);
                    tvTime.setText(fTime);

                    //adjust the other time so it stays within the same interval
                    if (ivDialogOk.isClickable()) {
                        currentMinute = currentMinute / 10 * 10;
                        int lastTime = currentHour * 60 + currentMinute;
                        if (tvTime.getId() == R.id.tvDialogStartTime) {
                            // A picked start gets a finish 30 minutes later. Starts after 23:30
                            // are treated as 23:30 for this step, so the finish is at most 24:00.
                            if (lastTime + 30 > 1440)
                                lastTime = 1410;
                            int newTimeInterval = findInterval((lastTime + 30) / 60, (lastTime + 30) % 60, R.id.tvDialogFinishTime);
                            // If start + 30 would fall outside the picked interval, the finish
                            // becomes that interval's end. For example, with 08:00–09:00 and a
                            // start of 08:40, 09:10 is rejected and the finish is 09:00.
                            if (newTimeInterval != currentInterval)
                                lastTime = finishHour[currentInterval] * 60 + finishMinute[currentInterval] - 30;

                            tvDialogFinishTime.setText(String.format("%02d:%02d", (lastTime + 30) / 60, (lastTime + 30) % 60));
                            tvDialogFinishTime.setTextColor(ContextCompat.getColor(activity, R.color.colorBlueText));

                            chosenFinishHour = (lastTime + 30) / 60;
                            chosenFinishMinute = (lastTime + 30) % 60;
                            tvStartTouched = true;
                            tvFinishTouched = true;
                            chosenStartHour = currentHour;
                            chosenStartMinute = currentMinute;
                            minHourTime = currentHour;
                            minMinuteTime = currentMinute;
                        }
                        else {
                            // A picked finish keeps the current start only if the start is in the
                            // same interval and earlier. Otherwise the start is set 30 minutes
                            // before the finish, but not before the interval's start.
                            int currentLastInterval = findInterval(chosenStartHour, chosenStartMinute, R.id.tvDialogStartTime);
                            if (currentLastInterval == currentInterval) {
                                boolean startKept = false;
                                // For example, with 08:00–12:00, a start of 11:00 and a picked
                                // finish of 10:00, the start is not earlier, so it becomes 09:30.
                                if (chosenStartHour * 60 + chosenStartMinute < currentHour * 60 + currentMinute) {
                                    startKept = true;
                                    tvDialogStartTime.setText(String.format("%02d:%02d", chosenStartHour, chosenStartMinute));
                                    tvDialogStartTime.setTextColor(ContextCompat.getColor(activity, R.color.colorBlueText));
                                }
                                if (!startKept) {
                                    if (lastTime - 30 < 0)
                                        lastTime = 0;
                                    int newTimeInterval = findInterval((lastTime - 30) / 60, (lastTime - 30) % 60, R.id.tvDialogStartTime);
                                    // If finish − 30 would leave the interval, the start is
                                    // clamped to the interval start. For example, with 08:00–09:00
                                    // and a finish of 08:20, the start becomes 08:00.
                                    if (newTimeInterval != currentInterval)
                                        lastTime = startHour[currentInterval] * 60 + startMinute[currentInterval] + 30;

                                    tvDialogStartTime.setText(String.format("%02d:%02d", (lastTime - 30) / 60, (lastTime - 30) % 60));
                                    tvDialogStartTime.setTextColor(ContextCompat.getColor(activity, R.color.colorBlueText));

                                    chosenStartHour = (lastTime - 30) / 60;
                                    chosenStartMinute = (lastTime - 30) % 60;
                                }
                            }
                            else {
                                if (lastTime - 30 < 0)
                                    lastTime = 0;
                                int newTimeInterval = findInterval((lastTime - 30) / 60, (lastTime - 30) % 60, R.id.tvDialogStartTime);
                                if (newTimeInterval != currentInterval)
                                    lastTime = startHour[currentInterval] * 60 + startMinute[currentInterval] + 30;

                                tvDialogStartTime.setText(String.format("%02d:%02d", (lastTime - 30) / 60, (lastTime - 30) % 60));
                                tvDialogStartTime.setTextColor(ContextCompat.getColor(activity, R.color.colorBlueText));

                                chosenStartHour = (lastTime - 30) / 60;
                                chosenStartMinute = (lastTime - 30) % 60;
                            }
                            tvFinishTouched = true;
                            tvStartTouched = true;
                            chosenFinishHour = currentHour;
                            chosenFinishMinute = currentMinute;
                            maxHourTime = currentHour;
                            maxMinuteTime = currentMinute;
                        }
                        // Remembered so that a later pick outside every interval is checked
                        // against this interval's bounds.
                        chosenInterval = findInterval(currentHour, currentMinute, tvTime.getId());
                    }
                }
            };

            //initialize timepicker
            final RangeTimePickerDialog rtpd = new RangeTimePickerDialog(activity, onTimeSetListener, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), true, tvTime);
            // Must run before show(): it loads the label's time into the picker, dividing the
            // minutes by minuteInterval. For example, "07:30" becomes index 3, which matches the
            // "30" entry set in onShow.
            rtpd.setTime();
            rtpd.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    try {
                        // Looks up the platform's internal id of the minute spinner through
                        // reflection, then limits it to six entries labelled 00 to 50.
                        Field f = Class.forName("com.android.internal.R$id").getField("minute");
                        NumberPicker mMinuteSpinner = (NumberPicker) rtpd.findViewById(f.getInt(null));
                        mMinuteSpinner.setMinValue(0);
                        mMinuteSpinner.setMaxValue(5);
                        mMinuteSpinner.setDisplayedValues(new String[] { "00", "10", "20", "30", "40", "50"});
                    }
                    //if device can't show 10 minutes interval
                    catch (Exception e) {
                        minuteInterval = 1;
                        String[] temp = rtpd.tv.getText().toString().split(":");
                        try {
                            rtpd.updateTime(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]) / minuteInterval);
                        }
                        catch (Exception e2) {
                            rtpd.updateTime(0, 0 / minuteInterval);
                        }
                    }
                }
            });
            rtpd.show();
        }
        catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\nIn: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }


    //additional classes to work with time
    class RangeTimePickerDialog extends TimePickerDialog {
        //global params

        TextView tv;
        private int currentHour = 0;
        private int currentMinute = 0;
        private Calendar calendar = Calendar.getInstance();

        /**
         * Uses the Holo light dialog theme. It then reaches the parent's private mTimePicker field
         * by reflection to register this dialog as the time-change listener; every failure is
         * ignored and the default listener stays.
         */
        @SuppressWarnings("deprecation")
        public RangeTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView, TextView tv) {
            super(context, android.R.style.Theme_Holo_Light_Dialog, callBack, hourOfDay, minute, is24HourView);
            this.tv = tv;
            this.currentHour = hourOfDay;
            this.currentMinute = minute;

            try {
                Class<?> superclass = getClass().getSuperclass();
                Field mTimePickerField = superclass.getDeclaredField("mTimePicker");
                mTimePickerField.setAccessible(true);
                TimePicker mTimePicker = (TimePicker) mTimePickerField.get(this);
                mTimePicker.setOnTimeChangedListener(this);
            }
            catch (NoSuchFieldException e) {
            }
            catch (IllegalArgumentException e) {
            }
            catch (IllegalAccessException e) {
            }
            catch (Exception e) {
            }
        }

        /**
         * Parses the label's "HH:MM" and sets the picker to that hour with the minute divided by
         * minuteInterval. If parsing fails, the time given to the constructor is used.
         */
        public void setTime() {
            String[] temp = tv.getText().toString().split(":");
            try {
                updateTime(Integer.parseInt(temp[0]), Integer.parseInt(temp[1])/ minuteInterval);
            }
            catch (Exception e2) {
                updateTime(currentHour, currentMinute/ minuteInterval);
            }
        }

        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            //not used
            return;
        }
    }

    //additional functions
    //return index of selected interval according selected hours and minutes
    private int findInterval(int hour, int minute, int id) {
        try {
            int result = -1;
            for (int i = 0; i < startHour.length; i++) {
                // Finish rule: after the interval start and at or before its end. Start rule,
                // below: at or after the start and before the end. So 10:00 for 08:00–10:00 is a
                // valid finish but not a valid start.
                if ((id == R.id.tvDialogFinishTime && ((hour == startHour[i] && minute > startMinute[i]) || (hour > startHour[i])) && ((hour == finishHour[i] && minute <= finishMinute[i]) || (hour < finishHour[i]))) ) {
                    result = i;
                    break;
                }
                else if (id == R.id.tvDialogStartTime && ((hour == startHour[i] && minute >= startMinute[i]) || (hour > startHour[i])) && ((hour == finishHour[i] && minute < finishMinute[i]) || (hour < finishHour[i]))) {
                    result = i;
                    break;
                }
            }

            // A finish of 00:00 that matched nothing is matched to an interval whose end is
            // exactly 24:00. For example, 22:00–24:00 returns that interval's index.
            if (((result == -1) && (hour == 0) && (minute == 0) && (id == R.id.tvDialogFinishTime))) {
                for (int i = 0; i < startHour.length; i++)
                    if ((24 == finishHour[i]) && (minute == finishMinute[i])) {
                        result = i;
                        return result;
                    }
            }
            return result;
        }
        catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\nIn: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
        // Reached only after the exception toast, so errors also return -1.
        return -1;
    }
    /**
     * Same matching rules as findInterval, applied to the reordered tmp arrays built by
     * remakeIntervals.
     */
    private int findIntervalTmp(int hour, int minute, int id) {
        try {
            int result = -1;
            for (int i = 0; i < tmpStartHour.length; i++) {
                if ((id == R.id.tvDialogFinishTime && ((hour == tmpStartHour[i] && minute > tmpStartMinute[i]) || (hour > tmpStartHour[i])) && ((hour == tmpFinishHour[i] && minute <= tmpFinishMinute[i]) || (hour < tmpFinishHour[i]))) ) {
                    result = i;
                    break;
                }
                else if (id == R.id.tvDialogStartTime && ((hour == tmpStartHour[i] && minute >= tmpStartMinute[i]) || (hour > tmpStartHour[i])) && ((hour == tmpFinishHour[i] && minute < tmpFinishMinute[i]) || (hour < tmpFinishHour[i]))) {
                    result = i;
                    break;
                }
            }

            if (((result == -1) && (hour == 0) && (minute == 0) && (id == R.id.tvDialogFinishTime))) {
                for (int i = 0; i < tmpStartHour.length; i++)
                    if ((24 == tmpFinishHour[i]) && (minute == tmpFinishMinute[i])) {
                        result = i;
                        return result;
                    }
            }
            return result;
        }
        catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\nIn: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
        return -1;
    }
    /**
     * Fills the tmp arrays with the intervals reordered so the list begins where the user wakes. A
     * wake time strictly inside an interval splits that interval into two entries. The loop below
     * expects starts in ascending order.
     */
    private void remakeIntervals(String wakeTime) {
        try {
            String[] time = wakeTime.split(":");
            boolean isOnTheBorder = false;
            int hour = 0, minute = 0, intervalWithWakeTime = -1, newIntervalWithWakeTime = -1;
            // With no wake time, the tmp arrays simply refer to the original arrays, so the order
            // is unchanged.
            if (wakeTime.equals("")) {
                tmpStartHour = new int[startHour.length];
                tmpStartMinute = new int[startHour.length];
                tmpFinishHour = new int[startHour.length];
                tmpFinishMinute = new int[startHour.length];
                tmpStartHour = startHour;
                tmpStartMinute = startMinute;
                tmpFinishHour = finishHour;
                tmpFinishMinute = finishMinute;
            }
            else {
                try {
                    hour = Integer.parseInt(time[0]);
                    minute = Integer.parseInt(time[1]);
                }
                catch (Exception e) {
                    // An unparsable wake time returns without filling the tmp arrays.
                    return;
                }
                // Records the last interval whose start is at or before the wake time, and whether
                // the wake time equals any interval's start or end.
                for (int i = 0; i < startHour.length; i++) {
                    if ((hour == startHour[i] && minute >= startMinute[i]) || (hour > startHour[i])) {
                        intervalWithWakeTime = i;
                        newIntervalWithWakeTime = i;
                    }
                    if ((hour == startHour[i] && minute == startMinute[i]) || (hour == finishHour[i] && minute == finishMinute[i]))
                        isOnTheBorder = true;
                }
                // A wake time earlier than every start leaves the original order.
                if (intervalWithWakeTime == -1) {
                    tmpStartHour = new int[startHour.length];
                    tmpStartMinute = new int[startHour.length];
                    tmpFinishHour = new int[startHour.length];
                    tmpFinishMinute = new int[startHour.length];
                    tmpStartHour = startHour;
                    tmpStartMinute = startMinute;
                    tmpFinishHour = finishHour;
                    tmpFinishMinute = finishMinute;
                }
                else {
                    // Re-checks with the start rule: -1 here means the wake time falls in a gap
                    // after the recorded interval.
                    intervalWithWakeTime = findInterval(hour, minute, R.id.tvDialogStartTime);
                    if (intervalWithWakeTime == -1 || isOnTheBorder) {
                        tmpStartHour = new int[startHour.length];
                        tmpStartMinute = new int[startHour.length];
                        tmpFinishHour = new int[startHour.length];
                        tmpFinishMinute = new int[startHour.length];
                        // The new order begins with the interval after the recorded one, unless
                        // the wake time equals the recorded interval's start. For example, with
                        // 06–08, 09–12, 13–18: wake 08:30 or 08:00 gives 09–12, 13–18, 06–08, and
                        // wake 09:00 gives the same.
                        if (!(isOnTheBorder && hour == startHour[newIntervalWithWakeTime] && minute == startMinute[newIntervalWithWakeTime]))
                            newIntervalWithWakeTime++;

                        int j = 0;
                        // The rotation copies from the new first index to the end, then wraps to
                        // the front. If the new index is past the last entry, the original order
                        // results.
                        for (int i = newIntervalWithWakeTime; i < startHour.length; i++) {
                            tmpStartHour[j] = startHour[i];
                            tmpStartMinute[j] = startMinute[i];
                            tmpFinishHour[j] = finishHour[i];
                            tmpFinishMinute[j] = finishMinute[i];
                            j++;
                        }
                        for (int i = 0; i < newIntervalWithWakeTime; i++) {
                            tmpStartHour[j] = startHour[i];
                            tmpStartMinute[j] = startMinute[i];
                            tmpFinishHour[j] = finishHour[i];
                            tmpFinishMinute[j] = finishMinute[i];
                            j++;
                        }
                    }
                    else {
                        // Wake inside an interval gives one extra entry. For example, with 06–10,
                        // 12–18 and wake 07:30: 07:30–10:00, 12:00–18:00, 06:00–07:30.
                        tmpStartHour = new int[startHour.length + 1];
                        tmpStartMinute = new int[startHour.length + 1];
                        tmpFinishHour = new int[startHour.length + 1];
                        tmpFinishMinute = new int[startHour.length + 1];
                        int j = 0;
                        for (int i = intervalWithWakeTime; i < startHour.length; i++) {
                            if (i == intervalWithWakeTime) {
                                tmpStartHour[j] = hour;
                                tmpStartMinute[j] = minute;
                            }
                            else {
                                tmpStartHour[j] = startHour[i];
                                tmpStartMinute[j] = startMinute[i];
                            }
                            tmpFinishHour[j] = finishHour[i];
                            tmpFinishMinute[j] = finishMinute[i];
                            j++;
                        }
                        // The wrap-around part starts at index 0. The loop runs up to and including
                        // intervalWithWakeTime, so the split interval's original start reappears
                        // here as the last slot, which is closed at the split time.
                        for (int i = 0; i <= intervalWithWakeTime; i++) {
                            if (i == intervalWithWakeTime) {
                                tmpFinishHour[j] = hour;
                                tmpFinishMinute[j] = minute;
                            }
                            else {
                                tmpFinishHour[j] = finishHour[i];
                                tmpFinishMinute[j] = finishMinute[i];
                            }
                            tmpStartHour[j] = startHour[i];
                            tmpStartMinute[j] = startMinute[i];
                            j++;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\nIn: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }


    //additional functions for displays sizes and translators from iphone5 element to new resolution
    private int translateWidth(int width) {
        return (int) ((double) (deviceWidth * width) / (double) iphoneWidth);
    }
    /**
     * Scales a reference height the same way. For example, with deviceHeight 1920 and iphoneHeight
     * 1136, 100 becomes 169.
     */
    private int translateHeight(int height) {
        return (int) ((double) (deviceHeight * height) / (double) iphoneHeight);
    }

    //help function to visual styling of chosen act (active) and not chosen (disabled)
    private void setBackgrRl(int id) {
        try {
            for (int i = 0; i < rlsAct.length; i++) {
                //if its the latest chosen act
                if (rlsAct[i] == id) {
                    ((RelativeLayout) rootView.findViewById(rlsAct[i])).setBackgroundColor(ContextCompat.getColor(activity, R.color.colorTwoActivities));
                    ((TextView) rootView.findViewById(tvsActId[i])).setTextColor(Color.WHITE);
                    ((ImageView) rootView.findViewById(ivsActId[i])).setImageResource(ivsLightId[i]);
                }
                else {
                    ((RelativeLayout) rootView.findViewById(rlsAct[i])).setBackgroundColor(ContextCompat.getColor(activity, R.color.colorWhite));
                    ((TextView) rootView.findViewById(tvsActId[i])).setTextColor(ContextCompat.getColor(activity, R.color.colorLightText));
                    ((ImageView) rootView.findViewById(ivsActId[i])).setImageResource(ivsId[i]);
                }
            }
        }
        catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\nIn: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a tile's dark drawable id to its tile id, with the custom icon mapping to tile 15. Any
     * other id, including light icons and the add icon, gives 0, meaning no tile.
     */
    private int getRlIdByImageId(int chosenActId) {
        int rlId;
        switch (chosenActId) {
            case R.drawable.act_swim:
                rlId = R.id.rlAct1;
                break;
            case R.drawable.act_gyn:
                rlId = R.id.rlAct2;
                break;
            case R.drawable.act_fit:
                rlId = R.id.rlAct3;
                break;
            case R.drawable.act_run:
                rlId = R.id.rlAct4;
                break;
            case R.drawable.act_bike:
                rlId = R.id.rlAct5;
                break;
            case R.drawable.act_yoga:
                rlId = R.id.rlAct6;
                break;
            case R.drawable.act_box:
                rlId = R.id.rlAct7;
                break;
            case R.drawable.act_bas:
                rlId = R.id.rlAct8;
                break;
            case R.drawable.act_ten:
                rlId = R.id.rlAct9;
                break;
            case R.drawable.act_foo:
                rlId = R.id.rlAct10;
                break;
            case R.drawable.act_soc:
                rlId = R.id.rlAct11;
                break;
            case R.drawable.act_bask:
                rlId = R.id.rlAct12;
                break;
            case R.drawable.act_bow:
                rlId = R.id.rlAct13;
                break;
            case R.drawable.act_golf:
                rlId = R.id.rlAct14;
                break;
            case R.drawable.own_icon:
                rlId = R.id.rlAct15;
                break;
            default:
                rlId = 0;
        }
        return rlId;
    }

    /**
     * Opens AddActDialogFragment with this fragment as its target, so the entered name comes back
     * through onFinishEditDialog. It is used by tile 15 when no custom name exists and by its long
     * press when one does.
     */
    public void showAddDialog() {
        try {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            AddActDialogFragment cdf = new AddActDialogFragment();
            cdf.setTargetFragment(this, 0);
            cdf.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            cdf.show(ft, "dialogAdd");
        }
        catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\nIn: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Redraws the round OK button in the given color resource with the tick centred. It changes
     * only the look; whether OK responds is set separately through ivGreen and setClickable.
     */
    private void setColorOk(int color) {
        Bitmap result = Bitmap.createBitmap(greenBtD, greenBtD, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Bitmap bmOriginal = BitmapFactory.decodeResource(rootView.getResources(), R.drawable.but_ok);
        int butOkHeight = bmOriginal.getHeight();
        int butOkWidth = bmOriginal.getWidth();
        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(activity, color));
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, greenBtD, greenBtD);
        canvas.drawRoundRect(rect, greenBtD / 2, greenBtD / 2, paint);
        canvas.drawBitmap(bmOriginal, (greenBtD - butOkWidth) / 2, (greenBtD - butOkHeight) / 2, paint);
        ivDialogOk.setImageBitmap(result);
    }

    public interface EditDialogListener {
        /**
         * Callback shape for the result: start and finish as hour and minute, the day, both icon
         * ids, indexAl, a delete flag, and the custom and displayed activity names. The OK/delete
         * listener calls FragmentActivities.onFinishEditDialog with these arguments.
         */
        void onFinishEditDialog(int startHour, int startMinute, int finishHour, int finishMinute, int dayOfWeek, int actId, int actLightId,  int indexAl, boolean delete, String userActivity, String actName);
    }
    /**
     * View id given to the code-created delete button; it is a compile-time constant so it can
     * serve as a switch case in the shared listener.
     */
    public static final int BUTTON_DELETE = 0;
}
