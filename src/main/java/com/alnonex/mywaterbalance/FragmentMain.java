/*
 * Runs the main water-balance screen: a progress wheel, percentage and volume labels, a wave view
 * whose water line rises with the day's intake, and four cup images the user drags upward (or
 * taps) to add or remove water. onCreateView scales every view from a 640 by 1136 reference
 * layout, and onResume reloads the persisted JSON state through setInitValues. On release, onTouch
 * turns the drag into a volume, then calls changeWaterLevel and changeProgress. changeProgress
 * updates the static totals, saves them under USER_DATA, and starts a worker thread that sends one
 * message per percent to ValidHandler, which moves the wheel one step each time and finally
 * re-enables input. A shake within five seconds replays the last change with the opposite sign.
 * Much of the state is static so that the public static setText and setTotalBalance can refresh
 * labels and totals without an instance.
 */
package com.alnonex.mywaterbalance;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Touch events come from a full-screen overlay layout built in onCreateView, so onTouch
 * coordinates are compared directly with the cup rectangles computed there.
 */
public class FragmentMain extends Fragment implements View.OnTouchListener{
    Activity activity;

    /**
     * Preference file name; its USER_DATA entry holds the whole app state as one JSON string, read
     * and rewritten as a unit.
     */
    public static final String SP_NAME = "MY_WATER_BALANCE_SP";
    public static final String USER_DATA = "USER_DATA";
    public static final String TOTAL_VOL_DAY_KEY = "TOTAL_VOL_DAY_KEY";
    public static final String TOTAL_WATER_IN_BODY_KEY = "TOTAL_WATER_IN_BODY_KEY";
    public static final String TOTAL_WATER_BALANCE_KEY = "TOTAL_WATER_BALANCE_KEY";
    public static final String PROGRESS_VOL_KEY = "PROGRESS_VOL_KEY";
    public static final String PROGRESS_PERCENT_KEY = "PROGRESS_PERCENT_KEY";
    public FragmentMain() {
    }

    public static FragmentMain newInstance() {
        FragmentMain fragment = new FragmentMain();
        return fragment;
    }


    /**
     * Each cup coefficient's sign decides whether the dragged volume is added or removed, and its
     * magnitude scales that volume; for example, 250 ml dragged on the second cup becomes 500 ml
     * removed.
     */
    double coefCup1 = -1.0;
    double coefCup2 = -2.0;
    double coefCup3 = 0.5;
    double coefCup4 = 1.0;
    /**
     * Multiplied by an activity's length in minutes to get the volume deducted for it, e.g. a
     * 30-minute activity gives 150.
     */
    double coefAct = 5.0;
    boolean hasAct = false;
    /**
     * Daily target in millilitres; percentages are computed against it in steps of
     * totalVolDay/100, e.g. 24 ml per percent for 2400.
     */
    static int totalVolDay = 2400;
    /**
     * Balance rounded down to whole percent steps; ValidHandler moves it one step per message, and
     * it may go below zero or above the target.
     */
    static int totalWaterInBody = 0;
    static int totalWaterBalance = 0;
    /**
     * Display divisor: 1 for ml and 30 when the stored units are "oz"; all internal volumes stay
     * in millilitres.
     */
    static int mlConvert = 1;
    static String units = "ml";
    /**
     * Activity adjustment in percent and in volume, recomputed from today's finished activities by
     * setInitValues and resetValues.
     */
    static int percentAct = 0;
    static int progrVolAct = 0;
    static int progressVol = 0;
    static int progressPercent = 0;
    /**
     * currentProgress is the volume chosen by the current gesture (scaled by the cup coefficient
     * on release); currentProgressVol keeps the raw, unscaled amount.
     */
    int currentProgress = 0;
    int currentProgressVol = 0;
    /**
     * diffY is the y where the drag started; prevY is the last y whose offset was within the cup's
     * travel, used for the snap-back animation.
     */
    float diffY = 0;
    float prevY = 0;
    boolean draw = false;
    /**
     * cupNumber is 1 to 4 while a drag is active and 0 otherwise; prevCupNumber keeps the last
     * used cup so a shake can undo it.
     */
    int cupNumber = 0;
    int prevCupNumber = 0;
    static ProgressBar progressWheel;
    RelativeLayout rlFragmentMain;
    /**
     * Wave view whose targetHeight is the y pixel of the water surface: waterMin at 0 percent,
     * waterMax at 100 percent.
     */
    static DrawWaves drawView;
    int bmWidth, bmHeight;
    /**
     * Top-left corners of the four cups in overlay coordinates, used as hit boxes together with
     * bmWidth and the per-cup heights.
     */
    int leftXOfCup1OnScreen, leftXOfCup2OnScreen, leftXOfCup3OnScreen, leftXOfCup4OnScreen;
    int leftYOfCup1OnScreen, leftYOfCup2OnScreen, leftYOfCup3OnScreen, leftYOfCup4OnScreen;
    int cupHeight1, cupHeight2, cupHeight3, cupHeight4;
    double prevCoefCup;
    double coefCup;
    ImageView ivCup1, ivCup2, ivCup3, ivCup4;
    static TextView tvPercent, tvTotalVolDay, tvProgressUnits;
    TextView tvPercentSign;
    /**
     * mTimer closes the shake-undo window; mTimerVolInvis restores the balance label after a
     * change has been shown.
     */
    private Timer mTimer, mTimerVolInvis;
    private TimerTask mMyTimerTask, mMyTimerTaskVolInvis;

    ImageView ivClock, ivBlik;
    private SensorManager mSensorManager;
 
    /**
     * Last applied volumes, kept so a shake can apply the same amounts in reverse.
     */
    int prevCurrentProgress = 0, prevCurrentProgressVol = 0;
    /**
     * canBeAdded is false from the start of a drag until ValidHandler gets the end message;
     * canBeShaked becomes true at that end message and is cleared when a new change starts or 5000
     * ms after release.
     */
    static boolean canBeShaked = false;
    static boolean canBeAdded = true;
 
    /**
     * Percent steps of the last non-shake change, reused by an undo so the wheel and water move
     * back exactly as far.
     */
    int prevSteps = 0;
    int occupiedWidth;

    /**
     * Set by an undo so a second shake cannot reverse the same change again; cleared on each
     * release.
     */
    boolean wasShaked = false;
 
    /**
     * mAccel is the filtered change in acceleration magnitude; mAccelCurrent and mAccelLast are
     * the latest two magnitudes.
     */
    private float mAccel;
    private float mAccelCurrent;
    private float mAccelLast;

 
    /**
     * waterMin and waterMax are the water-surface y pixels at 0 and 100 percent; waterToPercent is
     * pixels per percent.
     */
    static int waterMin, waterMax;
    static float waterToPercent;

    /**
     * In-memory copy of the USER_DATA JSON; it is reloaded by setInitValues, resetValues and
     * setTotalBalance and must exist before changeProgress writes to it.
     */
    static JSONObject jsonObj;
    JSONArray jsonArray;
    JSONObject innerJsonObj;
    JSONObject innerJsonObjDay;
    JSONArray innerJsonArray;
    /**
     * Today's activity start and finish times, in minutes since midnight.
     */
    int[] startTimeAct;
    int[] finishTimeAct;
    Handler h;

    Handler textH;

