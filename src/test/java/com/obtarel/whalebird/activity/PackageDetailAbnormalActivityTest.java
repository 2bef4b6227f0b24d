/*
 * Drives PackageDetailAbnormalActivity against the test server, for packages made or found through
 * PackageTests: paying from balance, a wrong pay password, the two other pay options, entering a
 * tracking number by typing or scanning, topping up and returning an abnormal package, and opening
 * the customer-service chat. Each test logs a user in first, so the uid and ucode prefs used by
 * action() calls exist, then opens the screen with the package id as the "packageid" extra.
 * Outcomes are read from toasts and the dialogs Robolectric records, then checked again on the
 * server through detail, showStatusOf and the balance.
 */
package com.obtarel.whalebird.activity;

import static com.obtarel.whalebird.activity.PackageTests.action;
import static com.obtarel.whalebird.activity.PackageTests.next;
import static com.obtarel.whalebird.activity.PackageTests.ucode;
import static com.obtarel.whalebird.activity.PackageTests.uid;
import static com.obtarel.whalebird.activity.PackageTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.bean.PackageDetail;
import com.solveren.common.event.ScanEvent;
import com.solveren.demo.scan.ScanQRActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PackageDetailAbnormalActivityTest {
    @Rule
    public final ServerForTests server = new ServerForTests();

    /**
     * Returns only once payTotalText is filled, which shows that the package detail has come back
     * from the server; waitFor does not fail on timeout, so a load that never arrives surfaces as
     * wrong or empty text in the assertions.
     */
    private PackageDetailAbnormalActivity open(String packageId) throws Exception {
        Intent intent = new Intent().putExtra("packageid", packageId);
        final PackageDetailAbnormalActivity activity =
                Robolectric.buildActivity(PackageDetailAbnormalActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) activity.findViewById(R.id.payTotalText)).length() > 0);
        return activity;
    }

    /**
     * Reads the package straight from the server with the logged-in user's ids, bypassing the
     * screen.
     */
    private PackageDetail detail(String packageId) {
        return action().getPackageDetail(uid(), ucode(), packageId).getPackageDetail();
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /** Pays the shown package by balance with the given pay password. */
    private void payByBalance(PackageDetailAbnormalActivity activity, String password) throws Exception {
        // Confirms whichever option the open payment dialog has selected; the helper needs that to
        // lead to the pay-password dialog.
        final Dialog payment = ShadowDialog.getLatestDialog();
        click(payment, R.id.payCertain);
        // A new latest dialog means the password dialog has replaced the payment one.
        waitFor(() -> ShadowDialog.getLatestDialog() != payment);
        Dialog passwordDialog = ShadowDialog.getLatestDialog();
        ((EditText) passwordDialog.findViewById(R.id.editText)).setText(password);
        click(passwordDialog, R.id.affirm);
        // Only waits for a toast; the caller checks its text for success or refusal.
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void unpaidPackagePaidByBalance() throws Exception {
        PackageTests.login("13800000001");
        // Gives this user the known pay password 123456, used at the pay step below.
        action().modifyPayPassword(uid(), ucode(), "123456", "123456");
        String id = PackageTests.addPackage();
        PackageDetailAbnormalActivity activity = open(id);
        // addPackage makes a 2 kg EMS package priced 210.00, shown with the yuan sign.
        assertEquals("¥210.00", ((TextView) activity.findViewById(R.id.payTotalText)).getText().toString());
        // The size line is length*width*height from addPackage, 30*20*10, with its leading spaces
        // kept.
        assertEquals("  30*20*10cm", ((TextView) activity.findViewById(R.id.sizeText)).getText().toString());
        activity.findViewById(R.id.payButton).performClick();
        payByBalance(activity, "123456");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The show status moves from "0" (unpaid, as the wrong-password test keeps it) to "1".
        assertEquals("1", PackageTests.showStatusOf(id));
        // The balance was 500.00, and 500.00 − 210.00 = 290.00.
        assertEquals("290.00", action().getUserAmountBalance(uid(), ucode()).getCurrentAmount());
    }

    @Test
    public void wrongPayPasswordIsRefused() throws Exception {
        // This user's pay password is 123456, so "000000" is refused.
        PackageTests.login("13800000003");
        String id = PackageTests.addPackage();
        PackageDetailAbnormalActivity activity = open(id);
        activity.findViewById(R.id.payButton).performClick();
        payByBalance(activity, "000000");
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        // After the refusal the screen stays open and the package stays unpaid.
        assertFalse(activity.isFinishing());
        assertEquals("0", PackageTests.showStatusOf(id));
    }

    @Test
    public void alipayAndWechatStandInsLeaveItUnpaid() throws Exception {
        PackageTests.login("13800000003");
        String id = PackageTests.addPackage();
        PackageDetailAbnormalActivity activity = open(id);
        activity.findViewById(R.id.payButton).performClick();
        Dialog payment = ShadowDialog.getLatestDialog();
        click(payment, R.id.threePayRelayout);
        click(payment, R.id.payCertain);
        // This option reports its failure later, so the test waits for the exact "payment failed"
        // text.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // The button is clicked again to get a fresh payment dialog for the second option.
        activity.findViewById(R.id.payButton).performClick();
        payment = ShadowDialog.getLatestDialog();
        click(payment, R.id.twoPayRelayout);
        click(payment, R.id.payCertain);
        // This toast, asking to install WeChat first, is already shown when the click returns, so
        // no wait is needed.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("0", PackageTests.showStatusOf(id));
    }

    @Test
    public void trackingNumberEnteredTypedOrScanned() throws Exception {
        PackageTests.login("13800000003");
        // A package of show status 1 offers the scan-or-enter tracking number action.
        String id = PackageTests.packageOf("1").getPackageId();
        PackageDetailAbnormalActivity activity = open(id);
        TextView actionButton = (TextView) activity.findViewById(R.id.actionButton);
        assertEquals("扫描或录入追踪号", actionButton.getText().toString());
        actionButton.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog input = ShadowDialog.getLatestDialog();
        // Submitting with the field empty gives the "tracking number cannot be empty" toast, and
        // nothing is sent.
        click(input, R.id.btn_tracking_input);
        assertEquals("快递单号不能为空", ShadowToast.getTextOfLatestToast());
        // The scan button opens ScanQRActivity; the scanned text comes back as a ScanEvent posted
        // on the default EventBus, not as an activity result.
        click(input, R.id.img_scan);
        assertEquals(ScanQRActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        EventBus.getDefault().post(new ScanEvent(1, "bartext", "SF1234567890"));
        // The scanned number shows up in a new dialog, so the wait is for one that differs from
        // the input dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != input);
        Dialog scanned = ShadowDialog.getLatestDialog();
        assertEquals("SF1234567890", ((EditText) scanned.findViewById(R.id.etext_tracking_enter)).getText().toString());
        click(scanned, R.id.btn_tracking_input);
        waitFor(() -> activity.isFinishing());
        assertEquals("录入成功", ShadowToast.getTextOfLatestToast());
        // Both the number and its carrier are read back from the server after the entry.
        assertEquals("SF1234567890", detail(id).getLanshouTrackingNumber());
        assertEquals("顺丰速运", detail(id).getLanshouCarrier());
    }

    @Test
    public void abnormalPackageToppedUpThenAnotherReturned() throws Exception {
        PackageTests.login("13800000003");
        // Show status 3 is this user's abnormal package, which offers the "handle now" action.
        String id = PackageTests.packageOf("3").getPackageId();
        PackageDetailAbnormalActivity activity = open(id);
        TextView actionButton = (TextView) activity.findViewById(R.id.actionButton);
        assertEquals("马上处理", actionButton.getText().toString());
        actionButton.performClick();
        Dialog abnormal = ShadowDialog.getLatestDialog();
        assertEquals("包裹过重", ((TextView) abnormal.findViewById(R.id.tv_reason)).getText().toString());
        // The dialog shows the overweight reason and 60.00 of freight still owed.
        assertEquals("￥60.00", ((TextView) abnormal.findViewById(R.id.tv_freight_balance)).getText().toString());
        // Topping up leads into the same balance-payment dialogs as a normal payment.
        click(abnormal, R.id.btn_fill);
        payByBalance(activity, "123456");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0.00", detail(id).getFreightBalance());
        // The owed freight is now 0.00, and the balance went from 500.00 to 500.00 − 60.00 =
        // 440.00.
        assertEquals("440.00", action().getUserAmountBalance(uid(), ucode()).getCurrentAmount());

        // A fresh screen is opened for the same package; this part returns it instead of paying.
        activity = open(id);
        activity.findViewById(R.id.actionButton).performClick();
        abnormal = ShadowDialog.getLatestDialog();
        click(abnormal, R.id.btn_reback);
        waitFor(activity::isFinishing);
        assertEquals("退回成功", ShadowToast.getTextOfLatestToast());
        // A returned package has show status 7.
        assertEquals("7", PackageTests.showStatusOf(id));
    }

    @Test
    public void contactCustomerServiceOpensTheChat() throws Exception {
        PackageTests.login("13800000003");
        PackageDetailAbnormalActivity activity = open(PackageTests.packageOf("3").getPackageId());
        TextView right = ((com.obtarel.whalebird.widgets.TitleHeaderBar) activity.findViewById(R.id.titleBar)).getRightTextView();
        assertEquals("联系客服", right.getText().toString());
        right.performClick();
        Intent chat = next(activity);
        assertEquals(RecyclerViewChatActivity.class.getName(), chat.getComponent().getClassName());
        // Only checks that some customer id is passed to the chat.
        assertTrue(chat.getStringExtra("customerId").length() > 0);
    }
}
