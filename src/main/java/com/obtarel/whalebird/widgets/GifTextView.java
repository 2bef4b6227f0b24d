package com.obtarel.whalebird.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obtarel.whalebird.utils.r;

/**
 * A message text that shows its emoji tokens as pictures.
 */
public class GifTextView extends TextView {

    public GifTextView(Context context) {
        super(context);
    }

    public GifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the text; with emojiEnabled false (while the list scrolls) the tokens stay plain text. */
    public void setGifText(Handler handler, String text, boolean emojiEnabled) {
        // A null text shows as empty.
        if (text == null) {
            setText("");
        } else if (emojiEnabled) {
            // Looks up the drawables for the tokens on every call; the plain path below skips that
            // while the list scrolls.
            setText(r.toSpannable(getContext(), text));
        } else {
            setText(text);
        }
    }
}