    static SharedPreferences sp;

 
    int deviceWidth, deviceHeight;
    int iphoneWidth, iphoneHeight;
    /**
     * Scales an x measure from the 640-wide reference to the device, e.g. 64 on a 1080-pixel-wide
     * screen gives 1080*64/640 = 108.
     */
    private int translateWidth(int width) { return (int)((double)(deviceWidth * width)/(double)iphoneWidth);}
    /**
     * Scales a y measure from the reference height to the device, e.g. 500 on a 1920-pixel-high
     * screen gives 1920*500/1136 = 845.07, truncated to 845.
     */
    private int translateHeight(int height) {
        return (int)((double)(deviceHeight * height)/(double)iphoneHeight);
    }

    /**
     * Builds and sizes the whole screen; onResume depends on it, since setInitValues uses
     * progressWheel and drawView and onResume uses mSensorManager, all of which are set here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        try {
            activity = getActivity();

            progressWheel = (ProgressBar) rootView.findViewById(R.id.progressWheel);


            mSensorManager=(SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);

            mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);


            // Both readings start at standard gravity, so the first delta is close to zero instead
            // of a jump from 0 that would look like a shake.
            mAccel = 0.00f;
            mAccelCurrent = SensorManager.GRAVITY_EARTH;
            mAccelLast = SensorManager.GRAVITY_EARTH;

            // Both handlers are created on the main thread, so messages posted from the worker
            // thread and from Timer threads are handled on the UI thread, where views may be
            // changed.
            h = new ValidHandler(activity);
            textH = new TextHandler(activity);

            Typeface tfLight = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
            Typeface tfCondensed = Typeface.createFromAsset(activity.getAssets(), "fonts/RobotoCondensed-Regular.ttf");


            rlFragmentMain = (RelativeLayout) rootView.findViewById(R.id.rlFragmentMain);
            RelativeLayout rlMain = (RelativeLayout) rootView.findViewById(R.id.rlMain);
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            deviceWidth = dm.widthPixels;
            deviceHeight = dm.heightPixels;


            // For device names starting with either of these two prefixes, the usable height is
            // reduced by 0.3 times the density in dpi before any layout value is derived from it.
            if ((MainActivity.getDeviceName().startsWith("Meizu")) || (MainActivity.getDeviceName().startsWith("MEIZU")))
                deviceHeight -= (int) (dm.densityDpi * 0.3);
            iphoneWidth = 640;
            iphoneHeight = 1136;

            Bitmap bmIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_1_on);
            int ivHeight = bmIcon.getHeight();

            // Bottom bar height is 128 reference units. If that is less than 1.5 icon heights, the
            // bar is enlarged and iphoneHeight grows in proportion, which shrinks every later
            // translateHeight result. Example: deviceHeight 800 and icon 96 give 90; the needed
            // 144 gives a factor of 1 + 54/800, and 1136 becomes 1212 after the int narrowing.
            int layoutHeight = (int) ((double) (deviceHeight * 128) / (double) iphoneHeight);
            if (layoutHeight < ivHeight * 1.5){
                iphoneHeight *= (1 + (ivHeight * 1.5 - layoutHeight) / (double) (deviceHeight));
                layoutHeight = (int) (ivHeight * 1.5);
            }


            // Finds the tallest of the four cup images; bmWidth and bmHeight come from the first
            // cup only and are used for all cups.
            Bitmap bmOriginal;
            int maxCupHeight;
            bmOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.cup_1);
            bmWidth = bmOriginal.getWidth();
            bmHeight = bmOriginal.getHeight();
            maxCupHeight = bmOriginal.getHeight();
            bmOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.cup_2);
            if (maxCupHeight < bmOriginal.getHeight())
                maxCupHeight = bmOriginal.getHeight();
            bmOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.cup_3);
            if (maxCupHeight < bmOriginal.getHeight())
                maxCupHeight = bmOriginal.getHeight();
            bmOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.cup_4);
            if (maxCupHeight < bmOriginal.getHeight())
                maxCupHeight = bmOriginal.getHeight();
            // The 0-percent water line sits above the cups, the bottom bar and a density-based
            // gap, and 100 percent is 100 reference units from the top. For example, waterMin 1300
            // and waterMax 169 give 11.31 pixels per percent.
            waterMin = deviceHeight - translateHeight(70) - maxCupHeight - layoutHeight - (int)(dm.densityDpi * 0.14);
            waterMax = translateHeight(100);
            waterToPercent = (float) (waterMin - waterMax) / 100;
            // Starts the water at the current static progressPercent, which can still hold the
            // value from an earlier instance until setInitValues runs.
            drawView = new DrawWaves(activity, waterMin - progressPercent * waterToPercent, 0, deviceWidth, deviceHeight, dm.densityDpi);
            // Order matters: the wave view is added first, so it is drawn underneath the main
            // content.
            rlFragmentMain.removeAllViews();
            rlFragmentMain.addView(drawView);
            rlFragmentMain.addView(rlMain);

        ivClock = (ImageView) rootView.findViewById(R.id.ivClock);
        ivBlik = (ImageView) rootView.findViewById(R.id.ivBlik);

        Bitmap bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.clock);
        int width = bm1.getWidth();
        int height = bm1.getHeight();
        float scaleWidth = ((float) translateWidth(294)) / width;
        float scaleHeight = ((float) translateHeight(294)) / height;

        // Both axes use the height-based factor, so the clock keeps its proportions while its
        // height matches 294 reference units.
        Matrix matrix = new Matrix();
        matrix.postScale(scaleHeight, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bm1, 0, 0, height, height, matrix, false);
        bm1.recycle();
        ivClock.setImageBitmap(resizedBitmap);


        Bitmap bm2 = BitmapFactory.decodeResource(getResources(), R.drawable.blik);
        width = bm2.getWidth();
        height = bm2.getHeight();
        scaleWidth = ((float) translateWidth(225)) / width;
        scaleHeight = ((float) translateHeight(162)) / height;

        // The highlight image is also scaled uniformly by its height factor of 162 reference
        // units.
        Matrix matrix2 = new Matrix();
        matrix2.postScale(scaleHeight, scaleHeight);
        Bitmap resizedBitmapBlick = Bitmap.createBitmap(bm2, 0, 0, width, height, matrix2, false);
        bm2.recycle();
        ivBlik.setImageBitmap(resizedBitmapBlick);

        RelativeLayout rlProgress = (RelativeLayout) rootView.findViewById(R.id.rlProgress);
        // The progress frame is the clock plus 32 reference units in each direction; equal left
        // and right margins centre it, and it sits 76 units from the top.
        RelativeLayout.LayoutParams rlayoutParams = new RelativeLayout.LayoutParams
                (resizedBitmap.getWidth() + translateWidth(32), resizedBitmap.getHeight() + translateHeight(32));

        rlayoutParams.setMargins((deviceWidth - translateWidth(32) - resizedBitmap.getWidth()) / 2, translateHeight(76)
                , (deviceWidth - translateWidth(32) - resizedBitmap.getWidth()) / 2, 0);
        rlProgress.setLayoutParams(rlayoutParams);


        RelativeLayout rlProgressInner = (RelativeLayout) rootView.findViewById(R.id.rlProgressInner);
        RelativeLayout.LayoutParams rlayoutParams1 = new RelativeLayout.LayoutParams
                (resizedBitmap.getWidth(), resizedBitmap.getHeight());

        // The inner frame has the clock's size and is inset 16 units on each side, centring it in
        // the 32-unit border of the outer frame.
        rlayoutParams1.setMargins(translateWidth(16), translateHeight(16), translateWidth(16), translateHeight(16));
        rlProgressInner.setLayoutParams(rlayoutParams1);


        ivCup1 = (ImageView) rootView.findViewById(R.id.cup1);
        ivCup2 = (ImageView) rootView.findViewById(R.id.cup2);
        ivCup3 = (ImageView) rootView.findViewById(R.id.cup3);
        ivCup4 = (ImageView) rootView.findViewById(R.id.cup4);

        tvPercentSign = (TextView) rootView.findViewById(R.id.tvPercentSign);
        tvPercent = (TextView) rootView.findViewById(R.id.tvPercent);
        tvProgressUnits = (TextView) rootView.findViewById(R.id.tvProgressUnits);
        tvTotalVolDay = (TextView) rootView.findViewById(R.id.tvTotalVolDay);

        tvPercentSign.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_perc_sign));
        tvPercent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_percent));
        tvProgressUnits.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_cur_vol));
        tvTotalVolDay.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_total));


        tvProgressUnits.setTypeface(tfLight);
        tvTotalVolDay.setTypeface(tfLight);
        tvPercent.setTypeface(tfCondensed);
        tvPercentSign.setTypeface(tfCondensed);
        tvProgressUnits.setTextColor(ContextCompat.getColor(activity, R.color.colorText));
        tvPercentSign.setPadding(0, 0, 0, translateHeight(10));

        // Width of the cup row: four cup widths plus three 64-unit gaps, e.g. 4*120 + 3*108 = 804
        // pixels, leaving 138-pixel margins on a 1080-pixel screen.
        occupiedWidth = bmWidth * 4 + translateWidth(64) * 3;
        RelativeLayout rlDrinks = (RelativeLayout) rootView.findViewById(R.id.rlDrinks);
        LinearLayout llDrinks = (LinearLayout) rootView.findViewById(R.id.llDrinks);
        // The cup row is 500 reference units high; this is also the height used for the cup
        // padding and for the drag travel in onTouch.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, translateHeight(500));


        layoutParams.setMargins((deviceWidth - occupiedWidth) / 2, 0,
                (deviceWidth - occupiedWidth) / 2, translateHeight(35));


        llDrinks.setLayoutParams(layoutParams);

        llDrinks.setGravity(Gravity.CENTER_HORIZONTAL);
        // Transparent full-screen layer over the cups that receives all touches; the cups
        // themselves get no listener and only show animations.
        LinearLayout llDrinks2 = new LinearLayout(activity);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                deviceWidth, deviceHeight);
        llDrinks2.setLayoutParams(layoutParams2);

        rlDrinks.addView(llDrinks2);


            cupHeight1 = BitmapFactory.decodeResource(getResources(), R.drawable.cup_1).getHeight();
            cupHeight2 = BitmapFactory.decodeResource(getResources(), R.drawable.cup_2).getHeight();
            cupHeight3 = BitmapFactory.decodeResource(getResources(), R.drawable.cup_3).getHeight();
            cupHeight4 = BitmapFactory.decodeResource(getResources(), R.drawable.cup_4).getHeight();

            // Top padding pushes each cup to the bottom of the 500-unit row; right padding on the
            // first three forms the gaps counted in occupiedWidth.
            ivCup1.setPadding(0, translateHeight(500) - cupHeight1, translateWidth(64), 0);
            ivCup2.setPadding(0, translateHeight(500) - cupHeight2, translateWidth(64), 0);
            ivCup3.setPadding(0, translateHeight(500) - cupHeight3, translateWidth(64), 0);
            ivCup4.setPadding(0, translateHeight(500) - cupHeight4, 0, 0);

            // A zero duration with fill-after sets the resting 0.75 alpha at once.
            setAlpha(ivCup1, 0.75f, 0.75f, 0, 0);
            setAlpha(ivCup2, 0.75f, 0.75f, 0, 0);
            setAlpha(ivCup3, 0.75f, 0.75f, 0, 0);
            setAlpha(ivCup4, 0.75f, 0.75f, 0, 0);

            leftXOfCup1OnScreen = (int) ((deviceWidth - occupiedWidth) / 2.0);
            leftXOfCup2OnScreen = leftXOfCup1OnScreen + bmWidth + translateWidth(64);
            leftXOfCup3OnScreen = leftXOfCup2OnScreen + bmWidth + translateWidth(64);
            leftXOfCup4OnScreen = leftXOfCup3OnScreen + bmWidth + translateWidth(64);

            // Cup tops are measured up from the screen bottom: 35-unit margin, cup height, bottom
            // bar, then the same density gap used for waterMin.
            leftYOfCup1OnScreen = deviceHeight - translateHeight(35) - cupHeight1 - layoutHeight - (int) (dm.densityDpi * 0.14);
            leftYOfCup2OnScreen = deviceHeight - translateHeight(35) - cupHeight2 - layoutHeight - (int) (dm.densityDpi * 0.14);
            leftYOfCup3OnScreen = deviceHeight - translateHeight(35) - cupHeight3 - layoutHeight - (int) (dm.densityDpi * 0.14);
            leftYOfCup4OnScreen = deviceHeight - translateHeight(35) - cupHeight4 - layoutHeight - (int) (dm.densityDpi * 0.14);

            llDrinks2.setOnTouchListener(this);

        } catch (Exception e){
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\nIn: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
        return rootView;
    }


/**
 * Handles the whole drag as a sequence of events: the first event inside a cup starts it, DOWN and
 * MOVE update a volume preview, and any other action applies the volume and resets the cup.
 * Returning true keeps the rest of the gesture coming to this listener.
 */
@Override
public boolean onTouch(View v, MotionEvent event) {

    float x = event.getX();
    float y = event.getY();
    // Hit boxes are widened by 10 percent of the cup width on every side, e.g. 12 pixels for a
    // 120-pixel cup.
    float eps = bmWidth * 0.1f;
    // A new drag can start only when none is active and the previous wheel animation has finished;
    // resetValues runs first so that a new day clears the totals before anything is added.
    if (!draw && canBeAdded) {
        resetValues();
        if ((x >= leftXOfCup1OnScreen - eps) && (x <= leftXOfCup1OnScreen + bmWidth + eps)
                && (y >= leftYOfCup1OnScreen - eps) && (y <= leftYOfCup1OnScreen + cupHeight1 + eps)) {
            diffY = y;
            draw = true;
            cupNumber = 1;
            coefCup = coefCup1;
        } else if ((x >= leftXOfCup2OnScreen - eps) && (x <= leftXOfCup2OnScreen + bmWidth + eps)
                && (y >= leftYOfCup2OnScreen - eps) && (y <= leftYOfCup2OnScreen + cupHeight2 + eps)) {
            diffY = y;
            draw = true;
            cupNumber = 2;
            coefCup = coefCup2;
        } else if ((x >= leftXOfCup3OnScreen - eps) && (x <= leftXOfCup3OnScreen + bmWidth + eps)
                && (y >= leftYOfCup3OnScreen - eps) && (y <= leftYOfCup3OnScreen + cupHeight3 + eps)) {
            diffY = y;
            draw = true;
            cupNumber = 3;
            coefCup = coefCup3;
        } else if ((x >= leftXOfCup4OnScreen - eps) && (x <= leftXOfCup4OnScreen + bmWidth + eps)
                && (y >= leftYOfCup4OnScreen - eps) && (y <= leftYOfCup4OnScreen + cupHeight4 + eps)) {
            diffY = y;
            cupNumber = 4;
            coefCup = coefCup4;
            draw = true;
        }
    }
    // curY is negative when the finger has moved up from where the drag started.
    float curY = y - diffY;
    int maxPaddTop = translateHeight(500);
    // Maximum upward travel in pixels: row height minus cup height minus bottom margin, e.g. 845 -
    // 200 - 62 = 583.
    float maxVol = maxPaddTop - bmHeight - translateHeight(35);
    if (draw) {
        canBeAdded = false;
        canBeShaked = false;
        if ((cupNumber != 0) && ((event.getAction() == MotionEvent.ACTION_MOVE) || (event.getAction() == MotionEvent.ACTION_DOWN))) {
            currentProgress = 0;

            // In ml mode the volume comes in 50 ml steps per tenth of the travel, up to 500.
            // Example: curY -300 of 583 gives 51 percent, 5 tenths, 250 ml. Moving below the start
            // gives 0.
            if (mlConvert == 1) {
                if (-curY > maxVol) {
                    currentProgress = 500;
                    tvProgressUnits.setText(((Integer.toString(currentProgress)).concat(" ")).concat(units));
                } else if (-curY * 500 / maxVol < 0) {
                    currentProgress = 0;
                    tvProgressUnits.setText(((Integer.toString(currentProgress)).concat(" ")).concat(units));
                } else {
                    tvProgressUnits.setText(((Integer.toString((int) ((100 * Math.abs(curY) / maxVol)) / 10 * 50)).concat(" ")).concat(units));
                    currentProgress = (int) ((100 * Math.abs(curY) / maxVol)) / 10 * 50;
                }

            } else {
                // In oz mode the steps are 60 ml, up to 600, and the label shows the volume
                // divided by mlConvert. Example: 51 percent gives 300 ml, shown as 10 oz.
                if (-curY > maxVol) {
                    currentProgress = 600;
                    tvProgressUnits.setText(((Integer.toString(currentProgress / mlConvert)).concat(" ")).concat(units));
                } else if (-curY * 600 / maxVol < 0) {
                    currentProgress = 0;
                    tvProgressUnits.setText(((Integer.toString(currentProgress / mlConvert)).concat(" ")).concat(units));
                } else {
                    tvProgressUnits.setText(((Integer.toString(((int) ((100 * Math.abs(curY) / maxVol)) / 10 * 60) / mlConvert)).concat(" ")).concat(units));
                    currentProgress = (int) ((100 * Math.abs(curY) / maxVol)) / 10 * 60;
                }
            }

            // The cup follows the finger only while it is above its start and within the travel; a
            // zero-length translation with fill-after holds it at the offset, and alpha 1 makes it
            // fully opaque.
            if ((Math.abs(curY) <= maxVol) && (curY < 0)) {

                AnimationSet as = new AnimationSet(true);
                Animation animMovement = new TranslateAnimation(0, 0, curY, curY);
                as.addAnimation(animMovement);
                AlphaAnimation aa = new AlphaAnimation(1f, 1f);
                as.addAnimation(aa);
                as.setFillAfter(true);


                switch (cupNumber) {
                    case 1:
                        ivCup1.startAnimation(as);
                        break;
                    case 2:
                        ivCup2.startAnimation(as);
                        break;
                    case 3:
                        ivCup3.startAnimation(as);
                        break;
                    case 4:
                        ivCup4.startAnimation(as);
                        break;
                    default:
                        break;
                }
            }
        } else {
            draw = false;

            // Releasing at or below the start after moving 10 pixels or more means no volume: the
            // label fades out and the volume is set to 0.
            if ((curY >= 0) && (Math.abs(diffY - y) >= 10)) {
                setAlpha(tvProgressUnits, 1f, 0f, 500, 0);


                if (mTimerVolInvis != null) {
                    mTimerVolInvis.cancel();
                }
                mTimerVolInvis = new Timer();
                mMyTimerTaskVolInvis = new MyTimerTaskVolInvis();
                mTimerVolInvis.schedule(mMyTimerTaskVolInvis, 500);
                currentProgress = 0;
            }
            // Moving less than 10 pixels counts as a tap and applies a fixed 50 ml (in oz mode 60
            // ml, shown as 2 oz).
            if (Math.abs(diffY - y) < 10) {
                if (mlConvert == 1) {

                    tvProgressUnits.setText(((Integer.toString(50 / mlConvert)).concat(" ")).concat(units));
                    setAlpha(tvProgressUnits, 1f, 0f, 500, 0);


                    if (mTimerVolInvis != null) {
                        mTimerVolInvis.cancel();
                    }
                    mTimerVolInvis = new Timer();
                    mMyTimerTaskVolInvis = new MyTimerTaskVolInvis();
                    mTimerVolInvis.schedule(mMyTimerTaskVolInvis, 500);
                    currentProgress = 50;
                } else {
                    tvProgressUnits.setText(((Integer.toString(60 / mlConvert)).concat(" ")).concat(units));
                    setAlpha(tvProgressUnits, 1f, 0f, 500, 0);


                    if (mTimerVolInvis != null) {
                        mTimerVolInvis.cancel();
                    }
                    mTimerVolInvis = new Timer();
                    mMyTimerTaskVolInvis = new MyTimerTaskVolInvis();
                    mTimerVolInvis.schedule(mMyTimerTaskVolInvis, 500);
                    currentProgress = 60;
                }
            }
            if (currentProgress >= 0) {
                canBeAdded = false;
                canBeShaked = false;
                final int cupNum = cupNumber;
                // The raw volume is kept for progressVol, and the scaled magnitude is used for the
                // balance, with the sign carried by coefCup. Example: 250 on the second cup
                // becomes 500, shown in pink as "- 500 ml".
                currentProgressVol = currentProgress;
                currentProgress = (int) (coefCup * currentProgress);
                currentProgress = Math.abs(currentProgress);
                if (currentProgress != 0) {
                    if (coefCup < 0) {
                        tvProgressUnits.setTextColor(ContextCompat.getColor(activity, R.color.colorPinkButton));
                        tvProgressUnits.setText(("- ".concat(Integer.toString(currentProgress / mlConvert)).concat(" ")).concat(units));
                    } else {
                        tvProgressUnits.setTextColor(ContextCompat.getColor(activity, R.color.colorGreenText));
                        tvProgressUnits.setText(("+ ".concat(Integer.toString(currentProgress / mlConvert)).concat(" ")).concat(units));
                    }
                }

                // The label fades out over 500 ms; the timer then asks TextHandler to fade the
                // running balance back in. Cancelling first leaves only the newest timer pending.
                setAlpha(tvProgressUnits, 1f, 0f, 500, 0);


                if (mTimerVolInvis != null) {
                    mTimerVolInvis.cancel();
                }
                mTimerVolInvis = new Timer();
                mMyTimerTaskVolInvis = new MyTimerTaskVolInvis();
                mTimerVolInvis.schedule(mMyTimerTaskVolInvis,
                        500);


                // Order matters: changeWaterLevel reads totalWaterBalance and currentProgress
                // before changeProgress changes the first and zeroes the second, and startVal is
                // read before ValidHandler starts moving the wheel.
                final int startVal = progressWheel.getSecondaryProgress();
                changeWaterLevel(false, startVal, coefCup);

                changeProgress(cupNum, false, coefCup);
            }


            AnimationSet as = new AnimationSet(true);
            Animation animMovement;
            // The cup snaps back to its place over 200 ms, starting from its current offset, or
            // from the last in-range offset if the finger went past the travel.
            if (curY < 0) {
                if (Math.abs(curY) <= maxVol)
                    animMovement = new TranslateAnimation(0, 0, curY, 0);
                else animMovement = new TranslateAnimation(0, 0, prevY - diffY, 0);
            } else {
                animMovement = new TranslateAnimation(0, 0, 0, 0);
            }

            animMovement.setDuration(200);
            as.addAnimation(animMovement);
            AlphaAnimation aa = new AlphaAnimation(0.75f, 0.75f);
            as.addAnimation(aa);
            as.setFillAfter(true);


            // The other three cups are reset to their resting 0.75 alpha.
            AlphaAnimation aa2 = new AlphaAnimation(0.75f, 0.75f);
            aa2.setFillAfter(true);

            switch (cupNumber) {
                case 1:
                    ivCup1.startAnimation(as);
                    ivCup2.startAnimation(aa2);
                    ivCup3.startAnimation(aa2);
                    ivCup4.startAnimation(aa2);
                    break;
                case 2:
                    ivCup2.startAnimation(as);
                    ivCup1.startAnimation(aa2);
                    ivCup3.startAnimation(aa2);
                    ivCup4.startAnimation(aa2);
                    break;
                case 3:
                    ivCup3.startAnimation(as);
                    ivCup1.startAnimation(aa2);
                    ivCup2.startAnimation(aa2);
                    ivCup4.startAnimation(aa2);
                    break;
                case 4:
                    ivCup4.startAnimation(as);
                    ivCup1.startAnimation(aa2);
                    ivCup2.startAnimation(aa2);
                    ivCup3.startAnimation(aa2);
                    break;
                default:
                    break;
            }

            // The cup and coefficient are remembered for a shake undo, then cleared so the next
            // event can start a new drag.
            prevCupNumber = cupNumber;
            prevCoefCup = coefCup;
            coefCup = 0;
            cupNumber = 0;
            wasShaked = false;

            // Opens a 5000 ms undo window; MyTimerTask then clears canBeShaked.
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer();
            mMyTimerTask = new MyTimerTask();
            mTimer.schedule(mMyTimerTask, 5000);
        }
    }


    // prevY only follows the finger while it is within the travel, so it stays at the last valid
    // position for the snap-back.
    if (Math.abs(curY) <=maxVol)
        prevY = y;
    return true;
}


