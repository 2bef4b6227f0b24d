/*
 * Runs the SDK under Robolectric against a live XMPP server and checks what it does through its
 * content providers, caches and listeners, while Smack connections play the other side. Each test
 * that starts the SDK keeps it in sdk, and every extra connection is opened through other() so
 * that tearDown can log out and disconnect them all. Server traffic is handled asynchronously, so
 * outcomes are checked through ImCaller.waitFor with a named condition, and bodies, rooms and JIDs
 * carry a random UUID so that a count matches only this test's rows. The message and roster
 * listeners are static on SEIMSdk, set before ImCaller.start() and cleared with null at the end.
 * Tests that touch alice's roster empty it first through a second alice connection, and those that
 * add bob remove him again.
 */
package com.solveren.im;

import static com.solveren.im.ImCaller.count;
import static com.solveren.im.ImCaller.query;
import static com.solveren.im.ImCaller.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.solveren.im.SEIMSdk.SEIMLoginStatusListener.ErrorCode;
import com.solveren.im.cache.EntityCache;
import com.solveren.im.cache.GroupCache;
import com.solveren.im.db.provider.SEIMDiscussionMembersContentProvider;
import com.solveren.im.db.provider.SEIMVCardContentProvider;
import com.solveren.im.discussion.DiscussionManager;
import com.solveren.im.entry.SEIMFileTransferInfo;
import com.solveren.im.enumm.ConnectionStatus;
import com.solveren.im.module.extension.ExtraExtension;
import com.solveren.im.module.extension.FileExtension;
import com.solveren.im.module.extension.LinkExtension;
import com.solveren.im.module.extension.LocationExtension;
import com.solveren.im.module.extension.PresenceExtraExtension;
import com.solveren.im.module.extension.UserInfoExtension;
import com.solveren.im.provider.DiscussionMemberInfoContract;
import com.solveren.im.provider.DiscussionMessageContract;
import com.solveren.im.provider.FriendsMessageContract;
import com.solveren.im.provider.VCardContract;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jivesoftware.smackx.xdata.Form;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The SDK's jobs against the local prosody (start it first: im-server/start.sh). "alice" is the
 * SDK's user; "bob" is the other account, played with Smack.
 */
@RunWith(RobolectricTestRunner.class)
public class SEIMSdkTest {

    /**
     * Set only by tests that start the SDK; tearDown logs it out only when it is non-null, so the
     * provider and extension tests skip the logout.
     */
    private SEIMSdk sdk;
    /**
     * Every Smack connection a test opens, collected so that tearDown can disconnect each one
     * after the test, whether it passed or failed.
     */
    private final List<XMPPTCPConnection> others = new ArrayList<>();

    /**
     * Wraps ImCaller.other so that the connection is recorded in others; a connection opened
     * without this wrapper would not be disconnected by tearDown and could outlive the test.
     */
    private XMPPTCPConnection other(String user, String password, String resource) throws Exception {
        XMPPTCPConnection connection = ImCaller.other(user, password, resource);
        others.add(connection);
        return connection;
    }

    /**
     * A chat-type message with only a body; callers put a UUID in the body so that a count on
     * cm_body can match only the message sent by this test.
     */
    private void sendChat(XMPPTCPConnection from, String to, String body) throws Exception {
        Message message = new Message(to, Message.Type.chat);
        message.setBody(body);
        from.sendPacket(message);
    }

    /** A room that bob makes and alice joins on his invitation. */
    private MultiUserChat roomWithAlice(XMPPTCPConnection bob) throws Exception {
        // A random room name on the conference domain gives each test a fresh room that no earlier
        // test has configured.
        MultiUserChat chat = new MultiUserChat(bob, "room-" + UUID.randomUUID() + "@conference.localhost");
        chat.join("bob"); // creates the room (Smack 4.0's create() misreads prosody's two status codes)
        // In multi-user chat, a newly created room stays locked until its owner submits a
        // configuration form; an empty submit form accepts the defaults, so alice can then join.
        chat.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
        chat.invite("alice@localhost", "join us");
        // Two occupants, bob and alice, show that the SDK accepted the invitation and joined the
        // room.
        waitFor("alice in the room", () -> chat.getOccupantsCount() == 2);
        return chat;
    }

