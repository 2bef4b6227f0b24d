/*
 * Robolectric tests of the account and settings screens, each run under the ServerForTests rule so
 * that the screens' requests get answers. Some tests first change server-side data through
 * action() with uid() and ucode(), then open a screen with start and wait on its views or toasts.
 * Others check how a screen answers a click, a dialog choice or a returned activity result. Saved
 * values are read back either from the server or from a second instance of the screen. Expected
 * toast and label texts are compared exactly.
 */
package com.obtarel.whalebird.activity;

import static com.obtarel.whalebird.activity.PackageTests.action;
import static com.obtarel.whalebird.activity.PackageTests.ucode;
import static com.obtarel.whalebird.activity.PackageTests.uid;
import static com.obtarel.whalebird.activity.PackageTests.waitFor;
import static com.obtarel.whalebird.activity.SendTests.tap;
import static com.obtarel.whalebird.activity.SendTests.text;
import static com.obtarel.whalebird.activity.SendTests.type;
import static com.obtarel.whalebird.activity.SendTests.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.webkit.WebView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.obtarel.whalebird.bean.PayOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * A JUnit rule, so it is applied around every test method. getPort gives the port that the
     * help page URL is expected on.
     */
    @Rule
    public final ServerForTests server = new ServerForTests("13800000001");

    /**
     * No Intent is passed, and setup takes the screen through its full start-up before the
     * instance is returned.
     */
    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Waits until the latest toast equals the text, then asserts it so that a mismatch reports
     * both texts.
     */
    private static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordsListABalancePaymentAndOpenOne() throws Exception {
        // A pay password is set and one order for a new package is paid with it, so the records
        // list afterwards has exactly one entry.
        action().modifyPayPassword(uid(), ucode(), "123456", "123456");
        PayOrder order = new PayOrder();
        order.setOutTradeNo(action().getPackageDetail(uid(), ucode(), PackageTests.addPackage()).getPackageDetail().getPackageCode());
        order.setPayType(2);
        order.setTradeType(1);
        order.setPayPassword("123456");
        action().getOrder(uid(), ucode(), order);

        final ConsumRecordActivity records = start(ConsumRecordActivity.class);
        final ListView list = (ListView) view(records, "consumListView");
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // Makes the ListView create its rows, so the row texts and getChildAt(0) can be reached.
        shadowOf(list).populateItems();
        // The payment shows as a negative amount, and the balance label shows what is left after
        // it.
        assertTrue(text(records, "tradeAmountText").startsWith("-"));
        assertEquals("余额 290.00", text(records, "currentAmountText"));
        list.getChildAt(0).performClick();
        assertEquals(ConsumDetailActivity.class.getName(), shadowOf(records).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rechargePaidByAlipayClosesTheScreen() throws Exception {
        RechargeActivity recharge = start(RechargeActivity.class);
        type(recharge, "amountInput", "100");
        // A static hook on PayTask supplies the payment result. It is cleared in finally so later
        // tests do not see it.
        PayTask.testResult = java.util.Collections.singletonMap("resultStatus", "9000");
        try {
            view(recharge, "alipayButton").performClick();
            waitForToast("充值成功");
        } finally {
            PayTask.testResult = null;
        }
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void weightDifferenceIsSavedThroughThePicker() throws Exception {
        final DifferenceSetActivity difference = start(DifferenceSetActivity.class);
        // Waiting for the initial percent label makes sure the stored setting has loaded before
        // the switch is tapped.
        waitFor(() -> "0%".equals(text(difference, "percentText")));
        view(difference, "weightSwitch").performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing the picker's second entry must set both the amount label and the percent label.
        shadowOf(picker).clickOnItem(1);
        waitFor(() -> "¥20".equals(text(difference, "amountText")));
        assertEquals("20.0%", text(difference, "percentText"));

        // A second instance shows the same values, so the choice was saved and not only displayed.
        final DifferenceSetActivity again = start(DifferenceSetActivity.class);
        waitFor(() -> "¥20".equals(text(again, "amountText")));
        assertEquals("20.0%", text(again, "percentText"));
    }

    @Test
    public void aFixedAmountTooLongForAnIntGetsTheRangeMessage() throws Exception {
        final DifferenceSetActivity difference = start(DifferenceSetActivity.class);
        waitFor(() -> "0%".equals(text(difference, "percentText")));
        view(difference, "fixedLayout").performClick();
        android.view.View popup = shadowOf(difference.getApplication()).getLatestPopupWindow().getContentView();
        ((android.widget.EditText) popup.findViewById(SendTests.id("inputText"))).setText("99999999999");
        // The eleven digits typed are beyond Integer.MAX_VALUE, 2147483647, which has ten, and the
        // expected answer is the range toast.
        popup.findViewById(SendTests.id("okBtn")).performClick();
        assertEquals("最大值为200", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payPasswordIsSetFromTheMenuEntry() throws Exception {
        // tap returns the Intent that the menu entry started, which then opens the password
        // screen.
        Intent save = tap(start(UpdataPayPwdActivity.class), "setPayPwdLayout");
        final SavePayPwdActivity screen = Robolectric.buildActivity(SavePayPwdActivity.class, save).setup().get();
        type(screen, "passwordInput", "123456");
        // A mismatched confirmation must be refused first; after it is corrected, the screen
        // finishes with the saved toast.
        type(screen, "confirmInput", "654321");
        view(screen, "submitButton").performClick();
        waitForToast("两次输入的密码不一致");
        type(screen, "confirmInput", "123456");
        view(screen, "submitButton").performClick();
        waitFor(screen::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyPayPasswordIsRefused() throws Exception {
        SavePayPwdActivity screen = start(SavePayPwdActivity.class);
        view(screen, "submitButton").performClick();
        // Checked right after the click, without waiting.
        assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushFlagsAreShownAndSaved() throws Exception {
        final PushSetActivity push = start(PushSetActivity.class);
        // The checked SMS switch shows that the settings have loaded. Tapping the logistics switch
        // must then turn only that flag off on the server, leaving the app flag at "1".
        waitFor(() -> ((android.widget.CheckBox) view(push, "smsSwitch")).isChecked());
        view(push, "logisticsSwitch").performClick();
        waitFor(() -> "0".equals(action().getPushSetting(uid(), ucode()).getLogisticsNotifyFlag()));
        assertEquals("1", action().getPushSetting(uid(), ucode()).getAppNofityFlag());
    }

    @Test
    public void aboutLeadsToFeedbackHelpAndAgreement() throws Exception {
        AboutActivity about = start(AboutActivity.class);
        assertEquals(FeedbackProblemActivity.class.getName(), tap(about, "feedbackLayout").getComponent().getClassName());
        assertEquals(UserAgreementActivity.class.getName(), tap(about, "agreementLayout").getComponent().getClassName());
        Intent help = tap(about, "helpLayout");
        final HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        final WebView web = (WebView) view(page, "webView");
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The help page loads from the test server on the loopback address, at the rule's port.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/help", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void feedbackWithAPictureIsSent() throws Exception {
        File photo = File.createTempFile("feedback", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3});
        }
        final FeedbackProblemActivity feedback = start(FeedbackProblemActivity.class);
        android.widget.GridView grid = (android.widget.GridView) view(feedback, "feedback_pictures");
        // External storage is marked mounted before the first grid cell is clicked. The picture
        // picker started by that click is answered with the temp file under select_result.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        grid.performItemClick(null, 0, 0);
        Intent picker = shadowOf(feedback).getNextStartedActivity();
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(photo.getPath());
        shadowOf(feedback).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        // With one picture chosen, the grid holds two items.
        assertEquals(2, grid.getAdapter().getCount());
        view(feedback, "type_checkBox1").performClick();
        type(feedback, "problem_input_text", "无法下单");
        type(feedback, "name_input_text", "张三");
        type(feedback, "phone_input_text", "13800000001");
        view(feedback, "submit_btn").performClick();
        waitFor(feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackWithoutTextIsNotSent() {
        FeedbackProblemActivity feedback = start(FeedbackProblemActivity.class);
        view(feedback, "submit_btn").performClick();
        assertEquals("请输入问题描述", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchEchoesTheQuery() {
        SearchActivity search = start(SearchActivity.class);
        ((SearchView) view(search, "searchView")).setQuery("包裹", true);
        // Passing true to setQuery also submits it, and the screen answers by echoing the query as
        // a toast.
        assertEquals("包裹", ShadowToast.getTextOfLatestToast());
    }
}
