package com.obtarel.whalebird.widgets;

import android.content.Context;
import com.obtarel.whalebird.R;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh header showing an arrow while pulling, a loading indicator while refreshing and
 * a completion view afterwards.
 */
public class QQRefreshHeader extends FrameLayout implements RefreshHeaderCallback {

    private TextView statusText;
    private View arrowView;
    private View completeView;
    private View loadingView;
    private Animation loadingAnim;
    private Animation flipUpAnim;
    private Animation flipDownAnim;

    public QQRefreshHeader(Context context) {
        this(context, null);
    }

    public QQRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        flipDownAnim = AnimationUtils.loadAnimation(context, 2130771998);
        flipUpAnim = AnimationUtils.loadAnimation(context, 2130771996);
        loadingAnim = AnimationUtils.loadAnimation(context, 2130771997);
        inflate(context, 2131492973, this);

        statusText = (TextView) findViewById(R.id.text);
        arrowView = findViewById(2131296307);
        completeView = findViewById(2131296865);
        loadingView = findViewById(2131296677);
    }

    @Override
    public void onPullProgress(float oldFraction, float fraction, float percent, boolean changed, State currentStatus) {
        // Reacts only when the pull crosses the percent threshold between two calls: upward
        // crossing flips the arrow up, downward crossing flips it back.
        if(oldFraction < percent && fraction >= percent) {
            // Text and arrow change only while still in PULL and when the caller reports a change,
            // so a crossing during loading or completion is ignored.
            if(changed && currentStatus == State.PULL) {
                statusText.setText(getResources().getText(2131689562));
                // Clearing first restarts the flip from its start even if the opposite flip is
                // still running.
                arrowView.clearAnimation();
                arrowView.startAnimation(flipUpAnim);
            }
        } else if(oldFraction > percent && fraction <= percent) {
            if(changed && currentStatus == State.PULL) {
                statusText.setText(getResources().getText(2131689563));
                arrowView.clearAnimation();
                arrowView.startAnimation(flipDownAnim);
            }
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoading() {
        arrowView.setVisibility(INVISIBLE);
        loadingView.setVisibility(VISIBLE);
        statusText.setText(getResources().getText(2131689564));
        // The arrow is hidden here, so its flip animation is stopped before the loading animation
        // starts.
        arrowView.clearAnimation();
        loadingView.startAnimation(loadingAnim);
    }

    @Override
    public void complete() {
        loadingView.setVisibility(INVISIBLE);
        loadingView.clearAnimation();
        completeView.setVisibility(VISIBLE);
        statusText.setText(getResources().getText(2131689561));
    }

    @Override
    public void reset() {
        statusText.setText(getResources().getText(2131689565));
        completeView.setVisibility(INVISIBLE);
        arrowView.setVisibility(VISIBLE);
        arrowView.clearAnimation();
        loadingView.setVisibility(INVISIBLE);
        loadingView.clearAnimation();
    }
}