    /** The events that a message listener set before init hears. */
    private List<SEIMSdk.MessageListener.Message2> listenForMessages() {
        List<SEIMSdk.MessageListener.Message2> events = new ArrayList<>();
        // events::add appends every Message2 the SDK reports; because the listener is static,
        // callers reset it to null at the end so that later tests do not append to this list.
        SEIMSdk.setMessageListener(events::add);
        return events;
    }

    @After
    public void tearDown() throws Exception {
        // Null when the test never started the SDK.
        if (sdk != null) {
            sdk.logout();
        }
        for (XMPPTCPConnection connection : others) {
            connection.disconnect();
        }
    }

    @Test
    public void logsIn() {
        sdk = ImCaller.start();
        // Besides reporting SUCCESS, the login stores the bare JID: getUserStatus("loginUserName")
        // and getUserJid("alice") both give alice@localhost.
        assertEquals(ErrorCode.SUCCESS, ImCaller.login(sdk, "alice", "alice-pw"));
        assertTrue(sdk.isConnected());
        assertEquals("alice@localhost", sdk.getUserStatus("loginUserName"));
        assertEquals("alice@localhost", sdk.getUserJid("alice"));
    }

    @Test
    public void wrongPasswordIsReported() {
        sdk = ImCaller.start();
        // A rejected password must show both in the error code and in the connection state.
        assertEquals(ErrorCode.USERNAME_PWD_INCORRECT, ImCaller.login(sdk, "alice", "wrong"));
        assertFalse(sdk.isConnected());
    }

    @Test
    public void connectionStatusReachesListener() {
        sdk = ImCaller.start();
        final List<ConnectionStatus> statuses = new ArrayList<>();
        // Registered after start but before login, so the listener hears the status changes made
        // during the login.
        sdk.setConnectionStatusListener(new SEIMSdk.ConnectionStatusListener() {
            @Override
            public void onStatusChanged(ConnectionStatus st) {
                statuses.add(st);
            }
        });
        assertEquals(ErrorCode.SUCCESS, ImCaller.login(sdk, "alice", "alice-pw"));
        // contains rather than an exact list, because other statuses may come before CONNECTED.
        waitFor("CONNECTED", () -> statuses.contains(ConnectionStatus.CONNECTED));
    }

    @Test
    public void receivedMessageIsStoredWithItsConversation() throws Exception {
        // Set before ImCaller.start(), so the SDK picks the listener up when it initialises.
        final List<SEIMSdk.MessageListener.Message2> events = listenForMessages();
        sdk = ImCaller.start();
        assertEquals(ErrorCode.SUCCESS, ImCaller.login(sdk, "alice", "alice-pw"));
        String body = "hello " + UUID.randomUUID();
        sendChat(other("bob", "bob-pw", "test"), "alice@localhost", body);
        // DELETECONDITION_URI counts individual message rows; the UUID in the body makes a count
        // of 1 mean exactly this message.
        waitFor("the stored message", () -> count(FriendsMessageContract.DELETECONDITION_URI, "cm_body=?", body) == 1);
        waitFor("the new-message event", () -> !events.isEmpty());
        // A single received chat is expected to produce an event whose subtype is 1 and whose
        // object is 1L.
        assertEquals(1, events.get(0).subtype);
        assertEquals(1L, events.get(0).object);

        // With a null selection and alice's JID as the only argument, the conversation URI gives a
        // row per contact holding the latest body and the unread count, as the asserts below read
        // them.
        Cursor conversations = query(FriendsMessageContract.CONTENT_URI, null, "alice@localhost");
        assertTrue(conversations.moveToFirst());
        assertEquals("bob@localhost", conversations.getString(conversations.getColumnIndex("cm_jid")));
        assertEquals(body, conversations.getString(conversations.getColumnIndex("cm_body")));
        assertEquals(1, conversations.getInt(conversations.getColumnIndex("unread")));
        conversations.close();
        // Clears the static listener, or the next test's SDK would still report to this list.
        SEIMSdk.setMessageListener(null);
    }

