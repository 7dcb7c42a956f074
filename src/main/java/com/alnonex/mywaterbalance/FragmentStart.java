/*
 * Builds one of five intro pages, choosing the layout from the page index stored in the fragment
 * arguments, and sets each text size in pixels from dimension resources. It also records the
 * screen size, with the height cut to 93 percent for certain device names, and a fixed reference
 * size of 640 by 1136. The two translate helpers scale a length given in that reference size to
 * this screen. Indexes 0 to 3 have their own layouts and every other index gets the fifth.
 */
package com.alnonex.mywaterbalance;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class FragmentStart extends Fragment{

    /**
     * Read back from the arguments in onCreateView; the field only keeps the value for that call.
     */
    int currentPage = 0;
    Activity activity;

    int deviceHeight; // height of the screen in pixels
    int deviceWidth; // width of the screen in pixels
    /**
     * Both reference values are set in onCreateView, before the translate helpers can use them.
     */
    int iphoneWidth; // width of the reference iPhone screen in px
    int iphoneHeight; // height of the reference iPhone screen in px

    View rootView;
    TextView tvStartFragm; // general field to change text size etc

    /**
     * Returns a new instance of this fragment for the given page
     * number.
     */
    public static FragmentStart newInstance(int currentPage) {
        FragmentStart fragment = new FragmentStart();
        // The page goes in the arguments, which a fragment recreated by the system keeps.
        Bundle args = new Bundle();
        args.putInt("currentPage", currentPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            currentPage = getArguments().getInt("currentPage");
            activity = getActivity();
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            deviceWidth  = dm.widthPixels;
            deviceHeight = dm.heightPixels;

            // Example: a reported height of 1920 becomes (int) (1920 * 0.93) = 1785 when the
            // device name starts with either prefix.
            if (MainActivity.getDeviceName().startsWith("Meizu") ||
                    MainActivity.getDeviceName().startsWith("MEIZU")) {
                deviceHeight = (int) (deviceHeight * 0.93); // use a smaller height on Meizu devices
            }

            iphoneHeight = 1136;
            iphoneWidth = 640;

            // Index 4 and any other value outside 0 to 3 fall through to the fifth layout.
            switch (currentPage) {
                case 0:
                    rootView = inflater.inflate(R.layout.fragment_start_layout1, container, false);

                    // tvStartFragm is reused for each view in turn; only the last one stays in the
                    // field.
                    tvStartFragm = (TextView) rootView.findViewById(R.id.tvtitleStart1);
                    // getDimension returns pixels, so setTextSize is told the value is in pixels.
                    tvStartFragm.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_header_intro)); //Here we just change the text size

                    tvStartFragm = (TextView) rootView.findViewById(R.id.tvStart1main);
                    tvStartFragm.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_intro));

                    tvStartFragm = (TextView) rootView.findViewById(R.id.tvStart1main1);
                    tvStartFragm.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_intro));

                    tvStartFragm = (TextView) rootView.findViewById(R.id.tvStart1profile);
                    tvStartFragm.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_intro));

                    tvStartFragm = (TextView) rootView.findViewById(R.id.tvStart1profile1);
                    tvStartFragm.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_intro));

                    tvStartFragm = (TextView) rootView.findViewById(R.id.tvStart1stat);
                    tvStartFragm.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_intro));

                    tvStartFragm = (TextView) rootView.findViewById(R.id.tvStart1stat1);
                    tvStartFragm.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_intro));

                    tvStartFragm = (TextView) rootView.findViewById(R.id.tvStart1act);
                    tvStartFragm.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_intro));

                    tvStartFragm = (TextView) rootView.findViewById(R.id.tvStart1act1);
                    tvStartFragm.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_intro));
                    break;
                case 1:
                    rootView = inflater.inflate(R.layout.fragment_start_layout2, container, false);

                    tvStartFragm = (TextView) rootView.findViewById(R.id.tvTitleStart2);
                    tvStartFragm.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_header_intro)); //Here we just change the text size

                    tvStartFragm = (TextView) rootView.findViewById(R.id.tvStart2Text1);
                    tvStartFragm.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_intro));
                    break;
                case 2:
                    rootView = inflater.inflate(R.layout.fragment_start_layout3, container, false);

                    tvStartFragm = (TextView) rootView.findViewById(R.id.tvTitleStart3);
                    tvStartFragm.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_header_intro)); //Here we just change the text size

                    tvStartFragm = (TextView) rootView.findViewById(R.id.tvStart3Text1);
                    tvStartFragm.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_intro));
                    break;
                case 3:
                    rootView = inflater.inflate(R.layout.fragment_start_layout4, container, false);

                    tvStartFragm = (TextView) rootView.findViewById(R.id.tvTitleStart4);
                    tvStartFragm.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_header_intro)); //Here we just change the text size

                    tvStartFragm = (TextView) rootView.findViewById(R.id.tvStart4Text1);
                    tvStartFragm.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_intro));

                    tvStartFragm = (TextView) rootView.findViewById(R.id.tvStart4Text2);
                    tvStartFragm.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_intro));

                    break;
                default:
                    rootView = inflater.inflate(R.layout.fragment_start_layout5, container, false);

                    tvStartFragm = (TextView) rootView.findViewById(R.id.tvTitleStart5);
                    tvStartFragm.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_header_intro)); //Here we just change the text size

                    tvStartFragm = (TextView) rootView.findViewById(R.id.tvStart5Text1);
                    tvStartFragm.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_intro));

                    tvStartFragm = (TextView) rootView.findViewById(R.id.tvStart5Text2);
                    tvStartFragm.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_intro));
                    break;
            }
        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        return rootView;
    }

    /**
     * Scales a length in reference pixels to this screen's width and truncates; example: width 320
     * on a 1080-pixel screen gives 1080 * 320 / 640 = 540.
     */
    private int translateWidth(int width){
        return (int) ((double) (deviceWidth * width) / iphoneWidth);
    }

    /**
     * Same scaling for heights; example: height 568 with deviceHeight 1785 gives 1785 * 568 / 1136
     * = 892.5, truncated to 892.
     */
    private int translateHeight(int height){
        return (int) ((double) (deviceHeight * height) / iphoneHeight);
    }
}
