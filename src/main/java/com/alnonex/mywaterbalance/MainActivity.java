/*
 * Hosts the app's five pages in a ViewPager under a row of four icon tabs, scaling layout sizes
 * against a 640x1136 reference screen. onCreate reads the saved USER_DATA JSON and may start
 * StartActivity or EnterPassActivity on top of this screen. It then syncs the pager position, the
 * tab icons and currentFragmPos. When launched with notification extras it shows a dialog listing
 * the events. The tab height, dialog sizes and translateWidth/translateHeight all share the scaled
 * reference height, so onCreate must finish sizing before the dialog is built.
 */
package com.alnonex.mywaterbalance;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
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
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

	public static final String SP_NAME = "MY_WATER_BALANCE_SP";
	public static final String USER_DATA = "USER_DATA";
	public static final String USER_PASS_KEY = "USER_PASS_KEY";
	public static final String PASS_ON_KEY ="PASS_ON_KEY";
	public static final String ENTER_PASS_BEFORE_MAIN_KEY = "ENTER_PASS_BEFORE_MAIN_KEY";
	public static final String ENTER_PASS_BEFORE_PASS_ON_KEY = "ENTER_PASS_BEFORE_PASS_ON_KEY";
	public static final String ENTER_PASS_BEFORE_CHANGE_PASS_KEY = "ENTER_PASS_BEFORE_CHANGE_PASS_KEY";
	public static final String ENTER_FROM_PROFILE_KEY = "ENTER_FROM_PROFILE_KEY";
	/**
	 * Reference size is 640x1136; iphoneHeight may be raised in onCreate so the tab row fits its
	 * icons, and translateHeight then uses the raised value.
	 */
	int deviceHeight, deviceWidth, iphoneHeight, iphoneWidth, densityDpi;
	String[] events;
	SharedPreferences sp;
	String title = "";
	TextView tvMainHeader, tvProfHeader, tvStatHeader, tvActHeader;
	/**
	 * Index of the visible page, kept in step with the pager by the page listener and the tab
	 * click listener.
	 */
	int currentFragmPos = 0;
	ImageView ivToMain, ivToProfile, ivToSettings, ivToActivities;
	JSONObject jsonObj, innerJsonObj, innerJsonObjDay;
	JSONArray jsonArray, innerJsonArray;
	RelativeLayout rlToMain, rlToProfile, rlToSettings, rlToActivities;
	LinearLayout llButtonsMain;
	String password = "";
	/**
	 * True when a password must be entered before this screen is used; set once in onCreate.
	 */
	boolean entering = false;
	// The {@link ViewPager} that will host the section contents.
	private ViewPager mViewPager;
	// The {@link PagerAdapter} that will provide
	// fragments for each of the sections. We use a {@link FragmentPagerAdapter}
	// derivative, which will keep every
	// loaded fragment in memory.
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private Tracker mTracker;

	@Override
	protected void onResume() {
		super.onResume();

		// mTracker is assigned in onCreate, which runs before onResume, so it is set here.
		mTracker.setScreenName("Activity~Main");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);


		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Get the Analytics Tracker
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();

		try {
			// Status bar colouring uses Window APIs added in API 21, so older devices keep the
			// default bar.
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				Window window = getWindow();
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorActBar));
			}
		} catch (Exception e){
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}

		try {
			// Create the adapter that will return a fragment for each of the four
			// primary sections of the activity.
			mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

			// Set up the ViewPager with the sections adapter.
			mViewPager = (ViewPager) findViewById(R.id.container);
			mViewPager.setAdapter(mSectionsPagerAdapter);

			mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					// Swipes and setCurrentItem calls both end here, keeping the icons in step
					// with the page.
					currentFragmPos = position;
					setButtonsImages(currentFragmPos);
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
			boolean firstLaunch = false;
			// A missing key or malformed JSON leaves firstLaunch false, which routes to
			// StartActivity below.
			if (sp.contains(USER_DATA)) {
				String s = sp.getString(USER_DATA, "");
				try {
					jsonObj = new JSONObject(s);
					firstLaunch = jsonObj.optBoolean("firstLaunch");
					password = jsonObj.optString("userPass");
					// The lock screen is skipped when the Intent has any extras, so reopening from
					// a notification or with a target page does not ask again.
					entering = jsonObj.optBoolean("passOn") && !password.equals("") && getIntent().getExtras() == null;

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// StartActivity is launched on top, but setup below still runs for this activity
			// behind it.
			if (!sp.contains(USER_DATA) || !firstLaunch) {
				Intent i = new Intent(getApplicationContext(), StartActivity.class);
				startActivity(i);
			}

			Typeface tfLight = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Light.ttf");

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			deviceWidth = dm.widthPixels;
			deviceHeight = dm.heightPixels;
			iphoneHeight = 1136;
			iphoneWidth = 640;
			densityDpi = dm.densityDpi;

			// getDeviceName capitalises only the first letter, so both spellings are checked; the
			// height is cut by 0.3 of densityDpi, e.g. 144 px at 480 dpi.
			if (getDeviceName().startsWith("Meizu") || getDeviceName().startsWith("MEIZU")){
				deviceHeight = deviceHeight -(int)(dm.densityDpi*0.3);
			}

			int ivHeight = (BitmapFactory.decodeResource(getResources(), R.drawable.icon_1_on)).getHeight();
			// The tab row is 128 of the 1136 reference units. At deviceHeight 1920 that is 216 px;
			// with a 160 px icon the floor is 240, so iphoneHeight becomes
			// (int)(1136*(1+24/1920.0)) = 1150 and layoutHeight 240.
			int layoutHeight = (int)((deviceHeight*128)/(double)iphoneHeight);
			if (layoutHeight < (ivHeight*1.5)){
				iphoneHeight = (int)((iphoneHeight  * (1 + ((ivHeight*1.5 - layoutHeight)/(double)deviceHeight))));
				layoutHeight = (int)(ivHeight*1.5);
			}

			llButtonsMain = (LinearLayout) findViewById(R.id.llButtonsMain);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, layoutHeight);
			llButtonsMain.setLayoutParams(layoutParams);
			rlToMain = (RelativeLayout) findViewById(R.id.rlToMain);
			rlToProfile = (RelativeLayout) findViewById(R.id.rlToProfile);
			rlToSettings = (RelativeLayout) findViewById(R.id.rlToSettings);
			rlToActivities = (RelativeLayout) findViewById(R.id.rlToActivities);
			ivToMain = (ImageView) findViewById(R.id.ivToMain);
			ivToProfile = (ImageView) findViewById(R.id.ivToProfile);
			ivToSettings = (ImageView) findViewById(R.id.ivToSettings);
			ivToActivities = (ImageView) findViewById(R.id.ivToActivities);
			tvMainHeader = (TextView) findViewById(R.id.tvMainHeader);
			tvProfHeader = (TextView) findViewById(R.id.tvProfHeader);
			tvStatHeader = (TextView) findViewById(R.id.tvStatHeader);
			tvActHeader = (TextView) findViewById(R.id.tvActHeader);
			tvMainHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
			tvProfHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
			tvStatHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
			tvActHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
			tvMainHeader.setTypeface(tfLight);
			tvProfHeader.setTypeface(tfLight);
			tvStatHeader.setTypeface(tfLight);
			tvActHeader.setTypeface(tfLight);

			Bundle extras = getIntent().getExtras();
			// currentFragmPos falls back to page 0 when there are no extras or the key is absent.
			// Otherwise the pager jumps to the page in the extra. That value is expected to be
			// 0..4; setButtonsImages lights the fourth icon for anything past 2.
			if ((extras == null) || !extras.containsKey("CURRENT_FRAGMENT_KEY")) {
				currentFragmPos = 0;
			} else if (extras.containsKey("CURRENT_FRAGMENT_KEY")){
				currentFragmPos = extras.getInt("CURRENT_FRAGMENT_KEY");
				mViewPager.setCurrentItem(currentFragmPos);
			} else {
				currentFragmPos = extras.getInt("CURRENT_FRAGMENT_KEY");
				mViewPager.setCurrentItem(currentFragmPos);
			}

			// Runs for every launch, so the icons match the page even when the listener has not
			// fired for page 0.
			setButtonsImages(currentFragmPos);

			// EnterPassActivity is started after the pager and tabs are set up, so this screen is
			// ready underneath.
			if (entering){
				Intent intent = new Intent(getApplicationContext(), EnterPassActivity.class);
				intent.putExtra(ENTER_PASS_BEFORE_MAIN_KEY, true);
				startActivity(intent);
			}

			// showCustomDialog reads title and events, so they are filled first; a missing title
			// stays "".
			if (extras != null && extras.containsKey("NOTIFICATION_KEY")) {
				if (extras.containsKey("NOTIFICATION_TITLE_KEY")){
					title = extras.getString("NOTIFICATION_TITLE_KEY");
				}
				if (extras.containsKey("NOTIFICATION_TEXT_KEY")) {
					events = extras.getStringArray("NOTIFICATION_TEXT_KEY");
				}
				showCustomDialog();
			}

			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.rlToMain:
							if (currentFragmPos != 0) {
								currentFragmPos = 0;
								setButtonsImages(currentFragmPos);
							}
							break;
						case R.id.rlToProfile:
							if (currentFragmPos != 1) {
								currentFragmPos = 1;
								setButtonsImages(currentFragmPos);
							}
							break;
						case R.id.rlToSettings:
							if (currentFragmPos != 2) {
								currentFragmPos = 2;
								setButtonsImages(currentFragmPos);
							}
							break;
						case R.id.rlToActivities:
							if (currentFragmPos != 3) {
								currentFragmPos = 3;
								setButtonsImages(currentFragmPos);
							}
							break;
						default:
							break;
					}

					// Reached for every click, so tapping the active tab simply re-selects the
					// same page.
					mViewPager.setCurrentItem(currentFragmPos);
				}
			};

			rlToMain.setOnClickListener(onClickListener);
			rlToProfile.setOnClickListener(onClickListener);
			rlToSettings.setOnClickListener(onClickListener);
			rlToActivities.setOnClickListener(onClickListener);

		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Example: manufacturer "samsung", model "SM-G930F" gives "Samsung SM-G930F"; a model that
	 * already begins with the manufacturer is returned alone, capitalised.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Returns "" for null or empty input and changes only the first character; the rest keeps its
	 * case.
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Positions 0 to 2 light icons 1 to 3; every other value, including 3 and 4, lights icon 4.
	 * Errors are shown as a toast naming the top stack frame.
	 */
	void setButtonsImages  (int currentPos){
		try {
			switch (currentPos) {
				case 0:
					ivToMain.setBackgroundResource(R.drawable.icon_1_on);
					ivToProfile.setBackgroundResource(R.drawable.icon_2_off);
					ivToSettings.setBackgroundResource(R.drawable.icon_3_off);
					ivToActivities.setBackgroundResource(R.drawable.icon_4_off);
					break;
				case 1:
					ivToMain.setBackgroundResource(R.drawable.icon_1_off);
					ivToProfile.setBackgroundResource(R.drawable.icon_2_on);
					ivToSettings.setBackgroundResource(R.drawable.icon_3_off);
					ivToActivities.setBackgroundResource(R.drawable.icon_4_off);
					break;
				case 2:
					ivToMain.setBackgroundResource(R.drawable.icon_1_off);
					ivToProfile.setBackgroundResource(R.drawable.icon_2_off);
					ivToSettings.setBackgroundResource(R.drawable.icon_3_on);
					ivToActivities.setBackgroundResource(R.drawable.icon_4_off);
					break;
				default:
					ivToMain.setBackgroundResource(R.drawable.icon_1_off);
					ivToProfile.setBackgroundResource(R.drawable.icon_2_off);
					ivToSettings.setBackgroundResource(R.drawable.icon_3_off);
					ivToActivities.setBackgroundResource(R.drawable.icon_4_on);
					break;
			}
		} catch (Exception e){
			Toast.makeText(this,"Exception: " + e.getMessage() + "\nIn: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
		}
	}

	public void showCustomDialog() {
		try {
			NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Clears every notification this app posted before showing their contents in the
			// dialog.
			nMgr.cancelAll();
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.from_notification_dialog);
			TextView text = (TextView) dialog.findViewById(R.id.tvNotifDialog);
			ImageView image = (ImageView) dialog.findViewById(R.id.ivNotifDialogBut);
			LinearLayout llButt = (LinearLayout) dialog.findViewById(R.id.llNotifDialogBut);
			LinearLayout llText = (LinearLayout) dialog.findViewById(R.id.llNotifDialogText);
			LinearLayout llDial = (LinearLayout) dialog.findViewById(R.id.llNotifDialog);
			int greenBtD;

			// The button side is the larger of 0.3 of densityDpi and 100 reference units. At 480
			// dpi and height 1920 with iphoneHeight 1136 that is max(144, 169) = 169 px.
			if (((int)(densityDpi*0.3) < translateHeight(100))){
				greenBtD = translateHeight(100);
			} else {
				greenBtD = (int)(densityDpi*0.3);
			}

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(translateWidth(600),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			llDial.setLayoutParams(layoutParams);

			LinearLayout.LayoutParams layoutParamsll = new LinearLayout.LayoutParams(translateWidth(600), greenBtD);
			llButt.setLayoutParams(layoutParamsll);
			llButt.setGravity(Gravity.CENTER);

			LinearLayout.LayoutParams layoutParamsll1 = new LinearLayout.LayoutParams(translateWidth(600),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsll1.setMargins(0, translateHeight(30), 0, translateHeight(30));
			llText.setLayoutParams(layoutParamsll1);

			LinearLayout.LayoutParams layoutParamsll2 = new LinearLayout.LayoutParams(greenBtD, greenBtD);
			image.setLayoutParams(layoutParamsll2);

			// A square ARGB bitmap of the button side is drawn by hand and set on the ImageView.
			Bitmap result = Bitmap.createBitmap(greenBtD, greenBtD, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(result);
			Bitmap bmOriginal =  BitmapFactory.decodeResource(getResources(), R.drawable.but_ok);
			int butOkHeight = bmOriginal.getHeight();
			int butOkWidth = bmOriginal.getWidth();
			Paint paint = new Paint();
			paint.setColor(ContextCompat.getColor(this, R.color.colorGreenButton));
			// smooth edges
			paint.setAntiAlias(true);
			RectF rect = new RectF(0, 0, greenBtD, greenBtD);
			// A corner radius of half the side makes the rounded rectangle a circle; the but_ok
			// image is then centred on it using integer offsets.
			canvas.drawRoundRect(rect, greenBtD/2, greenBtD/2, paint);
			canvas.drawBitmap(bmOriginal, (greenBtD - butOkWidth)/2, (greenBtD - butOkHeight)/2, paint);
			image.setImageBitmap(result);

			Typeface tfLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

			// The message is the title followed by one line per event. events must be non-null;
			// otherwise the loop throws and the catch shows a toast instead of the dialog.
			String message = title ;
			for (int i=0; i<events.length;i++){
				message = message.concat("\n").concat(events[i]);
			}
			text.setText(message);
			text.setPadding(translateWidth(30), 0, translateWidth(30), 0);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_notif));
			text.setTypeface(tfLight);

			llButt.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});

			// Only the green button area dismisses the dialog through this listener.
			dialog.show();
		} catch (Exception e) {
			Toast.makeText(this,"Exception: " + e.getMessage() + "\nIn: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
		}
	}

	private int translateWidth(int width){
		// Scales a width given in 640-wide reference units, e.g. 600 units on a 1080 px screen
		// gives (int)(1080*600/640.0) = 1012 px.
		return (int)((deviceWidth*width)/(double)iphoneWidth);
	}

	private int translateHeight(int height){
		// Uses the current iphoneHeight, which onCreate may have raised, so results depend on
		// onCreate having run.
		return (int)((deviceHeight*height)/(double)iphoneHeight);
	}

	@Override
	public void onBackPressed() {
		// Back sends the whole task to the background rather than finishing this activity, so the
		// pager state survives.
		moveTaskToBack(true);
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * FragmentPagerAdapter keeps each created fragment, so getItem runs only the first time a
		 * position is needed.
		 */
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Positions 0 to 3 map to Main, Profile, Statistics and Activities, and 4 to Settings. The
		 * order must match the tab ids and the icon order in setButtonsImages.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			switch (position) {
				case 0:
					fragment = FragmentMain.newInstance();
					break ;
				case 1:
					fragment = FragmentProfile.newInstance();
					break ;
				case 2:
					fragment = FragmentStatistics.newInstance();
					break ;
				case 3:
					fragment = FragmentActivities.newInstance();
					break ;
				default:
					fragment = FragmentSettings.newInstance();
					break ;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Show 5 total pages: the four tabs, then FragmentSettings.
			return 5;
		}
	}
}