    @Test
    public void messageSentWhileLoggedOutArrivesAtLogin() throws Exception {
        String body = "while away " + UUID.randomUUID();
        XMPPTCPConnection bob = other("bob", "bob-pw", "test");
        sendChat(bob, "alice@localhost", body);
        // Loading bob's vCard is an IQ round trip; the server handles bob's stream in order, so by
        // the time the reply arrives the chat sent before it has been stored for the offline
        // alice.
        new VCard().load(bob); // a round trip, so the server has stored the message
        sdk = ImCaller.start();
        assertEquals(ErrorCode.SUCCESS, ImCaller.login(sdk, "alice", "alice-pw"));
        // cm_owner ties the stored row to alice's account, so the offline message is checked as
        // filed under her.
        waitFor("the offline message", () -> count(FriendsMessageContract.DELETECONDITION_URI,
                "cm_body=? and cm_owner=?", body, "alice@localhost") == 1);
    }

    @Test
    public void fileTransferRequestReachesOtherAccount() throws Exception {
        sdk = ImCaller.start();
        assertEquals(ErrorCode.SUCCESS, ImCaller.login(sdk, "alice", "alice-pw"));
        XMPPTCPConnection bob = other("bob", "bob-pw", "test");
        // Created before the SDK sends, so the request cannot arrive before bob's collector is
        // listening.
        PacketCollector collector = bob.createPacketCollector(new PacketTypeFilter(Message.class));
        SEIMFileTransferInfo info = new SEIMFileTransferInfo();
        info.to = "bob@localhost";
        info.name = "photo.jpg";
        info.mimeType = "image/jpeg";
        info.fileSize = 1234;
        info.downloadURL = "http://localhost/photo.jpg";
        info.status = SEIMFileTransferInfo.Status.ask;
        sdk.getChatMessageManager().sendFileTransferRequest(info, true);

        // Smack's nextResult gives null after 10 seconds without a message, and the test then
        // fails at the next line instead of hanging.
        Message received = (Message) collector.nextResult(10000);
        // The element name and namespace must match the SDK's, character for character, or
        // getExtension returns nothing.
        FileExtension file = received.getExtension("file", "http://wwww.solveren.com/file-transfer");
        assertEquals("photo.jpg", file.getName());
        // fileSize 1234 travels as text, so the extension gives back the string "1234".
        assertEquals("1234", file.getSize());
        assertEquals("ask", file.getStatus());
        assertEquals("http://localhost/photo.jpg", file.getDownloadURL());
        // the sender's row: sent (cm_sent_status 0)
        waitFor("the sent row", () -> count(FriendsMessageContract.DELETECONDITION_URI,
                "file_name=? and cm_direction=1 and cm_sent_status=0", "photo.jpg") == 1);

        // and a request from bob is stored on alice's side
        final SEIMFileTransferInfo reply = new SEIMFileTransferInfo();
        reply.name = "reply.pdf";
        reply.mimeType = "application/pdf";
        reply.status = SEIMFileTransferInfo.Status.ask;
        Message request = new Message("alice@localhost", Message.Type.chat);
        // Bob's message carries the same file element that alice's SDK writes: the XML comes from
        // SEIMFileTransferInfo.toXML, and the name and namespace must equal those the SDK parses.
        request.addExtension(new PacketExtension() {
            public String getElementName() {
                return "file";
            }

            public String getNamespace() {
                return "http://wwww.solveren.com/file-transfer";
            }

            public CharSequence toXML() {
                return reply.toXML();
            }
        });
        bob.sendPacket(request);
        // cm_direction is 0 on this row for a received request, against 1 on the sender's row
        // above, and cm_jid is bob's bare JID.
        waitFor("the received request", () -> count(FriendsMessageContract.DELETECONDITION_URI,
                "file_name=? and file_status='ask' and cm_direction=0 and cm_jid=?", "reply.pdf", "bob@localhost") == 1);
    }

