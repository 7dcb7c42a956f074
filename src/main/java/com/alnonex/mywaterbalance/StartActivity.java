/*
 * Runs a portrait intro screen with a ViewPager of five FragmentStart pages, a row of five dot
 * views that marks the selected page, and a dismiss button whose look is a bitmap drawn in code.
 * Sizes and margins are scaled from a 640 by 1136 pixel reference layout to the real screen by
 * translateWidth and translateHeight, which need deviceWidth and deviceHeight set first in
 * onCreate. Page changes update currentFragmPos and redraw the dots, and touches on the button
 * swap its pressed and normal bitmaps. A click saves a JSON object holding firstLaunch true under
 * USER_DATA and opens MainActivity.
 */
package com.alnonex.mywaterbalance;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AppCompatActivity {
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Index of the page now shown, 0 to 4; set by the page listener and passed to
     * setButtonsImages.
     */
    int currentFragmPos = 0;
    /**
     * The iphone pair is the 640 by 1136 reference size used as divisors when scaling; greenBtD is
     * the height in pixels of the dismiss button's bitmap.
     */
    int iphoneWidth,iphoneHeight,greenBtD,deviceWidth,deviceHeight;
    ImageView ivStart1,ivStart2,ivStart3,ivStart4,ivStart5,ivStartDismiss;
    TextView tvStart;
    LinearLayout llDial,llStartDialText;
    JSONObject jsonObj;
    SharedPreferences sp;
    public static final String SP_NAME = "MY_WATER_BALANCE_SP";
    public static final String USER_DATA = "USER_DATA";
    public static final String CURRENT_FRAGMENT_KEY = "CURRENT_FRAGMENT_KEY";
    private Tracker mTracker;
    @Override
    protected void onResume() {
        super.onResume();
        // The screen view hit is sent on every resume, not only after creation, so each return to
        // this screen counts again.
        mTracker.setScreenName("Activity~Start");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // Coloring the status bar needs API 21; translucency is cleared and system bar background
        // drawing is turned on because setStatusBarColor has effect only under those flags.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorActBar));
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        // Any exception during setup is shown as a toast instead of ending the activity, and the
        // steps after the failing one are skipped.
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            deviceWidth = dm.widthPixels;
            deviceHeight = dm.heightPixels;
            iphoneHeight = 1136;
            iphoneWidth = 640;
            // On devices whose name starts with Meizu the height is cut by 0.3 inch worth of
            // pixels, 144 at 480 dpi, which shrinks every later translateHeight result.
            if(MainActivity.getDeviceName().startsWith("Meizu")||MainActivity.getDeviceName().startsWith("MEIZU")){
                deviceHeight = deviceHeight - (int)(0.3 * dm.densityDpi);
            }

            ivStart1 = (ImageView)findViewById(R.id.ivStart1);
            ivStart2 = (ImageView)findViewById(R.id.ivStart2);
            ivStart3 = (ImageView)findViewById(R.id.ivStart3);
            ivStart4 = (ImageView)findViewById(R.id.ivStart4);
            ivStart5 = (ImageView)findViewById(R.id.ivStart5);
            ivStartDismiss = (ImageView)findViewById(R.id.ivStartDismiss);
            llDial = (LinearLayout)findViewById(R.id.llDialStart);
            llStartDialText = (LinearLayout)findViewById(R.id.llStartDialText);
            final LinearLayout llStartViewPager = (LinearLayout)findViewById(R.id.llStartViewPager);
            tvStart = (TextView)findViewById(R.id.tvStart);

            tvStart.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_skip));

            // The button is 0.3 inch tall but no shorter than 100 reference rows: at 480 dpi on a
            // 1920 pixel tall screen, 0.3 inch gives 144 and translateHeight(100) gives
            // 1920*100/1136 = 169, so greenBtD becomes 169.
            greenBtD = (int)(0.3*dm.densityDpi);
            if(greenBtD<translateHeight(100)){
                greenBtD = translateHeight(100);
            }

            // The pager area takes 800 of the 1136 reference rows; its margins use the width
            // scale, so on a 1080 pixel wide screen the side and top margins come to 33 and 67
            // pixels.
            LinearLayout.LayoutParams layoutParamsll = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, translateHeight(800));
            layoutParamsll.setMargins(translateWidth(20), translateWidth(40), translateWidth(20), 0);

            llStartViewPager.setLayoutParams(layoutParamsll);

            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
            mViewPager = (ViewPager)findViewById(R.id.containerDialog);
            mViewPager.setAdapter(mSectionsPagerAdapter);
            // Only page selection matters here: it records the new index and moves the highlighted
            // dot.
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentFragmPos = position;
                    setButtonsImages(currentFragmPos);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // The listener does not fire for the starting page, so the first dot is marked here.
            setButtonsImages(currentFragmPos);

            ivStartDismiss.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Down and move show the pressed look; up, cancel and any other action restore
                    // the normal one. Returning false leaves the event unconsumed so the click
                    // listener still gets the tap.
                    if(motionEvent.getAction()==MotionEvent.ACTION_DOWN||motionEvent.getAction()==MotionEvent.ACTION_MOVE){
                        setButtonColor(true);
                    }
                    else{
                        setButtonColor(false);
                    }
                    return false;
                }
            });

            ivStartDismiss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setButtonColor(false);
                    try {
                        // A fresh object replaces whatever USER_DATA held before, so only
                        // firstLaunch is stored; apply writes it in the background while
                        // MainActivity is started with fragment index 0.
                        jsonObj = new JSONObject();
                        jsonObj.put("firstLaunch",true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(USER_DATA, jsonObj.toString());
                    editor.apply();
                    Intent i = new Intent(getApplicationContext(),MainActivity.class);
                    i.putExtra(CURRENT_FRAGMENT_KEY,0);
                    startActivity(i);

                }
            });

            // Draws the normal button before any touch; this needs greenBtD and the views found
            // above.
            setButtonColor(false);
            // sp is read only by the click handler, which cannot run before onCreate returns, so
            // assigning it last is enough.
            sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);

        }catch(Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Gives the dot at currentPos the dot_b background and the other four dot_w. Position 4 and
     * any value outside 0 to 3, negative ones included, fall to the default and mark the fifth
     * dot.
     */
    void setButtonsImages(int currentPos){
        try {
            switch (currentPos) {
                case 0:
                    ivStart1.setBackgroundResource(R.drawable.dot_b);
                    ivStart2.setBackgroundResource(R.drawable.dot_w);
                    ivStart3.setBackgroundResource(R.drawable.dot_w);
                    ivStart4.setBackgroundResource(R.drawable.dot_w);
                    ivStart5.setBackgroundResource(R.drawable.dot_w);
                    break;
                case 1:
                    ivStart1.setBackgroundResource(R.drawable.dot_w);
                    ivStart2.setBackgroundResource(R.drawable.dot_b);
                    ivStart3.setBackgroundResource(R.drawable.dot_w);
                    ivStart4.setBackgroundResource(R.drawable.dot_w);
                    ivStart5.setBackgroundResource(R.drawable.dot_w);
                    break;
                case 2:
                    ivStart1.setBackgroundResource(R.drawable.dot_w);
                    ivStart2.setBackgroundResource(R.drawable.dot_w);
                    ivStart3.setBackgroundResource(R.drawable.dot_b);
                    ivStart4.setBackgroundResource(R.drawable.dot_w);
                    ivStart5.setBackgroundResource(R.drawable.dot_w);
                    break;
                case 3:
                    ivStart1.setBackgroundResource(R.drawable.dot_w);
                    ivStart2.setBackgroundResource(R.drawable.dot_w);
                    ivStart3.setBackgroundResource(R.drawable.dot_w);
                    ivStart4.setBackgroundResource(R.drawable.dot_b);
                    ivStart5.setBackgroundResource(R.drawable.dot_w);
                    break;
                default:
                    ivStart1.setBackgroundResource(R.drawable.dot_w);
                    ivStart2.setBackgroundResource(R.drawable.dot_w);
                    ivStart3.setBackgroundResource(R.drawable.dot_w);
                    ivStart4.setBackgroundResource(R.drawable.dot_w);
                    ivStart5.setBackgroundResource(R.drawable.dot_b);
                    break;
            }
        }catch(Exception e){
            // The toast shows the message and the first stack frame, where the exception was
            // thrown.
            Toast.makeText(this,"Exception: "+e.getMessage()+"\nIn: "+e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Builds a new bitmap on each call, translateWidth(600) wide and greenBtD tall, and sets it on
     * the dismiss button. Untouched, a white rounded rectangle is covered by an inset
     * colorIntroduction one, leaving a white border translateHeight(4) wide, and the label is
     * white; touched, the bitmap is plain white and the label turns colorIntroduction, so fill and
     * text swap colors.
     */
    private void setButtonColor(boolean isTouched){
        int colorText;
        if(isTouched){
            colorText = ContextCompat.getColor(getApplicationContext(), R.color.colorIntroduction);
        }
        else{
            colorText = ContextCompat.getColor(getApplicationContext(), R.color.colorWhite);
        }

        Bitmap result = Bitmap.createBitmap(translateWidth(600), greenBtD, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();

        paint.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
        RectF rect = new RectF(0,0,translateWidth(600),greenBtD);
        // Corner radius is greenBtD/8 by integer division, 21 for a 169 pixel button; the inner
        // radius is reduced by the same inset so the border keeps an even width around the
        // corners.
        canvas.drawRoundRect(rect,greenBtD/8,greenBtD/8, paint);
        if(!isTouched) {
            paint.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorIntroduction));
            rect = new RectF(translateHeight(4), translateHeight(4), translateWidth(600) - translateHeight(4), greenBtD - translateHeight(4));
            canvas.drawRoundRect(rect, greenBtD / 8 - translateHeight(4), greenBtD / 8 - translateHeight(4), paint);
        }
        paint.setTextSize(translateHeight(23));
        tvStart.setTextColor(colorText);
        ivStartDismiss.setImageBitmap(result);

    }

    /**
     * Scales a length from the 640 pixel reference width: 600 on a 1080 pixel wide screen gives
     * 1080*600/640 = 1012.5, truncated to 1012.
     */
    private int translateWidth(int width){
        return (int)((double)(deviceWidth * width)/(double)iphoneWidth);
    }
    /**
     * Same scaling against the 1136 reference height, using deviceHeight after any Meizu
     * reduction.
     */
    private int translateHeight(int height){
        return (int)((double)(deviceHeight * height)/(double)iphoneHeight);
    }
    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager and calls getItem only
     * for a position that has none yet.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            FragmentStart fragmentStart;
            switch (position) {
                case 0:
                    fragmentStart = FragmentStart.newInstance(0);
                    break;
                case 1:
                    fragmentStart = FragmentStart.newInstance(1);
                    break;
                case 2:
                    fragmentStart = FragmentStart.newInstance(2);
                    break;
                case 3:
                    fragmentStart =FragmentStart.newInstance(3);
                    break;
                default:
                    fragmentStart =FragmentStart.newInstance(4);
                    break;
            }
            return fragmentStart;
        }

        /**
         * Must match the five dot views and the cases of setButtonsImages, which has no dot for a
         * sixth page.
         */
        @Override
        public int getCount() {
            // How many pages we have in total
            return 5;
        }
    }
}
