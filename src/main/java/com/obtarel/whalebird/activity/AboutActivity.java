/*
 * Three rows of the about screen each open one other screen; the activity keeps no state of its
 * own.
 */
package com.obtarel.whalebird.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

/**
 * 关于我们: entries for feedback, usage help (HelpActivity without a URL) and the user agreement.
 */
public class AboutActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TitleHeaderBar) findViewById(R.id.title_bar)).setTitleText("关于我们");
        // All three rows share this activity as their listener, and onClick tells them apart by
        // view id.
        findViewById(R.id.feedbackLayout).setOnClickListener(this);
        findViewById(R.id.helpLayout).setOnClickListener(this);
        findViewById(R.id.agreementLayout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click from a view whose id matches no case falls through and does nothing.
        switch (v.getId()) {
            case R.id.feedbackLayout:
                startActivity(new Intent(this, FeedbackProblemActivity.class));
                break;
            case R.id.helpLayout:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.agreementLayout:
                startActivity(new Intent(this, UserAgreementActivity.class));
                break;
        }
    }
}
