/*
 * Tests the region and country picker screen against the server rule. The tap helper lays out the
 * RecyclerView at a fixed size and clicks the row whose name matches. It returns false when that
 * row is not yet bound, so waitFor can poll it while a level loads. The tests cover picking a
 * region from the profile screen, searching for a country, a level that fails or comes back empty,
 * and a search with no match. Each one checks the Address that the picker returns.
 */
package com.obtarel.whalebird.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.base.models.response.UserInfoResponse;
import com.obtarel.whalebird.bean.Address;
import com.obtarel.whalebird.bean.Country;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IndexBarActivityTest {
    @Rule
    public final ServerForTests server = new ServerForTests();

    /** Lays the list out and taps the row showing the name. */
    private static boolean tap(IndexBarActivity picker, String name) {
        // A RecyclerView binds no child rows until it is measured and laid out; the fixed 1080 by
        // 4000 size is large enough to bind the rows the tests look for.
        RecyclerView list = picker.findViewById(R.id.rv_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text_country_cn_name);
            // Rows without the name view, or with another name, are skipped; false makes waitFor
            // try again after the next level has loaded.
            if (text != null && name.equals(text.getText().toString())) {
                list.getChildAt(i).performClick();
                return true;
            }
        }
        return false;
    }

    @Test
    public void theProfileRegionIsPickedLevelByLevelAndSaved() throws Exception {
        PackageTests.login("13800000001");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        final TextView name = info.findViewById(R.id.username_text);
        // The profile loads in the background; a non-empty user name shows it has arrived before
        // the region row is tapped.
        PackageTests.waitFor(() -> name.getText().length() > 0);
        info.findViewById(R.id.address_lay).performClick();
        Intent start = shadowOf(info).getNextStartedActivity();
        assertEquals(IndexBarActivity.class.getName(), start.getComponent().getClassName());

        final IndexBarActivity picker = Robolectric.buildActivity(IndexBarActivity.class, start).setup().get();
        // Each tap starts loading the next level, so the city row is waited for in the same way as
        // the province row.
        PackageTests.waitFor(() -> tap(picker, "浙江省"));
        PackageTests.waitFor(() -> tap(picker, "杭州市"));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The picker's result goes back to the profile screen, which then saves the region to the
        // server in the background, hence the wait before reading it.
        shadowOf(info).receiveResult(start, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        PackageTests.waitFor(() -> "浙江省".equals(PackageTests.action().getUserInfo(PackageTests.uid(),
                PackageTests.ucode(), "").getStateName()));
        UserInfoResponse stored = PackageTests.action().getUserInfo(PackageTests.uid(), PackageTests.ucode(), "");
        assertEquals("浙江省", stored.getStateName());
        assertEquals("杭州市", stored.getCityName());
        // The shown text joins country, province and city with single spaces.
        assertEquals("中国 浙江省 杭州市", ((TextView) info.findViewById(R.id.address_text)).getText().toString());
    }

    @Test
    public void aCountryIsFoundBySearch() throws Exception {
        Intent start = new Intent().putExtra("requestType", "country").putExtra("address", new Address());
        final IndexBarActivity picker = Robolectric.buildActivity(IndexBarActivity.class, start).setup().get();
        final RecyclerView list = picker.findViewById(R.id.rv_recyclerview);
        // The search button is used only after the country list has loaded, as the search screen
        // is started from that list.
        PackageTests.waitFor(() -> list.getAdapter() != null);
        picker.findViewById(R.id.llSearch).performClick();
        Intent searchIntent = shadowOf(picker).getNextStartedActivity();
        assertEquals(SerachContryActivity.class.getName(), searchIntent.getComponent().getClassName());

        SerachContryActivity search = Robolectric.buildActivity(SerachContryActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.searchkey)).setText("Japan");
        // Clicking this button runs the search on the typed key; one row matches "Japan".
        search.findViewById(R.id.cancle_btn).performClick();
        ListView results = search.findViewById(R.id.listview);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());

        // The picker passes the search result on as its own result, and the test checks the
        // Chinese name and the country code that came back.
        shadowOf(picker).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        Address chosen = (Address) shadowOf(picker).getResultIntent().getSerializableExtra("address");
        assertEquals("日本", chosen.getCountryCnName());
        assertEquals("JP", chosen.getCountryCode());
    }

    /** Taps the row and waits for the next level's answer. */
    private static boolean pick(IndexBarActivity picker, String name) throws Exception {
        boolean tapped = tap(picker, name);
        PackageTests.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return tapped;
    }

    @Test
    public void aLevelThatFailsOrIsEmptyLeavesTheShownLevelPickable() throws Exception {
        Intent start = new Intent().putExtra("requestType", "province").putExtra("addressType", "0")
                .putExtra("address", new Address());
        final IndexBarActivity picker = Robolectric.buildActivity(IndexBarActivity.class, start).setup().get();
        // The first level loads behind the dialog; its closing means the provinces are bound.
        PackageTests.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the next level's request fails, and the province list has to stay
        // on screen for the tap on 广东省 to work.
        shadowOf(network).setActiveNetworkInfo(null);
        assertTrue(pick(picker, "浙江省"));
        shadowOf(network).setActiveNetworkInfo(online);
        assertTrue(pick(picker, "广东省"));
        // The test expects a level chosen here to come back empty; the city list then stays on
        // screen, which lets 深圳市 be tapped afterwards.
        assertTrue(pick(picker, "东莞市"));
        assertTrue(pick(picker, "深圳市"));
        assertTrue(pick(picker, "南山区"));
        // The last level's tap returns the result directly with no further load, so plain tap is
        // enough.
        assertTrue(tap(picker, "粤海街道"));
        Address chosen = (Address) shadowOf(picker).getResultIntent().getSerializableExtra("address");
        // Joining the fields in a single string checks the names and ids of every level in one
        // assertion.
        assertEquals("广东省 深圳市 4403 南山区 440305 粤海街道", chosen.getState() + " " + chosen.getCity() + " "
                + chosen.getCityId() + " " + chosen.getCityProperName() + " " + chosen.getCityProperId() + " "
                + chosen.getCityStreetName());
    }

    @Test
    public void aSearchWithoutMatchKeepsTheRowsShownPickable() throws Exception {
        // The country list comes from the server action and is passed in as an extra, so the
        // search screen is opened without the picker.
        List<Country> countries = PackageTests.action().getCountrys("", "");
        Intent start = new Intent().putExtra("requestType", "country").putExtra("address", new Address())
                .putExtra("dataCountryList", (Serializable) countries);
        SerachContryActivity search = Robolectric.buildActivity(SerachContryActivity.class, start).setup().get();
        EditText key = search.findViewById(R.id.searchkey);
        key.setText("Japan");
        search.findViewById(R.id.cancle_btn).performClick();
        // A key with no match must leave the earlier "Japan" result in the list, so that row 0 can
        // still be picked.
        key.setText("Atlantis");
        search.findViewById(R.id.cancle_btn).performClick();
        ListView results = search.findViewById(R.id.listview);
        results.performItemClick(null, 0, 0);
        assertEquals("JP", ((Address) shadowOf(search).getResultIntent().getSerializableExtra("address")).getCountryCode());
    }
}
