/*
 * Inflates the title bar layout into itself, then looks up its left, title and right text views,
 * which the setters and getRightTextView work on. The left view starts with a click handler that
 * finishes the host Activity, and setLeftOnClickListener replaces it.
 */
package com.obtarel.whalebird.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtarel.whalebird.R;

/**
 * The title bar of a screen: a back button on the left, the title, and an optional action on the
 * right.
 */
public class TitleHeaderBar extends LinearLayout {

    private TextView leftTextView;
    private TextView titleTextView;
    private TextView rightTextView;

    public TitleHeaderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.status_bar_color);
        // Inflation must come first so that the three findViewById calls find the views.
        inflate(context, R.layout.view_title_header_bar, this);
        leftTextView = (TextView) findViewById(R.id.tv_title_bar_left);
        titleTextView = (TextView) findViewById(R.id.tv_title_bar_title);
        rightTextView = (TextView) findViewById(R.id.tv_title_bar_right);
        setLeftOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the context is not an Activity, for example a wrapped context, the click
                // does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setTitleText(String title) {
        titleTextView.setText(title);
    }

    public void setLeftOnClickListener(OnClickListener listener) {
        leftTextView.setOnClickListener(listener);
    }

    public void setRightOnClickListener(OnClickListener listener) {
        rightTextView.setOnClickListener(listener);
    }

    public TextView getRightTextView() {
        return rightTextView;
    }
}
