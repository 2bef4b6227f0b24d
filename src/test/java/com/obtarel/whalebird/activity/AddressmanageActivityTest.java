/*
 * Drives the address list screen for the account set by the ServerForTests rule, and checks each
 * change against what the server then returns. The list, add form and region picker are all built
 * from the intents the previous screen started, and results are fed back through the Robolectric
 * shadows. The first test runs in order: add, reload, edit, reload, delete. Each step depends on
 * the rows the step before left behind. The second test opens the list in choose mode and checks
 * the result it hands back.
 */
package com.obtarel.whalebird.activity;

import static com.obtarel.whalebird.activity.PackageTests.action;
import static com.obtarel.whalebird.activity.PackageTests.ucode;
import static com.obtarel.whalebird.activity.PackageTests.uid;
import static com.obtarel.whalebird.activity.PackageTests.waitFor;
import static com.obtarel.whalebird.activity.SendTests.id;
import static com.obtarel.whalebird.activity.SendTests.type;
import static com.obtarel.whalebird.activity.SendTests.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obtarel.whalebird.bean.Address;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddressmanageActivityTest {
    @Rule
    public final ServerForTests server = new ServerForTests("13800000001");

    /**
     * Reads the sender addresses straight from the server action with type "1", the type the list
     * screen is opened with, so the assertions see what was stored rather than what the screen
     * shows.
     */
    private List<Address> senders() {
        return action().getAddress(uid(), ucode(), "1").getAddressList();
    }

    @Test
    public void addEditAndDeleteSenderAddresses() throws Exception {
        Intent manage = new Intent(RuntimeEnvironment.getApplication(), AddressmanageActivity.class).putExtra("addressType", "1");
        ActivityController<AddressmanageActivity> controller = Robolectric.buildActivity(AddressmanageActivity.class, manage).setup();
        AddressmanageActivity list = controller.get();
        final ListView listView = (ListView) view(list, "listView");
        // The list loads in the background, so its adapter is null until that load ends; the
        // single existing row is the starting state every later count builds on.
        waitFor(() -> listView.getAdapter() != null);
        assertEquals(1, listView.getAdapter().getCount());

        // add: the form, its region from the picker, saved on the server
        view(list, "addBtn").performClick();
        // The add form is built from the intent the list screen started, so any extras the list
        // passed are kept.
        AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        type(form, "name_input", "王五");
        type(form, "phone_input", "13900000000");
        type(form, "aa_address", "天河路1号");
        view(form, "aa_region").performClick();
        // Tapping the region field starts the picker with the form's own Address; the test fills
        // in province and city on that object and returns it as an OK result, standing in for the
        // picker screen.
        Intent picker = shadowOf(form).getNextStartedActivity();
        assertEquals("province", picker.getStringExtra("requestType"));
        Address picked = (Address) picker.getSerializableExtra("address");
        picked.setState("广东省");
        picked.setStateId("44");
        picked.setCity("广州市");
        picked.setCityId("4401");
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("address", picked));
        form.findViewById(id("submit")).performClick();
        // The form saves in the background and finishes itself afterwards, so finishing is the
        // sign that the save is done.
        waitFor(form::isFinishing);
        // Index 0 holds the address just added, as the server lists the newest first.
        assertEquals("广州市", senders().get(0).getCityName());

        // back on the list, which reloads (newest first); edit the new row
        controller.pause().resume();
        waitFor(() -> listView.getAdapter().getCount() == 2);
        // getView inflates row 0, the new address, on its own, so its edit link can be clicked
        // without laying out the ListView.
        listView.getAdapter().getView(0, null, listView).findViewById(id("editLink")).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        AddAddressActivity editForm = Robolectric.buildActivity(AddAddressActivity.class, edit).setup().get();
        assertEquals("王五", ((EditText) view(editForm, "name_input")).getText().toString());
        type(editForm, "name_input", "王小五");
        editForm.findViewById(id("submit")).performClick();
        waitFor(editForm::isFinishing);
        // The count stays at 2, so the edit changed the existing record instead of adding another.
        assertEquals(2, senders().size());
        assertEquals("王小五", senders().get(0).getName());

        // delete the older row once confirmed
        controller.pause().resume();
        waitFor(() -> "王小五".equals(((Address) listView.getAdapter().getItem(0)).getName()));
        // The adapter is kept in a variable so that the final count is read from the same adapter
        // after the delete, with no further reload in between.
        ListAdapter rows = listView.getAdapter();
        rows.getView(1, null, listView).findViewById(id("deleteButton")).performClick();
        // Deleting asks for confirmation first; only the dialog's positive button sends the
        // delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> senders().size() == 1);
        assertEquals("王小五", senders().get(0).getName());
        assertEquals(1, rows.getCount());
    }

    @Test
    public void choosingForTheInvoiceReturnsTheAddressText() throws Exception {
        // Address type "0" with choose type "0" opens the list as a chooser for the invoice screen
        // rather than as an editor.
        Intent manage = new Intent(RuntimeEnvironment.getApplication(), AddressmanageActivity.class)
                .putExtra("addressType", "0").putExtra("chooseType", "0");
        AddressmanageActivity list = SendTests.pick(manage, 0);
        // Result code 2 with a plain "address" string is the reply that the invoice submit test in
        // this package feeds back to its own screen.
        assertEquals(2, shadowOf(list).getResultCode());
        assertEquals("100 Market St", shadowOf(list).getResultIntent().getStringExtra("address"));
    }
}
