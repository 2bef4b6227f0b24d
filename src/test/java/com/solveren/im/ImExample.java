/*
 * Runs one end-to-end scenario against a local XMPP server and prints what it sees instead of
 * asserting it. The SDK logs in the first account. A second account, driven directly through
 * Smack, sends it a chat message, receives its file-transfer request and invites it into a group
 * chat. A second session of the first account then edits the roster. Each step waits through
 * ImCaller.waitFor for the SDK's effect in its content providers, caches or listeners. The
 * listeners are registered before the first login.
 */
package com.solveren.im;

import static com.solveren.im.ImCaller.count;
import static com.solveren.im.ImCaller.query;
import static com.solveren.im.ImCaller.waitFor;

import android.database.Cursor;

import com.solveren.im.cache.EntityCache;
import com.solveren.im.entry.SEIMFileTransferInfo;
import com.solveren.im.enumm.ConnectionStatus;
import com.solveren.im.module.extension.FileExtension;
import com.solveren.im.provider.DiscussionMessageContract;
import com.solveren.im.provider.FriendsMessageContract;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jivesoftware.smackx.xdata.Form;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The SDK as a caller uses it, on the local prosody: alice logs in through SEIMSdk, bob (Smack)
 * writes to her, gets a file-transfer request from her and invites her into a discussion; alice's
 * roster changes on another device; then she logs out.
 * Run: im-server/start.sh && mvn -q test -Dtest=ImExample
 */
@RunWith(RobolectricTestRunner.class)
public class ImExample {

    @Test
    public void run() throws Exception {
        final List<String> roster = new ArrayList<>();
        SEIMSdk.setRosterListener(new SEIMSdk.SEIMRosterListener() {
            @Override
            public void onRosterChanged() {
            }

            @Override
            public void onRosterUpdated(ActionCode actionCode, Collection<String> addresses) {
                // Each roster update is recorded as its action code followed by the list of
                // addresses.
                roster.add(actionCode + " " + addresses);
            }
        });
        SEIMSdk sdk = ImCaller.start();
        final List<ConnectionStatus> statuses = new ArrayList<>();
        sdk.setConnectionStatusListener(new SEIMSdk.ConnectionStatusListener() {
            @Override
            public void onStatusChanged(ConnectionStatus st) {
                statuses.add(st);
            }
        });
        // The wrong password goes first, so the SDK must accept a second login after a failed one.
        System.out.println("login with a wrong password: " + ImCaller.login(sdk, "alice", "wrong"));
        System.out.println("login: " + ImCaller.login(sdk, "alice", "alice-pw"));
        // A login result is not yet the connected state; this waits for the status listener to
        // report CONNECTED.
        waitFor("CONNECTED", () -> statuses.contains(ConnectionStatus.CONNECTED));
        System.out.println("connection status: " + statuses);

        XMPPTCPConnection bob = ImCaller.other("bob", "bob-pw", "example");
        Message hello = new Message("alice@localhost", Message.Type.chat);
        hello.setBody("Hello Alice, your parcel has left.");
        bob.sendPacket(hello);
        // The message counts as arrived once a row with the same body exists under the
        // delete-condition URI; the body is passed as a selection argument, so it needs no
        // quoting.
        waitFor("the message", () -> count(FriendsMessageContract.DELETECONDITION_URI, "cm_body=?", hello.getBody()) > 0);
        // Queries conversations with a null selection and the account's own address as the only
        // argument; each row is read for its cm_jid, cm_body and unread columns.
        Cursor conversations = query(FriendsMessageContract.CONTENT_URI, null, "alice@localhost");
        while (conversations.moveToNext()) {
            System.out.println("conversation with " + conversations.getString(conversations.getColumnIndex("cm_jid"))
                    + ": \"" + conversations.getString(conversations.getColumnIndex("cm_body")) + "\", unread "
                    + conversations.getInt(conversations.getColumnIndex("unread")));
        }
        conversations.close();

        // The collector is created before the request is sent so the reply cannot slip past it;
        // nextResult waits up to 10 seconds.
        PacketCollector bobInbox = bob.createPacketCollector(new PacketTypeFilter(Message.class));
        SEIMFileTransferInfo photo = new SEIMFileTransferInfo();
        photo.to = "bob@localhost";
        photo.name = "label.jpg";
        photo.mimeType = "image/jpeg";
        photo.fileSize = 2048;
        photo.status = SEIMFileTransferInfo.Status.ask;
        // The request describes a 2048-byte JPEG in the ask state.
        sdk.getChatMessageManager().sendFileTransferRequest(photo, true);
        // The extension is looked up by its element name and namespace.
        FileExtension file = ((Message) bobInbox.nextResult(10000)).getExtension("file", "http://wwww.solveren.com/file-transfer");
        System.out.println("bob got a file-transfer request: " + file.getName() + ", " + file.getSize() + " bytes, " + file.getStatus());

        MultiUserChat room = new MultiUserChat(bob, "parcels@conference.localhost");
        // Joining creates the room, and submitting an empty submit form accepts its default
        // configuration; only after that is the invitation sent.
        room.join("bob");
        room.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
        room.invite("alice@localhost", "about your parcels");
        // Two occupants means the SDK accepted the invitation and joined without the test telling
        // it to.
        waitFor("alice in the room", () -> room.getOccupantsCount() == 2);
        room.sendMessage("Welcome to the parcels room.");
        waitFor("the discussion message", () -> count(DiscussionMessageContract.DELETECONDITION_URI,
                "cm_body=?", "Welcome to the parcels room.") > 0);
        System.out.println("discussion parcels@conference.localhost stored: \"Welcome to the parcels room.\" from bob");

        // The vCard is saved before the roster change, so its nickname is already on the server
        // when EntityCache gets an entry for that address.
        VCard card = new VCard();
        card.setNickName("Bob the courier");
        card.save(bob);
        // A second session of the first account, on another resource, changes the roster, and the
        // SDK learns of it only through the server.
        XMPPTCPConnection aliceElsewhere = ImCaller.other("alice", "alice-pw", "elsewhere");
        aliceElsewhere.getRoster().createEntry("bob@localhost", "Bob", new String[]{"couriers"});
        waitFor("the vCard", () -> EntityCache.getInstance().get("bob@localhost") != null);
        System.out.println("roster: " + roster + ", bob's vCard nickname: " + EntityCache.getInstance().get("bob@localhost").nickName);
        // Every entry is removed again so the next run starts from an empty roster.
        for (RosterEntry entry : aliceElsewhere.getRoster().getEntries()) {
            aliceElsewhere.getRoster().removeEntry(entry);
        }

        // After logout, the SDK's connected state is printed; the other connections and the room
        // are closed only afterwards.
        sdk.logout();
        System.out.println("logged out, connected: " + sdk.isConnected());
        aliceElsewhere.disconnect();
        room.leave();
        bob.disconnect();
    }
}
