/*
 * Animates a splash on a water surface. Five control heights, a quarter of the width apart, are
 * disturbed once, pass the disturbance on to their neighbours step by step, and are drawn as a
 * smooth curve by polynomial interpolation. onDraw sets up the splash on its first call, fills
 * everything above the curve with the background colour and posts runnable. runnable advances the
 * motion, sleeps and calls invalidate, which triggers onDraw again, so the two keep each other
 * going. Heights are offsets from targetHeight, with positive meaning higher on screen. Each
 * physics step is spread over diff (8) frames through y, prevY and diffY.
 */
package com.alnonex.mywaterbalance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class DrawWaves extends View {
    Context context;
    ArrayList<Point> data;
    int maxInnerCount = 0;
    int densityDpi;
    float targetHeight, velocity, deltaX, deviceWidth, deviceHeight;
    float[] leftDeltas;
    float[] rightDeltas;
    float[] y;
    float[] prevY;
    float[] diffY;
    Paint paint = new Paint();
    public int counter = 0;
    int innerCounter = 0;
    float spread = 0.48f;
    int numPoints = 5;
    int numPointsAdditional = 8;
    public boolean draw = false;
    final Handler mHandler = new Handler();
    Path path = new Path();
    float diff = 8;
    public DrawWaves(Context context, float _targetHeight, float _velocity, float _deviceWidth, float _deviceHeight, int _densityDpi) {
        super(context);
        this.context = context;
        paint.setColor(Color.BLACK);
        data = new ArrayList<Point>();
        for (int i = 0; i < numPoints; ++i) {
            data.add(new Point(_targetHeight, 0, 0));
        }
        targetHeight = _targetHeight;
        velocity = _velocity;
        // Strips per gap come from the width in quarter inches, split across the four gaps, less
        // one, and clamped to 5..10. For example, 1440 px at 160 dpi gives 36/4 - 1 = 8, while
        // 1080 px at 480 dpi gives 9/4 - 1 = 1, which is raised to 5.
        numPointsAdditional = (int)(_deviceWidth/_densityDpi/0.25)/(numPoints - 1) - 1;
        if(numPointsAdditional < 5)
        {
            numPointsAdditional = 5;
        }
        if(numPointsAdditional > 10)
        {
            numPointsAdditional = 10;
        }
        // Control points sit at x = 0, deltaX, up to 4*deltaX, so the last one lies on the right
        // edge of the width passed in.
        deltaX = _deviceWidth/(numPoints-1);
        deviceHeight = _deviceHeight;
        deviceWidth = _deviceWidth;
        densityDpi = _densityDpi;
    }
    @Override
    public void onDraw(Canvas canvas) {
        try {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.colorBackground));
            paint.setStyle(Paint.Style.FILL);
            // First frame only: y, prevY and diffY get two extra slots, which act as fixed
            // zero-height nodes one deltaX beyond each edge and pin the curve to rest there.
            if (!draw) {
                leftDeltas = new float[data.size()];
                rightDeltas = new float[data.size()];
                draw = true;
                y = new float[data.size() + 2];
                prevY = new float[data.size() + 2];
                diffY = new float[data.size() + 2];
                int chosenPoint = (numPoints / 2);
                // The splash raises the middle point (index 2) and lowers its neighbours; one
                // update turns their speeds into heights, so velocity 10 gives heights -5, 10, -5
                // with the rest at 0.
                splash(chosenPoint, velocity);
                data.get(chosenPoint).update();
                data.get(chosenPoint - 1).update();
                data.get(chosenPoint + 1).update();
                for (int i = 0; i < y.length; ++i) {
                    if (i == 0 || i == (y.length - 1)) {
                        prevY[i] = 0;
                        y[i] = 0;
                    } else {
                        prevY[i] = data.get(i - 1).height;
                        y[i] = data.get(i - 1).height;
                    }
                }
            }
            // maxH is the smallest sampled curve value, and it sets where the fill above the curve
            // ends.
            float maxH = newton((deltaX/numPointsAdditional)*0);
            for (int i = 0; i < (numPoints - 1)*numPointsAdditional; ++i){
                if(newton((deltaX/numPointsAdditional)*i) < maxH)
                {
                    maxH = newton((deltaX/numPointsAdditional)*i);
                }
            }
            // Each strip runs from the curve up to 100 px above targetHeight - |maxH| and reaches
            // one pixel into the next strip; it is drawn and then reset on its own.
            for (int i = 0; i < (numPoints - 1)*numPointsAdditional; ++i){
                path.moveTo((deltaX/numPointsAdditional)*i, targetHeight-newton((deltaX/numPointsAdditional)*i));
                path.lineTo((deltaX/numPointsAdditional)*(i + 1)+1, targetHeight-newton((deltaX/numPointsAdditional)*(i + 1)));
                path.lineTo((deltaX/numPointsAdditional)*(i + 1)+1, targetHeight - Math.abs(maxH)-100);
                path.lineTo((deltaX/numPointsAdditional)*i, targetHeight - Math.abs(maxH)-100);
                path.lineTo((deltaX/numPointsAdditional)*i, targetHeight-newton((deltaX/numPointsAdditional)*i));
                canvas.drawPath(path, paint);
                path.reset();
            }
            // This rectangle covers the view from the top down to 90 px above that line, so it
            // overlaps the strips by 10 px.
            canvas.drawRect(0, 0, deviceWidth, targetHeight - Math.abs(maxH)-90, paint);
            // The delay grows with counter, from 8 ms at counter 0, and is capped at 30 ms from
            // counter 6 on, where (6+2)*4 = 32.
            mHandler.postDelayed(runnable, (counter+2)*4 > 30 ? 30:(counter+2)*4);
        }
        catch (Exception _error)
        {
            Toast.makeText(context, _error.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    final Runnable runnable   = new Runnable()
    {
        @Override
        public void run()
        {
            try {
                // Repeats the first-frame setup in case draw, which is public, has been cleared
                // before this runs.
                if (!draw) {
                    leftDeltas = new float[data.size()];
                    rightDeltas = new float[data.size()];
                    draw = true;
                    y = new float[data.size() + 2];
                    prevY = new float[data.size() + 2];
                    diffY = new float[data.size() + 2];
                    int chosenPoint = (numPoints / 2);
                    splash(chosenPoint, velocity);
                    data.get(chosenPoint).update();
                    data.get(chosenPoint - 1).update();
                    data.get(chosenPoint + 1).update();
                    for (int i = 0; i < y.length; ++i) {
                        if (i == 0 || i == (y.length - 1)) {
                            prevY[i] = 0;
                            y[i] = 0;
                        } else {
                            prevY[i] = data.get(i - 1).height;
                            y[i] = data.get(i - 1).height;
                        }
                    }
                }

                // A physics step happens only at the start of each cycle of diff frames; the other
                // frames only interpolate.
                if (innerCounter == 0)
                {
                    for (int i = 0; i < numPoints; ++i) {
                        prevY[i + 1] = data.get(i).height;
                    }

                    // Each point adds spread times its height difference to each neighbour's
                    // speed. All deltas are computed in this pass, before any height changes in
                    // the next one, so the order of the points does not bias the result. Example:
                    // heights 10 and 0 side by side give a delta of 4.8.
                    for (int i = 0; i < data.size(); ++i) {
                        if (i > 0) {
                            leftDeltas[i] = spread * (data.get(i).height - data.get(i - 1).height);
                            data.get(i - 1).speed += leftDeltas[i];
                        }
                        if (i < data.size() - 1) {
                            rightDeltas[i] = spread * (data.get(i).height - data.get(i + 1).height);
                            data.get(i + 1).speed += rightDeltas[i];
                        }
                    }

                    for (int i = 0; i < data.size(); ++i) {
                        if (i > 0) {
                            data.get(i - 1).height += leftDeltas[i];
                        }
                        if (i < data.size() - 1) {
                            data.get(i + 1).height += rightDeltas[i];
                        }
                    }

                    // diffY is one eighth of the change in this step, so a change of 4 moves y by
                    // 0.5 per frame.
                    for (int i = 0; i < numPoints; ++i) {
                        diffY[i + 1] = (data.get(i).height - prevY[i + 1])/diff;
                    }
                }
                // y reaches prevY plus 7/8 of the change at innerCounter 7; the next cycle starts
                // from the new heights.
                for (int i = 0; i < numPoints; ++i) {
                    y[i + 1] = prevY[i + 1] + diffY[i + 1] * innerCounter;
                }
                ++innerCounter;
                // After diff frames the cycle restarts, and counter, which drives the frame delay,
                // grows by one.
                if(innerCounter == (int)diff)
                {
                    innerCounter = 0;
                    ++counter;
                }
                try {
                    // Blocks the handler's thread for the same delay as the post before
                    // invalidating.
                    TimeUnit.MILLISECONDS.sleep((counter+2)*4>30?30:(counter+2)*4);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                invalidate();
            }
            catch (Exception exError)
            {
                Toast.makeText(context, "Exception: "+exError.getMessage()+"\nIn: "+exError.getStackTrace()[0], Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * idx needs a neighbour on each side: at index 0 or the last index, remove(idx - 1) or
     * remove(idx + 1) throws and the catch shows a Toast. The first constructor argument is stored
     * as position, so heights start at 0 and update treats position minus targetHeight as the
     * displacement.
     */
    public void splash(int idx, float speed) {
        try {
            if(idx >= 0 && idx < data.size())
            {
                data.remove(idx);
                data.add(idx, new Point(targetHeight + speed, speed, 0));
                data.remove(idx - 1);
                data.add(idx - 1, new Point(targetHeight - speed / 2, -speed / 2, 0));
                data.remove(idx + 1);
                data.add(idx + 1, new Point(targetHeight - speed / 2, -speed / 2, 0));
            }
            // Points outside idx-1..idx+1 are reset to rest; for idx 2 of five points, these are
            // indices 0 and 4.
            for (int i = 0; i < data.size(); ++i) {
                if(i< idx-1 || i> idx+1)
                {
                    data.remove(i);
                    data.add(i, new Point(targetHeight, 0,0));
                }
            }
        }
        catch (Exception exError)
        {
            Toast.makeText(context,"Exception: "+exError.getMessage()+"\nIn: "+exError.getStackTrace()[0],Toast.LENGTH_LONG).show();
        }
    }
    // Evaluates the interpolating polynomial through the points in y at inX
    public float newton(float inX){
        float res = y[0];
        try {
            // Nodes are x_j = deltaX*(j - 1) for the seven values in y. Each term's coefficient is
            // the divided difference, the sum of y_j over the product of (x_j - x_k), multiplied
            // by (inX - x_k) for the earlier nodes.
            for (int i = 1; i < numPoints + 2; ++i) {
                float f = 0;
                for (int j = 0; j <= i; ++j) {
                    float den = 1;
                    for (int k = 0; k <= i; ++k) {
                        if (k != j) den *= (deltaX * (j - 1) - deltaX * (k - 1));
                    }
                    f += (y[j]) / den;
                }
                for (int k = 0; k < i; ++k) {
                    f *= (inX - deltaX * (k - 1));
                }
                res += f;
            }
        }
        catch (Exception exError)
        {
            Toast.makeText(context,"Exception: "+exError.getMessage()+"\nIn: "+exError.getStackTrace()[0],Toast.LENGTH_LONG).show();
        }
        // On an exception, the partial sum built so far is returned.
        return res;
    }

    /**
     * position fixes the displacement that update uses, speed is added to height on each update,
     * and height is the offset from rest that y copies.
     */
    class Point {
        float speed;
        float height;
        float position;
        public Point(float _position, float _speed, float _height) {
            speed = _speed;
            height = _height;
            position = _position;
        }
        /**
         * Example: position targetHeight + 10 with speed 10 gives height 10 and a new speed of 10
         * - 0.025*10 = 9.75.
         */
        public void update() {
            float k = 0.025f;
            float x = position - targetHeight;
            float acceleration = -k * x;
            height += speed;
            speed += acceleration;
        }
    }
}
