/*
 * Shows a two-button confirmation dialog and reports the user's choice as an index to a listener.
 * Each button gets its own Choice carrying its index, and at click time the Choice forwards that
 * index to whatever listener is set then.
 */
package com.obtarel.whalebird.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * A dialog that asks to confirm: the listener gets 1 for the confirm button and 0 for cancel.
 */
public class ConfirmDialog {

    private final Context context;
    /**
     * May be null or set after show, because a Choice reads it only when a button is clicked.
     */
    private ConfirmDialogListener listener;

    public interface ConfirmDialogListener {
        void onItemClick(int index);
    }

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    public void show(String title, String content, String okText, String cancelText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(content)
                .setPositiveButton(okText, new Choice(1)).setNegativeButton(cancelText, new Choice(0));
        // A null or empty title is left out, so the dialog shows only the message.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // Each call builds and shows a new dialog; nothing keeps it for later dismissal.
        builder.show();
    }

    /**
     * An inner, non-static class, so it reaches the current listener of the enclosing
     * ConfirmDialog.
     */
    private class Choice implements DialogInterface.OnClickListener {
        private final int index;

        Choice(int index) {
            this.index = index;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (listener != null) {
                listener.onItemClick(index);
            }
        }
    }
}
