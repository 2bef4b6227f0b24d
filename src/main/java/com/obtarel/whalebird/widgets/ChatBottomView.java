/*
 * Wraps a HeadIconSelectorView in a frame and passes a click listener through to it, so users of
 * the panel see the selector's choices 1 to 3.
 */
package com.obtarel.whalebird.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The "more" panel under the chat input, holding the picture and quick-reply choices.
 */
public class ChatBottomView extends FrameLayout {

    private HeadIconSelectorView selectorView;

    public ChatBottomView(Context context) {
        // Chains to the two-argument constructor, so the selector is added whichever constructor
        // is used.
        this(context, null);
    }

    public ChatBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectorView = new HeadIconSelectorView(context);
        addView(selectorView);
    }

    /**
     * The listener goes straight to the inner selector; the panel keeps no copy.
     */
    public void setOnHeadIconClickListener(HeadIconSelectorView.HeadIconSelectListener listener) {
        selectorView.setOnHeadIconClickListener(listener);
    }
}
