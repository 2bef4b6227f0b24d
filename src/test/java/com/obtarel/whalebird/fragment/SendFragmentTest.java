/*
 * Tests the send form fragment in a bare FragmentActivity. Each test starts with the real-name
 * check passed and the fragment added synchronously. It then taps views by name through SendTests
 * helpers, which return the intent a tap started (null when none) and feed a picked entry back
 * into the form. Form checks are read from the latest toast. The hand-off to the product screen is
 * read from the extras of the returned intent. The controller is kept so tearDown can destroy the
 * activity after each test.
 */
package com.obtarel.whalebird.fragment;

import static com.obtarel.whalebird.activity.PackageTests.waitFor;
import static com.obtarel.whalebird.activity.SendTests.pick;
import static com.obtarel.whalebird.activity.SendTests.tap;
import static com.obtarel.whalebird.activity.SendTests.text;
import static com.obtarel.whalebird.activity.SendTests.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.activity.SendProductActivity;
import com.obtarel.whalebird.activity.SendTests;
import com.obtarel.whalebird.activity.ServerForTests;
import com.obtarel.whalebird.bean.Address;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SendFragmentTest {
    /**
     * The rule gets an account number; that same number ends the expected sender and pickup lines
     * below.
     */
    @Rule
    public final ServerForTests server = new ServerForTests("13800000001");
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity host;

    /**
     * The real-name state is set before the fragment is created, and commitNow makes the
     * fragment's views findable as soon as setUp returns.
     */
    @Before
    public void setUp() throws Exception {
        SendTests.passRealName();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        host = controller.get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SendFragment.newInstance()).commitNow();
    }

    /**
     * Destroying the controller tears the activity and its fragment down, so no state carries into
     * the next test.
     */
    @After
    public void tearDown() {
        controller.destroy();
    }

    /** Recipient (after the real-name check) and sender, each picked from its list. */
    private void pickRecipientAndSender() throws Exception {
        // The recipient selector must open its list with addressType "0"; index 0 is then picked
        // from both the recipient and the sender lists.
        Intent list = tap(host, "recipient_address_selector");
        assertEquals("0", list.getStringExtra("addressType"));
        pick(list, 0);
        pick(tap(host, "send_address_selector"), 0);
    }

    /**
     * Ticking self-send fills the depot address asynchronously, hence the wait until its detail
     * text is non-empty. A long press copies a two-line block of name, phone, address and postcode
     * to the clipboard. next then starts the product screen with lanshouType "1" and the chosen
     * recipient as a Serializable Address.
     */
    @Test
    public void selfSendCopiesTheDepotAndGoesOnToTheProducts() throws Exception {
        pickRecipientAndSender();
        assertEquals("Li Si +1 415 555 0100", text(host, "recipient_name"));
        assertEquals("张三 13800000001", text(host, "sender_name"));

        view(host, "self_send_checkbox").performClick();
        waitFor(() -> !text(host, "lanshou_address_detail").isEmpty());
        assertEquals("广东省深圳市宝安区福永街道物流园3号库 518103", text(host, "lanshou_address_detail"));
        view(host, "self_send_address_layout").performLongClick();
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("鲸鸟集运仓  0755-26000000\n广东省深圳市宝安区福永街道物流园3号库  518103",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Intent products = tap(host, "next");
        assertEquals(SendProductActivity.class.getName(), products.getComponent().getClassName());
        assertEquals("1", products.getStringExtra("lanshouType"));
        assertEquals("Li Si", ((Address) products.getSerializableExtra("recipientAddress")).getName());
    }

    /**
     * With nothing picked, next starts nothing and the toast asks for the sender address, so the
     * form check runs before the real-name check.
     */
    @Test
    public void nextRightAfterLogInChecksTheFormBeforeTheRealNameCheck() throws Exception {
        assertNull(tap(host, "next"));
        assertEquals("请选择寄件人地址", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With only the sender picked, the toast asks for the recipient instead, so the sender is
     * checked before the recipient.
     */
    @Test
    public void anEmptyRecipientIsRefused() throws Exception {
        pick(tap(host, "send_address_selector"), 0);
        assertNull(tap(host, "next"));
        assertEquals("请选择收件人地址", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Two pickup addresses are saved with different province and city codes, and index 0 of the
     * selector is the one saved last. The server refuses that address, so next is blocked with a
     * no-door-pickup toast. Picking index 1 chooses the address saved first, which passes. next
     * then sends lanshouType "2" and a pickup Address carrying the server's cost of "10.00".
     */
    @Test
    public void pickupAddressIsCheckedByTheServer() throws Exception {
        SendTests.savePickup("王五", "44", "4403");
        SendTests.savePickup("赵六", "31", "3101");
        pickRecipientAndSender();

        pick(tap(host, "lanshou_address_selector"), 0);
        assertEquals("赵六 13800000001", text(host, "lanshou_name"));
        assertNull(tap(host, "next"));
        assertEquals("当前地址不支持上门揽收，请重新选择地址", ShadowToast.getTextOfLatestToast());

        pick(tap(host, "lanshou_address"), 1);
        Intent products = tap(host, "next");
        assertEquals("2", products.getStringExtra("lanshouType"));
        Address pickup = (Address) products.getSerializableExtra("lanshouAddress");
        assertEquals("王五", pickup.getName());
        assertEquals("10.00", pickup.getLanshouCost());
    }

    @Test
    public void pickupAddressIsCheckedWhenTheRealNameIsNotKnownYet() throws Exception {
        SendTests.savePickup("赵六", "31", "3101");
        pickRecipientAndSender();
        pick(tap(host, "lanshou_address_selector"), 0);
        // Clearing realNameFlag after the pick puts the form back into the not-yet-known state;
        // the server's pickup check must still refuse the address.
        Whalebird.putString("realNameFlag", "");
        assertNull(tap(host, "next"));
        assertEquals("当前地址不支持上门揽收，请重新选择地址", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The fragment root's first child is a scroll container whose own first child shifts while a
     * finger drags 100 pixels down. A CANCEL instead of an UP must still start the spring-back,
     * which finishes within one second of main-looper time and brings scrollY back to 0.
     */
    @Test
    public void aStretchThatIsCancelledSpringsBack() throws Exception {
        ViewGroup scroll = (ViewGroup) ((ViewGroup) host.getSupportFragmentManager()
                .findFragmentById(android.R.id.content).getView()).getChildAt(0);
        View content = scroll.getChildAt(0);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0);
        // The DOWN goes to both the intercept and the touch handler, as a ViewGroup would receive
        // the first event of a gesture.
        scroll.onInterceptTouchEvent(down);
        scroll.onTouchEvent(down);
        scroll.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 200, 0));
        assertNotEquals(0, content.getScrollY());
        scroll.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_CANCEL, 10, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, content.getScrollY());
    }
}
