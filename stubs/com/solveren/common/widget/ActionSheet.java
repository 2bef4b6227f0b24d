/*
 * Small working replacement for the ActionSheet of the solveren common library: show() opens a
 * Dialog at the bottom of the screen with an optional title, one row per item (index from 0 in
 * the order given) and a cancel button. Tapping an item dismisses the sheet and calls
 * onItemClick(index); cancel, back and (if allowed) a touch outside dismiss it without a call.
 */
package com.solveren.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActionSheet {

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    private final Context context;
    private final List<String> items = new ArrayList<String>();
    private String title;
    private String cancelTitle;
    private boolean cancelableOnTouchOutside;
    private OnItemClickListener listener;

    public ActionSheet(Context context) {
        this.context = context;
        this.cancelTitle = context.getString(android.R.string.cancel);
    }

    public void setCancelableOnTouchOutside(boolean cancelable) {
        this.cancelableOnTouchOutside = cancelable;
    }

    public void setCancelButtonTitle(String title) {
        this.cancelTitle = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void addItems(String... titles) {
        if (titles != null) {
            items.addAll(Arrays.asList(titles));
        }
    }

    public void setItems(String[] titles) {
        items.clear();
        addItems(titles);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (title != null) {
            TextView titleView = row(title);
            titleView.setTextColor(Color.GRAY);
            root.addView(titleView);
        }
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TextView itemView = row(items.get(i));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onItemClick(index);
                    }
                }
            });
            root.addView(itemView);
        }
        TextView cancelView = row(cancelTitle);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(cancelView);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private TextView row(String text) {
        TextView view = new TextView(context);
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(16);
        view.setText(text);
        return view;
    }
}
