/*
 * Drives the app in Robolectric from the command line. It starts the StubServer, opens the
 * launcher activity and acts out each step in the steps property. open builds an activity, passes
 * over ones that finish while starting another, and pushes it on the stack. After each step,
 * settle lets the app and server run. Then either a newly started activity is opened, or finished
 * activities are popped with their results passed down. show prints the front screen's visible
 * texts, any toast and any showing dialog, and writes a numbered PNG. current is kept equal to the
 * top of the stack.
 */
package com.obtarel.whalebird;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * Starts the app as its host would: the server replacement on the port the manifest names, then the
 * manifest's launcher activity. Prints the texts on the screen and writes a PNG of it to
 * target/screens/. Optional steps, -Dsteps="page:guide_view_pager=3;tap:begin_btn;type:et_phone_no_input=13800000000;back",
 * act on the screen in front, each followed by the same print and PNG: tap:<id or shown text>, type:<id>=<text>
 * (the text @sms stands for the last SMS code the server sent), page:<pager id>=<n>, item:<list id>=<n>,
 * dialog:ok or dialog:cancel (the latest alert), back. Views are also looked up in the latest dialog.
 * Run: mvn -q test -Dtest=StartApp [-Dsteps=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private Activity current;
    /**
     * Filled in by the System.out wrapper; null until the server has logged a code.
     */
    private String lastSmsCode;
    private final Deque<Activity> stack = new ArrayDeque<Activity>();
    /**
     * Numbers the PNG files in the order they were taken, starting at 0.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        // the server's SMS codes are read off its log as it prints
        final PrintStream console = System.out;
        // Bytes, not characters, are buffered until a newline, so multi-byte UTF-8 characters are
        // decoded whole. Each full line is echoed to the real console and then searched for a
        // code.
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public void write(int b) {
                if (b != '\n') {
                    line.write(b);
                    return;
                }
                String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
                line.reset();
                console.println(text);
                // Example: the line "SMS code for 123: 4567" sets lastSmsCode to "4567", and a
                // later match replaces an earlier one.
                Matcher matcher = Pattern.compile("SMS code for \\d+: (\\d+)").matcher(text);
                if (matcher.find()) {
                    lastSmsCode = matcher.group(1);
                }
            }
        }, true, "UTF-8"));
        // Started after System.out is replaced, so its log lines pass through the scanner. It is
        // stopped in the finally block even if a step throws.
        StubServer server = StubServer.start(18080);
        try {
            android.content.Context context = RuntimeEnvironment.getApplication();
            // the person at the screen allows what the app asks for
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            open(launch);
            String steps = System.getProperty("steps", "");
            // An empty property gives one empty string, and blanks from ";;" or a trailing ";" are
            // skipped, so with no steps only the launch screen is shown.
            for (String step : steps.split(";")) {
                step = step.trim();
                if (step.isEmpty()) {
                    continue;
                }
                System.out.println("> " + step);
                if (step.startsWith("tap:")) {
                    find(step.substring(4)).performClick();
                } else if (step.startsWith("type:")) {
                    // Split at the first "=" only, so "type:a=b=c" types "b=c" into view a.
                    String[] pair = step.substring(5).split("=", 2);
                    ((EditText) find(pair[0])).setText("@sms".equals(pair[1]) ? lastSmsCode : pair[1]);
                } else if (step.startsWith("item:")) {
                    String[] pair = step.substring(5).split("=", 2);
                    AdapterView<?> list = (AdapterView<?>) find(pair[0]);
                    int position = Integer.parseInt(pair[1]);
                    // The adapter makes a fresh row view, so the list's click listener gets a
                    // view, a position and an id, as with a real tap.
                    list.performItemClick(list.getAdapter().getView(position, null, list), position,
                            list.getItemIdAtPosition(position));
                } else if (step.startsWith("dialog:")) {
                    // Any step ending in "ok" presses the positive button; every other dialog step
                    // presses the negative one.
                    ShadowAlertDialog.getLatestAlertDialog().getButton(step.endsWith("ok")
                            ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                } else if (step.startsWith("page:")) {
                    String[] pair = step.substring(5).split("=", 2);
                    ((android.support.v4.view.ViewPager) find(pair[0])).setCurrentItem(Integer.parseInt(pair[1]), false);
                } else if (step.equals("back")) {
                    current.onBackPressed();
                }
                settle();
                // A started activity comes to the front through open, which already prints and
                // saves it, so the rest of the step is skipped.
                Intent next = shadowOf(current).getNextStartedActivity();
                if (next != null) {
                    open(next);
                    continue;
                }
                // a screen that closed shows the one under it again
                while (current.isFinishing() && stack.size() > 1) {
                    Activity closed = stack.pop();
                    current = stack.peek();
                    if (shadowOf(closed).getResultIntent() != null) {
                        // A result is delivered only when the closed activity set one, with its
                        // own start Intent as the request.
                        shadowOf(current).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(),
                                shadowOf(closed).getResultIntent());
                        settle();
                    }
                }
                show();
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
        // A screen that finishes right after starting another is passed over: it is neither pushed
        // nor shown, and the recursion follows the chain.
        if (next != null && activity.isFinishing()) {
            return open(next);
        }
        current = activity;
        stack.push(activity);
        show();
        return activity;
    }

    private View find(String idName) {
        // getIdentifier returns 0 when the app has no id of that name, and the lookup then matches
        // shown text instead.
        int id = current.getResources().getIdentifier(idName, "id", current.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = find(current.getWindow().getDecorView(), id, idName);
        // The latest dialog is searched only when the activity has no match and that dialog is
        // still showing.
        if (view == null && dialog != null && dialog.isShowing()) {
            view = find(dialog.getWindow().getDecorView(), id, idName);
        }
        if (view == null) {
            throw new IllegalStateException("no view " + idName + " on " + current.getClass().getSimpleName());
        }
        return view;
    }

    /** The view with the id of that name, or else the shown view whose text is that name. */
    private View find(View root, int id, String name) {
        if (id != 0) {
            return root.findViewById(id);
        }
        // The search is depth-first in child order, and the first shown TextView whose whole text
        // equals the name wins.
        if (root instanceof TextView && name.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View view = find(((ViewGroup) root).getChildAt(i), id, name);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    private void settle() throws InterruptedException {
        // Each of thirty rounds advances the looper clock by 50 ms and sleeps 50 ms of real time.
        // Work posted from other threads, such as server replies, gets about 1.5 seconds to arrive
        // and run.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private void show() throws Exception {
        View root = current.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero size, so a window that is not laid out yet still gets
        // a 1 by 1 picture.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // drawing first lets sliding views (the side menu) settle where the picture shows them
        root.draw(new Canvas(bitmap));
        System.out.println("== " + current.getClass().getName());
        printTexts(root);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            // Reset after printing, so the same toast is not reported again after the next step.
            ShadowToast.reset();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, (shot++) + "-" + current.getClass().getSimpleName() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("   screen: " + file.getPath());
    }

    private void printTexts(View view) {
        // An invisible or off-screen view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint in brackets, so a hint Phone prints as (Phone). A view
            // with neither text nor hint is not printed.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : (text.getHint() == null ? "" : "(" + text.getHint() + ")");
            if (!shown.isEmpty()) {
                // Ids whose top byte is 0x7f belong to the app's own resources, so only those get
                // their entry name appended, as in "Sign in [some_id]".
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
