package com.obtarel.whalebird.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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
        setBackgroundColor(0xff2b7fd4);
        leftTextView = addText("返回", Gravity.START, 0);
        titleTextView = addText("", Gravity.CENTER, 1);
        titleTextView.setTextSize(18);
        rightTextView = addText("", Gravity.END, 0);
        setLeftOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    private TextView addText(String text, int gravity, float weight) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(0xffffffff);
        view.setGravity(gravity | Gravity.CENTER_VERTICAL);
        view.setPadding(24, 0, 24, 0);
        addView(view, new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.MATCH_PARENT, weight));
        return view;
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