    @Test
    public void discussionMessagesAreStored() throws Exception {
        sdk = ImCaller.start();
        assertEquals(ErrorCode.SUCCESS, ImCaller.login(sdk, "alice", "alice-pw"));
        MultiUserChat chat = roomWithAlice(other("bob", "bob-pw", "test"));
        String room = chat.getRoom();
        String body = "hello room " + UUID.randomUUID();
        chat.sendMessage(body);

        // cm_user_jid holds "bob", the nickname bob joined the room with, not his JID, while
        // cm_jid holds the room's address.
        waitFor("the stored discussion message", () -> count(DiscussionMessageContract.DELETECONDITION_URI,
                "cm_body=? and cm_jid=? and cm_user_jid=?", body, room, "bob") == 1);
        // The same query shape as for friends, but on the discussion conversations: the room is
        // listed with one unread message.
        Cursor conversations = query(DiscussionMessageContract.CONTENT_URI, null, "alice@localhost");
        assertTrue(conversations.moveToFirst());
        assertEquals(room, conversations.getString(conversations.getColumnIndex("cm_jid")));
        assertEquals(1, conversations.getInt(conversations.getColumnIndex("unread")));
        conversations.close();
    }

    /** alice on another device, her roster emptied. */
    private XMPPTCPConnection aliceElsewhere() throws Exception {
        // A second resource of alice's own account; XMPP pushes roster changes to every resource
        // of the account, so what this connection changes reaches the SDK's session.
        XMPPTCPConnection aliceElsewhere = other("alice", "alice-pw", "elsewhere");
        // Emptying the server-side roster makes each test start without bob, whatever an earlier
        // test left behind.
        for (RosterEntry entry : aliceElsewhere.getRoster().getEntries()) {
            aliceElsewhere.getRoster().removeEntry(entry);
        }
        return aliceElsewhere;
    }

    @Test
    public void rosterChangesAndVCardsReachListenerAndCaches() throws Exception {
        // alice's roster starts empty; bob has a vCard
        XMPPTCPConnection aliceElsewhere = aliceElsewhere();
        XMPPTCPConnection bob = other("bob", "bob-pw", "test");
        VCard card = new VCard();
        card.setNickName("Bobby");
        // The vCard is saved before alice logs in, so the SDK can only learn the nickname by
        // fetching it from the server.
        card.save(bob);

        final List<Collection<String>> added = new ArrayList<>();
        // Set before start, like the message listener, so the SDK reports roster changes to it
        // from init onwards.
        SEIMSdk.setRosterListener(new SEIMSdk.SEIMRosterListener() {
            @Override
            public void onRosterChanged() {
            }

            @Override
            public void onRosterUpdated(ActionCode actionCode, Collection<String> addresses) {
                // Only additions are recorded; updates and removals are ignored by this test.
                if (actionCode == ActionCode.ADD) {
                    added.add(addresses);
                }
            }
        });
        sdk = ImCaller.start();
        assertEquals(ErrorCode.SUCCESS, ImCaller.login(sdk, "alice", "alice-pw"));
        // the roster changes on another device of alice's
        aliceElsewhere.getRoster().createEntry("bob@localhost", "Bob", new String[]{"friends"});

        waitFor("the ADD", () -> !added.isEmpty());
        assertTrue(added.get(0).contains("bob@localhost"));
        // The group cache is keyed by the roster group's name, and its members carry their JIDs.
        waitFor("the group cache", () -> GroupCache.getInstance().get("friends") != null);
        assertEquals("bob@localhost", GroupCache.getInstance().get("friends").members.get(0).jid);
        // The SDK fetches bob's vCard after the roster addition and caches it by JID, so the
        // nickname saved above appears here.
        waitFor("the vCard cache", () -> EntityCache.getInstance().get("bob@localhost") != null);
        assertEquals("Bobby", EntityCache.getInstance().get("bob@localhost").nickName);

        // Removes bob so that the server roster is empty again for the next test, then clears the
        // static listener.
        aliceElsewhere.getRoster().removeEntry(aliceElsewhere.getRoster().getEntry("bob@localhost"));
        SEIMSdk.setRosterListener(null);
    }

