/*
 * Lays out three equal-width text choices in a row and reports which one was tapped as a number to
 * one listener. Each choice is built in addChoice with its own id, text and value, and the click
 * handler reads the current listener at tap time.
 */
package com.obtarel.whalebird.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtarel.whalebird.R;

/**
 * Three choices in a row: 1 camera, 2 gallery, 3 quick replies.
 */
public class HeadIconSelectorView extends LinearLayout {

    public interface HeadIconSelectListener {
        void onIconSelected(int val);
    }

    private HeadIconSelectListener listener;

    public HeadIconSelectorView(Context context) {
        this(context, null);
    }

    public HeadIconSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The order of these calls is the order from left to right.
        addChoice(R.id.chat_camera, R.string.chat_camera, 1);
        addChoice(R.id.chat_gallery, R.string.chat_gallery, 2);
        addChoice(R.id.chat_quick_reply, R.string.chat_quick_reply, 3);
    }

    /**
     * id sets the view id so other code can find the choice. text is a string resource, and val is
     * the number sent on a click.
     */
    private void addChoice(int id, int text, final int val) {
        TextView choice = new TextView(getContext());
        choice.setId(id);
        choice.setText(text);
        choice.setGravity(Gravity.CENTER);
        // 16dp of padding, turned into pixels with the screen density.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        choice.setPadding(padding, padding, padding, padding);
        choice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a listener is set are ignored.
                if (listener != null) {
                    listener.onIconSelected(val);
                }
            }
        });
        // Width 0 with weight 1 for each choice splits the row equally, so each of the three takes
        // a third.
        addView(choice, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Replaces any earlier listener; null turns clicks off.
     */
    public void setOnHeadIconClickListener(HeadIconSelectListener listener) {
        this.listener = listener;
    }
}
