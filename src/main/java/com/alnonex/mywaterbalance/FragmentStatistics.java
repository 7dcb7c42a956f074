/*
 * Draws a graph of per-day volumes for the last numDays days, read from the "statVols" object in
 * the USER_DATA JSON in SharedPreferences, together with a narrow strip of axis labels.
 * onCreateView measures the screen, sizes the layout by scaling from a 640 by 1136 reference grid,
 * reads the daily target (default 2400) and calls drawGraph. drawGraph fills vols, sets numLines
 * so the grid covers both the target and the largest day, calls drawText for the labels and then
 * drawSeries. drawSeries smooths the points with Catmull-Rom splines and fills the area under the
 * curve. sp, the device sizes and the reference sizes must be set before drawGraph runs, and
 * drawText needs vols already filled.
 */
package com.alnonex.mywaterbalance;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentStatistics extends Fragment {

    Activity activity;
    ImageView ivStat = null;
    ImageView ivTestStatText = null;
    /**
     * One entry per day, oldest at index 0 and today at numDays - 1; drawGraph fills it and
     * drawText also reads it.
     */
    double[] vols = null;
    int deviceWidth;
    int deviceHeight;
    /**
     * Reference sizes that translateWidth and translateHeight divide by; onCreateView may raise
     * iphoneHeight, which makes every later translateHeight result smaller.
     */
    int iphoneHeight;
    int iphoneWidth;
    /**
     * Horizontal spacing between days in curve coordinates; it must be nonzero, or the
     * chord-length times in the spline collapse to zero and divide by zero.
     */
    float deltaX = 50;
    int numDays = 20;
    SharedPreferences sp;
    JSONObject jsonObj;
    int totalVolDay;
    /**
     * Number of horizontal grid lines, one per 1000 volume units starting from the zero line.
     */
    int numLines;
    public FragmentStatistics() {

    }

    public static FragmentStatistics newInstance() {
        FragmentStatistics fragment = new FragmentStatistics();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;
        activity = getActivity();
        try {
            rootView = inflater.inflate(R.layout.fragment_statistics, container, false);
            Typeface tfLight = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            deviceWidth = dm.widthPixels;
            deviceHeight = dm.heightPixels;
            // On these devices the usable height is taken as 93 percent of the reported height.
            if (MainActivity.getDeviceName().startsWith("Meizu")||MainActivity.getDeviceName().startsWith("MEIZU")) {
                deviceHeight = (int) (deviceHeight * 0.93);
            }
            iphoneHeight = 1136;
            iphoneWidth = 640;
            Bitmap bmClock = BitmapFactory.decodeResource(getResources(),R.drawable.icon_1_on);
            int ivHeight = bmClock.getHeight();
            int layoutHeight = translateHeight(128);
            // If the scaled header is shorter than 1.5 icon heights, iphoneHeight grows by the
            // shortfall's share of the screen. For example, with a 150 px icon the header needs
            // 225 px; if translateHeight(128) gives 200 on a 1136 px screen, iphoneHeight becomes
            // 1136 * (1 + 25/1136) = 1161, and the header is pinned at 225.
            if (layoutHeight < (ivHeight * 1.5)) {
                iphoneHeight = (int) (iphoneHeight * (1 + (((ivHeight * 1.5)-layoutHeight)/ deviceHeight)));
                layoutHeight = (int)(ivHeight * 1.5);
            }
            LinearLayout llStat = (LinearLayout) rootView.findViewById(R.id.llStatistics);

            TextView tvStat = (TextView) rootView.findViewById(R.id.tvStat);
            ivStat = (ImageView) rootView.findViewById(R.id.ivStat);
            ivTestStatText = (ImageView) rootView.findViewById(R.id.ivTestStatText);
            // Height left after the header, two density-based margins and 68 reference units,
            // split into seven equal sections.
            int sectionHeight = (deviceHeight - layoutHeight - (int) (0.14 * dm.densityDpi) - (int) (0.04375 * dm.densityDpi) - translateHeight(68)) / 7;

            // This leaves the statistics block with about translateHeight(68), plus the 0 to 6
            // pixels that the integer division by 7 drops.
            LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, deviceHeight - layoutHeight - sectionHeight*7 - (int) (0.14 * dm.densityDpi)- (int) (0.04375 * dm.densityDpi));

            llStat.setLayoutParams(layoutParams);

            tvStat.setPadding(translateWidth(35),0,0,0);
            tvStat.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_header_2));
            tvStat.setTypeface(tfLight);

            sp = activity.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE);

            // With no stored data the target is 2400. If parsing fails, totalVolDay keeps its
            // earlier value, which is 0 on a fresh fragment.
            if (sp.contains(USER_DATA)) {
                String s = sp.getString(USER_DATA, "");
                try {
                    jsonObj = new JSONObject(s);
                    totalVolDay = jsonObj.optInt("totalVolDay", 2400);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                totalVolDay = 2400;
            }
            drawGraph(totalVolDay, ContextCompat.getColor(activity, R.color.colorLightText));
        }
        catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return rootView;
    }

    public static final String SP_NAME = "MY_WATER_BALANCE_SP";
    public static final String USER_DATA = "USER_DATA";

    public void drawGraph(int totalVolDay, int color){

        // 50 px per day (1000 px for 20 days) and 800 reference units tall; the plot baseline sits
        // at 700.
        Bitmap newBitmap = Bitmap.createBitmap(numDays * 50, translateHeight(800), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        Path path = new Path();
        paint.setColor(Color.MAGENTA);
        // Counts whole thousands rounded up, plus the zero line. A target of 2400 gives 4 lines (0
        // to 3), and 2000 gives 3 (0 to 2).
        if (totalVolDay % 1000 == 0)        numLines = (totalVolDay/1000) + 1;
        else                                numLines = (totalVolDay/1000) + 2;
        double maxY = 0;
        Calendar day = Calendar.getInstance();
        vols = new double[numDays];
        // Fill volumes for the last numDays days, newest at the end
        for (int i = numDays - 1; i >= 0; i--) {
            // Calendar.MONTH is zero-based, so 5 January gives a key that begins "5/0/"; the keys
            // must use the same form.
            String dayKey = String.format("%d/%d/%d", day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH), day.get(Calendar.YEAR));
            if (sp.contains(USER_DATA)) {
                String s = sp.getString(USER_DATA, "");
                try {
                    jsonObj = new JSONObject(s);
                    if (jsonObj.has("statVols")) {
                        JSONObject innerJsonObj =jsonObj.optJSONObject("statVols");
                        // A day with no entry reads as 0. If the JSON fails to parse, the slot
                        // keeps the array default of 0.
                        vols[i] = innerJsonObj.optInt(dayKey);
                    } else {
                        vols[i] =0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                vols[i] = 0;
            }
            // Stepping one day back pairs each lower index with an older date.
            day.add(Calendar.DATE, -1);
        }
        for (int i = 0; i < vols.length; i++) {
            if (vols[i] > maxY) maxY = vols[i];
        }
        // If any day is over the target, the grid grows to cover it; a maximum of 3500 gives 5
        // lines.
        if (maxY > totalVolDay){
            numLines =  ((int)maxY % 1000 == 0) ? ((int)maxY / 1000) + 1 : ((int)maxY / 1000) + 2;
        }
        // drawText uses numLines and vols, so it must run after both are final.
        drawText(totalVolDay,ContextCompat.getColor(activity, R.color.colorLightText));
        // The paint is still magenta here, so the fills are magenta; the grid colour is set only
        // after this.
        drawSeries(canvas,path,paint, vols);
        paint.setColor(color);
        for (int i = 0; i < numLines; i++) {
            // Line i sits i spacings above the baseline. The spacing is integer-divided, so the
            // top line may fall a few pixels short of an exact fraction of 700.
            canvas.drawLine(0, translateHeight(700) - ((translateHeight(700) / numLines) * i), 1200, translateHeight(700) - ((translateHeight(700) / numLines) * i), paint);
        }
        paint.setColor(ContextCompat.getColor(activity, R.color.colorWhite));
        // A white line one pixel below the baseline marks the axis.
        canvas.drawLine(0, translateHeight(700) + 1, 1200, translateHeight(700) + 1, paint);

        ivStat.setImageBitmap(newBitmap);
    }

    public void drawText(int totalVolDay, int color){
        // The label strip is one sixth of the screen width and as tall as the graph bitmap, so the
        // rows line up with the grid lines.
        Bitmap newBitmap = Bitmap.createBitmap(deviceWidth / 6, translateHeight(800), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        Typeface tfLight = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
        // drawGraph sets numLines before calling this, so the block recomputes it with the same
        // rules only when it is still 0.
        if (numLines == 0) {
            if (totalVolDay % 1000 == 0)        numLines = (totalVolDay /1000) + 1;
            else                                numLines = (totalVolDay /1000) + 2;
            double maxY = 0;
            for (int i = 0; i < vols.length; i++) {
                if (vols[i] > maxY) maxY = vols[i];
            }
            if (maxY > totalVolDay) {
                numLines = ((int) maxY % 1000 == 0) ? ((int) maxY / 1000) + 1 : ((int) maxY / 1000) + 2;
            }
        }
        paint.setColor(color);
        // Horizontal axis at the baseline and a vertical axis along the strip's right edge.
        canvas.drawLine(0, translateHeight(700),deviceWidth / 6, translateHeight(700), paint);
        canvas.drawLine(deviceWidth / 6 - 1, translateHeight(700), deviceWidth / 6 - 1, 0, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(0, translateHeight(700) + 1, deviceWidth / 6, translateHeight(700) + 1, paint);
        paint.setColor(color);
        paint.setTypeface(tfLight);
        paint.setTextSize(translateHeight(23));
        // An "L" is drawn near the right edge, 10 units above each grid line.
        for (int i = 0; i < numLines; i++)  {
            canvas.drawText("L", deviceWidth / 6 - translateHeight(20),translateHeight(700) - (translateHeight(700) / numLines) * i - translateHeight(10), paint);
        }
        paint.setTextSize(translateHeight(46));
        for (int i = 0; i < numLines; i++) {
            // The label for line i is i itself, one per 1000 units. Numbers of 10 or more start
            // further left (70 instead of 45) to fit the extra digit.
            if (i < 10)    canvas.drawText("" + i, deviceWidth/6 - translateHeight(45) , translateHeight(700) - ((translateHeight(700) / numLines)  * i) - translateHeight(10),paint);
            else  canvas.drawText("" + i, deviceWidth/6 - translateHeight(70) , translateHeight(700) - ((translateHeight(700) / numLines)  * i) - translateHeight(10), paint);
        }
        ivTestStatText.setImageBitmap(newBitmap);
    }

    private void drawSeries (final Canvas canvas, final  Path path, final Paint paint, double [] coords){

        // Extrapolation needs at least two points; with fewer, nothing is drawn.
        if (coords.length >= 2) {
            ArrayList<XY> testValues = new ArrayList<XY>();
            for (int i = 0; i < coords.length; i++) {
                // Negative volumes are drawn as 0.
                if (coords[i] < 0) {
                    testValues.add(new XY(i * deltaX, 0));
                } else
                    testValues.add(new XY(i * deltaX, coords[i]));
            }

            // With n input points the result has 20 * (n - 1) + 1 points, so 381 for 20 days.
            ArrayList<XY> result = (ArrayList<XY>) interpolate(testValues);

            for (int i = 0; i < result.size() - 1; i++) {
                // x comes from the result index at deltaX/20 = 2.5 px per step (0 to 950 px for
                // 381 points); the interpolated x values are not used. y maps 1000 units to one
                // grid spacing: with 4 lines and a 700 px baseline, 2400 gives 700 - 2.4 * 175 =
                // 280.
                path.moveTo(i * deltaX / 20, translateHeight(700) - (float) result.get(i).y / 1000 * translateHeight(700) / numLines);
                path.lineTo((i + 1) * deltaX / 20, translateHeight(700) - (float) result.get(i + 1).y / 1000 * translateHeight(700) / numLines);
                // Each quad runs from the curve down to the baseline and back, so each fill is a
                // thin column under the curve.
                path.lineTo((i + 1) * deltaX / 20, translateHeight(700));
                path.lineTo(i * deltaX / 20, translateHeight(700));
                path.lineTo(i * deltaX / 20, translateHeight(700) - (float) result.get(i).y / 1000 * translateHeight(700) / numLines);
                // Alpha 100 makes the fills translucent.
                paint.setAlpha(100);
                canvas.drawPath(path, paint);
                // The path is reset so that each column is drawn on its own.
                path.reset();
            }
        }
    }

    private int translateWidth(int width) {
        // Scales from the 640-wide reference; on a 1080 px screen, 35 becomes 1080 * 35 / 640 =
        // 59.06, truncated to 59.
        return  (int) ((double) (deviceWidth * width) / iphoneWidth);
    }

    private int translateHeight(int height) {
        // Scales from iphoneHeight; on a 1920 px screen with 1136, 700 becomes 1183.
        return (int) ((double) (deviceHeight * height)/ iphoneHeight);
    }

    /**
     * Plain mutable point used for both input and interpolated values.
     */
    class XY {
        public double x;
        public double y;
        public XY(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Read-only view of a series padded with one virtual point at each end: index 0 is first,
     * index n + 1 is last, and index i in between maps to series[i - 1].
     */
    static class ExtrapolatedXYSeries {
        private final ArrayList<XY> series;
        private final XY first;
        private final XY last;

        public ExtrapolatedXYSeries(ArrayList<XY> series, XY first, XY last) {
            this.series = series;
            this.first = first;
            this.last = last;
        }

        public double getX(int i) {
            if (i == 0) {
                return first.x;
            } else if (i == series.size() + 1) {
                return last.x;
            } else {
                return series.get(i - 1).x;
            }
        }

        public double getY(int i) {
            if (i == 0) {
                return first.y;
            } else if (i == series.size() + 1) {
                return last.y;
            } else {
                return series.get(i - 1).y;
            }
        }

        public int size() {
            return series.size() + 2;
        }
    }

    /**
     * Needs at least two points; series.get(1) throws on a shorter list.
     */
    public List<XY> interpolate(ArrayList<XY> series) {
        // extrapolate one extra point before the first and after the last
        double dx = series.get( 1 ).x - series.get( 0 ).x;
        double dy = series.get( 1 ).y - series.get( 0 ).y;
        // The start point mirrors the second point through the first, so points at x 0 and 50 give
        // a start at x -50; the end point is made the same way.
        double x1 = series.get( 0 ).x - dx;
        double y1 = series.get( 0 ).y - dy;
        XY start = new XY(x1, y1);
        int n = series.size() - 1;
        dx = series.get( n ).x - series.get( n - 1 ).x;
        dy = series.get( n ).y - series.get( n - 1 ).y;
        double xn = series.get( n ).x + dx;
        double yn = series.get( n ).y + dy;
        XY end = new XY(xn, yn);
        ExtrapolatedXYSeries extrapolatedXYSeries = new ExtrapolatedXYSeries(series, start, end);

        List<XY> result = new ArrayList<XY>();
        // Runs n - 1 times: pass i covers the span between original points i and i + 1, using one
        // neighbour on each side as control points.
        for (int i = 0; i < extrapolatedXYSeries.size() - 3; i++) {
            List<XY> points = interpolate(extrapolatedXYSeries, i);
            if (result.size() > 0) {
                // Each later span starts with the point that ended the previous one, so that point
                // is dropped to avoid drawing it twice.
                points.remove(0);
            }
            result.addAll( points );
        }
        return result;
    }

    // Catmull-Rom segment between points index+1 and index+2, parameterized by chord length
    public List<XY> interpolate(ExtrapolatedXYSeries series, int index) {
        List<XY> result = new ArrayList<XY>();

        double[] x = new double[4];
        double[] y = new double[4];
        double[] time = new double[4];
        // time[i] is set to i here but is overwritten below, except time[0], which stays 0.
        for (int i = 0; i < 4; i++) {
            x[i] = series.getX(index + i);
            y[i] = series.getY(index + i);
            time[i] = i;
        }
        double total = 0;
        for (int i = 1; i < 4; i++) {
            double dx = x[i] - x[i - 1];
            double dy = y[i] - y[i - 1];
            // Each knot time is the running straight-line distance between control points. Two
            // equal consecutive points would make a zero interval and give NaN or Infinity later.
            total += Math.pow(dx*dx + dy*dy, 0.5);
            time[i] = total;
        }
        double tstart = time[1];
        double tend = time[2];
        // Each span gives 21 points: its two exact end points plus 19 evenly spaced parameter
        // samples between tstart and tend.
        int segments = 20;
        result.add(new XY(series.getX(index + 1), series.getY(index + 1)));
        for (int i = 1; i < segments; i++) {
            double xi = interpolate(x, time, tstart + i * (tend - tstart)/segments);
            double yi = interpolate(y, time, tstart + i * (tend - tstart)/segments);
            result.add(new XY(xi, yi));
        }
        result.add(new XY(series.getX(index + 2), series.getY(index + 2)));
        return result;
    }

    /**
     * Evaluates the curve as a pyramid: three linear blends of neighbouring points, two blends of
     * those, and a final blend over [time[1], time[2]]. At t = time[1] every level reduces to
     * p[1], so the curve passes exactly through the span's end points.
     */
    public static double interpolate(double[] p, double[] time, double t) {
        double L01 = (p[0] * (time[1] - t) / (time[1] - time[0])) + (p[1] * (t - time[0]) / (time[1] - time[0]));
        double L12 = (p[1] * (time[2] - t) / (time[2] - time[1])) + (p[2] * (t - time[1]) / (time[2] - time[1]));
        double L23 = (p[2] * (time[3] - t) / (time[3] - time[2])) + (p[3] * (t - time[2]) / (time[3] - time[2]));
        double L012 = (L01 * (time[2] - t) / (time[2] - time[0])) + (L12 * (t - time[0]) / (time[2] - time[0]));
        double L123 = (L12 * (time[3] - t) / (time[3] - time[1])) + (L23 * (t - time[1]) / (time[3] - time[1]));
        double C12  = (L012 * (time[2] - t) / (time[2] - time[1])) + (L123 * (t - time[1]) / (time[2] - time[1]));
        return C12;
    }
}