    @Test
    public void logsOut() {
        sdk = ImCaller.start();
        assertEquals(ErrorCode.SUCCESS, ImCaller.login(sdk, "alice", "alice-pw"));
        assertTrue(sdk.isConnected());
        sdk.logout();
        assertFalse(sdk.isConnected());
    }

    @Test
    public void logsInAgainAfterLogout() throws Exception {
        final List<SEIMSdk.MessageListener.Message2> events = listenForMessages();
        sdk = ImCaller.start();
        assertEquals(ErrorCode.SUCCESS, ImCaller.login(sdk, "alice", "alice-pw"));
        sdk.logout();
        assertEquals(ErrorCode.SUCCESS, ImCaller.login(sdk, "alice", "alice-pw"));
        assertTrue(sdk.isConnected());
        // the listener set before init still hears of a chat
        String body = "again " + UUID.randomUUID();
        sendChat(other("bob", "bob-pw", "test"), "alice@localhost", body);
        waitFor("the stored message", () -> count(FriendsMessageContract.DELETECONDITION_URI, "cm_body=?", body) == 1);
        waitFor("the new-message event", () -> !events.isEmpty());
        SEIMSdk.setMessageListener(null);
    }

    @Test
    public void deletedContactLeavesItsGroup() throws Exception {
        XMPPTCPConnection aliceElsewhere = aliceElsewhere();
        sdk = ImCaller.start();
        assertEquals(ErrorCode.SUCCESS, ImCaller.login(sdk, "alice", "alice-pw"));
        aliceElsewhere.getRoster().createEntry("bob@localhost", "Bob", new String[]{"friends"});
        // the roster push may reach the other connection after the SDK's
        waitFor("bob in friends", () -> GroupCache.getInstance().get("friends") != null
                && aliceElsewhere.getRoster().getEntry("bob@localhost") != null);

        aliceElsewhere.getRoster().removeEntry(aliceElsewhere.getRoster().getEntry("bob@localhost"));
        // Removing bob empties the friends group's member list, but the group itself stays in the
        // cache, since get("friends") is not null here.
        waitFor("friends without bob", () -> GroupCache.getInstance().get("friends").members.isEmpty());
    }

    @Test
    public void blockedContactKeepsItsGroupAndPresenceIsHeardOnTheMainThread() throws Exception {
        XMPPTCPConnection aliceElsewhere = aliceElsewhere();
        final List<Thread> heardOn = new ArrayList<>();
        SEIMSdk.setRosterListener(new SEIMSdk.SEIMRosterListener() {
            @Override
            public void onRosterChanged() {
                heardOn.add(Thread.currentThread());
            }

            @Override
            public void onRosterUpdated(ActionCode actionCode, Collection<String> addresses) {
            }
        });
        sdk = ImCaller.start();
        assertEquals(ErrorCode.SUCCESS, ImCaller.login(sdk, "alice", "alice-pw"));
        aliceElsewhere.getRoster().createEntry("bob@localhost", "Bob", new String[]{"block"});
        // The block group is cached under the key 黑名单, not under block.
        waitFor("bob in 黑名单", () -> GroupCache.getInstance().get("黑名单") != null
                && aliceElsewhere.getRoster().getEntry("bob@localhost") != null);

        // an update of his entry keeps him in the block group, cached under its display name
        aliceElsewhere.getRoster().getEntry("bob@localhost").setName("Bobby");
        // The wait ends in either outcome, a cache entry under block or Bobby inside 黑名单, so that
        // assertNull below decides the test instead of a timeout.
        waitFor("the update", () -> GroupCache.getInstance().get("block") != null
                || GroupCache.getInstance().get("黑名单").members.stream().anyMatch(m -> "Bobby".equals(m.nickName)));
        assertNull(GroupCache.getInstance().get("block"));

        // his presence reaches the listener on the main thread
        Presence available = new Presence(Presence.Type.available);
        // Directed at the SDK's resource, android, so the presence reaches the SDK even though
        // alice and bob have no subscription.
        available.setTo("alice@localhost/android");
        other("bob", "bob-pw", "test").sendPacket(available);
        waitFor("onRosterChanged", () -> !heardOn.isEmpty());
        // Robolectric runs the test on the main thread, so equality with the current thread shows
        // that the SDK delivered onRosterChanged on the main thread.
        assertEquals(Thread.currentThread(), heardOn.get(0));

        aliceElsewhere.getRoster().removeEntry(aliceElsewhere.getRoster().getEntry("bob@localhost"));
        SEIMSdk.setRosterListener(null);
    }

