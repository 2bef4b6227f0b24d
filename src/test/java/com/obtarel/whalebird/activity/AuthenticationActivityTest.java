package com.obtarel.whalebird.activity;

import static com.obtarel.whalebird.activity.PackageTests.waitFor;
import static com.obtarel.whalebird.activity.SendTests.tap;
import static com.obtarel.whalebird.activity.SendTests.text;
import static com.obtarel.whalebird.activity.SendTests.type;
import static com.obtarel.whalebird.activity.SendTests.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.obtarel.whalebird.Whalebird;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {
    @Rule
    public final ServerForTests server = new ServerForTests("13800000001");

    /** Picks a photo for one slot from the gallery. */
    private void pickPhoto(UploadIdentityActivity upload, String slot, File photo) {
        view(upload, slot).performClick();
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(android.R.id.content);
        ((ViewGroup) sheet.getChildAt(0)).getChildAt(2).performClick();
        Intent gallery = shadowOf(upload).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    @Test
    public void nameIdNumberAndThreePhotosPassTheCheck() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = File.createTempFile("idcard", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3});
        }
        ActivityController<AuthenticationActivity> controller = Robolectric.buildActivity(AuthenticationActivity.class).setup();
        final AuthenticationActivity status = controller.get();
        waitFor(() -> "您尚未提交实名认证资料".equals(text(status, "tv_title")));
        type(status, "name_input", "张三");
        type(status, "id_card_input", "11010519491231002X");
        Intent next = tap(status, "action");
        assertEquals("11010519491231002X", next.getStringExtra("idCardNumber"));

        final UploadIdentityActivity upload = Robolectric.buildActivity(UploadIdentityActivity.class, next).setup().get();
        pickPhoto(upload, "head", photo);
        pickPhoto(upload, "emblem", photo);
        pickPhoto(upload, "head_hold", photo);
        view(upload, "submit").performClick();
        waitFor(upload::isFinishing);
        assertTrue(upload.isFinishing());

        controller.pause().resume();
        waitFor(() -> "您已通过实名认证".equals(text(status, "tv_title")));
        assertEquals("张三  11010519491231002X", text(status, "info"));
        assertEquals("3", Whalebird.getPref("realNameFlag"));
    }
}
