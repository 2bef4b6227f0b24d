/*
 * Base FragmentActivity that makes the status bar translucent on create, shows and hides a loading
 * dialog, and passes activity results on to fragments. onActivityResult reads the fragment index
 * from the upper 16 bits of the request code. It delivers the lower 16 bits to that fragment and,
 * recursively, to all of its child fragments. Subclasses can turn off the translucent bar through
 * isTranslucentEnabled.
 */
package com.obtarel.whalebird.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.obtarel.whalebird.widgets.LoadingDialog;

import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public abstract class WLActivity  extends FragmentActivity{

    private static final String TAG = WLActivity.class.getSimpleName();

    protected LoadingDialog loadingDialog;

    public WLActivity() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleMessage2(msg);
            }
        };
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to true, so every subclass gets a translucent status bar unless it overrides
		// isTranslucentEnabled.
		if(isTranslucentEnabled()) {
            setTranslucentStatus(true);
        }

		shouldInitialize();
	}

    protected void handleMessage2(Message msg){

    }

    protected boolean shouldInitialize() {
        return true;
    }


    protected boolean isTranslucentEnabled() {
        return true;
    }

    /**
     * FLAG_TRANSLUCENT_STATUS exists from API 19, so older devices are left unchanged; on sets the
     * bit and off clears it, without touching the other window flags.
     */
    protected void setTranslucentStatus(boolean on) {
        if (Build.VERSION.SDK_INT >= 19) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
        }
    }

    /**
     * Reuses the existing dialog if one is open and only changes its text.
     */
    protected void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setLoadingText(msg);

        loadingDialog.show();
    }

    /**
     * The dialog is dropped after dismissing, so the next showLoading builds a new one.
     */
    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The upper 16 bits hold the fragment position plus one. Example: 0x00020005 gives
        // requestIndex 2, which becomes position 1, and that fragment receives request code 5.
        // Codes whose upper bits are zero are not delivered to any fragment here.
        int requestIndex = requestCode >> 16;
        if (requestIndex != 0) {
            requestIndex--;
            // A missing fragment list or a position outside it is logged and the result dropped.
            if (fragmentManager.getFragments() == null || requestIndex < 0
                    || requestIndex >= fragmentManager.getFragments().size()) {
                Log.w(TAG, "Activity result fragment index out of range: 0x"
                        + Integer.toHexString(requestCode));
                return;
            }
            Fragment fragment = fragmentManager.getFragments().get(requestIndex);
            if (fragment == null) {
                Log.w(TAG, "Activity result no fragment exists for index: 0x"
                        + Integer.toHexString(requestCode));
            } else {
                dispatchActivityResult(fragment, requestCode, resultCode, data);
            }
        }
    }

    /**
     * The full requestCode is passed on to child fragments, and each level masks it to the lower
     * 16 bits itself, so every fragment in the tree sees the same code.
     */
    private void dispatchActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
        List<Fragment> childFragments = fragment.getChildFragmentManager().getFragments();
        if (childFragments != null) {
            for (Fragment child : childFragments) {
                if (child != null) {
                    dispatchActivityResult(child, requestCode, resultCode, data);
                }
            }
        }
    }

}
