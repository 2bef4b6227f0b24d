/*
 * Shows or hides the soft keyboard for a given EditText through the input method service.
 */
package com.obtarel.whalebird.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    public static void showSoftInput(Activity activity, EditText editText) {
        // Focus comes first, because the input method shows only for the view that has focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token of the field names the window whose keyboard is hidden; flag 0 hides it
        // whatever way it was opened.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Does the same as hideSoftInput.
     */
    public static void hideKeyboard(Activity activity, EditText editText) {
        hideSoftInput(activity, editText);
    }
}
