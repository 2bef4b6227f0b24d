/*
 * Draws a horizontal row of steps in a custom view. The width is split into equal cells, one per
 * step. Each cell has a dot at its centre, a bar back to the previous dot and the step's text
 * below. The list set by setMornal drives onDraw, and each step's status picks its colour.
 */
package com.obtarel.whalebird.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obtarel.whalebird.bean.OrderStatusDescribeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Status bar of a package: one round dot per step joined by a line, the step's text below it;
 * reached steps (status "1") in orange, the others in grey.
 */
public class CustomRoundTrue extends View {
    private List<OrderStatusDescribeInfo> steps = new ArrayList<OrderStatusDescribeInfo>();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomRoundTrue(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 scaled pixels, so the text follows the user's font size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Replaces the list and redraws it. The list must not be null, since onDraw calls size on it.
     */
    public void setMornal(List<OrderStatusDescribeInfo> list) {
        steps = list;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = steps.size();
        float density = getResources().getDisplayMetrics().density;
        // Math.max keeps an empty list from dividing by zero. For example, a width of 300 with 3
        // steps gives cells of 100 and dot centres at 50, 150 and 250.
        float cellWidth = (float) getWidth() / Math.max(count, 1);
        float cy = 12 * density;
        for (int i = 0; i < count; i++) {
            OrderStatusDescribeInfo step = steps.get(i);
            float cx = cellWidth * i + cellWidth / 2;
            paint.setColor("1".equals(step.getStatus()) ? Color.rgb(255, 140, 0) : Color.LTGRAY);
            if (i > 0) {
                // A bar 2dp thick runs from the previous dot's centre to this one, in this step's
                // colour. It is drawn before the dot, so the dot covers its end.
                canvas.drawRect(cx - cellWidth, cy - density, cx, cy + density, paint);
            }
            canvas.drawCircle(cx, cy, 6 * density, paint);
            // The label is centred under its dot, 26dp below the dot's centre.
            canvas.drawText(step.getText(), cx, cy + 26 * density, paint);
        }
    }
}
