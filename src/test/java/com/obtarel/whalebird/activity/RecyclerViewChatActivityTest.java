package com.obtarel.whalebird.activity;

import static com.obtarel.whalebird.activity.PackageTests.action;
import static com.obtarel.whalebird.activity.PackageTests.ucode;
import static com.obtarel.whalebird.activity.PackageTests.uid;
import static com.obtarel.whalebird.activity.PackageTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.bean.ChatRecord;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewChatActivityTest {
    @Rule
    public final ServerForTests server = new ServerForTests("13800000001");
    private String customerId;

    @Before
    public void setUp() throws Exception {
        customerId = action().contactCustomer(uid(), ucode()).getCustomerId();
    }

    private RecyclerViewChatActivity openChat() throws Exception {
        Intent intent = new Intent().putExtra("customerId", customerId).putExtra("customerName", "客服");
        RecyclerViewChatActivity activity = Robolectric.buildActivity(RecyclerViewChatActivity.class, intent).setup().get();
        waitFor(() -> !activity.isRefreshing);
        return activity;
    }

    /** The conversation as the server keeps it, newest first. */
    private List<ChatRecord> records() {
        return action().readMessage(uid(), ucode(), customerId, 0, 0)
                .getChatRecordList();
    }

    private static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void staffMessageShowsAndTextIsSent() throws Exception {
        RecyclerViewChatActivity activity = openChat();
        // the staff's message of the starting data
        assertEquals(1, activity.messages.size());
        assertEquals(0, activity.messages.get(0).getType());
        waitFor(() -> activity.findViewById(R.id.content) != null);
        assertTrue(((TextView) activity.findViewById(R.id.content)).getText().toString().contains("客服小鲸"));

        activity.inputEdit.setText("包裹什么时候到？");
        activity.sendButton.performClick();
        waitFor(() -> activity.messages.size() == 2);
        assertTrue(activity.messages.get(1).getUserContent().contains("包裹什么时候到？"));
        // the app schedules the send from its own thread: move the clock on until it has gone out
        waitFor(() -> {
            later(100);
            return records().size() == 2;
        });
        assertEquals("包裹什么时候到？", records().get(0).getReadMessageContent().get(0).getChatContent());
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        RecyclerViewChatActivity activity = openChat();
        activity.sendButton.performClick();
        waitFor(() -> activity.messages.size() == 2);
        waitFor(() -> {
            later(100);
            return ShadowToast.getLatestToast() != null;
        });
        assertEquals("消息内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(1, records().size());
    }

    @Test
    public void pictureFromTheGalleryIsSent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        RecyclerViewChatActivity activity = openChat();
        activity.moreButton.performClick();
        activity.findViewById(R.id.chat_gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> activity.messages.size() == 2);
        assertEquals(3, activity.messages.get(1).getType());
        assertEquals(0, activity.messages.get(1).getSendState());
        waitFor(() -> {
            later(100);
            return activity.messages.get(1).getSendState() != 0;
        });
        assertEquals(1, activity.messages.get(1).getSendState());
        assertEquals("0", records().get(0).getReadMessageContent().get(0).getCharContentType());
        // reopened, the chat shows the picture from the address that the server keeps it at
        assertTrue(openChat().messages.get(1).getImageLocal().startsWith("http://"));
    }

    @Test
    public void chatPictureFullScreen() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        ArrayList<String> images = new ArrayList<String>();
        images.add(Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
        Intent intent = new Intent().putStringArrayListExtra("images", images).putExtra("clickedIndex", 0);
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/1", ((TextView) activity.findViewById(R.id.total)).getText().toString());
        assertTrue(((android.widget.ImageView) activity.findViewById(R.id.image)).getDrawable() != null);

        // a picture just sent from this device is still a file here
        File sent = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sent.png");
        FileOutputStream out = new FileOutputStream(sent);
        out.write(bytes.toByteArray());
        out.close();
        images.set(0, sent.getPath());
        activity = Robolectric.buildActivity(ImageViewActivity.class, intent.putStringArrayListExtra("images", images)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((android.widget.ImageView) activity.findViewById(R.id.image)).getDrawable() != null);
    }
}