    /**
     * Refreshes the balance label on the UI thread. The activity is held through a weak reference,
     * so nothing happens once it has been collected. Uses the same rounding rule as setText.
     */
    static class TextHandler extends Handler {
        WeakReference<Activity> wrActivity;

        public TextHandler(Activity activity){
            wrActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity activityMain = wrActivity.get();

            if (activityMain != null) {
                Bundle b = msg.getData();

                // temp is the displayed value times ten. Whole numbers are shown for ml, or for oz
                // when the tenths digit is zero. Example in oz: 450 gives 150, so "15 oz"; 500
                // gives 166, so 16.6 oz. The && binds before ||.
                int temp = totalWaterBalance * 10 / mlConvert;

                if ((mlConvert == 30) && (temp % 10 == 0) || (mlConvert == 1))
                    tvProgressUnits.setText((Integer.toString(totalWaterBalance / mlConvert)).concat(" ").concat(units));
                else tvProgressUnits.setText((Double.toString((double) (totalWaterBalance * 10 / mlConvert) / 10)).concat(" ").concat(units));

                tvProgressUnits.setTextColor(Color.parseColor("#818080"));
                setAlpha(tvProgressUnits, 0f, 1f, 500, 0);
            }

        }
    }


    /**
     * Stores the display unit and divisor, then rewrites all three labels. It uses the static
     * views, so onCreateView must have run. Example: a target of 2400 in oz gives temp 800, shown
     * as "Total 80 oz".
     */
    public static void setText(int mlcon, String unit){
        mlConvert = mlcon;
        units = unit;
        int tempTotalWaterBalance = totalWaterBalance;

        int temp = tempTotalWaterBalance * 10 / mlConvert;

        if ((mlConvert == 30) && (temp%10 == 0) || (mlConvert == 1))
            tvProgressUnits.setText((Integer.toString(totalWaterBalance/mlConvert)).concat(" ").concat(units));
            else tvProgressUnits.setText((Double.toString((double)(tempTotalWaterBalance * 10 / mlConvert)/10)).concat(" ").concat(units));
        tvPercent.setText(String.format("%d", progressPercent));

        temp = totalVolDay * 10 / mlConvert;
        if ((mlConvert == 30) && (temp%10 == 0)  || (mlConvert == 1))
            tvTotalVolDay.setText("Total ".concat(Integer.toString(totalVolDay/mlConvert)).concat(" ").concat(units));
        else tvTotalVolDay.setText("Total ".concat(Double.toString((double)(totalVolDay * 10 / mlConvert)/10)).concat(" ").concat(units));
    }



