/*
 * Formats money with two decimals and holds three helpers for a dialog's BuildBean. initBean gives
 * a default gravity, applyWindowParams copies the cancel flags to the dialog and sets its window
 * gravity and size, and finishBean sets the soft-input mode.
 */
package com.obtarel.whalebird.utils;

import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obtarel.whalebird.bean.BuildBean;

import java.util.Locale;

/**
 * Money shown with two decimals, and the window settings of the dialogs that DialogBuilder makes.
 */
public class AmountFormatter {

    /**
     * Locale.US keeps '.' as the decimal mark whatever the device language. For example, 3.456
     * gives "3.46" and 2 gives "2.00".
     */
    public static String format(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    public static void initBean(BuildBean bean) {
        // A gravity of 0 means none was chosen, so the dialog is centred.
        if (bean.gravity == 0) {
            bean.gravity = Gravity.CENTER;
        }
    }

    public static void applyWindowParams(BuildBean bean) {
        // Before a dialog exists there is nothing to set, so the call does nothing.
        if (bean.dialog == null) {
            return;
        }
        bean.dialog.setCancelable(bean.cancelable);
        bean.dialog.setCanceledOnTouchOutside(bean.outsideTouchable);
        Window window = bean.dialog.getWindow();
        if (window != null) {
            window.setGravity(bean.gravity);
            // Full screen width, and only as tall as the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static void finishBean(BuildBean bean) {
        // the pay-password fields of these dialogs stay above the keyboard
        if (bean.dialog != null && bean.dialog.getWindow() != null) {
            bean.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }
}
