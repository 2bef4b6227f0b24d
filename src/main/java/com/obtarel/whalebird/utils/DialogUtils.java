/*
 * Builds a bottom dialog around a given view through the inherited DialogBuilder machinery, and
 * dismisses such a dialog.
 */
package com.obtarel.whalebird.utils;

import android.content.Context;
import android.view.View;

import com.obtarel.whalebird.bean.BuildBean;
import com.obtarel.whalebird.listener.BottomAlertBuilder;
import com.obtarel.whalebird.listener.DialogBuilder;

/**
 * Bottom dialogs around a custom view, built by DialogBuilder.
 */
public class DialogUtils extends DialogBuilder {

    public static BuildBean create(Context context, View view) {
        // Returns the bean from buildByType, so the caller keeps it to dismiss the dialog later.
        return new DialogUtils().buildByType(BottomAlertBuilder.getInstance().buildBean(context, view, true, true));
    }

    public static void dismiss(BuildBean bean) {
        // A null bean, or one whose dialog was never made, is ignored.
        if (bean != null && bean.dialog != null) {
            bean.dialog.dismiss();
        }
    }
}
