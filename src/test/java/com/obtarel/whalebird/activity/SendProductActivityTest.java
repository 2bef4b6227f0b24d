package com.obtarel.whalebird.activity;

import static com.obtarel.whalebird.activity.SendTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.obtarel.whalebird.bean.PackageProducts;
import com.obtarel.whalebird.bean.ShippingMethodPrice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendProductActivityTest {
    @Rule
    public final ServerForTests server = new ServerForTests("13800000001");

    @Test
    public void productsAndParcelGiveThePriceOfEachShippingMethod() throws Exception {
        Intent submit = SendTests.calculate(SendTests.products());
        assertEquals(SendSubmitActivity.class.getName(), submit.getComponent().getClassName());
        assertEquals("40.00", submit.getStringExtra("declarationTotalPrice"));
        assertEquals("1", submit.getStringExtra("insuranceFlag"));
        PackageProducts product = ((List<PackageProducts>) submit.getSerializableExtra("packageProducts")).get(0);
        assertEquals("服装鞋帽", product.getPackageCategoryName());
        assertEquals("C01", product.getPackageCategoryCode());
        ShippingMethodPrice ems = ((List<ShippingMethodPrice>) submit.getSerializableExtra("shippingMethodlist")).get(0);
        assertEquals("210.00", ems.getPredictionFreight());
        assertEquals("0.40", ems.getPremiumsCost());
    }

    @Test
    public void aProductRowLeftEmptyIsRefused() throws Exception {
        SendProductActivity products = SendTests.products();
        assertNull(tap(products, "calculate"));
        assertEquals("请选择品类", ShadowToast.getTextOfLatestToast());
    }
}
