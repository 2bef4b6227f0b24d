package com.obtarel.whalebird.activity;

import static com.obtarel.whalebird.activity.PackageTests.action;
import static com.obtarel.whalebird.activity.PackageTests.next;
import static com.obtarel.whalebird.activity.PackageTests.ucode;
import static com.obtarel.whalebird.activity.PackageTests.uid;
import static com.obtarel.whalebird.activity.PackageTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.bean.Customer;
import com.obtarel.whalebird.service.PollingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ChatListActivityTest {
    @Rule
    public final ServerForTests server = new ServerForTests();

    /** One run of the polling service, as the alarm starts it. */
    static void poll() {
        // Flags 0, start id 1: one start of the service, as a single alarm tick.
        Robolectric.buildService(PollingService.class).create().startCommand(0, 1);
    }

    @Test
    public void chatListStartAndDelete() throws Exception {
        PackageTests.login("13800000001");
        ChatListActivity activity = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        // the first load ends before the poll, so that only the poll's load can change the list
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        // Kept so the poll's reload can be told apart by a new adapter instance, not by row counts
        // that may not change.
        final ListAdapter firstLoad = list.getAdapter();
        activity.findViewById(R.id.contact_btn).performClick();
        Intent chat = next(activity);
        assertEquals(RecyclerViewChatActivity.class.getName(), chat.getComponent().getClassName());
        String customerId = chat.getStringExtra("customerId");

        // the staff's unread message of the starting data; the delete waits for the poll's reload
        poll();
        waitFor(() -> list.getAdapter() != firstLoad);
        assertNotSame(firstLoad, list.getAdapter());
        Customer customer = (Customer) list.getAdapter().getItem(0);
        assertEquals(customerId, customer.getCustomerId());
        assertEquals("1", customer.getNotReadNumber());

        // The listener is called directly, with a row view built from the adapter, because the
        // list is never laid out.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        // The delete option sits in the latest popup window, not in the list row.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.delete_msg).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, list.getAdapter().getCount());
        // The conversation is gone on the server too, not just from the list.
        assertEquals(0, action().getCustomerList(uid(), ucode()).getCustomerList().size());
    }

    @Test
    public void reloadWithNoConversationEmptiesTheList() throws Exception {
        PackageTests.login("13800000001");
        ChatListActivity activity = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        final ListView list = (ListView) activity.findViewById(R.id.listView);
        Customer customer = (Customer) list.getAdapter().getItem(0);

        // the conversation is deleted elsewhere: the poll's reload brings no rows to tap or delete
        action().delCustomerChats(uid(), ucode(), Collections.singletonList(customer.getCustomerId()));
        poll();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, list.getAdapter().getCount());
    }
}