    /**
     * Sets a new daily target rounded down to a multiple of 100 and recomputes the percentage,
     * clamped to 0 to 100. Example: 2450 becomes 2400, and a balance of 600 gives 25 percent. A
     * target below 100 rounds to 0 and the division throws ArithmeticException.
     */
    public static void setTotalBalance(int totalVol){
        int tempTotal = (totalVol/100 * 100);
        int tempPercent = totalWaterBalance*100/tempTotal;
        if (tempPercent < 0) tempPercent = 0;
        if (tempPercent > 100) tempPercent = 100;

        drawView.targetHeight = waterMin - waterToPercent * tempPercent;
        progressWheel.setSecondaryProgress(tempPercent);
        progressPercent = tempPercent;
        // Rounds the balance down to whole percent steps of the new target, e.g. 610 with 24 ml
        // steps gives 600.
        totalWaterInBody = totalWaterBalance - (totalWaterBalance%(tempTotal/100));
        totalVolDay = tempTotal;
        tvPercent.setText(Integer.toString(progressPercent));
        int temp = totalVolDay * 10 / mlConvert;
        if ((mlConvert == 30) && (temp%10 == 0)  || (mlConvert == 1))
            tvTotalVolDay.setText("Total ".concat(Integer.toString(totalVolDay/mlConvert)).concat(" ").concat(units));
        else tvTotalVolDay.setText("Total ".concat(Double.toString((double)(totalVolDay * 10 / mlConvert)/10)).concat(" ").concat(units));

        drawView.targetHeight = waterMin - progressPercent * waterToPercent;

        // Saves only when USER_DATA already exists. It re-parses the stored JSON so other keys are
        // kept, and adds the activity volume (rounded to percent steps) and percentAct to the
        // stored values. If parsing fails, jsonObj keeps its previous contents and those are
        // written.
        if (sp.contains(USER_DATA)) {
            String s = sp.getString(USER_DATA, "");
            try {
                jsonObj = new JSONObject(s);
                jsonObj.put("totalWaterInBody", totalWaterInBody + progrVolAct - (progrVolAct%(totalVolDay/100)));

                if (progressPercent + percentAct > 100)
                    jsonObj.put("progressPercent", 100);
                else if (progressPercent + percentAct < 0)
                    jsonObj.put("progressPercent", 0);
                else jsonObj.put("progressPercent", progressPercent + percentAct);
                jsonObj.put("totalVolDay", totalVolDay);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SharedPreferences.Editor editor = sp.edit();
            editor.putString(USER_DATA, jsonObj.toString());
            editor.apply();
        }
    }


    /**
     * Applies currentProgress to the totals, persists the result, and starts the wheel animation.
     * With shaked true it replays the previous amounts with the opposite sign. Needs jsonObj
     * loaded and totalVolDay of at least 100.
     */
    public void changeProgress(final int cupNum, boolean shaked, double coefCup){
        try {
            int steps;

            if (shaked){
                currentProgress = prevCurrentProgress;
                currentProgressVol = prevCurrentProgressVol;
                if(coefCup < 0) coefCup = 1;
                else coefCup = -1;
                wasShaked = true;
            }
            else canBeShaked = false;

            // steps is how many whole percents the balance crossed. Example: target 2400 and
            // balance 1000, adding 250 gives 52 - 41 = 11. An undo reuses prevSteps instead.
            if (coefCup > 0){
                totalWaterBalance += currentProgress;
                if (!shaked) steps = Math.abs(totalWaterBalance * 100 / totalVolDay - (totalWaterBalance - currentProgress) * 100 / totalVolDay);
                else steps = prevSteps;

            }
            else{
                totalWaterBalance -= currentProgress;
                if (!shaked) steps = Math.abs(totalWaterBalance * 100 / totalVolDay - (totalWaterBalance + currentProgress) * 100 / totalVolDay);
                else steps = prevSteps;

            }
            // progressVol sums the raw dragged volumes; an undo subtracts the last one.
            if (shaked) progressVol -= currentProgressVol;
            else {
                prevSteps = steps;
                progressVol += currentProgressVol;
            }

            prevCurrentProgress = currentProgress;
            prevCurrentProgressVol = currentProgressVol;

            currentProgress = 0;


            // The day key uses Calendar.MONTH, which is zero-based; setInitValues and resetValues
            // pass the same number back to Calendar.set, so the round trip is consistent.
            Calendar calendar = Calendar.getInstance();
            String lastDrink = String.format("%d/%d/%d", calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.YEAR));


            int totalWaterInBodyToWrite = totalWaterInBody;
            int percentToWrite;

            try {

                // The wheel has not moved yet (ValidHandler moves it later), so the stored
                // percentage is its current value plus or minus steps, plus percentAct. The body
                // volume moves by whole percent steps, e.g. 11 steps of 24 ml is 264.
                if (coefCup > 0){
                    percentToWrite = progressWheel.getSecondaryProgress() + steps + percentAct;
                    totalWaterInBodyToWrite += (totalVolDay/100) * steps;
                } else{

                    percentToWrite = progressWheel.getSecondaryProgress() - steps + percentAct;
                    totalWaterInBodyToWrite -= (totalVolDay/100) * steps;
                }

                jsonObj.put("totalWaterInBody", progrVolAct + totalWaterInBodyToWrite - (progrVolAct%(totalVolDay/100)));
                jsonObj.put("dateLastDrink", lastDrink);

                if (percentToWrite > 100)
                    jsonObj.put("progressPercent", 100);
                else if (percentToWrite < 0)
                    jsonObj.put("progressPercent", 0);
                else jsonObj.put("progressPercent", percentToWrite);

                // statVols maps each day key to that day's balance; each change overwrites today's
                // entry.
                if (jsonObj.has("statVols")) {
                    innerJsonObj = jsonObj.optJSONObject("statVols");
                    innerJsonObj.put(lastDrink, totalWaterBalance);
                }
                else{
                    innerJsonObj = new JSONObject();
                    innerJsonObj.put(lastDrink, totalWaterBalance);
                    jsonObj.put("statVols", innerJsonObj);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            saveInSP(jsonObj.toString());


            // The second save adds progressVol and the balance with the activity volume added
            // back, so the stored balance excludes the activity deduction applied in
            // setInitValues.
            try {
                jsonObj.put("progressVol", progressVol);
                jsonObj.put("totalWaterBalance", totalWaterBalance + progrVolAct);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            saveInSP(jsonObj.toString());

            final int stepsRun = steps;
            final double coefRun = coefCup;
            // The worker thread sends one step message every 25 ms and then one end message, e.g.
            // 11 steps take about 275 ms. Only the step messages carry the coefficient, because
            // the end message only re-enables input.
            Runnable myRunnable = new Runnable() {
                public void run() {
                    int i;
                    for (i = 0; i < stepsRun; i++) {

                        try {
                            TimeUnit.MILLISECONDS.sleep(25);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putBoolean("progressBegin", false);
                        data.putBoolean("progressEnd", false);
                        data.putInt("cupNumber", cupNum);
                        data.putDouble("coef", coefRun);
                        msg.setData(data);
                        h.sendMessage(msg);
                    }

                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putBoolean("progressBegin", false);
                    data.putBoolean("progressEnd", true);
                    data.putInt("cupNumber", cupNum);
                    msg.setData(data);
                    h.sendMessage(msg);

                }
            };
            Thread myThread = new Thread(myRunnable);
            myThread.start();
        } catch (Exception e){
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\nIn: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Applies one percent of wheel movement per step message. totalWaterInBody changes by one step
     * even when the wheel is held back, so it keeps track of a deficit or surplus. Example: from
     * -48 with 24 ml steps, adding 3 steps leaves the wheel still for two messages and moves it
     * once on the third.
     */
    static class ValidHandler extends Handler {
        int cupNumber = 0;
        WeakReference<Activity> wrActivity;
        public ValidHandler(Activity activity){
                wrActivity = new WeakReference<Activity>(activity);
            }

            @Override
        public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Activity activityMain = wrActivity.get();
                if (activityMain != null) {
                    Bundle b = msg.getData();
                    cupNumber = b.getInt("cupNumber");
                    if (!b.getBoolean("progressEnd")){
                        if (b.getDouble("coef") > 0) {
                            if ((progressWheel.getSecondaryProgress() < 100) && (totalWaterInBody >= 0))
                                progressWheel.setSecondaryProgress(progressWheel.getSecondaryProgress() + 1);
                            totalWaterInBody += (totalVolDay / 100);
                        }
                        else {
                            if ((progressWheel.getSecondaryProgress() > 0) && (totalWaterInBody <= totalVolDay))
                                progressWheel.setSecondaryProgress(progressWheel.getSecondaryProgress() - 1);
                            totalWaterInBody -= (totalVolDay / 100);
                        }
                        tvPercent.setText(String.format("%d", progressWheel.getSecondaryProgress()));
                    } else {
                        progressPercent = progressWheel.getSecondaryProgress();
                        canBeShaked = true;
                        canBeAdded = true;
                    }
                }

        }
    }


    /**
     * Fill-after keeps the end alpha after the animation finishes; a zero duration applies it at
     * once.
     */
    public static void setAlpha(View view, float startAlpha, float endAlpha, int duration, int startOffset) {

        AlphaAnimation animation1 = new AlphaAnimation(startAlpha, endAlpha);
        animation1.setDuration(duration);
        animation1.setStartOffset(startOffset);
        animation1.setFillAfter(true);
        view.startAnimation(animation1);


    }

    /**
     * Sets where the water surface moves, from the balance before changeProgress updates it.
     * Example: startVal 41, steps 11, 11.31 pixels per percent and waterMin 1300 give 1300 -
     * 52*11.31 ≈ 712, clamped at waterMax.
     */
    private void changeWaterLevel(boolean shaked, int startVal, double coef){
        try {
            int steps;
            if (coef > 0){
                if (!shaked) steps = Math.abs((totalWaterBalance + currentProgress) * 100 / totalVolDay - totalWaterBalance *100/totalVolDay);
                else steps = prevSteps;
                drawView.targetHeight = waterMin - (startVal + steps) * waterToPercent;
                if (drawView.targetHeight < waterMax)
                    drawView.targetHeight = waterMax;
                // While the body volume is below zero, the target is based on the deficit in
                // steps, e.g. -48 with 24 ml steps plus 3 steps gives 1 percent; if the change
                // does not reach zero, the water stays at the bottom.
                if (totalWaterInBody < 0)
                    drawView.targetHeight = waterMin - (totalWaterInBody/(totalVolDay/100) + steps) * waterToPercent;
                if (totalWaterInBody + currentProgress <=0)
                    drawView.targetHeight  = waterMin;

            }
            else{

                // For removal the surface moves down by steps, clamped at waterMin; a surplus
                // above the target counts from totalWaterInBody, and if the target is still
                // exceeded afterwards the water stays at the top.
                if (!shaked) steps = Math.abs((totalWaterBalance - currentProgress) * 100/ totalVolDay - totalWaterBalance *100/totalVolDay);
                else steps = prevSteps;

                drawView.targetHeight = waterMin -  (startVal - steps) * waterToPercent;

                if (drawView.targetHeight > waterMin)
                    drawView.targetHeight = waterMin;
                if (totalWaterInBody > totalVolDay)
                    drawView.targetHeight = waterMin -  (totalWaterInBody/(totalVolDay/100) - steps) * waterToPercent;
                if (totalWaterInBody - currentProgress >=totalVolDay)
                    drawView.targetHeight = waterMax;
            }

            // velocity is steps times pixels per percent, halved, e.g. 11 * 11.31 / 2 ≈ 62.2; the
            // counters and the draw flag are cleared at the same time.
            drawView.velocity = steps * waterToPercent/2.0f;
            drawView.counter = 0;
            drawView.innerCounter = 0;
            drawView.draw = false;
            }catch (Exception e){
                Toast.makeText(activity, "Exception: " + e.getMessage() + "\nIn: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
            }
    }

    /**
     * Registers the accelerometer again, paired with the unregistration in onPause, and reloads
     * the stored state each time the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        setInitValues();
    }

    @Override
    public void onPause() {
        mSensorManager.unregisterListener(mSensorListener);
        super.onPause();
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background; sp
     * must already have been set by setInitValues or resetValues.
     */
    static void saveInSP(String s){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(USER_DATA, s);
        editor.apply();
    }

    /**
     * Loads the stored state, resets it on a new day, deducts today's finished activities, and
     * refreshes the wheel, water and labels.
     */
    private void setInitValues(){
        try {
            Calendar calendar2 = Calendar.getInstance();
            final int dayOnCreate = calendar2.get(Calendar.DAY_OF_WEEK);
            final int nowOnCreate = 60 * calendar2.get(Calendar.HOUR_OF_DAY) + calendar2.get(Calendar.MINUTE);
            // Maps DAY_OF_WEEK to a Monday-first index: Monday (2) gives 0 and Sunday (1) gives
            // -1, which becomes 6.
            int j = dayOnCreate - 2;
            if (j < 0) j = 6;

            String s;
            String dateLastDrink = "";
            sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            if (sp.contains(USER_DATA)) {
                s = sp.getString(USER_DATA, "");

                try {
                    jsonObj = new JSONObject(s);

                    totalVolDay = jsonObj.optInt("totalVolDay", 2400);
                    totalWaterInBody = jsonObj.optInt("totalWaterInBody");
                    totalWaterBalance = jsonObj.optInt("totalWaterBalance");
                    progressVol = jsonObj.optInt("progressVol");
                    progressPercent = jsonObj.optInt("progressPercent");
                    // optString returns an empty string when "units" is missing; any value other
                    // than "oz" is later turned into ml.
                    units = jsonObj.optString("units");
                    dateLastDrink = jsonObj.optString("dateLastDrink");

                    if (jsonObj.has("activities")) {
                        jsonArray  = new JSONArray();
                        jsonArray = jsonObj.optJSONArray("activities");
                        innerJsonObj = new JSONObject();
                        innerJsonObj = jsonArray.optJSONObject(j);

                        int n = innerJsonObj.optInt("numActivities");

                        innerJsonArray  = new JSONArray();
                        innerJsonArray = innerJsonObj.optJSONArray("activitiesOfDay");
                        startTimeAct = new int[n];
                        finishTimeAct = new int[n];


                        // Activity times are read as doubles and truncated to whole hours and
                        // minutes before being turned into minutes since midnight.
                        for (int i = 0; i < n; i++) {
                            hasAct = true;
                            innerJsonObjDay = new JSONObject();
                            innerJsonObjDay = innerJsonArray.optJSONObject(i);

                            startTimeAct[i] = 60 * (int)innerJsonObjDay.optDouble("startHourTime") + (int)innerJsonObjDay.optDouble("startMinuteTime");
                            finishTimeAct[i] = 60 * (int)innerJsonObjDay.optDouble("finishHourTime") + (int)innerJsonObjDay.optDouble("finishMinuteTime");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                jsonObj = new JSONObject();
                saveInSP(jsonObj.toString());
                totalVolDay = 2400;
                totalWaterInBody = 0;
                totalWaterBalance = 0;
                progressVol = 0;
                progressPercent = 0;
                units = "ml";
            }

            if (totalVolDay < 0) totalVolDay = 0;
            if (units.equals("oz")) mlConvert = 30;
                else {
                mlConvert = 1;
                units = "ml";
            }

            // calendar gets the stored date but keeps the current time of day, so on the same day
            // it is not earlier than calendar2 and after() is false; only a later day clears the
            // daily totals.
            if (!dateLastDrink.equals("")) {
                try{
                    String[] dateLastDrinkStr = dateLastDrink.split("/");
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR,Integer.parseInt(dateLastDrinkStr[2]));
                    calendar.set(Calendar.MONTH, Integer.parseInt(dateLastDrinkStr[1]));
                    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateLastDrinkStr[0]));
                    if (calendar2.after(calendar)) {
                        totalWaterInBody = 0;
                        totalWaterBalance = 0;
                        progressVol = 0;
                        progressPercent = 0;
                        progressWheel.setSecondaryProgress(0);
                        try {
                            jsonObj.put("progressVol", progressVol);
                            jsonObj.put("totalWaterBalance", totalWaterBalance);
                            jsonObj.put("totalVolDay", totalVolDay);
                            jsonObj.put("totalWaterInBody", totalWaterInBody);
                            jsonObj.put("progressPercent", progressPercent);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        saveInSP(jsonObj.toString());
                    } else {
                        progressWheel.setSecondaryProgress(progressPercent);
                    }
                } catch (Exception e){
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
            // Only activities that finished before now are counted, each as minutes times coefAct.
            // Example: 30 minutes gives 150 ml, which is 6 percent of 2400.
            percentAct = 0;
            progrVolAct = 0;
            if (hasAct){
                for (int i = 0; i<finishTimeAct.length; i++)
                    if (finishTimeAct[i] < nowOnCreate) {
                        percentAct += (int) ((finishTimeAct[i] - startTimeAct[i]) * coefAct * 100.0 / totalVolDay);
                        progrVolAct += (int) ((finishTimeAct[i] - startTimeAct[i]) * coefAct);
                    }
            }
            // Example with a target of 2400 and a stored balance of 1000 at 41 percent, minus 150:
            // the balance becomes 850, the body volume 35*24 = 840, percentAct |41 - 35| = 6, and
            // the percentage 35.
            totalWaterBalance -= progrVolAct;
            totalWaterInBody = totalWaterBalance / (totalVolDay/100) * (totalVolDay/100);
            percentAct = Math.abs(progressPercent - totalWaterBalance / (totalVolDay/100));
            progressPercent = totalWaterBalance / (totalVolDay/100);
            if (progressPercent < 0) progressPercent = 0;
            if (progressPercent > 100) progressPercent = 100;
            progressWheel.setSecondaryProgress(progressPercent);
            drawView.targetHeight = waterMin - progressPercent * waterToPercent;
            setText(mlConvert, units);
        }catch (Exception e){
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\nIn: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs at the start of every drag. It reads only the last drink date, and when a new day has
     * begun or progressVol exceeds 200000 it clears the totals and redoes the activity deduction
     * as in setInitValues. Otherwise it only re-syncs the wheel with progressPercent.
     */
    private void resetValues(){
        try {
            Calendar calendar2 = Calendar.getInstance();
            final int dayOnCreate = calendar2.get(Calendar.DAY_OF_WEEK);
            final int nowOnCreate = 60 * calendar2.get(Calendar.HOUR_OF_DAY) + calendar2.get(Calendar.MINUTE);
            int j = dayOnCreate - 2;
            if (j < 0) j = 6;

            String s;
            String dateLastDrink = "";
            sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            if (sp.contains(USER_DATA)) {
                s = sp.getString(USER_DATA, "");

                try {
                    jsonObj = new JSONObject(s);
                    dateLastDrink = jsonObj.optString("dateLastDrink");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                jsonObj = new JSONObject();
                saveInSP(jsonObj.toString());
            }

            if (!dateLastDrink.equals("")) {
                try {
                    String[] dateLastDrinkStr = dateLastDrink.split("/");
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, Integer.parseInt(dateLastDrinkStr[2]));
                    calendar.set(Calendar.MONTH, Integer.parseInt(dateLastDrinkStr[1]));
                    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateLastDrinkStr[0]));
                    if ((calendar2.after(calendar)) || (progressVol > 200000)) {
                        totalWaterInBody = 0;
                        totalWaterBalance = 0;
                        progressVol = 0;
                        progressPercent = 0;
                        progressWheel.setSecondaryProgress(0);
                        try {
                            jsonObj.put("progressVol", progressVol);
                            jsonObj.put("totalWaterBalance", totalWaterBalance);
                            jsonObj.put("totalVolDay", totalVolDay);
                            jsonObj.put("totalWaterInBody", totalWaterInBody);
                            jsonObj.put("progressPercent", progressPercent);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        saveInSP(jsonObj.toString());


                        // Re-reads what was just saved, to load today's activities from the stored
                        // JSON.
                        if (sp.contains(USER_DATA)) {
                            s = sp.getString(USER_DATA, "");

                            try {
                                jsonObj = new JSONObject(s);

                                if (jsonObj.has("activities")) {
                                    jsonArray = new JSONArray();
                                    jsonArray = jsonObj.optJSONArray("activities");
                                    innerJsonObj = new JSONObject();
                                    innerJsonObj = jsonArray.optJSONObject(j);

                                    int n = innerJsonObj.optInt("numActivities");

                                    innerJsonArray = new JSONArray();
                                    innerJsonArray = innerJsonObj.optJSONArray("activitiesOfDay");
                                    startTimeAct = new int[n];
                                    finishTimeAct = new int[n];


                                    for (int i = 0; i < n; i++) {
                                        hasAct = true;
                                        innerJsonObjDay = new JSONObject();
                                        innerJsonObjDay = innerJsonArray.optJSONObject(i);

                                        startTimeAct[i] = 60 * (int) innerJsonObjDay.optDouble("startHourTime") + (int) innerJsonObjDay.optDouble("startMinuteTime");
                                        finishTimeAct[i] = 60 * (int) innerJsonObjDay.optDouble("finishHourTime") + (int) innerJsonObjDay.optDouble("finishMinuteTime");
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        percentAct = 0;
                        progrVolAct = 0;
                        if (hasAct) {
                            for (int i = 0; i < finishTimeAct.length; i++)
                                if (finishTimeAct[i] < nowOnCreate) {
                                    percentAct += (int) ((finishTimeAct[i] - startTimeAct[i]) * coefAct * 100.0 / totalVolDay);
                                    progrVolAct += (int) ((finishTimeAct[i] - startTimeAct[i]) * coefAct);
                                }
                        }
                        totalWaterBalance -= progrVolAct;
                        totalWaterInBody = totalWaterBalance / (totalVolDay / 100) * (totalVolDay / 100);
                        percentAct = Math.abs(progressPercent - totalWaterBalance / (totalVolDay / 100));
                        progressPercent = totalWaterBalance / (totalVolDay / 100);
                        if (progressPercent < 0) progressPercent = 0;
                        if (progressPercent > 100) progressPercent = 100;
                        progressWheel.setSecondaryProgress(progressPercent);
                        drawView.targetHeight = waterMin - progressPercent * waterToPercent;
                        setText(mlConvert, units);


                    } else {
                        progressWheel.setSecondaryProgress(progressPercent);
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }catch (Exception e){
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\nIn: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }



/**
 * Runs on the Timer thread and only clears a flag, ending the shake-undo window.
 */
class MyTimerTask extends TimerTask {
    @Override
    public void run() {
        canBeShaked = false;
    }
}

/**
 * Runs on the Timer thread, where views must not be touched, so it posts to textH, which updates
 * the label on the UI thread.
 */
class MyTimerTaskVolInvis extends TimerTask {
    @Override
    public void run() {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putBoolean("progressBegin", false);
        msg.setData(data);
        textH.sendMessage(msg);
    }
}

/**
 * Detects a shake from jumps in acceleration magnitude. Example: at rest near 9.8, a reading of 17
 * gives a delta of 7.2, enough to pass the threshold of 6.
 */
private final SensorEventListener mSensorListener = new SensorEventListener() {

    @Override
    public void onSensorChanged(SensorEvent se) {
        try {
            float x = se.values[0];
            float y = se.values[1];
            float z = se.values[2];
            mAccelLast = mAccelCurrent;
            mAccelCurrent = (float) Math.sqrt((double) (x*x + y*y + z*z));
            float delta = mAccelCurrent - mAccelLast;
            mAccel = mAccel * 0.9f + delta; // perform low-cut filter
            // Undo needs all of these: a previous cup with a nonzero coefficient, no earlier undo
            // of it, the 5000 ms window still open, and no wheel animation running.
            if ((mAccel > 6) && (prevCupNumber != 0) && (!wasShaked) && (canBeShaked) && (prevCoefCup != 0) && (canBeAdded)) {
                Toast.makeText(activity, getResources().getString(R.string.shaked), Toast.LENGTH_LONG).show();
                final int startVal = progressWheel.getSecondaryProgress();
                // The water level gets the reversed sign directly, while changeProgress receives
                // the original coefficient and reverses it itself.
                int coef;
                if (prevCoefCup < 0) coef = 1;
                else coef = -1;

                if (mTimerVolInvis != null)
                    mTimerVolInvis.cancel();
                mTimerVolInvis = new Timer();
                mMyTimerTaskVolInvis = new MyTimerTaskVolInvis();
                mTimerVolInvis.schedule(mMyTimerTaskVolInvis, 500);


                // The water level is set first, and both calls use prevSteps, so the reversal
                // matches the original movement.
                changeWaterLevel(true, startVal, coef);
                changeProgress(prevCupNumber, true, prevCoefCup);
            }
        } catch (Exception e){
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\nIn: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    };
}
