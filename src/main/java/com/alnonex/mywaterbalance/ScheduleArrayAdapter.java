package com.alnonex.mywaterbalance;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleArrayAdapter extends BaseAdapter {
    //Main objects for graphics
    private Activity activity;
    private ArrayList<FragmentActivities.DrawItem> data;
    Typeface tfLight;

    //Objects for shared preferences
    SharedPreferences sp;
    public static final String SP_NAME = "MY_WATER_BALANCE_SP";

    //Json elements for storing data in shared preferences
    JSONObject jsonObj;
    JSONArray jsonArray;
    JSONObject innerJsonObj;
    JSONArray innerJsonArray;
    JSONObject innerJsonObjDay;
    public static final String USER_DATA = "USER_DATA";

    //Keys for notifications
    static final String ID_NOTIFICATION_KEY = "ID_NOTIFICATION_KEY";
    static final String ICON_NOTIFICATION_KEY = "ICON_NOTIFICATION_KEY";
    static final String TITLE_NOTIFICATION_KEY = "TITLE_NOTIFICATION_KEY";
    static final String TEXT_NOTIFICATION_KEY = "TEXT_NOTIFICATION_KEY";

    FragmentActivities fragment; //Reference to fragmentActivities which contains the listview

    int deviceWidth; //Width of the current device
    int deviceHeight; //Height of the current device
    int sectionHeight; //Height of one list item
    int densityDpi ; //Density of pixels per inch
    int dayOfWeek; //Day of the week (0 - Monday, 6 - Sunday)

    //HashMap that contains RelativeLayout objects (which corresponds to the deleting icon) for every list item
    HashMap<Integer, RelativeLayout> map = new HashMap<Integer, RelativeLayout>();

    boolean longClick = false; //To check if the list shows the deleting buttons
    boolean onDelete = false; //To check if the user is deleting some activity

    public ScheduleArrayAdapter(FragmentActivities fragment, Activity act,
                                   ArrayList<FragmentActivities.DrawItem> items,
                                   int totalHeight, int width, int height, int density, int dw)
    {
        activity = act;
        this.fragment = fragment;
        sp = act.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        deviceWidth = width;
        deviceHeight = height;
        densityDpi = density;
        dayOfWeek = dw;
        //Use the larger of 30% of the density and a sixth of the total height
        sectionHeight = (int)(densityDpi*0.3) < (totalHeight/6) ? (totalHeight / 6) : (int)(densityDpi*0.3);
        data = items;

        //Set the needed font for the TextViews
        tfLight = Typeface.createFromAsset(act.getAssets(),"fonts/Roboto-Light.ttf");
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row. Rows are recycled, so a reused view is re-sized, re-texted and gets new
     * listeners every time; nothing from its previous position may be left on it.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View rootView = view;
        if (rootView == null) {
            //If there is no view, inflate the list item view
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.list_item, parent, false);
        }
        try {
            //Create the needed elements of the list item layout
            final LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.llListItem);
            final RelativeLayout llDelItem = (RelativeLayout) rootView.findViewById(R.id.llDelItem);
            LinearLayout llListImage = (LinearLayout) rootView.findViewById(R.id.llListImage);
            final TextView tvTimeInterval = (TextView) rootView.findViewById(R.id.tvTimeInterval);
            final TextView tvItemName = (TextView) rootView.findViewById(R.id.tvListItemName);
            final ImageView iv = (ImageView) rootView.findViewById(R.id.ivListImage);
            final ImageView ivDel = (ImageView) rootView.findViewById(R.id.ivDelItem);
            // The map is keyed by adapter position and holds the delete cell of the view most
            // recently bound to that position. Recycling can leave the same view under several
            // keys, and entries are never removed, so a key can point at a view now showing
            // another row.
            map.put(position, llDelItem);

            //Height and width of the list item layout
            // The list's own params are resized rather than replaced: fresh ones would drop the
            // list's mark on a row it measured ahead, and that row would never be attached to the
            // window, so its animate() calls would never run.
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) ll.getLayoutParams();
            layoutParams.width = deviceWidth;
            layoutParams.height = sectionHeight;
            ll.setVerticalGravity(Gravity.CENTER_VERTICAL);
            ll.setLayoutParams(layoutParams);
            // A row the delete collapse hid (its animation is kept after the end) is shown again.
            ll.clearAnimation();
            ll.setVisibility(View.VISIBLE);

            //Width of the layout with activity time
            LinearLayout.LayoutParams paramsTime =
                    new LinearLayout.LayoutParams(deviceWidth/11*4, ViewGroup.LayoutParams.WRAP_CONTENT);
            tvTimeInterval.setLayoutParams(paramsTime);

            //Set text size for the TextViews
            tvTimeInterval.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_time_act));
            tvTimeInterval.setTypeface(tfLight);
            tvItemName.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_act));

            //Set width of the layout with a corresponding image
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(deviceWidth/7, ViewGroup.LayoutParams.WRAP_CONTENT);
            llListImage.setLayoutParams(params);

            //Set time for the activity
            tvTimeInterval.setText(String.format("%02d:%02d - %02d:%02d", (int)data.get(position).startTime/60, (int)data.get(position).startTime%60, (int)data.get(position).finishTime/60, (int)data.get(position).finishTime%60));

            //Set image and name for the activity
            iv.setImageResource(data.get(position).imageId);
            tvItemName.setText(data.get(position).actName);

            //Set layout for the deleting button
            LinearLayout.LayoutParams delParams =
                    new LinearLayout.LayoutParams(deviceWidth/8, sectionHeight);
            llDelItem.setLayoutParams(delParams);
            llDelItem.setGravity(Gravity.CENTER);
            llDelItem.setBackgroundColor(Color.WHITE);

            // In delete mode the row keeps whatever visibility and offset animate() gave it, so a
            // recycled view is only reset while delete mode is off.
            if(!longClick) { //If the list is not animated, make deleting button invisible and move the list item to its position
                ivDel.setVisibility(View.INVISIBLE);
                // Rows rest shifted left by one delete column (deviceWidth/8, e.g. 135 px on a
                // 1080 px screen), which hides the delete cell off-screen. animate() brings them
                // back to 0 and animateBack() returns them to this offset.
                ll.setTranslationX(-deviceWidth/8);
            }
            final View finalRootView = rootView;
            //If the user clicks on the deleting button, remove an activity from the the list
            llDelItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocks a second tap while a row is collapsing. The delete index is captured
                    // now and is only removed when the animation ends, so a second delete in
                    // between would act on shifted positions. The flag is cleared in
                    // onAnimationEnd.
                    if(!onDelete) { //If the activity is not on deleting yet
                        deleteCell(position);
                        onDelete = true;
                    }
                }
            });
            //If the user clicks on the list item, change the activity
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Editing is only allowed outside delete mode and while no dialog is open.
                    // dialogStarted is static, so it is shared by every adapter, one per day.
                    if(!longClick && !FragmentActivities.dialogStarted) { //If the list is not animated and the dialog is not open
                        fragment.itemHasAct = true;
                        //Set all objects with corresponding values
                        fragment.actName = data.get(position).actName;
                        fragment.selectedAct = data.get(position).imageId;
                        fragment.actImageLightId = data.get(position).imageLightId;
                        fragment.indexAl = position;
                        fragment.startTime = (int)data.get(position).startTime;
                        fragment.finishTime = (int)data.get(position).finishTime;
                        // The fragment is loaded with this row's values and the day before the
                        // dialog opens, because the dialog reads them from the fragment.
                        fragment.setParams(data, position);
                        fragment.dayOfWeek = dayOfWeek;

                        FragmentActivities.dialogStarted = true; //Dialog is open
                        fragment.showCustomDialog(); //Show custom dialog
                    }
                }
            });
            //If the user long clicks on the list item, animate the list (show deleting buttons, shift list items)
            ((View)map.get(position).getParent()).setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    if(!longClick) {
                        //Size of the button for adding a cell
                        int greenBtD = (int)(densityDpi*0.3) < translateHeight(100) ? translateHeight(100) : (int)(densityDpi*0.3);
                        //Create bitmap which will contain the main image, place the image in it and set the antialias
                        Bitmap result = Bitmap.createBitmap(greenBtD, greenBtD, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(result);
                        Bitmap bmOriginal = BitmapFactory.decodeResource(finalRootView.getResources(), R.drawable.but_ok);
                        int butAddHeight = bmOriginal.getHeight();
                        int butAddWidth = bmOriginal.getWidth();
                        Paint paint = new Paint();
                        paint.setColor(ContextCompat.getColor(activity, R.color.colorGreenButton));
                        paint.setAntiAlias(true);
                        //Round the canvas and fill it with 'greenButton' color
                        RectF rect = new RectF(0, 0, greenBtD, greenBtD);
                        // A corner radius of half the side turns the square into a filled circle.
                        canvas.drawRoundRect(rect, greenBtD/2, greenBtD/2, paint);
                        //Adjust the position of the main image
                        canvas.drawBitmap(bmOriginal, (greenBtD-butAddWidth)/2, (greenBtD-butAddHeight)/2, paint);
                        //Set the ImageView to the needed day which contains the new image and set the corresponding
                        //boolean to true (which contains the information about if the list shows the deleting buttons
                        //for that day)
                        switch(dayOfWeek){
                            case 0:
                                fragment.ivAddMon.setImageBitmap(result);
                                fragment.monDelOn = true;
                                break;
                            case 1:
                                fragment.ivAddTue.setImageBitmap(result);
                                fragment.tueDelOn = true;
                                break;
                            case 2:
                                fragment.ivAddWed.setImageBitmap(result);
                                fragment.wedDelOn = true;
                                break;
                            case 3:
                                fragment.ivAddThu.setImageBitmap(result);
                                fragment.thuDelOn = true;
                                break;
                            case 4:
                                fragment.ivAddFri.setImageBitmap(result);
                                fragment.friDelOn = true;
                                break;
                            case 5:
                                fragment.ivAddSat.setImageBitmap(result);
                                fragment.satDelOn = true;
                                break;
                            case 6:
                                fragment.ivAddSun.setImageBitmap(result);
                                fragment.sunDelOn = true;
                                break;
                        }
                        //Animate the list view
                        animate();
                    }
                    // Returning true consumes the long press, so a normal click does not also fire
                    // afterwards.
                    return true;
            }});
        } catch (Exception e){
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return rootView;
    }

    //Animating the whole list
    public void animate(){
        try {
            if (!longClick){ //If the list is not animated at the moment
                longClick = true; //Set that the list is now animated
                //Using a for loop with iterator and a hashmap here because there is no access
                //to the underlying data through 'position' (because only a few of the visible list
                //items are in the hashmap and many others are out of the screen and do not exist in the hashmap)
                for(Map.Entry<Integer, RelativeLayout> entry : map.entrySet()) {
                    if (entry.getValue() != null) {
                        //Set deleting buttons to visible
                        entry.getValue().getChildAt(0).setVisibility(View.VISIBLE);
                        //Shift all items on to the right part of the screen (to make place for the
                        //deleting buttons)
                        ((View) entry.getValue().getParent()).animate().translationX(0);
                    }
                }

            }
        } catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\n" + "In: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    //'Taking back' the animation
    public void animateBack(){
        try {
            //Using a for loop with iterator and a hashmap here because there is no access
            //to the underlying data through 'position' (because only a few of the visible list
            //items are in the hashmap and many others are out of the screen and do not exist in the hashmap)
            for(Map.Entry<Integer, RelativeLayout> entry : map.entrySet()) {
                if (entry.getValue() != null) {
                    //Set deleting buttons to invisible
                    entry.getValue().getChildAt(0).setVisibility(View.INVISIBLE);
                    //Place items to its previous positions
                    ((View) entry.getValue().getParent()).animate().translationX(-deviceWidth / 8);
                }
            }
            longClick = false; //Set that the list is not being animated
        } catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\n" + "In: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    //Deleting an activity from the specified position
    public void deleteCell(final int index){
        try {
            final View view = (View)map.get(index).getParent();
            //Create an animation listener to update the list adapter
            Animation.AnimationListener al = new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    //Remove the needed item from the 'data' ArrayList
                    data.remove(index);
                    //Recount the day information with the new amount of activities
                    fragment.setDayParams(dayOfWeek);
                    //Save new information to shared preferences
                    save();
                    notifyDataSetChanged();
                    onDelete = false; //Set that the current activity is not being deleted at the moment
                    // When the last item of the day is deleted, delete mode is switched off and
                    // the add button goes back to the plus icon, because there is nothing left to
                    // delete.
                    if (data.size() == 0 && longClick) { //If the list is empty and animate is on
                        animateBack(); //Disable animation of the list
                        //Size of the button for adding a cell
                        int greenBtD = (int)(densityDpi*0.3) < translateHeight(100) ? translateHeight(100) : (int)(densityDpi*0.3);
                        //Create bitmap which will contain the main image, place the image in it and set the antialias
                        Bitmap result = Bitmap.createBitmap(greenBtD, greenBtD, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(result);
                        Bitmap bmOriginal = BitmapFactory.decodeResource(fragment.getResources(), R.drawable.but_plus);
                        int butAddHeight = bmOriginal.getHeight();
                        int butAddWidth = bmOriginal.getWidth();
                        Paint paint = new Paint();
                        paint.setColor(ContextCompat.getColor(activity, R.color.colorGreenButton));
                        paint.setAntiAlias(true);
                        //Round the canvas and fill it with 'greenButton' color
                        RectF rect = new RectF(0, 0, greenBtD, greenBtD);
                        canvas.drawRoundRect(rect, greenBtD/2, greenBtD/2, paint);
                        //Adjust the position of the main image
                        canvas.drawBitmap(bmOriginal, (greenBtD-butAddWidth)/2, (greenBtD-butAddHeight)/2, paint);
                        //Set the ImageView to the needed day which contains the new image and set the corresponding
                        //boolean to false (which contains the information about if the list shows the deleting buttons
                        //for that day)
                        switch(dayOfWeek){
                            case 0:
                                fragment.ivAddMon.setImageBitmap(result);
                                fragment.monDelOn = false;
                                break;
                            case 1:
                                fragment.ivAddTue.setImageBitmap(result);
                                fragment.tueDelOn = false;
                                break;
                            case 2:
                                fragment.ivAddWed.setImageBitmap(result);
                                fragment.wedDelOn = false;
                                break;
                            case 3:
                                fragment.ivAddThu.setImageBitmap(result);
                                fragment.thuDelOn = false;
                                break;
                            case 4:
                                fragment.ivAddFri.setImageBitmap(result);
                                fragment.friDelOn = false;
                                break;
                            case 5:
                                fragment.ivAddSat.setImageBitmap(result);
                                fragment.satDelOn = false;
                                break;
                            case 6:
                                fragment.ivAddSun.setImageBitmap(result);
                                fragment.sunDelOn = false;
                                break;
                        }
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationStart(Animation animation) {
                }
            };
            collapse(view, al); //Hide the needed list item
        } catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\n" + "In: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shrinks the row height from sectionHeight to 0 over 300 ms and then hides it. For example,
     * at interpolatedTime 0.5 a 200 px row is 100 px high.
     */
    private void collapse(final View v, Animation.AnimationListener al) {
        final int initialHeight = sectionHeight;
        try {
            //Create a new animation
            Animation anim = new Animation() {
                //Collapsing the list item to 0
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if (interpolatedTime == 1) { //If the animation has ended
                        // On the final frame the view is hidden instead of being set to height 0.
                        v.setVisibility(View.GONE); //Remove the view from the needed position
                    } else {
                        //Reduce the height of the view for the necessary value
                        v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                        v.requestLayout();
                    }
                }
                @Override
                public boolean willChangeBounds() {
                    // Tells the animation framework that layout bounds change each frame, so
                    // requestLayout takes effect.
                    return true;
                }
            };
            if (al != null) {
                anim.setAnimationListener(al);
            }
            anim.setDuration(300);
            // Keeps the collapsed state after the animation ends until the list rebinds the view.
            anim.setFillAfter(true);
            v.startAnimation(anim);
        } catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\n" + "In: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    //Adding a new activity to the specified position
    public void addCell(FragmentActivities.DrawItem item, int index){
        try {
            if(index != -1) {
                //Remove the old information from the data ArrayList
                data.remove(index);
            }
            //Add the new item
            data.add(item);
            //Sort the data ArrayList to be sorted by start time
            Collections.sort(data);
            //Save new information to shared preferences
            save();
            notifyDataSetChanged();
            //Recount the day information with the new amount of activities
            fragment.setDayParams(dayOfWeek);
            if(index != -1) {
                View row = (View) map.get(data.indexOf(item)).getParent();
                //Place the row at the item's sorted place out of the bounds of the visible screen
                row.setTranslationX(-deviceWidth);
                //Create an animation of relocating to current position
                row.animate().translationX(-deviceWidth/8);
            }
        } catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\n" + "In: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    //Just the animation of displaying the element 'v' with width changing from 0 to final change
    private void expand(final View v, Animation.AnimationListener al) {
        v.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        v.getLayoutParams().width = 1;
        v.setVisibility(View.VISIBLE);
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame snaps to the exact width, so rounding in the int cast cannot
                // leave it short.
                v.getLayoutParams().width = interpolatedTime == 1
                        ? deviceWidth
                        : (int) (deviceWidth * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        if (al != null){
            anim.setAnimationListener(al);
        }
        anim.setDuration(sectionHeight);
        anim.setFillAfter(true);
        v.startAnimation(anim);
    }

    //Saving the activities of the current day to shared preferences
    private void save(){
        try {
            //If the shared preferences contain any data
            if (sp.contains(USER_DATA)) {
                String s = sp.getString(USER_DATA, ""); //Take the previous user data
                try {
                    jsonObj = new JSONObject(s); //Place the info into JSONObject
                    if (jsonObj.has("activities")) { //If there is an array with activities
                        jsonArray = new JSONArray(); //Save content of the array 'activities' into a new one
                        jsonArray = jsonObj.optJSONArray("activities");
                        innerJsonObj = new JSONObject();
                        //Take an object of the day which corresponds to the certain date
                        innerJsonObj = jsonArray.optJSONObject(dayOfWeek);
                        //Change number of the activities
                        innerJsonObj.put("numActivities", data.size());
                        innerJsonArray = new JSONArray();
                        //Save the new json objects into the needed object
                        innerJsonObj.put("activitiesOfDay", innerJsonArray);
                        for (int j = 0; j < data.size(); j++) {
                            innerJsonObjDay = new JSONObject(); //Create the new object which will hold info about an activity
                            innerJsonObjDay.put("actName", data.get(j).actName);
                            innerJsonObjDay.put("imageId", data.get(j).imageId);
                            innerJsonObjDay.put("imageLightId", data.get(j).imageLightId);
                            //Set the activity start time in format (hours, minutes)
                            innerJsonObjDay.put("startHourTime", (int)(data.get(j).startTime/60f));
                            innerJsonObjDay.put("finishHourTime", (int)(data.get(j).finishTime/60f));
                            innerJsonObjDay.put("startMinuteTime", (int)(data.get(j).startTime%60f));
                            innerJsonObjDay.put("finishMinuteTime", (int)(data.get(j).finishTime%60f));
                            //Add the <activity>JSonObject to the array with all activities of the current day
                            innerJsonArray.put(innerJsonObjDay);
                        }
                    } else { //If there are no activities yet - create a new array
                        // A fresh seven-slot array is built with empty days everywhere except
                        // dayOfWeek, so every later index lookup finds an object.
                        jsonArray = new JSONArray();
                        jsonObj.put("activities", jsonArray);
                        for(int i = 0; i < 7; i++){
                            innerJsonObj = new JSONObject();
                            innerJsonArray = new JSONArray();
                            if (i == dayOfWeek) {
                                innerJsonObj.put("numActivities", data.size());
                            }
                            else {
                                innerJsonObj.put("numActivities", 0);
                            }
                            innerJsonObj.put("activitiesOfDay", innerJsonArray);
                            jsonArray.put(i, innerJsonObj);
                            if(i == dayOfWeek){ //If we found the needed day of the week
                                for (int j = 0; j < data.size(); j++) { //Put all activities of the day into the JSONArray
                                    innerJsonObjDay = new JSONObject();
                                    innerJsonObjDay.put("actName", data.get(j).actName);
                                    innerJsonObjDay.put("imageId", data.get(j).imageId);
                                    innerJsonObjDay.put("imageLightId", data.get(j).imageLightId);
                                    innerJsonObjDay.put("startHourTime", (int)(data.get(j).startTime/60f));
                                    innerJsonObjDay.put("finishHourTime", (int)(data.get(j).finishTime/60f));
                                    innerJsonObjDay.put("startMinuteTime", (int)(data.get(j).startTime%60f));
                                    innerJsonObjDay.put("finishMinuteTime", (int)(data.get(j).finishTime%60f));
                                    innerJsonArray.put(innerJsonObjDay);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged. Execution still reaches the save below with
                    // the current jsonObj.
                    e.printStackTrace();
                }
            }
            //Save the main JSONObject into shared preferences
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(USER_DATA, jsonObj.toString());
            // apply() writes asynchronously, so a read straight after sees the new value in memory
            // before it reaches disk.
            editor.apply();
        } catch (Exception e) {
            Toast.makeText(activity, "Exception: " + e.getMessage() + "\n" + "In: " + e.getStackTrace()[0], Toast.LENGTH_LONG).show();
        }
    }

    //Get the needed projection of the vertical coordinate
    public int translateHeight(int coord){
        // Reference screen height that translateHeight maps coordinates from.
        int virtualSize = 1136; //Reference screen height
        // Scales a coordinate from a 1136 px reference height to the real device height. For
        // example, deviceHeight 1920 and coord 100 give 1920*100/1136 = 169. The multiplication is
        // done in int before the division, so very large coord*deviceHeight values would overflow.
        return (int)(deviceHeight * coord / (double) virtualSize);
    }
}
