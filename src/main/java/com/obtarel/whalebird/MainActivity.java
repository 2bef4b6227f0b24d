/*
 * Runs once per launch and always ends with finish(), so it never stays on the back stack. The
 * session wipe sets "login" to "false" and each key in SESSION_KEYS to an empty value rather than
 * removing it, which getPref reads the same as an absent key.
 */
package com.obtarel.whalebird;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.android.pushservice.PushManager;
import com.obtarel.whalebird.activity.GuidePageActivity;
import com.obtarel.whalebird.activity.TabActivity;
import com.obtarel.whalebird.utils.MetaDataUtils;

/**
 * The launcher: the guide on first use, else push and the tab shell. A timed-out session is cleared
 * first.
 */
public class MainActivity extends Activity {

    private static final String[] SESSION_KEYS = {"current_login_account", "userCode", "userId",
            "userName", "channelId", "mobile", "successToken"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("session_timeout".equals(getIntent().getStringExtra("flag"))) {
            Whalebird.savePref("login", "false");
            for (String key : SESSION_KEYS) {
                Whalebird.savePref(key, "");
            }
        }
        // Any value but exactly "false", including a key that was never written, counts as first
        // use.
        if (!"false".equals(Whalebird.getPref("first_use"))) {
            startActivity(new Intent(this, GuidePageActivity.class));
        } else {
            // Push work starts only on this path, using the api_key meta value from the manifest.
            PushManager.startWork(getApplicationContext(), 0, MetaDataUtils.getMetaValue(this, "api_key"));
            startActivity(new Intent(this, TabActivity.class));
        }
        finish();
    }
}
