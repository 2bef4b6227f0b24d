/*
 * Robolectric tests of the customer-service chat screen, run against the stub server that each
 * test starts. Each test opens a chat with the customer id that setUp gets from the server, drives
 * the screen through its views, and checks both the screen's message list and what the server
 * stored, which records() reads back. The app sends after a delay, so tests move the main looper's
 * clock forward in small steps with later() inside waitFor until the server shows the expected
 * count. Every chat controller is kept in chats so that tearDown can close it, and notices()
 * records the adapter's inserts and removals from a point the test chooses.
 */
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
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.adapter.ChatRecyclerAdapter;
import com.obtarel.whalebird.base.models.event.APPEvents;
import com.obtarel.whalebird.bean.ChatRecord;
import com.obtarel.whalebird.db.ChatMessageBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewChatActivityTest {
    /**
     * Given a phone, the rule starts a fresh stub server before each test, points the app at it
     * and logs that user in, so setUp can already make logged-in calls.
     */
    @Rule
    public final ServerForTests server = new ServerForTests("13800000001");
    private String customerId;

    /**
     * Runs after the rule's before(), so its login is already in place; the customer id kept here
     * is what openChat passes in and what records() reads.
     */
    @Before
    public void setUp() throws Exception {
        customerId = action().contactCustomer(uid(), ucode()).getCustomerId();
    }

    /**
     * openChat adds to this list, including a second chat that a test reopens, so every activity
     * built here is torn down.
     */
    private final List<ActivityController<RecyclerViewChatActivity>> chats = new ArrayList<>();

    /** Closes the chats, so that a picture still loading when a test ends lays out no window in the next. */
    @After
    public void tearDown() {
        for (ActivityController<RecyclerViewChatActivity> chat : chats) {
            chat.pause().stop().destroy();
        }
    }

    /**
     * setup() takes the activity through create, start, resume and visible; waiting for
     * isRefreshing to clear lets the first load of the conversation finish before a test counts
     * messages.
     */
    private RecyclerViewChatActivity openChat() throws Exception {
        Intent intent = new Intent().putExtra("customerId", customerId).putExtra("customerName", "客服");
        ActivityController<RecyclerViewChatActivity> chat = Robolectric.buildActivity(RecyclerViewChatActivity.class, intent).setup();
        chats.add(chat);
        RecyclerViewChatActivity activity = chat.get();
        waitFor(() -> !activity.isRefreshing);
        return activity;
    }

    /** The conversation as the server keeps it, newest first. */
    private List<ChatRecord> records() {
        return action().readMessage(uid(), ucode(), customerId, 0, 0)
                .getChatRecordList();
    }

    /**
     * In Robolectric's paused looper mode this moves the main thread's clock on by millis and runs
     * every task that falls due, which reaches the app's delayed send without real waiting.
     */
    private static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The chat's RecyclerView is the slide view of its refresh layout, not a view looked up by id.
     */
    private static RecyclerView list(RecyclerViewChatActivity activity) {
        return (RecyclerView) activity.refreshLayout.getSlideView();
    }

    /** The rows the chat's adapter is told of from now on: the count inserted, or minus the count removed. */
    private static List<Integer> notices(RecyclerViewChatActivity activity) {
        // Only inserts and removals are recorded; a change notice adds nothing. For example, a
        // removal of one row followed by an insert of one gives [-1, 1], and an insert reported
        // with a count of zero gives [0].
        final List<Integer> notices = new ArrayList<Integer>();
        // The observer stays on the adapter from this call on, so a test calls this just before
        // the action it checks, which keeps earlier notices out.
        list(activity).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                notices.add(count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notices.add(-count);
            }
        });
        return notices;
    }

    private static void pickPicture(RecyclerViewChatActivity activity, File picture) {
        // The gallery button is in the panel that the more button opens, so the two clicks must
        // come in this order.
        activity.moreButton.performClick();
        activity.findViewById(R.id.chat_gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands the file back as the result of the pick request, as the gallery would, which runs
        // the activity's result handling.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void staffMessageShowsAndTextIsSent() throws Exception {
        RecyclerViewChatActivity activity = openChat();
        // the staff's message of the starting data
        assertEquals(1, activity.messages.size());
        assertEquals(0, activity.messages.get(0).getType());
        // The row's view is laid out after the data arrives, so the test waits for it before
        // reading it.
        waitFor(() -> activity.findViewById(R.id.content) != null);
        assertTrue(((TextView) activity.findViewById(R.id.content)).getText().toString().contains("客服小鲸"));

        activity.inputEdit.setText("包裹什么时候到？");
        activity.sendButton.performClick();
        // added on the main thread, where the list is drawn from
        assertEquals(2, activity.messages.size());
        assertTrue(activity.messages.get(1).getUserContent().contains("包裹什么时候到？"));
        // the app sends a second later: move the clock on until it has gone out
        waitFor(() -> {
            // Each pass advances 100 ms and asks the server again, so the check does not depend on
            // how long the app's delay is.
            later(100);
            return records().size() == 2;
        });
        // records() is newest first, so index 0 is the text just sent.
        assertEquals("包裹什么时候到？", records().get(0).getReadMessageContent().get(0).getChatContent());

        // two texts within a second: each goes out once
        activity.inputEdit.setText("第一条");
        activity.sendButton.performClick();
        // Half a second apart puts the second send inside the first one's delay; a count of 4 (the
        // staff message and three sent texts) shows that neither text went out twice.
        later(500);
        activity.inputEdit.setText("第二条");
        activity.sendButton.performClick();
        waitFor(() -> {
            later(100);
            return records().size() == 4;
        });
        assertEquals("第一条", records().get(1).getReadMessageContent().get(0).getChatContent());
        assertEquals("第二条", records().get(0).getReadMessageContent().get(0).getChatContent());
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        RecyclerViewChatActivity activity = openChat();
        activity.sendButton.performClick();
        // A local row is still added for the empty input, but the server keeps only its one
        // starting record.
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
        // The camera permission and mounted external storage are set so that the gallery path goes
        // ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        // An 8 by 8 PNG in the cache dir gives the pick a real file that decodes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        RecyclerViewChatActivity activity = openChat();
        pickPicture(activity, picture);
        waitFor(() -> activity.messages.size() == 2);
        // Type 3 is the row of a picture this user sends, and send state 0 is its state before the
        // send completes; the loop below waits for the state to change.
        assertEquals(3, activity.messages.get(1).getType());
        assertEquals(0, activity.messages.get(1).getSendState());
        waitFor(() -> {
            later(100);
            return activity.messages.get(1).getSendState() != 0;
        });
        // State 1 marks a send that succeeded, where the failure test below ends at 2.
        assertEquals(1, activity.messages.get(1).getSendState());
        assertEquals("0", records().get(0).getReadMessageContent().get(0).getCharContentType());
        // reopened, the chat shows the picture from the address that the server keeps it at
        assertTrue(openChat().messages.get(1).getImageLocal().startsWith("http://"));
    }

    @Test
    public void unreadablePictureFailsAndIsResent() throws Exception {
        // With invalid image data disallowed, Robolectric's BitmapFactory rejects the bytes
        // written below instead of returning a placeholder bitmap, so the picture cannot be read.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.png");
        FileOutputStream out = new FileOutputStream(picture);
        out.write("no picture".getBytes());
        out.close();
        RecyclerViewChatActivity activity = openChat();
        // A text goes out first, so the server's record count of 2 can show afterwards that the
        // failed picture added nothing.
        activity.inputEdit.setText("你好");
        activity.sendButton.performClick();
        waitFor(() -> {
            later(100);
            return records().size() == 2;
        });
        pickPicture(activity, picture);
        waitFor(() -> activity.messages.size() == 3);
        waitFor(() -> {
            later(100);
            return activity.messages.get(2).getSendState() != 0;
        });
        // shown as failed, and nothing went out in its place
        assertEquals(2, activity.messages.get(2).getSendState());
        assertEquals(2, records().size());

        // resent: the failed row goes and its copy comes at the end, and the list is told both
        waitFor(() -> {
            later(100);
            // The retry icon at position 2 can only be clicked once the row is bound and has its
            // click listener, so the loop advances the clock until then.
            RecyclerView.ViewHolder row = list(activity).findViewHolderForAdapterPosition(2);
            return row != null && row.itemView.findViewById(R.id.content_ziji_image_pb).hasOnClickListeners();
        });
        // Registered after the row is ready, so only the notices of the resend itself are
        // recorded.
        List<Integer> notices = notices(activity);
        list(activity).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.content_ziji_image_pb).performClick();
        // Runs the main-thread work that the click posted before the list and its notices are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, activity.messages.size());
        // The copy at the end starts again as unsent (state 0), and the count stays at 3 because
        // the failed row was removed.
        assertEquals(0, activity.messages.get(2).getSendState());
        assertEquals(Arrays.asList(-1, 1), notices);
    }

    @Test
    public void pollWithNothingNewAddsNoRow() throws Exception {
        RecyclerViewChatActivity activity = openChat();
        List<Integer> notices = notices(activity);
        // The polling event reaches the open chat through the default bus; with nothing new on the
        // server, no message is added and the only notice is an insert of zero rows.
        EventBus.getDefault().post(new APPEvents.PollingEvent(true));
        waitFor(() -> !notices.isEmpty());
        assertEquals(1, activity.messages.size());
        assertEquals(Arrays.asList(0), notices);
    }

    @Test
    public void rowsShownAgainInAUsedRow() throws Exception {
        RecyclerViewChatActivity activity = openChat();
        List<ChatMessageBean> beans = new ArrayList<ChatMessageBean>();
        // A separate adapter over its own list lets the test bind rows by hand without touching
        // the screen's messages.
        ChatRecyclerAdapter adapter = new ChatRecyclerAdapter(activity, beans, activity);
        // a failed picture shown in the row of a sent one shows its retry icon
        beans.add(activity.createChatMessage("1", "客服", 3, null, null, null, "/sdcard/a.png", null, null, 0f, 1));
        // The last argument is 1 for the first bean and 2 for this one, which are the send states
        // that the tests above show for sent and failed.
        beans.add(activity.createChatMessage("1", "客服", 3, null, null, null, "/sdcard/b.png", null, null, 0f, 2));
        RecyclerView.ViewHolder sent = adapter.onCreateViewHolder(list(activity), 3);
        // Binding position 0 and then 1 to the same holder works like a recycled row: the second
        // bind must make the retry icon visible, whatever the first bind set.
        adapter.onBindViewHolder(sent, 0);
        adapter.onBindViewHolder(sent, 1);
        assertEquals(View.VISIBLE, sent.itemView.findViewById(R.id.content_ziji_image_pb).getVisibility());

        // a received picture after a gif keeps its size; one at an https address opens full screen
        beans.clear();
        beans.add(activity.createChatMessage("1", "客服", 2, null, null, null, "http://localhost:1/a.gif", null, null, 0f, 1));
        beans.add(activity.createChatMessage("1", "客服", 2, null, null, null, "https://localhost:1/b.png", null, null, 0f, 1));
        // View type 2 builds the row of a received picture.
        RecyclerView.ViewHolder received = adapter.onCreateViewHolder(list(activity), 2);
        ImageView image = (ImageView) received.itemView.findViewById(R.id.item_ziji_image);
        // The width comes from the inflated layout before any bind, and both binds must leave that
        // value in place.
        int width = image.getLayoutParams().width;
        adapter.onBindViewHolder(received, 0);
        adapter.onBindViewHolder(received, 1);
        assertEquals(width, image.getLayoutParams().width);
        image.performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        // The full-screen viewer gets the clicked row's address, the https one bound last, as the
        // first entry of its images list.
        assertEquals(new ComponentName(activity, ImageViewActivity.class), full.getComponent());
        assertEquals("https://localhost:1/b.png", full.getStringArrayListExtra("images").get(0));
    }

    @Test
    public void chatPictureFullScreen() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        ArrayList<String> images = new ArrayList<String>();
        // The first source is the picture's own bytes as Base64 text, and clickedIndex points at
        // it.
        images.add(Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
        Intent intent = new Intent().putStringArrayListExtra("images", images).putExtra("clickedIndex", 0);
        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With one image, the total view reads "/1".
        assertEquals("/1", ((TextView) activity.findViewById(R.id.total)).getText().toString());
        assertTrue(((android.widget.ImageView) activity.findViewById(R.id.image)).getDrawable() != null);
        // made again by the system, as after a rotation
        activity = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().recreate().get();
        // recreate() above destroys the activity and rebuilds it from its saved state, and the
        // rebuilt one must still show a drawable.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((android.widget.ImageView) activity.findViewById(R.id.image)).getDrawable() != null);

        // a picture just sent from this device is still a file here
        File sent = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sent.png");
        FileOutputStream out = new FileOutputStream(sent);
        out.write(bytes.toByteArray());
        out.close();
        // The same intent is reused with its entry swapped for a file path, and the list is put
        // into the intent again each time.
        images.set(0, sent.getPath());
        activity = Robolectric.buildActivity(ImageViewActivity.class, intent.putStringArrayListExtra("images", images)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((android.widget.ImageView) activity.findViewById(R.id.image)).getDrawable() != null);

        // an https address goes to the image loader, which shows the picture or, with no server
        // here, its failure picture
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        images.set(0, "https://localhost:1/picture.png");
        // The https address goes through the image loader off the main flow, so the test waits for
        // a drawable instead of idling once.
        final ImageViewActivity secure = Robolectric.buildActivity(ImageViewActivity.class, intent.putStringArrayListExtra("images", images)).setup().get();
        waitFor(() -> ((android.widget.ImageView) secure.findViewById(R.id.image)).getDrawable() != null);
        assertTrue(((android.widget.ImageView) secure.findViewById(R.id.image)).getDrawable() != null);
    }
}
