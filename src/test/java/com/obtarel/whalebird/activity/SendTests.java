/*
 * Static helpers that the send tests call, run against the stub server. They find views by
 * resource name, click and wait for the result, set up a verified user and addresses on the
 * server, and provide the two steps that open the product screen and fill it in. products() must
 * run after login and needs the server to hold addresses of types "0" and "1"; calculate() works
 * on the screen that products() returns.
 */
package com.obtarel.whalebird.activity;

import static com.obtarel.whalebird.activity.PackageTests.action;
import static com.obtarel.whalebird.activity.PackageTests.ucode;
import static com.obtarel.whalebird.activity.PackageTests.uid;
import static com.obtarel.whalebird.activity.PackageTests.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtarel.whalebird.bean.Address;
import com.obtarel.whalebird.bean.UploadPicture;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the send tests share: views by name, a user who passed the real-name check, addresses. */
public class SendTests {

    /**
     * getIdentifier returns 0 when the name is not an id in the app's resources.
     */
    public static int id(String name) {
        Context context = RuntimeEnvironment.getApplication();
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static View view(Activity activity, String name) {
        return activity.findViewById(id(name));
    }

    /**
     * Casts to TextView, so it also works for an EditText but throws for any view that is not a
     * text view.
     */
    public static String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    /**
     * Sets the text directly, which runs the field's text watchers just as typing would.
     */
    public static void type(Activity activity, String name, String text) {
        ((EditText) view(activity, name)).setText(text);
    }

    /** Clicks the view and waits for the screen it starts or a toast; returns the started screen. */
    public static Intent tap(final Activity activity, String name) throws Exception {
        // Toasts shown before the click are counted, so only a new one ends the wait.
        final int toasts = ShadowToast.shownToastCount();
        view(activity, name).performClick();
        // If a started screen is already queued before the click, the wait ends at once and that
        // earlier intent is returned, so callers take each started screen off the queue before the
        // next tap.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
        // getNextStartedActivity also removes the intent from the queue, and gives null when the
        // click only showed a toast.
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void passRealName() {
        UploadPicture pictures = new UploadPicture();
        pictures.setBase64IdCardHead("aGVhZA==");
        pictures.setBase64IdCardEmblem("aGVhZA==");
        pictures.setBase64IdCardHeadHold("aGVhZA==");
        // The same Base64 text stands for all three ID pictures, which the call files with a name
        // and an ID number for the logged-in user.
        action().authenticateUploadPicture(uid(), ucode(), pictures, "张三", "11010519491231002X");
    }

    /** A pickup address in the city given, saved on the server. */
    public static void savePickup(String name, String stateId, String cityId) {
        Address address = new Address();
        // The state and city names are built from their ids, so a stateId of "5" shows as "省5".
        address.setAddressType("2");
        address.setName(name);
        address.setPhone("13800000001");
        address.setStateId(stateId);
        address.setState("省" + stateId);
        address.setCityId(cityId);
        address.setCity("市" + cityId);
        address.setAddress1("1号");
        action().saveAddress(uid(), ucode(), address);
    }

    /** Opens the address list the intent names, waits for it and taps its row at position. */
    public static AddressmanageActivity pick(Intent intent, int position) throws Exception {
        AddressmanageActivity list = Robolectric.buildActivity(AddressmanageActivity.class, intent).setup().get();
        final ListView listView = (ListView) view(list, "listView");
        // The list gets its adapter once its addresses have arrived, so the click waits for that.
        waitFor(() -> listView.getAdapter() != null);
        // performItemClick with no view and id 0 runs the list's item click listener for the row
        // at position.
        listView.performItemClick(null, position, 0);
        return list;
    }

    /** The product screen as SendFragment starts it for a self-send, once its lists are loaded. */
    public static SendProductActivity products() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("lanshouType", "1");
        // The recipient is the first type "0" address and the sender the first type "1" one.
        bundle.putSerializable("recipientAddress", first("0"));
        bundle.putSerializable("senderAddress", first("1"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendProductActivity.class).putExtras(bundle);
        SendProductActivity products = Robolectric.buildActivity(SendProductActivity.class, intent).setup().get();
        final GridView attributes = (GridView) view(products, "attribute_grid");
        // The attribute grid gets its adapter once the screen's lists have loaded, which is the
        // point at which this method returns.
        waitFor(() -> attributes.getAdapter() != null);
        return products;
    }

    /** Fills the first product row (category 0, 2 x 20.00), 2 kg with insurance, and asks the prices. */
    public static Intent calculate(SendProductActivity products) throws Exception {
        View row = ((ViewGroup) view(products, "product_container")).getChildAt(0);
        row.findViewById(id("category_name")).performClick();
        // The category click opens a dialog, and the newest dialog's grid holds the categories.
        GridView categories = (GridView) ShadowDialog.getLatestDialog().findViewById(id("category_grid"));
        categories.performItemClick(null, 0, 0);
        ((EditText) row.findViewById(id("product_name_input"))).setText("T-shirt");
        ((EditText) row.findViewById(id("price_input"))).setText("20");
        ((EditText) row.findViewById(id("quantity_input"))).setText("2");
        type(products, "weight_input", "2");
        // A click toggles the box, so this ticks insurance only on a screen where the box starts
        // unticked.
        view(products, "insurance_check").performClick();
        // Returns the submit screen's intent, or null when the screen refused the input with a
        // toast.
        return tap(products, "calculate");
    }

    public static Address first(String addressType) {
        // Throws if the user has no address of that type, because get(0) is taken without a check.
        return action().getAddress(uid(), ucode(), addressType).getAddressList().get(0);
    }
}
