/*
 * Pull-to-refresh header that inflates its own layout and drives a status text and three icons
 * from refresh callbacks. While pulling, onPullProgress flips the arrow each time the pull
 * fraction crosses the threshold. onLoading swaps the arrow for a rotating loading icon, and
 * complete swaps that for a success icon. reset brings back the arrow and hides the other two
 * icons, so each cycle starts from the same look.
 */
package com.obtarel.whalebird.widgets;

import android.content.Context;
import com.obtarel.whalebird.R;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

public class QQRefreshHeader extends FrameLayout implements RefreshHeaderCallback {

    private TextView statusText;
    private View arrowView;
    private View completeView;
    private View loadingView;
    /**
     * Loaded once in the constructor and replayed on each state change rather than rebuilt.
     */
    private Animation loadingAnim;
    private Animation flipUpAnim;
    private Animation flipDownAnim;

    public QQRefreshHeader(Context context) {
        this(context, null);
    }

    public QQRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        flipDownAnim = AnimationUtils.loadAnimation(context, R.anim.header_flip_down);
        flipUpAnim = AnimationUtils.loadAnimation(context, R.anim.header_flip_up);
        loadingAnim = AnimationUtils.loadAnimation(context, R.anim.header_loading_rotate);
        // Child views are looked up only after the layout is inflated into this frame, since
        // findViewById searches its children.
        inflate(context, R.layout.layout_qq_refresh_header, this);

        statusText = (TextView) findViewById(R.id.text);
        arrowView = findViewById(R.id.arrowIcon);
        completeView = findViewById(R.id.successIcon);
        loadingView = findViewById(R.id.loadingIcon);
    }

    @Override
    public void onPullProgress(float oldFraction, float fraction, float percent, boolean changed, State currentStatus) {
        // Reacts only when the fraction crosses percent: with percent 1.0, going from 0.95 to 1.02
        // shows the release text, while 1.02 to 1.05 changes nothing.
        if(oldFraction < percent && fraction >= percent) {
            if(changed && currentStatus == State.PULL) {
                statusText.setText(getResources().getText(R.string.refresh_header_release));
                // Clearing first makes the flip restart from its beginning even if the opposite
                // flip is still running.
                arrowView.clearAnimation();
                arrowView.startAnimation(flipUpAnim);
            }
        } else if(oldFraction > percent && fraction <= percent) {
            if(changed && currentStatus == State.PULL) {
                statusText.setText(getResources().getText(R.string.refresh_header_pull));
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
        statusText.setText(getResources().getText(R.string.refresh_header_loading));
        arrowView.clearAnimation();
        loadingView.startAnimation(loadingAnim);
    }

    @Override
    public void complete() {
        loadingView.setVisibility(INVISIBLE);
        loadingView.clearAnimation();
        completeView.setVisibility(VISIBLE);
        statusText.setText(getResources().getText(R.string.refresh_header_complete));
    }

    @Override
    public void reset() {
        statusText.setText(getResources().getText(R.string.refresh_header_reset));
        completeView.setVisibility(INVISIBLE);
        arrowView.setVisibility(VISIBLE);
        arrowView.clearAnimation();
        loadingView.setVisibility(INVISIBLE);
        loadingView.clearAnimation();
    }
}
