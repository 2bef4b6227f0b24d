/*
 * Shows the activity_consumdetail layout; nothing is loaded or bound in code.
 */
package com.obtarel.whalebird.activity;

import android.app.Activity;
import android.os.Bundle;

import com.obtarel.whalebird.R;

public class ConsumDetailActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumdetail);
    }
}
