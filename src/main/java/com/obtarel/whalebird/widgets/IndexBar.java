/*
 * Draws its strings centred in equal horizontal slices from top to bottom, and turns a touch's Y
 * position into the slice under it. While a finger is down or moving, the chosen string is put
 * into the selected-index view, which is made visible, and passed to the listener. Any other
 * action hides that view. setIndexs replaces the strings and forces a redraw. Drawing and touch
 * both do nothing while the array is empty.
 */
package com.obtarel.whalebird.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A vertical bar of index letters: touching a letter shows it in the selected-index view and tells
 * the listener.
 */
public class IndexBar extends View {

    public interface OnIndexChangedListener {
        void onIndexChanged(String index);
    }

    private String[] indexs = new String[0];
    private TextView selectedIndexTextView;
    private OnIndexChangedListener onIndexChangedListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 scaled pixels, so the letters grow with the user's font-size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setIndexs(String[] indexs) {
        this.indexs = indexs;
        invalidate();
    }

    public void setSelectedIndexTextView(TextView selectedIndexTextView) {
        this.selectedIndexTextView = selectedIndexTextView;
    }

    public void setOnIndexChangedListener(OnIndexChangedListener onIndexChangedListener) {
        this.onIndexChangedListener = onIndexChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indexs.length == 0) {
            return;
        }
        // Each string gets an equal share of the height: a 260 px bar with 26 strings gives 10 px
        // per slice.
        float itemHeight = (float) getHeight() / indexs.length;
        for (int i = 0; i < indexs.length; i++) {
            // drawText takes a baseline, so a third of the text size is added below the slice
            // centre to bring the glyphs roughly to its middle.
            canvas.drawText(indexs[i], getWidth() / 2f, itemHeight * i + itemHeight / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexs.length == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int position = (int) (event.getY() / getHeight() * indexs.length);
                // The finger can leave the bar and give a slot below 0 or past the end, so the
                // slot is clamped. For example, y = 300 on a 260 px bar with 26 strings gives 30,
                // which is clamped to 25, the last string.
                String index = indexs[Math.max(0, Math.min(indexs.length - 1, position))];
                if (selectedIndexTextView != null) {
                    selectedIndexTextView.setText(index);
                    selectedIndexTextView.setVisibility(VISIBLE);
                }
                if (onIndexChangedListener != null) {
                    onIndexChangedListener.onIndexChanged(index);
                }
                return true;
            default:
                if (selectedIndexTextView != null) {
                    selectedIndexTextView.setVisibility(GONE);
                }
                return true;
        }
    }
}
