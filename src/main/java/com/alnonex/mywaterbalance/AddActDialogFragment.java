/*
 * Shows a dialog with a text field and OK and Cancel rows, sized from the device screen against a
 * 640x1136 reference layout. It hands the outcome to the fragment registered under the tag
 * "dialog" and then closes. onAttach keeps the activity, which onCreateView later needs for
 * display metrics, colours and Toasts. onCreateView records the screen size first, because
 * translateWidth and translateHeight divide by those fields. Any exception in view setup or in a
 * click is shown as a long Toast with its message and first stack frame instead of propagating.
 */
package com.alnonex.mywaterbalance;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class AddActDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Shape of the result callback: onClick passes the typed text with true for OK, or an empty
     * string with false for Cancel.
     */
    public interface EditDialogAddListener{
        void onFinishEditDialog(String inputText, boolean ok);
    }
    View rootView;
    EditText etAddAct;
    TextView tvAddDial;
    int deviceWidth, deviceHeight, iphoneWidth, iphoneHeight;
    ImageView btOkAdd, btCancelAdd;
    RelativeLayout llAddAct;
    LinearLayout llAddDialButs;
    Activity activity;
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.activity = activity;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try
        {
            // The reference size must be set before any translate call, otherwise the integer
            // divisions by still-zero fields throw ArithmeticException.
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            deviceWidth= dm.widthPixels;
            deviceHeight = dm.heightPixels;
            iphoneHeight = 1136;
            iphoneWidth = 640;
            // The icon bitmap is decoded only to read its pixel height, which is added to the
            // panel height below.
            Bitmap bmIcon = BitmapFactory.decodeResource(getResources(),R.drawable.own_icon);
            int ivHeight = bmIcon.getHeight();

            rootView = inflater.inflate(R.layout.add_activity_dialog, container, false);
            llAddAct= (RelativeLayout)rootView.findViewById(R.id.llAddAct);
            llAddDialButs = (LinearLayout)rootView.findViewById(R.id.llAddDialButs);
            etAddAct = (EditText)rootView.findViewById(R.id.etAddActivity);
            btOkAdd = (ImageView)rootView.findViewById(R.id.btOkAdd);
            btCancelAdd = (ImageView)rootView.findViewById(R.id.btCancelAdd);
            tvAddDial = (TextView)rootView.findViewById(R.id.tvAddDial);

            // Example on a 1080x1920 screen: the width is 320*1080/640 = 540 px and the height is
            // 250*1920/1136 = 422 px plus the icon height.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(translateWidth(320), translateHeight(250)+ivHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            llAddAct.setLayoutParams(layoutParams);
            llAddAct.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorBackground));
            llAddAct.setGravity(Gravity.CENTER_HORIZONTAL);
            llAddAct.setPadding(0,translateHeight(30),0,0);

            // The button bar is pinned to the panel's bottom; on a 1920-pixel-high screen its
            // height is 100*1920/1136 = 169 px.
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(translateWidth(320), translateHeight(100));
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            llAddDialButs.setLayoutParams(layoutParams1);

            LinearLayout llOkAdd = (LinearLayout)rootView.findViewById(R.id.llOkAdd);
            LinearLayout llCancelAdd = (LinearLayout)rootView.findViewById(R.id.llCancelAdd);

            // getDimension returns pixels, so setTextSize is told the value is in pixels.
            tvAddDial.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_act));
            // Listeners sit on the wrapping rows rather than on the ImageViews, so onClick
            // switches on the row ids.
            llOkAdd.setOnClickListener(this);
            llCancelAdd.setOnClickListener(this);
        }
        catch (Exception exError)
        {
            Toast.makeText(activity,"Exception: "+exError.getMessage()+"\nIn: "+exError.getStackTrace()[0],Toast.LENGTH_LONG).show();
        }
        // If setup failed before inflation finished, rootView may still be null here and is
        // returned as it is.
        return  rootView;
    }
    @Override
    public void onClick(View v)
    {
        try
        {
            // If no fragment is tagged "dialog" this is null, so the call below throws, the catch
            // shows a Toast and the dialog stays open.
            final CustomDialogFragment cDFrag = (CustomDialogFragment)getFragmentManager().findFragmentByTag("dialog");
            switch (v.getId())
            {
                case R.id.llOkAdd:
                    // The text is read and delivered before dismiss tears the dialog down.
                    cDFrag.onFinishEditDialog(etAddAct.getText().toString(), true);
                    dismiss();
                    break;
                case R.id.llCancelAdd:
                    cDFrag.onFinishEditDialog("", false);
                    dismiss();
                    break;
            }

        }
        catch (Exception exError)
        {
            Toast.makeText(activity,"Exception: "+exError.getMessage()+"\nIn: "+exError.getStackTrace()[0],Toast.LENGTH_LONG).show();
        }
    }
    // Scales a width given for a 640x1136 reference screen to this device
    private int translateWidth(int _num)
    {
        // Multiplying before dividing keeps integer precision: 320*1080/640 gives 540, whereas
        // 320/640 alone would truncate to 0.
        return _num*deviceWidth/iphoneWidth;
    }
    /**
     * Same scaling for heights against 1136: 30 on a 1920-pixel-high screen becomes 30*1920/1136 =
     * 50.
     */
    private int translateHeight(int _num)
    {
        return _num*deviceHeight/iphoneHeight;
    }
}
