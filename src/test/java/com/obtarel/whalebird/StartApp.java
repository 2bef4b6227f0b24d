package com.obtarel.whalebird;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * Starts the app as its host would: the server replacement on the port the manifest names, then the
 * manifest's launcher activity. Prints the texts on the screen and writes a PNG of it to
 * target/screens/. Optional steps, -Dsteps="page:guide_view_pager=3;tap:begin_btn;type:et_phone_no_input=13800000000;back",
 * act on the screen in front, each followed by the same print and PNG.
 * Run: mvn -q test -Dtest=StartApp [-Dsteps=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private Activity current;
    private int shot;

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(18080);
        try {
            android.content.Context context = RuntimeEnvironment.getApplication();
            // the person at the screen allows what the app asks for
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            open(launch);
            String steps = System.getProperty("steps", "");
            for (String step : steps.split(";")) {
                step = step.trim();
                if (step.isEmpty()) {
                    continue;
                }
                System.out.println("> " + step);
                if (step.startsWith("tap:")) {
                    find(step.substring(4)).performClick();
                } else if (step.startsWith("type:")) {
                    String[] pair = step.substring(5).split("=", 2);
                    ((EditText) find(pair[0])).setText(pair[1]);
                } else if (step.startsWith("page:")) {
                    String[] pair = step.substring(5).split("=", 2);
                    ((android.support.v4.view.ViewPager) find(pair[0])).setCurrentItem(Integer.parseInt(pair[1]), false);
                } else if (step.equals("back")) {
                    current.onBackPressed();
                }
                settle();
                Intent next = shadowOf(current).getNextStartedActivity();
                if (next != null) {
                    open(next);
                } else {
                    show();
                }
            }
        } finally {
            server.stop();
        }
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && activity.isFinishing()) {
            return open(next);
        }
        current = activity;
        show();
        return activity;
    }

    private View find(String idName) {
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        View view = current.getWindow().getDecorView().findViewById(id);
        if (view == null) {
            throw new IllegalStateException("no view " + idName + " on " + current.getClass().getSimpleName());
        }
        return view;
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void show() throws Exception {
        View root = current.getWindow().getDecorView();
        System.out.println("== " + current.getClass().getName());
        printTexts(root);
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, (shot++) + "-" + current.getClass().getSimpleName() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("   screen: " + file.getPath());
    }

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : (text.getHint() == null ? "" : "(" + text.getHint() + ")");
            if (!shown.isEmpty()) {
                String name = (view.getId() >>> 24) == 0x7f ? " [" + view.getResources().getResourceEntryName(view.getId()) + "]" : "";
                System.out.println("   " + shown.replace('\n', ' ') + name);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
