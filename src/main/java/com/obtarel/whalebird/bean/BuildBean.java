package com.obtarel.whalebird.bean;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * What a dialog is built from (see listener/DialogBuilder), and the dialog built.
 */
public class BuildBean {
    public Context mContext;
    public View customView;
    public int gravity;
    public boolean cancelable;
    public boolean outsideTouchable;
    public int type;
    public Dialog dialog;
    public boolean isVertical;
    public boolean isWhiteBg;
    public CharSequence msg;

    /**
     * The dialog must already be built, or this throws NullPointerException.
     */
    public void show() {
        dialog.show();
    }
}
