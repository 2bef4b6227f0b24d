package com.obtarel.whalebird.widgets;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The "loading" dialog shown while a request runs.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        // Back and outside touches don't close it, so whoever shows it must dismiss it.
        setCancelable(false);
    }

    public void setLoadingText(String text) {
        setMessage(text);
    }
}
