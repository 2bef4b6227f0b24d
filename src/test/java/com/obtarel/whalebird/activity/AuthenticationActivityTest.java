/*
 * Tests the real-name check, from the status screen through the identity photo upload, against the
 * server rule's account. The two helpers click through the bottom-sheet picker dialog and feed a
 * gallery result back into the upload screen. The first test fills all three photo slots and
 * expects the status screen, once resumed, to show the verified state. The other two tests fill
 * one slot in ways that could fail. They expect the submit toast that asks for the second photo,
 * which shows the first slot was accepted.
 */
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {
    @Rule
    public final ServerForTests server = new ServerForTests("13800000001");

    /** Taps the slot and the picker's row (1 camera, 2 gallery); returns the started intent. */
    private Intent openPicker(UploadIdentityActivity upload, String slot, int row) {
        view(upload, slot).performClick();
        // The sheet's content view holds one ViewGroup whose children are the picker rows, so the
        // row index counts from that group's first child.
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(android.R.id.content);
        ((ViewGroup) sheet.getChildAt(0)).getChildAt(row).performClick();
        return shadowOf(upload).getNextStartedActivity();
    }

    /** Picks a photo for one slot from the gallery. */
    private void pickPhoto(UploadIdentityActivity upload, String slot, Uri photo) {
        // Row 2 is the gallery entry; the assertion makes sure the gallery pick intent went out
        // and not the camera one.
        Intent gallery = openPicker(upload, slot, 2);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /**
     * Overwrites the file with a short fixed byte run and returns the same file, so it can fill a
     * new temp file or an existing one in place.
     */
    private static File jpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3});
        }
        return file;
    }

    /**
     * The extras the status screen would pass on, so the upload screen can be opened directly
     * without going through the status screen first.
     */
    private static Intent uploadIntent() {
        return new Intent().putExtra("userName", "张三").putExtra("idCardNumber", "11010519491231002X");
    }

    @Test
    public void nameIdNumberAndThreePhotosPassTheCheck() throws Exception {
        // Reading from the gallery needs this permission granted in the shadow application;
        // without it the picker may not start the gallery intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri photo = Uri.fromFile(jpeg(File.createTempFile("idcard", ".jpg")));
        ActivityController<AuthenticationActivity> controller = Robolectric.buildActivity(AuthenticationActivity.class).setup();
        final AuthenticationActivity status = controller.get();
        // The title only changes once the status request has finished, so the expected title marks
        // the point where the form is ready.
        waitFor(() -> "您尚未提交实名认证资料".equals(text(status, "tv_title")));
        type(status, "name_input", "张三");
        type(status, "id_card_input", "11010519491231002X");
        Intent next = tap(status, "action");
        assertEquals("11010519491231002X", next.getStringExtra("idCardNumber"));

        // The upload screen is built from the intent the status screen started, so the name and ID
        // number it passed on reach the upload.
        final UploadIdentityActivity upload = Robolectric.buildActivity(UploadIdentityActivity.class, next).setup().get();
        pickPhoto(upload, "head", photo);
        pickPhoto(upload, "emblem", photo);
        pickPhoto(upload, "head_hold", photo);
        view(upload, "submit").performClick();
        // The upload runs in the background and the screen finishes when it is done; the waits
        // before the asserts keep them from racing that upload.
        waitFor(upload::isFinishing);
        assertTrue(upload.isFinishing());

        // Resuming the status screen makes it ask for the status again, which now shows the name
        // and ID number; the stored realNameFlag preference is checked as well.
        controller.pause().resume();
        waitFor(() -> "您已通过实名认证".equals(text(status, "tv_title")));
        assertEquals("张三  11010519491231002X", text(status, "info"));
        assertEquals("3", Whalebird.getPref("realNameFlag"));
    }

    @Test
    public void aGalleryPhotoWithoutAPathFillsNoSlot() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        UploadIdentityActivity upload = Robolectric.buildActivity(UploadIdentityActivity.class, uploadIntent()).setup().get();
        pickPhoto(upload, "head", Uri.fromFile(jpeg(File.createTempFile("idcard", ".jpg"))));
        // A content URI is not a file, so no file path comes from it; the emblem slot should stay
        // empty and submit should ask for that photo.
        pickPhoto(upload, "emblem", Uri.parse("content://media/external/images/media/1"));
        view(upload, "submit").performClick();
        assertEquals("请添加国徽页照片", ShadowToast.getTextOfLatestToast());
    }

    /** The media store, which starting the camera asks to scan the photo's file; it finds nothing. */
    public static class MediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return new Bundle();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRebuiltFillsItsSlot() throws Exception {
        // Without a provider on this authority, the scan asked for when the camera starts would
        // have nothing to reach.
        Robolectric.setupContentProvider(MediaStore.class, android.provider.MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The photo file is created on external storage, which must report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<UploadIdentityActivity> controller =
                Robolectric.buildActivity(UploadIdentityActivity.class, uploadIntent()).setup();
        // Row 1 is the camera entry.
        Intent camera = openPicker(controller.get(), "head", 1);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera's photo, in the file the screen named (which starting the camera created)
        jpeg(Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".jpg"))[0]);
        // Recreating the activity discards the first instance; the result then goes to the new
        // one, so the slot can only fill if the file name survives the rebuild.
        controller.recreate();
        // Request code 1 with null data, as a camera that wrote to the given file returns no
        // intent data.
        shadowOf(controller.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
        view(controller.get(), "submit").performClick();
        // Only the head slot has a photo, so the expected toast is the one for the next missing
        // slot, the same as in the gallery test.
        assertEquals("请添加国徽页照片", ShadowToast.getTextOfLatestToast());
    }
}