    @Test
    public void acceptAllAsksForNoSubscriptionOnAPresence() throws Exception {
        // Called only to empty alice's roster; the connection it returns is left to tearDown.
        aliceElsewhere(); // no subscription between alice and bob
        sdk = ImCaller.start();
        assertEquals(ErrorCode.SUCCESS, ImCaller.login(sdk, "alice", "alice-pw"));
        XMPPTCPConnection bob = other("bob", "bob-pw", "test");
        PacketCollector presences = bob.createPacketCollector(new PacketTypeFilter(Presence.class));
        // A static default of Smack's Roster, restored to manual in the finally block so that it
        // does not carry over into later tests.
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all); // the SDK's accept_all mode
        try {
            Presence available = new Presence(Presence.Type.available);
            available.setTo("alice@localhost/android");
            bob.sendPacket(available);
            String body = "after presence " + UUID.randomUUID();
            sendChat(bob, "alice@localhost", body);
            // the SDK handles bob's packets in order: his presence is answered by now
            waitFor("the stored message", () -> count(FriendsMessageContract.DELETECONDITION_URI, "cm_body=?", body) == 1);
        } finally {
            Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
        }
        // alice's next packet reaches bob after her answer
        Message marker = new Message("bob@localhost/test", Message.Type.chat);
        PacketCollector markers = bob.createPacketCollector(new PacketIDFilter(marker.getPacketID()));
        SEIMSdk.service.getConnection().sendPacket(marker);
        assertNotNull(markers.nextResult(10000));
        // pollResult drains the collector without waiting; no presence bob received may be a
        // subscribe request.
        for (Packet presence; (presence = presences.pollResult()) != null; ) {
            assertFalse(((Presence) presence).getType() == Presence.Type.subscribe);
        }
    }

    @Test
    public void countPathsCountTheSelection() {
        sdk = ImCaller.start();
        // A JID unique to this run, so that rows left from earlier inserts cannot change the
        // count.
        String jid = "count-" + UUID.randomUUID() + "@localhost";
        // Each pair is a URI that takes the rows and the URI that counts them, for friends and
        // then for discussions.
        for (Uri[] paths : new Uri[][]{{FriendsMessageContract.CONTENT_URI, FriendsMessageContract.SCROLL_DATA_SUPPLEMENT_URI},
                {DiscussionMessageContract.CONTENT_URI, DiscussionMessageContract.SCROLL_DATA_SUPPLEMENT_URI}}) {
            // One row with the test's JID and one with another JID: a count of 1 shows that the
            // selection is applied and not ignored.
            for (String rowJid : new String[]{jid, "other@localhost"}) {
                ContentValues row = new ContentValues();
                row.put("cm_jid", rowJid);
                // Goes straight through the application's content resolver; this test never logs
                // in.
                RuntimeEnvironment.getApplication().getContentResolver().insert(paths[0], row);
            }
            Cursor count = query(paths[1], "cm_jid=?", jid);
            assertTrue(count.moveToFirst());
            // The count comes back as a single row with a _count column.
            assertEquals(1, count.getInt(count.getColumnIndex("_count")));
            count.close();
        }
    }

    @Test
    public void discussionAnswersJoinedRoomsAndKeepsFileTransferRows() throws Exception {
        sdk = ImCaller.start();
        assertEquals(ErrorCode.SUCCESS, ImCaller.login(sdk, "alice", "alice-pw"));
        String room = roomWithAlice(other("bob", "bob-pw", "test")).getRoom();
        DiscussionManager discussions = DiscussionManager.getInstance(SEIMSdk.service);
        // The room alice joined on bob's invitation is the first entry in the manager's joined
        // rooms.
        assertEquals(room, discussions.getJoinedRooms().get(0).roomId);
        final List<Object> answers = new ArrayList<>();
        // Set after the join; the answer received is the list of room IDs, here exactly the one
        // room.
        discussions.setJoinedRoomsListener((code, rooms) -> answers.add(rooms));
        waitFor("event 16", () -> !answers.isEmpty());
        assertEquals(Collections.singletonList(room), answers.get(0));

        // alice's request to the room gets its row, and info.messageId that row's id
        SEIMFileTransferInfo info = new SEIMFileTransferInfo();
        info.to = room;
        info.name = "plan.pdf";
        info.mimeType = "application/pdf";
        info.status = SEIMFileTransferInfo.Status.ask;
        // After sending, info.messageId holds the ID of the row that records the request, which
        // the wait below uses to find it.
        discussions.sendAskForFileTransfer(info, true);
        waitFor("the sent row", () -> info.messageId != null && count(DiscussionMessageContract.DELETECONDITION_URI,
                "_id=? and file_name=? and cm_jid=? and cm_direction=1 and cm_sent_status=0", info.messageId, "plan.pdf", room) == 1);
        // a download update reaches that row
        info.status = SEIMFileTransferInfo.Status.download;
        // The same info sent again with status download changes the row found by its _id instead
        // of adding one.
        discussions.sendAskForFileTransfer(info, true);
        waitFor("the updated row", () -> count(DiscussionMessageContract.DELETECONDITION_URI,
                "_id=? and file_status='download'", info.messageId) == 1);
    }

    /** An extension's XML as the receiver's introspection provider reads it. */
    private static <T> T readBack(CharSequence xml, String element, Class<T> type) throws Exception {
        XmlPullParser parser = PacketParserUtils.newXmppParser();
        parser.setInput(new StringReader(xml.toString()));
        // Moves the parser onto the extension's start tag, where parseWithIntrospection expects to
        // begin reading the child elements.
        parser.next();
        return type.cast(PacketParserUtils.parseWithIntrospection(element, type, parser));
    }

    @Test
    public void extensionsReadBackMarkupAndNegativeCoordinates() throws Exception {
        // Holds &, < and >, which toXML must escape; reading back the same string proves the
        // escaping round trip.
        String text = "Tom & <Jerry>";
        UserInfoExtension user = new UserInfoExtension();
        user.setNickName(text);
        assertEquals(text, readBack(user.toXML(), "userinfo", UserInfoExtension.class).getNickName());

        PresenceExtraExtension request = new PresenceExtraExtension();
        request.setVerifyContent(text);
        assertEquals(text, readBack(request.toXML(), "extra", PresenceExtraExtension.class).getVerifyContent());

        ExtraExtension extra = new ExtraExtension();
        extra.setRoomName(text);
        assertEquals(text, readBack(extra.toXML(), "extra", ExtraExtension.class).getRoomName());

        LinkExtension link = new LinkExtension();
        link.setTitle(text);
        link.setUrl("http://localhost/a?b=1&c=2");
        LinkExtension readLink = readBack(link.toXML(), "link", LinkExtension.class);
        assertEquals(text, readLink.getTitle());
        assertEquals("http://localhost/a?b=1&c=2", readLink.getUrl());

        SEIMFileTransferInfo info = new SEIMFileTransferInfo();
        info.name = text;
        info.desc = text;
        FileExtension file = readBack(info.toXML(), "file", FileExtension.class);
        assertEquals(text, file.getName());
        assertEquals(text, file.getDesc());
        // The FileExtension's own toXML is checked too, not only the one that SEIMFileTransferInfo
        // writes.
        file.setDesc(text);
        assertEquals(text, readBack(file.toXML(), "file", FileExtension.class).getDesc());

        // a place in the western and southern hemispheres
        LocationExtension location = new LocationExtension();
        location.setStreet(text);
        location.setLongitude(-58.38);
        location.setLatitude(-34.6);
        LocationExtension readLocation = readBack(location.toXML(), "location", LocationExtension.class);
        assertEquals(text, readLocation.getStreet());
        // A delta of 0 demands an exact match, so the text written for -58.38 and -34.6 must parse
        // back to the same doubles, sign included.
        assertEquals(-58.38, readLocation.getLongitude(), 0);
        assertEquals(-34.6, readLocation.getLatitude(), 0);
    }

    /**
     * Takes alternating column names and values, e.g. row("a", "1", "b", "2") gives {a=1, b=2}; an
     * odd count of arguments fails on the last name with an ArrayIndexOutOfBoundsException.
     */
    private static ContentValues row(String... columnsAndValues) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        return row;
    }

    @Test
    public void memberAndVCardProvidersKeepDuplicatesFilterAndNotify() {
        Uri members = DiscussionMemberInfoContract.CONTENT_URI;
        Uri vcards = VCardContract.CONTENT_URI;
        // Registers the two providers under their contracts' authorities, so the resolver below
        // reaches them without the SDK being started.
        Robolectric.setupContentProvider(SEIMDiscussionMembersContentProvider.class, members.getAuthority());
        Robolectric.setupContentProvider(SEIMVCardContentProvider.class, vcards.getAuthority());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        final List<Uri> changes = new ArrayList<>();
        // With a null handler, ContentObserver runs onChange on the thread that dispatches the
        // change, so changes is already filled when the asserts below run.
        ContentObserver observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        };
        // false: only changes notified for exactly these URIs are heard, not those on child URIs.
        resolver.registerContentObserver(members, false, observer);
        resolver.registerContentObserver(vcards, false, observer);

        // a member stored again is kept once, alone or in a list with a new member
        String room = "room-" + UUID.randomUUID();
        ContentValues bob = row("roomId", room, "owner", "alice@localhost", "userJid", "bob@localhost");
        resolver.insert(members, bob);
        resolver.insert(members, bob);
        // bulkInsert reports 2, the number of values given, even though bob is already stored;
        // only carol adds a row.
        assertEquals(2, resolver.bulkInsert(members, new ContentValues[]{bob,
                row("roomId", room, "owner", "alice@localhost", "userJid", "carol@localhost")}));
        assertEquals(2, count(members, "roomId=?", room));
        assertEquals(2, changes.size()); // the first insert and the list

        // vcards: observers hear of each insert, and a selection with arguments filters
        String jid = "card-" + UUID.randomUUID() + "@localhost";
        changes.clear();
        // A single vCard insert notifies exactly the vCards URI, once.
        resolver.insert(vcards, row("userJid", jid, "owner", "alice@localhost"));
        assertEquals(Collections.singletonList(vcards), changes);
        // A bulk insert of one row notifies once more, bringing the count to 2.
        resolver.bulkInsert(vcards, new ContentValues[]{row("userJid", "other@localhost", "owner", "alice@localhost")});
        assertEquals(2, changes.size());
        // The other@localhost row does not match, so the selection with its argument gives only
        // the row for this test's JID.
        assertEquals(1, count(vcards, "userJid=?", jid));
    }
}
