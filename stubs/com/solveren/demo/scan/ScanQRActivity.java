/*
 * Stand-in for the code scanner screen (the camera is a device that is not rebuilt): a text field
 * where the scanned code is entered and a button that posts new ScanEvent(1, "bartext", text) on
 * EventBus and finishes. Views are built in code.
 */
package com.solveren.demo.scan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solveren.common.event.ScanEvent;

import org.greenrobot.eventbus.EventBus;

public class ScanQRActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        Button button = new Button(this);
        button.setText(android.R.string.ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ScanEvent(1, "bartext", input.getText().toString()));
                finish();
            }
        });
        root.addView(input);
        root.addView(button);
        setContentView(root);
    }
}
