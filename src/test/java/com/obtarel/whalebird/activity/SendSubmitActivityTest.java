/*
 * End-to-end test of the last send step. The submit screen is built from the intent that
 * calculate() returns and its total charge is checked. The agreement screen it opens is loaded,
 * and submitting must store the package on the stub server, open that package's detail screen and
 * finish the submit screen.
 */
package com.obtarel.whalebird.activity;

import static com.obtarel.whalebird.activity.PackageTests.action;
import static com.obtarel.whalebird.activity.PackageTests.ucode;
import static com.obtarel.whalebird.activity.PackageTests.uid;
import static com.obtarel.whalebird.activity.PackageTests.waitFor;
import static com.obtarel.whalebird.activity.SendTests.tap;
import static com.obtarel.whalebird.activity.SendTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obtarel.whalebird.bean.PackageDetail;
import com.obtarel.whalebird.bean.ShippingMethod;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SendSubmitActivityTest {
    @Rule
    public final ServerForTests server = new ServerForTests("13800000001");

    @Test
    public void thePreselectedMethodIsSubmittedWithItsInsuranceAndOpensTheNewPackage() throws Exception {
        SendSubmitActivity submit = Robolectric.buildActivity(SendSubmitActivity.class,
                SendTests.calculate(SendTests.products())).setup().get();
        // 210.40 is the first method's 210.00 freight plus its 0.40 premium, the values the
        // product test asserts.
        assertEquals("¥210.40", text(submit, "bottom_charges"));

        // the agreement, its text from the server
        final UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class,
                tap(submit, "bottom_agreement")).setup().get();
        waitFor(() -> !text(agreement, "content").isEmpty());

        Intent detail = tap(submit, "btn_submit");
        assertEquals(PackageDetailAbnormalActivity.class.getName(), detail.getComponent().getClassName());
        // shippingRequest is private, so reflection reads the submitted request to check its
        // insurance premium.
        Field field = SendSubmitActivity.class.getDeclaredField("shippingRequest");
        field.setAccessible(true);
        assertEquals("0.40", ((ShippingMethod) field.get(submit)).getPremiumsCost());
        // Reads the package back from the server by the id that the detail intent carries, so the
        // test checks what was stored and not only what was shown.
        PackageDetail stored = action().getPackageDetail(uid(), ucode(), detail.getStringExtra("packageid")).getPackageDetail();
        assertEquals("210.40", stored.getTotalPayAmount());
        // The recipient comes from the first type "0" address that products() put into the intent.
        assertEquals("Li Si", stored.getRecipientName());
        assertTrue(submit.isFinishing());
    }
}
