/*
 * Small working replacement for the classic pull-to-refresh container of the CommonPullToRefresh
 * library; all the work is in PtrFrameLayout.
 */
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
