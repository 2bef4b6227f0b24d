/*
 * Runs every invoice screen against the server rule's account. It goes from the main menu to the
 * month and parcel pickers, then the submit form, payment by balance or WeChat, and the records
 * and detail screens. Helpers call the server action directly to set up state: nextStep gives the
 * package ids and amounts, and createInvoice makes an unpaid invoice. stored reads back the newest
 * invoice so each screen's effect can be checked. Asynchronous results are awaited with waitFor,
 * toasts included.
 */
package com.obtarel.whalebird.activity;

import static com.obtarel.whalebird.activity.PackageTests.action;
import static com.obtarel.whalebird.activity.PackageTests.next;
import static com.obtarel.whalebird.activity.PackageTests.ucode;
import static com.obtarel.whalebird.activity.PackageTests.uid;
import static com.obtarel.whalebird.activity.PackageTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.base.models.response.InvoiceApplyNextStepResponse;
import com.obtarel.whalebird.bean.Invoice;
import com.obtarel.whalebird.bean.InvoiceApply;
import com.obtarel.whalebird.bean.InvoiceRecord;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Invoices of 13800000003, whose four starting packages (212.10 each, paid in 2026-12) can be
 * invoiced; the invoice freight is 12.00.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoiceActivitiesTest {
    @Rule
    public final ServerForTests server = new ServerForTests("13800000003");

    private static String toast() throws Exception {
        // Waits because some toasts come from background replies; the text is read only once one
        // exists.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static InvoiceApplyNextStepResponse nextStep() {
        Invoice invoice = new Invoice();
        // Apply type "1" invoices by month and asks for the one month in which the account's
        // packages were paid.
        invoice.setApplyType("1");
        invoice.setMonths(Collections.singletonList("2026-12"));
        return action().invoiceApplyNextStep(uid(), ucode(), invoice);
    }

    /** An unpaid invoice of all starting packages, as the submit screen creates it. */
    private static InvoiceApply createInvoice() {
        InvoiceApply apply = new InvoiceApply();
        apply.setInvoiceType("2");
        apply.setCompanyName("某某公司");
        apply.setRecipientAddress("深圳市南山区");
        apply.setPackageIds(nextStep().getPackageIds());
        return action().createInvoiceApply(uid(), ucode(), apply).getInvoice();
    }

    private static InvoiceRecord stored() {
        List<InvoiceRecord> list = action().getInvoices(uid(), ucode()).getInvoiceList();
        // Returns null when there is no invoice, which is what the empty-company test relies on.
        return list.isEmpty() ? null : list.get(0);
    }

    private static void enterPassword(int input, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(input)).setText("123456");
        dialog.findViewById(button).performClick();
    }

    @Test
    public void mainScreenLeadsToMonthParcelAndRecords() throws Exception {
        InvoiceMainActivity activity = Robolectric.buildActivity(InvoiceMainActivity.class).setup().get();
        activity.findViewById(R.id.invoice_by_month).performClick();
        // next() reads each started intent in turn, so each button's intent is checked before the
        // next click.
        assertEquals("1", next(activity).getStringExtra("applyType"));
        activity.findViewById(R.id.invoice_by_parcel).performClick();
        Intent parcel = next(activity);
        assertEquals(InvoiceApplyActivity.class.getName(), parcel.getComponent().getClassName());
        assertEquals("2", parcel.getStringExtra("applyType"));
        activity.findViewById(R.id.invoice_records).performClick();
        assertEquals(InvoiceRecordActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    private InvoiceApplyActivity openApply(String applyType) throws Exception {
        final InvoiceApplyActivity activity = Robolectric.buildActivity(InvoiceApplyActivity.class,
                new Intent().putExtra("applyType", applyType)).setup().get();
        // The list of packages loads in the background; the adapter stays null until it arrives.
        waitFor(() -> ((ExpandableListView) activity.findViewById(R.id.expandableList)).getExpandableListAdapter() != null);
        return activity;
    }

    @Test
    public void applyByMonthWithSelectAll() throws Exception {
        InvoiceApplyActivity activity = openApply("1");
        activity.findViewById(R.id.cb_index_group).performClick();
        // Selecting all adds up the four packages: 4 × 212.10 gives 848.40, shown with the
        // currency sign.
        assertEquals("￥848.40", ((TextView) activity.findViewById(R.id.tv_profit)).getText().toString());
        activity.findViewById(R.id.btn_submit).performClick();
        Intent submit = next(activity);
        assertEquals(InvoiceApplySbmitActivity.class.getName(), submit.getComponent().getClassName());
        assertEquals("848.40", submit.getStringExtra("invoiceAmount"));
        assertEquals("12.00", submit.getStringExtra("invoiceFreight"));
        // The package ids and the 12.00 freight are passed in the intent, so the submit form needs
        // no extra server call.
        assertEquals(4, submit.getIntegerArrayListExtra("packageIds").size());
    }

    @Test
    public void applyByParcelWithRowCheckbox() throws Exception {
        InvoiceApplyActivity activity = openApply("2");
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableList);
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
        // Group 1 is the second package; its child row holds the checkbox that selects that one
        // package, so the total is a single 212.10.
        View row = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
        row.findViewById(R.id.check_box).performClick();
        assertEquals("￥212.10", ((TextView) activity.findViewById(R.id.tv_profit)).getText().toString());
        activity.findViewById(R.id.btn_submit).performClick();
        Intent submit = next(activity);
        assertEquals("212.10", submit.getStringExtra("invoiceAmount"));
        assertEquals(1, submit.getIntegerArrayListExtra("packageIds").size());
    }

    @Test
    public void selectAllWithoutALoadedListSelectsNothing() throws Exception {
        // With the server stopped the list never loads, and select-all must leave its checkbox
        // unchecked when nothing can be selected.
        server.stop();
        InvoiceApplyActivity activity = Robolectric.buildActivity(InvoiceApplyActivity.class,
                new Intent().putExtra("applyType", "1")).setup().get();
        activity.findViewById(R.id.cb_index_group).performClick();
        assertFalse(((CheckBox) activity.findViewById(R.id.cb_index_group)).isChecked());
    }

    private InvoiceApplySbmitActivity openSubmit(String companyName) {
        // Builds the submit screen from the server's own next-step reply, so amount, freight and
        // package ids match what the apply screen would send.
        InvoiceApplyNextStepResponse step = nextStep();
        Intent intent = new Intent().putExtra("invoiceAmount", step.getInvoiceAmount())
                .putExtra("invoiceFreight", step.getInvoiceFreight())
                .putIntegerArrayListExtra("packageIds", step.getPackageIds());
        InvoiceApplySbmitActivity activity =
                Robolectric.buildActivity(InvoiceApplySbmitActivity.class, intent).setup().get();
        // The special-invoice checkbox is clicked before the fields are filled; the loop then puts
        // values[i] into fields[i], so the two arrays must stay in the same order.
        activity.findViewById(R.id.checkbox_special).performClick();
        int[] fields = {R.id.edit_company, R.id.edit_code, R.id.edit_address, R.id.edit_bank, R.id.edit_banknum,
                R.id.edit_phone, R.id.edit_name, R.id.edit_receivephone};
        String[] values = {companyName, "91440300X", "深圳市南山区科技园", "招商银行", "6225000011112222",
                "0755-26000001", "王五", "13800000003"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(values[i]);
        }
        return activity;
    }

    @Test
    public void submitWithAddressFromAddressScreen() throws Exception {
        InvoiceApplySbmitActivity activity = openSubmit("某某公司");
        activity.findViewById(R.id.txt_changeaddress).performClick();
        Intent choose = next(activity);
        assertEquals(AddressmanageActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals("0", choose.getStringExtra("chooseType"));
        // Result code 2 with a plain address string is the reply the address list gives in choose
        // mode, and it becomes the recipient address.
        shadowOf(activity).receiveResult(choose, 2, new Intent().putExtra("address", "深圳市福田区1号"));
        activity.findViewById(R.id.btn_submit).performClick();
        Intent pay = next(activity);
        assertEquals(InvoicePayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("某某公司", ((InvoiceApply) pay.getSerializableExtra("invoice")).getCompanyName());
        // Submitting creates the invoice on the server before the pay screen opens, so stored()
        // already has the chosen address and the full 848.40.
        assertEquals("深圳市福田区1号", stored().getRecipientAddress());
        assertEquals("848.40", stored().getInvoiceAmount());
    }

    @Test
    public void submitWithEmptyCompanyName() throws Exception {
        InvoiceApplySbmitActivity activity = openSubmit("");
        ((EditText) activity.findViewById(R.id.edit_receiveaddress)).setText("深圳市福田区1号");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入公司名字", toast());
        // No invoice was created, so a missing company name is caught before any request is sent.
        assertNull(stored());
    }

    private InvoicePayActivity openPay(InvoiceApply invoice) {
        return Robolectric.buildActivity(InvoicePayActivity.class, new Intent().putExtra("invoice", invoice)).setup().get();
    }

    @Test
    public void payByBalance() throws Exception {
        InvoicePayActivity activity = openPay(createInvoice());
        // Only the 12.00 invoice freight is paid here, not the invoice amount.
        assertEquals("12.00", ((TextView) activity.findViewById(R.id.invoice_pay_amount)).getText().toString());
        activity.findViewById(R.id.bt_pay).performClick();
        enterPassword(R.id.et_dialog_payment_password, R.id.bt_dialog_payment);
        assertEquals("支付成功", toast());
        assertEquals("1", stored().getInvoiceFreightFlag());
        // Paying sets the freight flag to "1" and takes 12.00 from the balance, which leaves the
        // 488.00 the test expects.
        assertEquals("488.00", action().getUserAmountBalance(uid(), ucode()).getCurrentAmount());
    }

    @Test
    public void payByWechatHandsTheOrderToWechat() throws Exception {
        final List<BaseReq> sent = new ArrayList<BaseReq>();
        IWXAPI wechat = Whalebird.wxApi;
        // A proxy takes the place of the WeChat API: it reports the app as installed, records
        // every sendReq argument, and returns false from every other method.
        Whalebird.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isWXAppInstalled":
                            return true;
                        case "sendReq":
                            return sent.add((BaseReq) args[0]);
                        default:
                            return false;
                    }
                });
        try {
            InvoicePayActivity activity = openPay(createInvoice());
            activity.findViewById(R.id.cb_wechat).performClick();
            activity.findViewById(R.id.bt_pay).performClick();
            // The order is fetched in the background before it is sent to WeChat, hence the wait;
            // the test expects the app id of the local setup.
            waitFor(() -> !sent.isEmpty());
            assertEquals("wx-local", ((PayReq) sent.get(0)).appId);
        } finally {
            // The real API object is put back in finally so later tests are not left with the
            // proxy.
            Whalebird.wxApi = wechat;
        }
    }

    private static void choosePayType(InvoiceDetailActivity activity, int button) {
        activity.findViewById(R.id.payMethodView).performClick();
        // The pay-type chooser is a PopupWindow, found through the shadow application rather than
        // through the activity's views.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
    }

    @Test
    public void recordsLeadToDetailWherePaymentIsMade() throws Exception {
        createInvoice();
        final InvoiceRecordActivity records = Robolectric.buildActivity(InvoiceRecordActivity.class).setup().get();
        final ListView list = (ListView) records.findViewById(R.id.invoice_order_list);
        waitFor(() -> list.getAdapter() != null);
        // Only the invoice that createInvoice made exists, so row 0 is that unpaid invoice.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("未支付", ((TextView) row.findViewById(R.id.status_text)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent detailIntent = next(records);
        assertEquals(InvoiceDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

        final InvoiceDetailActivity detail = Robolectric.buildActivity(InvoiceDetailActivity.class, detailIntent).setup().get();
        final TextView status = (TextView) detail.findViewById(R.id.statusView);
        // The detail screen loads the invoice in the background; the status text shows the unpaid
        // state once that load is done.
        waitFor(() -> "待支付".equals(status.getText().toString()));
        assertEquals("待支付", status.getText().toString());

        // The button chosen in the popup picks the pay type that leads to the password dialog used
        // below.
        choosePayType(detail, R.id.btn_floorman);
        detail.findViewById(R.id.payButton).performClick();
        enterPassword(R.id.passwordInput, R.id.nextButton);
        assertEquals("支付成功", toast());
        assertEquals("1", stored().getInvoiceFreightFlag());
        // A successful payment closes the detail screen, after the freight flag has already been
        // stored.
        assertTrue(detail.isFinishing());
    }
}
