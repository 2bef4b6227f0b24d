/*
 * Robolectric tests of the product-entry step of a send, built on SendTests. products() opens the
 * screen with the server's first addresses and waits for its lists. calculate() fills the first
 * product row, the weight and the insurance and taps calculate; it returns the submit screen's
 * intent, or null when a toast refused the input. The tests check the values that intent carries,
 * the refusal of empty or half-typed rows, the running total, and the loading dialog when the
 * server is gone.
 */
package com.obtarel.whalebird.activity;

import static com.obtarel.whalebird.activity.SendTests.id;
import static com.obtarel.whalebird.activity.SendTests.tap;
import static com.obtarel.whalebird.activity.SendTests.text;
import static com.obtarel.whalebird.activity.SendTests.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obtarel.whalebird.bean.PackageProducts;
import com.obtarel.whalebird.bean.ShippingMethodPrice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendProductActivityTest {
    @Rule
    public final ServerForTests server = new ServerForTests("13800000001");

    @Test
    public void productsAndParcelGiveThePriceOfEachShippingMethod() throws Exception {
        Intent submit = SendTests.calculate(SendTests.products());
        assertEquals(SendSubmitActivity.class.getName(), submit.getComponent().getClassName());
        // Two items at 20.00 make the declared total 40.00, and insuranceFlag is "1" because
        // calculate ticks the insurance box.
        assertEquals("40.00", submit.getStringExtra("declarationTotalPrice"));
        assertEquals("1", submit.getStringExtra("insuranceFlag"));
        PackageProducts product = ((List<PackageProducts>) submit.getSerializableExtra("packageProducts")).get(0);
        assertEquals("服装鞋帽", product.getPackageCategoryName());
        assertEquals("C01", product.getPackageCategoryCode());
        // The first shipping method's freight and premium, as the stub server prices them for this
        // parcel.
        ShippingMethodPrice ems = ((List<ShippingMethodPrice>) submit.getSerializableExtra("shippingMethodlist")).get(0);
        assertEquals("210.00", ems.getPredictionFreight());
        assertEquals("0.40", ems.getPremiumsCost());
    }

    @Test
    public void aProductRowLeftEmptyIsRefused() throws Exception {
        SendProductActivity products = SendTests.products();
        // Null from tap means no screen started, only a toast showed; nothing has been entered, so
        // the category check refuses first.
        assertNull(tap(products, "calculate"));
        assertEquals("请选择品类", ShadowToast.getTextOfLatestToast());
    }

    private static View row(SendProductActivity products, int index) {
        return ((ViewGroup) view(products, "product_container")).getChildAt(index);
    }

    @Test
    public void aPriceThatIsNotYetANumberIsNeitherSummedNorSent() throws Exception {
        SendProductActivity products = SendTests.products();
        SendTests.calculate(products);
        ((EditText) row(products, 0).findViewById(id("price_input"))).setText(".");
        // A lone "." is what a user types on the way to a decimal and must count as no price; one
        // second of clock lets any delayed recount of the total run before the total is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("$0.00", text(products, "total_price"));
        // tap already took the submit screen from the earlier calculate off the queue, so null
        // here means this tap started nothing.
        assertNull(tap(products, "calculate"));
        assertEquals("请输入正确的单价和数量", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTotalIsCountedOnceWhenCalculateFollowsAnEdit() throws Exception {
        SendProductActivity products = SendTests.products();
        SendTests.calculate(products);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 2 x 20.00 counted once gives $40.00; counting both the edit and the calculate would show
        // a larger sum.
        assertEquals("$40.00", text(products, "total_price"));
    }

    @Test
    public void plusOnARowCountsFromItsOwnQuantity() throws Exception {
        SendProductActivity products = SendTests.products();
        row(products, 0).findViewById(id("plus_img")).performClick();
        row(products, 0).findViewById(id("plus_img")).performClick();
        view(products, "addproduct_btn").performClick();
        // This third click on row 0 comes after a new row was added, and it must still step row
        // 0's own quantity, which ends at 3.
        row(products, 0).findViewById(id("plus_img")).performClick();
        assertEquals("3", ((EditText) row(products, 0).findViewById(id("quantity_input"))).getText().toString());
    }

    @Test
    public void noAnswerToThePriceRequestClosesTheLoading() throws Exception {
        SendProductActivity products = SendTests.products();
        // With the server stopped before calculate, the price request gets no answer, and the
        // loading dialog must still close.
        server.stop();
        SendTests.calculate(products);
        PackageTests.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
