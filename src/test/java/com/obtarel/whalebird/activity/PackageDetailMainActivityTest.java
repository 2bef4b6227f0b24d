/*
 * Opens PackageDetailMainActivity for the delivered package (show status 6) of user 13800000003,
 * passing its packageid, showstatus and sendcode extras, and checks the status, recipient and
 * tracking list once the detail has loaded. It then taps the products and recipient sections and
 * builds a PackageDetailActivity from each intent the main screen started, to check what those
 * pages show.
 */
package com.obtarel.whalebird.activity;

import static com.obtarel.whalebird.activity.PackageTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.bean.Package;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageDetailMainActivityTest {
    @Rule
    public final ServerForTests server = new ServerForTests();

    @Test
    public void deliveredPackageDetailAndItsSections() throws Exception {
        PackageTests.login("13800000003");
        Package delivered = PackageTests.packageOf("6");
        Intent intent = new Intent().putExtra("packageid", delivered.getPackageId())
                .putExtra("showstatus", "6").putExtra("sendcode", delivered.getSendCode());
        PackageDetailMainActivity activity = Robolectric.buildActivity(PackageDetailMainActivity.class, intent).setup().get();
        TextView recipient = (TextView) activity.findViewById(R.id.pdm_recipient);
        // A filled recipient line means the detail has come back from the server; the other views
        // are read only after that.
        waitFor(() -> recipient.length() > 0);
        assertEquals("已妥投", ((TextView) activity.findViewById(R.id.pdm_status)).getText().toString());
        assertEquals("收件人：Li Si（美国）", recipient.getText().toString());
        // The delivered package has one tracking entry in the list.
        assertEquals(1, ((ListView) activity.findViewById(R.id.pdm_tracks)).getAdapter().getCount());

        activity.findViewById(R.id.pdm_products).performClick();
        // getNextStartedActivity takes the intent off the queue, so the recipient tap further down
        // reads its own intent.
        Intent section = shadowOf(activity).getNextStartedActivity();
        // The products section is opened with showType "4".
        assertEquals("4", section.getStringExtra("showType"));
        PackageDetailActivity products = Robolectric.buildActivity(PackageDetailActivity.class, section).setup().get();
        // The size line keeps its leading spaces, and the assertion matches them exactly.
        assertEquals("                  30*20*10cm", ((TextView) products.findViewById(R.id.pd_phone)).getText().toString());
        assertEquals(1, ((android.view.ViewGroup) products.findViewById(R.id.ll_products)).getChildCount());

        activity.findViewById(R.id.pdm_recipient).performClick();
        section = shadowOf(activity).getNextStartedActivity();
        PackageDetailActivity recipientPage = Robolectric.buildActivity(PackageDetailActivity.class, section).setup().get();
        // The recipient page shows the post code of the package's recipient address.
        assertEquals("94103", ((TextView) recipientPage.findViewById(R.id.pd_post_code)).getText().toString());
    }
}
