/*
 * Bridges Smack multi-user chat traffic and the local discussion message provider for the
 * logged-in user. Once registerDiscussionListener finds a live connection, the manager joins rooms
 * when invited and receives group messages and presences from ChatMessageManager. Received chat
 * text and file-transfer messages are stored as unread rows, with delayed duplicates skipped,
 * except that an auto-accepted offer is answered instead of stored. Outgoing file-transfer packets
 * go out as groupchat messages on worker threads, which then set their rows' send status. A
 * content observer tells imMessageListener how many chat rows arrived since its last report, using
 * newMessageCount, which handleChatMessage increments and the observer and file-transfer paths
 * reset. Most callbacks reach listeners through messageHandler on the creating thread, and
 * release() removes the invitation listener and observer and clears the singleton.
 */
package com.solveren.im.discussion;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;

import com.solveren.im.Logger;
import com.solveren.im.SEIMSdk;
import com.solveren.im.entry.RosterEntry;
import com.solveren.im.entry.SEIMFileTransferInfo;
import com.solveren.im.entry.SEIMMessage;
import com.solveren.im.entry.SEIMRoomInfo;
import com.solveren.im.module.extension.ExtraExtension;
import com.solveren.im.module.extension.PresenceExtraExtension;
import com.solveren.im.provider.DiscussionContract;
import com.solveren.im.provider.DiscussionMessageContract;
import com.solveren.im.service.SEIMService;
import com.solveren.im.util.DateFormatUtil;
import com.solveren.im.util.DesCipher;
import com.solveren.im.util.MediaTypeUtil;
import com.solveren.im.util.MessageTimeUtil;
import com.solveren.im.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.XmppDateTime;

/**
 * Implements ChatMessageManager's event listener, so it only sees group messages and presences
 * after registerDiscussionListener installs it as that manager's eventListener.
 */
public class DiscussionManager implements ChatMessageManager.MessageEventListener {

    /**
     * Registered in the constructor and unregistered in release(); it reports newMessageCount and
     * then resets it.
     */
    private MessageObserver contentObserver;

    /**
     * Set on the first getInstance call and cleared by release(), after which the next getInstance
     * builds a new manager with a freshly registered observer.
     */
    private static DiscussionManager instance;

    /**
     * Fixed at construction; it supplies the content resolver, the system services and the XMPP
     * connection used by every network call here.
     */
    private SEIMService service;

    /**
     * Receives Message2 events: (2, 1, count) from the observer with the number of new chat rows,
     * and (2, 3, info) when storing a received file-transfer row throws. It is cleared by
     * release().
     */
    public SEIMSdk.MessageListener imMessageListener;

    private final ContentResolver contentResolver;

    private AudioManager audioManager;

    private Vibrator vibrator;

    /**
     * Kept so the same object can be removed from the connection later; each
     * registerInvitationListener call replaces it.
     */
    private org.jivesoftware.smackx.muc.InvitationListener invitationListener;

    /**
     * Each callback field from here down is paired with one event code in messageHandler; while a
     * field is null, its events are dropped there.
     */
    private SEIMSdk.ResultCallback invitationAcceptListener;

    private SEIMSdk.ResultCallback joinedRoomsListener;

    private SEIMSdk.ResultCallback joinListener;

    /**
     * Gets onResult instead of onEvent: handler codes 1, 2, 4, 5 and 7 reach it, and
     * onPresenceReceived also calls it directly with code 7. It is set by setObjectListener and
     * cleared by release().
     */
    private SEIMSdk.ObjectListener objectListener;

    private SEIMSdk.ResultCallback leaveListener;

    private SEIMSdk.ResultCallback roomUpdateListener;

    private SEIMSdk.ResultCallback memberChangeListener;

    private SEIMSdk.ResultCallback memberInviteListener;

    private SEIMSdk.ResultCallback kickListener;

    private SEIMSdk.ResultCallback destroyListener;

    private SEIMSdk.ResultCallback roomInfoListener;

    private SEIMSdk.ResultCallback subjectListener;

    private SEIMSdk.ResultCallback passwordListener;

    private SEIMSdk.ResultCallback fileTransferListener;

    private SEIMSdk.ResultCallback configListener;

    private SEIMSdk.ResultCallback ownerListener;

    private SEIMSdk.ResultCallback adminListener;

    private SEIMSdk.ResultCallback roomInfoUpdateListener;


    /**
     * Delivers results on the thread whose looper created this handler, so listener callbacks
     * never run on the worker threads below. The what codes are the event codes passed on to
     * listeners, except cases 1 and 2, which map to objectListener codes 1 and 3.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    if (objectListener != null) {
                        objectListener.onResult(1, msg.obj);
                    }
                    break;
                }
                case 2: {
                    if (objectListener != null) {
                        objectListener.onResult(3, msg.obj);
                    }
                    break;
                }
                // This code goes to fileTransferListener through onEvent, unlike codes 1, 2, 4, 5
                // and 7, which use objectListener.onResult.
                case 3: {
                    if (fileTransferListener != null) {
                        fileTransferListener.onEvent(3, msg.obj);
                    }
                    break;
                }
                case 4: {
                    if (objectListener != null) {
                        objectListener.onResult(4, msg.obj);
                    }
                    break;
                }
                case 5: {
                    if (objectListener != null) {
                        objectListener.onResult(5, msg.obj);
                    }
                    break;
                }
                case 7: {
                    if (objectListener != null) {
                        objectListener.onResult(7, msg.obj);
                    }
                    break;
                }
                // Posted by setJoinedRoomsListener with the joined room JIDs as a list of strings,
                // or with null after a caught Smack exception.
                case 16: {
                    if (joinedRoomsListener != null) {
                        joinedRoomsListener.onEvent(16, msg.obj);
                    }
                    break;
                }
                case 20: {
                    if (invitationAcceptListener != null) {
                        invitationAcceptListener.onEvent(20, msg.obj);
                    }
                    break;
                }
                case 21: {
                    if (joinListener != null) {
                        joinListener.onEvent(21, msg.obj);
                    }
                    break;
                }
                case 23: {
                    if (leaveListener != null) {
                        leaveListener.onEvent(23, msg.obj);
                    }
                    break;
                }
                case 24: {
                    if (kickListener != null) {
                        kickListener.onEvent(24, msg.obj);
                    }
                    break;
                }
                case 25: {
                    if (roomUpdateListener != null) {
                        roomUpdateListener.onEvent(25, msg.obj);
                    }
                    break;
                }
                case 32: {
                    if (memberChangeListener != null) {
                        memberChangeListener.onEvent(32, msg.obj);
                    }
                    break;
                }
                case 33: {
                    if (memberInviteListener != null) {
                        memberInviteListener.onEvent(33, msg.obj);
                    }
                    break;
                }
                case 36: {
                    if (destroyListener != null) {
                        destroyListener.onEvent(36, msg.obj);
                    }
                    break;
                }
                case 37: {
                    if (roomInfoListener != null) {
                        roomInfoListener.onEvent(37, msg.obj);
                    }
                    break;
                }
                case 38: {
                    if (subjectListener != null) {
                        subjectListener.onEvent(38, msg.obj);
                    }
                    break;
                }
                case 39: {
                    if (passwordListener != null) {
                        passwordListener.onEvent(39, msg.obj);
                    }
                    break;
                }
                case 53: {
                    if (configListener != null) {
                        configListener.onEvent(53, msg.obj);
                    }
                    break;
                }
                case 54: {
                    if (ownerListener != null) {
                        ownerListener.onEvent(54, msg.obj);
                    }
                    break;
                }
                // Room info updates first go through updateRoomName, and a non-empty room name also
                // through the RoomStore; then the raw object is handed to roomInfoUpdateListener
                // whether or not it was a SEIMRoomInfo.
                case 55: {
                    Object obj = msg.obj;
                    if (obj != null && obj instanceof SEIMRoomInfo) {
                        SEIMRoomInfo roomInfo = (SEIMRoomInfo) obj;
                        if (null != roomInfo) {
                            updateRoomName(roomInfo);
                        }
                        if (!TextUtils.isEmpty(roomInfo.roomName)) {
                            RoomStore roomStore = RoomStore.getInstance(service);
                            roomStore.updateRoomName(roomInfo.roomId, roomInfo.roomName);
                        }
                    }
                    if (roomInfoUpdateListener != null) {
                        roomInfoUpdateListener.onEvent(55, msg.obj);
                    }
                    break;
                }
                case 64: {
                    if (adminListener != null) {
                        adminListener.onEvent(64, msg.obj);
                    }
                    break;
                }
            }
        }
    };

    /**
     * The value that newMessageCount returns to after each observer report or file-transfer row
     * update; it stays 0.
     */
    private int defaultMessageCount = 0;

    /**
     * Shared by three paths: the incoming-message callback increments it, the observer reports and
     * resets it, and the file-transfer code resets it, including from worker threads.
     */
    private long newMessageCount = defaultMessageCount;


    /**
     * Runs the handler field initializers first, so it must run on a thread with a Looper. The
     * observer is registered for exactly CONTENT_URI with notifyForDescendants false, so changes
     * notified on descendant URIs do not reach it.
     */
    private DiscussionManager(SEIMService service) {
        this.service = service;
        contentResolver = service.getContentResolver();
        contentObserver = new MessageObserver(service);
        audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
        contentResolver.registerContentObserver(DiscussionMessageContract.CONTENT_URI, false, contentObserver);
    }

    /**
     * Creates the singleton lazily. Later calls return the existing object and ignore their
     * service argument until release() clears the field.
     */
    public static DiscussionManager getInstance(SEIMService service) {
        if (instance == null) {
            instance = new DiscussionManager(service);
        }
        return instance;
    }

    /**
     * Stores a received file-transfer message as an unread incoming discussion row. The fixed
     * columns are put after info.toContentValues(), so they overwrite any same-named keys from
     * info. This path does not add to newMessageCount. If anything throws, the failure is logged
     * and imMessageListener, when set, gets Message2(2, 3, info).
     */
    private void handleFileTransferMessage(org.jivesoftware.smack.packet.Message packet, SEIMFileTransferInfo fileTransferInfo) {
        if (fileTransferInfo == null) {
            return;
        }
        String fromJID = null;
        String loginUserName = null;
        try {
            String from = packet.getFrom();
            fromJID = "";
            String userJid = "";
            if (!TextUtils.isEmpty(from)) {
                // For example, a sender "r/n" gives room JID "r" and user part "n". With no slash,
                // userJid stays "", and with extra slashes only the second segment is kept, so
                // "r/n/x" still gives "n".
                String[] segs = from.split("/");
                fromJID = segs[0];
                if (segs.length > 1) {
                    userJid = segs[1];
                }
            }

            loginUserName = SEIMSdk.getInstance().getUserStatus("loginUserName");
            ContentValues cv = fileTransferInfo.toContentValues();
            cv.put("cm_owner", loginUserName);
            // The room JID is stored encrypted, in the same form handleChatMessage writes to
            // cm_jid and hasSameMessage queries for.
            cv.put("cm_jid", DesCipher.encrypt(fromJID));
            cv.put("cm_user_jid", userJid);
            cv.put("cm_category", SEIMMessage.MSG_CATEGORY_DISCUSSION_MSG);
            cv.put("cm_type", MediaTypeUtil.getTypeCode(fileTransferInfo.mimeType));
            cv.put("cm_direction", SEIMMessage.MSG_DIRECTION_RECEIVE);
            cv.put("cm_status", SEIMMessage.MSG_STATUS_UNREAD);
            cv.put("cm_packetid", packet.getPacketID());
            cv.put("roomName", fileTransferInfo.roomName);
            // The persistence flag is stored as the text "true" or "false", the same form
            // handleChatMessage writes.
            cv.put("isPersistent", Boolean.toString(fileTransferInfo.isPersistent));
            cv.put("sendtime", MessageTimeUtil.getExtraTime(packet));
            contentResolver.insert(DiscussionMessageContract.CONTENT_URI, cv);
        } catch (Exception e) {
            Logger.logException(e);
            Logger.logInfo("~~~~ fileTransferMessageHandle fail error.info=" + e.getLocalizedMessage());
            if (imMessageListener != null) {

                imMessageListener.onMessage(new SEIMSdk.MessageListener.Message2(2, 3, fileTransferInfo));
            }
        }
    }

    private String getLoginUserName() {
        return SEIMSdk.getInstance().getUserStatus("loginUserName");
    }

    /**
     * The invitation listener must stay in this field because release() needs the same object to
     * unregister it. An invitation is accepted by joining the room under the login name.
     */
    private void registerInvitationListener() {
        // 先删除listener，防止重复添加: after a closed connection Smack watches for invitations again only
        // for a first listener. Best effort, as in release().
        if (invitationListener != null) {
            try {
                org.jivesoftware.smackx.muc.MultiUserChat.removeInvitationListener(service.getConnection(), invitationListener);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        invitationListener = new org.jivesoftware.smackx.muc.InvitationListener() {
            @Override
            public void invitationReceived(XMPPConnection conn, String room, String inviter, String reason,
                                           String password, org.jivesoftware.smack.packet.Message message) {
                try {
                    // Accepting an invitation means joining under the login name passed through
                    // NetworkUtil.stripAtSuffix, with the invitation's password. If the join
                    // fails, the error is logged and the invitation is dropped.
                    new org.jivesoftware.smackx.muc.MultiUserChat(conn, room).join(NetworkUtil.stripAtSuffix(getLoginUserName()), password);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        };
        // Smack keeps invitation listeners per connection, so this registration covers only the
        // connection current at this call.
        org.jivesoftware.smackx.muc.MultiUserChat.addInvitationListener(service.getConnection(), invitationListener);
    }

    // Rooms are joined when an invitation comes (registerInvitationListener).
    private void joinRooms() {
    }

    /**
     * Synchronizing on the manager keeps concurrent calls from interleaving the remove-then-add of
     * the invitation listener. When the service or its connection is null, the method returns
     * without registering anything, and ChatMessageManager keeps its previous eventListener.
     */
    public void registerDiscussionListener() {
        synchronized (this) {
            if (service == null) {
                Logger.logInfo("~~~~ registerSEIMDiscussionListener  fail seIMService is null");
                return;
            }
            if (service.getConnection() == null) {
                Logger.logInfo("~~~~ registerSEIMDiscussionListener  fail xmppConnection is null");
                return;
            }
            registerInvitationListener();
            joinRooms();
            // Group chat messages and room presences come through the message manager's listener.
            ChatMessageManager.getInstance(service).eventListener = this;
        }

    }

    /**
     * A failure to remove the invitation listener is only printed, so the observer is still
     * unregistered and the singleton still cleared. Callback fields other than imMessageListener
     * and objectListener keep their values on the discarded object.
     */
    public void release() {
        if (null != service.getConnection() && null != invitationListener) {
            Logger.logInfo("---SEIMService mXMPPConnection removeInvitationListener -----");
            try {
                org.jivesoftware.smackx.muc.MultiUserChat.removeInvitationListener(service.getConnection(), invitationListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null != contentObserver) {
            contentResolver.unregisterContentObserver(contentObserver);
        }
        imMessageListener = null;
        objectListener = null;
        instance = null;

    }

    /**
     * Replaces any earlier listener; release() sets it back to null.
     */
    public void setObjectListener(SEIMSdk.ObjectListener listener) {
        this.objectListener = listener;
    }

    public void setImMessageListener(SEIMSdk.MessageListener imMessageListener) {
        this.imMessageListener = imMessageListener;
    }

    @Override
    public void onPresenceReceived(Presence packet) {
        Logger.logInfo("~~~~ SEIMDiscussionManager presenceProcessPacket ");
        String from = packet.getFrom();
        String to = packet.getTo();
        Logger.logInfo("~~~~ from=" + from);
        Logger.logInfo("~~~~ to=" + to);
        String fromJid = NetworkUtil.getFirstSegment(from);
        String fromUserJid = NetworkUtil.getSecondSegment(from);
        Logger.logInfo("~~~~ fromJid=" + fromJid);
        Logger.logInfo("~~~~ fromUserJid=" + fromUserJid);
        org.jivesoftware.smackx.muc.packet.MUCUser mucUser = (org.jivesoftware.smackx.muc.packet.MUCUser) packet.getExtension("http://jabber.org/protocol/muc#user");
        if (mucUser != null) {
            if (mucUser.getItem() != null) {
                mucUser.getItem().getJid();
            } else {
                org.jivesoftware.smackx.muc.packet.MUCUser.Item item = mucUser.getItem();
                if (item != null) {
                    item.getJid();
                }
                packet.getType();

                mucUser.getStatus().getCode();
            }
        } else {
            try {
                PresenceExtraExtension extra = packet.getExtension("extra", "http://www.solveren.com/presence-extra");
                // Only presence extras whose action type equals PresenceExtraExtension.typeCode
                // reach objectListener, as result code 7.
                if (null != extra && PresenceExtraExtension.typeCode.equals(extra.getActionType())) {
                    if (null != objectListener) {
                        RosterEntry rosterEntry = new RosterEntry();
                        String onlineStatus = extra.getDesc();
                        // This onResult runs on the thread that delivered the presence, not
                        // through messageHandler like the other objectListener codes.
                        objectListener.onResult(7, rosterEntry);
                    }
                }
            } catch (Exception e) {
                // A failure while reading the extension is logged, and the presence is dropped.
                Logger.logException(e);
            }
        }
    }

    /**
     * Returns one SEIMRoomInfo per joined room JID, with only roomId filled in, or an empty list
     * when no rooms are joined. Smack errors from the query reach the caller unchanged.
     */
    public List<SEIMRoomInfo> getJoinedRooms() throws SmackException.NoResponseException,
            XMPPException.XMPPErrorException, SmackException.NotConnectedException {
        List<SEIMRoomInfo> roomInfoList = new ArrayList<SEIMRoomInfo>();
        for (String roomJid : joinedRoomJids()) {
            SEIMRoomInfo roomInfo = new SEIMRoomInfo();
            roomInfo.roomId = roomJid;
            roomInfoList.add(roomInfo);
        }
        return roomInfoList;
    }

    // Asks this connection's own full JID (its resource answers for the rooms it joined).
    private List<String> joinedRoomJids() throws SmackException.NoResponseException,
            XMPPException.XMPPErrorException, SmackException.NotConnectedException {
        return org.jivesoftware.smackx.muc.MultiUserChat.getJoinedRooms(service.getConnection(),
                service.getConnection().getUser());
    }

    @Override
    public void onMessageReceived(org.jivesoftware.smack.packet.Message message, SEIMFileTransferInfo fileTransferInfo) {
        Logger.logInfo("~~~~ SEIMDiscussionManager messageProcessPacket ");
        if (fileTransferInfo == null) {
            handleChatMessage(message);
        } else {
            if (fileTransferInfo.status == SEIMFileTransferInfo.Status.ask && SEIMSdk.getConfig().isAutoAcceptFileTransfer()) {
                fileTransferInfo.status = SEIMFileTransferInfo.Status.accept;
                fileTransferInfo.to = NetworkUtil.getFirstSegment(message.getFrom());
                sendAskForFileTransfer(fileTransferInfo, false);
            } else {
                handleFileTransferMessage(message, fileTransferInfo);
            }
        }
    }

    /**
     * Inserts an incoming chat row and counts it in newMessageCount. The send time is the delay
     * time when one is present, otherwise the extra's id parsed as an XMPP date, otherwise the
     * current time.
     */
    private void handleChatMessage(org.jivesoftware.smack.packet.Message message) {
        String fromJID = "";
        String userJid = "";
        String from = message.getFrom();
        if (!TextUtils.isEmpty(from)) {
            String[] segs = from.split("/");
            fromJID = segs[0];
            if (segs.length > 1) {
                userJid = segs[1];
            }
        }
        Logger.logInfo("~~~~ fromJID=" + fromJID + ",  userJid=" + userJid);
        String remoteTime = MessageTimeUtil.getDelayDate(message);
        String withJid = null;
        // Only messages with a delay time are checked for duplicates, by room JID and packet id.
        // Such a message with an empty body is dropped even if it has a subject.
        if (!TextUtils.isEmpty(remoteTime)) {
            if (TextUtils.isEmpty(message.getBody())) {
                Logger.logInfo("~~~~ return for empty chatMessage ");
                return;
            }
            // Encrypted the same way as the stored cm_jid, so the equality query in hasSameMessage
            // can match existing rows.
            withJid = DesCipher.encrypt(fromJID);
            boolean hasSameMessage = hasSameMessage(withJid, message.getPacketID());
            Logger.logInfo("~~~~ hasSameMessage=" + hasSameMessage + ", discussionId=" + fromJID + " packetId=" + message.getPacketID());
            if (hasSameMessage) {
                Logger.logInfo("~~~~ discussionId=" + fromJID + " packetId=" + message.getPacketID() + " message already in db");
                return;
            }
        }
        String persistentValue = Boolean.toString(Boolean.TRUE);
        String discussionName = null;
        int type = SEIMMessage.MSG_TYPE_TEXT;
        // One try block covers all extra parsing. If the date parse or the integer parse throws,
        // every field set after that point keeps its default.
        try {
            ExtraExtension extra = MessageTimeUtil.getExtra(message);
            if (null != extra) {
                if (TextUtils.isEmpty(remoteTime)) {
                    Date date = XmppDateTime.parseDate(extra.getExtraId());
                    // A null parse result falls back to the current time, formatted the same way
                    // as the other send times.
                    if (date == null) {
                        remoteTime = DateFormatUtil.formatCalendar(Calendar.getInstance());
                    } else {
                        remoteTime = DateFormatUtil.formatDate(date);
                    }
                }
                if (!TextUtils.isEmpty(extra.getType())) {
                    // For example, type "3" becomes 3. A non-numeric type throws into the catch,
                    // leaving type MSG_TYPE_TEXT, discussionName null and persistence "true".
                    type = Integer.parseInt(extra.getType());
                }
                discussionName = null;
                if (!TextUtils.isEmpty(extra.getRoomName())) {
                    discussionName = extra.getRoomName();
                }
                boolean isPersistent = false;
                // Room type "0" means a persistent room and "1" a temporary one; any other value
                // keeps the defaults (persistentValue "true", isPersistent false).
                if (!TextUtils.isEmpty(extra.getRoomType())) {
                    if ("0".equals(extra.getRoomType())) {
                        isPersistent = true;
                        persistentValue = Boolean.toString(Boolean.TRUE);
                    } else if ("1".equals(extra.getRoomType())) {
                        persistentValue = Boolean.toString(Boolean.FALSE);
                        isPersistent = false;
                    }
                }

            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        Logger.logInfo("~~~~~~ Discussion chatMessageHandle remoteTime=" + remoteTime);

        String loginUserName = SEIMSdk.getInstance().getUserStatus("loginUserName");
        // Nothing to store from a message with neither text nor subject (the empty subject at join).
        if (TextUtils.isEmpty(message.getBody()) && TextUtils.isEmpty(message.getSubject())) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("cm_owner", loginUserName);
        cv.put("cm_jid", DesCipher.encrypt(fromJID));
        cv.put("cm_user_jid", userJid);
        cv.put("cm_category", SEIMMessage.MSG_CATEGORY_DISCUSSION_MSG);
        cv.put("cm_type", type);
        cv.put("cm_direction", SEIMMessage.MSG_DIRECTION_RECEIVE);
        cv.put("cm_status", SEIMMessage.MSG_STATUS_UNREAD);
        cv.put("cm_body", message.getBody());
        cv.put("cm_subject", message.getSubject());
        cv.put("cm_packetid", message.getPacketID());
        cv.put("roomName", discussionName);
        cv.put("isPersistent", persistentValue);
        // Falls back to the current time when there was no delay time and no usable extra date,
        // for example when no extra is present or its date failed to parse.
        cv.put("sendtime", TextUtils.isEmpty(remoteTime) ? DateFormatUtil.formatCalendar(Calendar.getInstance()) : remoteTime);
        contentResolver.insert(DiscussionMessageContract.CONTENT_URI, cv);
        // Counted only after the insert. The observer reads and resets this value when the
        // provider's change notification reaches it.
        newMessageCount++;
    }

    /**
     * Returns at once and sends on a new thread, as a groupchat message to info.to. With
     * updateToDB, the row is saved or refreshed first, and its cm_sent_status is afterwards set to
     * sent or to failed. Without it, nothing is written to the provider.
     */
    public void sendAskForFileTransfer(final SEIMFileTransferInfo info, final boolean updateToDB) {
        Logger.logInfo("~~~~~~~sendAskForFileTransfer to=" + info.to + ",  updateToDB=" + updateToDB);
        Thread fileTransferThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long messageId = -1;
                if (updateToDB) {
                    // The returned id, which is -1 when no row is found, keys both status updates
                    // below.
                    messageId = saveFileTransferMessage(info);
                    Logger.logInfo("~~~~~~~ after messageId=" + messageId + "~~~~~~~~");
                }
                try {
                    // Waits 300 ms before sending; an interrupt is only logged, and the send still
                    // goes ahead.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Logger.logException(e);
                }
                try {
                    org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message(info.to, org.jivesoftware.smack.packet.Message.Type.groupchat);
                    message.setBody("file transfer default content");
                    PacketExtension e = new PacketExtension() {

                        @Override
                        public CharSequence toXML() {
                            // The file element's XML comes entirely from the transfer info, so the
                            // receiving side reads the file data from this extension rather than
                            // from the fixed body.
                            return info.toXML();
                        }

                        @Override
                        public String getElementName() {

                            return "file";
                        }

                        @Override
                        public String getNamespace() {

                            return "http://wwww.solveren.com/file-transfer";
                        }
                    };
                    message.addExtension(e);
                     e = new PacketExtension() {

                        @Override
                        public CharSequence toXML() {
                            ExtraExtension extra = new ExtraExtension();
                            // Room type "0" means persistent and "1" temporary, the same mapping
                            // handleChatMessage applies when it reads incoming extras.
                            extra.roomType = info.isPersistent ? "0" : "1";
                            extra.roomName = info.roomName;
                            return extra.toXML();
                        }

                        @Override
                        public String getElementName() {

                            return "extra";
                        }

                        @Override
                        public String getNamespace() {

                            return "http://www.solveren.com/message-extra";
                        }
                    };
                    message.addExtension(e);
                    // A NotConnectedException from here skips the sent-status update and goes to
                    // the catch below, which marks the row failed.
                    service.getConnection().sendPacket(message);
                    Logger.logInfo("~~~~~~~ send success ~~~~~~~~");
                    if (updateToDB) {
                        ContentValues cv = new ContentValues();
                        cv.put("cm_sent_status", SEIMMessage.MSG_SEND_STATUS_SEND);
                        contentResolver.update(DiscussionMessageContract.CONTENT_URI, cv, "_id=" + messageId, null);
                        // Reset to 0 before the provider reports this update, so the observer's
                        // next report counts only messages that arrive after this point.
                        newMessageCount = defaultMessageCount;
                        Logger.logInfo("~~~~~~  after update newMesgCount=" + newMessageCount);
                    }
                } catch (SmackException.NotConnectedException e) {
                    Logger.logException(e);
                    if (updateToDB) {
                        Logger.logInfo("~~~~userJid=" + info.to + "  filetransfer message send fail ~~~~error.info=" + e.getLocalizedMessage());
                        ContentValues cv = new ContentValues();
                        cv.put("cm_sent_status", SEIMMessage.MSG_SEND_STATUS_FAIL);
                        contentResolver.update(DiscussionMessageContract.CONTENT_URI, cv, "_id=" + messageId, null);
                        newMessageCount = defaultMessageCount;
                        Logger.logInfo("~~~~~~  after update newMesgCount=" + newMessageCount);
                    }
                }
            }
        });
        fileTransferThread.start();
    }

    /**
     * For an accepted transfer the row key is messageIdForReceive instead of messageId. With no id
     * set, a new row is inserted and its id returned and kept in info.messageId. Returns -1 when
     * info is null or when the id is not found in the table.
     */
    private long saveFileTransferMessage(SEIMFileTransferInfo info) {
        if (null != info) {
            String messageId = info.messageId;
            if (SEIMFileTransferInfo.Status.accept == info.status) {
                messageId = info.messageIdForReceive;
            }
            if (TextUtils.isEmpty(messageId)) {
                Logger.logInfo("~~~~ 原来不存在该消息 messageId=" + messageId);
                ContentValues cv = new ContentValues();
                cv.put("cm_category", SEIMMessage.MSG_CATEGORY_DISCUSSION_MSG);
                cv.put("cm_type", MediaTypeUtil.getTypeCode(info.mimeType));
                cv.put("cm_direction", SEIMMessage.MSG_DIRECTION_SEND);
                cv.put("cm_jid", DesCipher.encrypt(info.to));
                cv.put("cm_owner", SEIMSdk.getInstance().getUserStatus("loginUserName"));
                // Keys from info replace any same-named columns set above, and cm_status and
                // sendtime, put next, in turn override info's values.
                cv.putAll(info.toContentValues());
                cv.put("cm_status", SEIMMessage.MSG_STATUS_READ);
                cv.put("sendtime", DateFormatUtil.formatCalendar(Calendar.getInstance()));
                Uri uri = contentResolver.insert(DiscussionMessageContract.CONTENT_URI, cv);
                // The provider's id is "<notify count + 10000><row id + 100000000>".
                long id = ContentUris.parseId(uri) % 1000000000L - 100000000L;
                // For example, a parsed id of 10003100000005 gives 10003100000005 % 1000000000 =
                // 100000005, and subtracting 100000000 leaves 5, stored as "5".
                info.messageId = String.valueOf(id);
                return id;
            } else {
                Logger.logInfo("~~~~ messageId is not empty msgId=" + messageId);
                // The lookup matches both _id and the current owner, so an id that belongs to
                // another login falls through to -1.
                if (hasMessage(messageId)) {
                    Logger.logInfo("~~~~ 原来已经存在该消息 messageId=" + messageId);
                    long id = Long.parseLong(messageId);
                    // A download refreshes the send status, the sizes and the file status. An ask
                    // with doResend only resets the send status. Any other status returns the id
                    // without an update.
                    if (SEIMFileTransferInfo.Status.download == info.status) {
                        ContentValues cv = new ContentValues();
                        cv.put("cm_sent_status", SEIMMessage.MSG_SEND_STATUS_SENDING);
                        cv.put("file_fileSize", info.fileSize);
                        cv.put("file_thumbnailSize", info.thumbnailSize);
                        cv.put("file_status", info.status.toString());
                        Logger.logInfo("~~~~ test before index=" + messageId);
                        int line = contentResolver.update(DiscussionMessageContract.CONTENT_URI, cv, "_id=" + messageId, null);
                        Logger.logInfo("~~~~ test before index=" + line);
                        newMessageCount = defaultMessageCount;
                    } else if (SEIMFileTransferInfo.Status.ask == info.status && info.doResend) {
                        ContentValues cv = new ContentValues();
                        cv.put("cm_sent_status", SEIMMessage.MSG_SEND_STATUS_SENDING);
                        contentResolver.update(DiscussionMessageContract.CONTENT_URI, cv, "_id=" + messageId, null);
                        newMessageCount = defaultMessageCount;
                    }
                    return id;
                } else {
                    Logger.logInfo("~~~~ 本地数据库中不存在id为" + messageId + "的消息~~~~");
                }
            }
        }

        return -1L;
    }

    /**
     * Stores the callback, then finishes on a worker thread; event 16 is posted to the handler
     * with the JIDs of the rooms joined, or with a null object after a caught exception, so the
     * callback always gets a reply.
     */
    public void setJoinedRoomsListener(SEIMSdk.ResultCallback roomsListener) {
        this.joinedRoomsListener = roomsListener;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = messageHandler.obtainMessage();
                msg.what = 16;
                try {
                    // If one of the three Smack exceptions is caught, msg.obj stays null but the
                    // message is still sent below.
                    msg.obj = joinedRoomJids();
                } catch (SmackException.NoResponseException e) {
                    Logger.logInfo("~~~~~~~ getJoinedRoomsList NoResponseException errorMsg=" + e.getLocalizedMessage());
                } catch (XMPPException.XMPPErrorException e) {
                    Logger.logInfo("~~~~~~~ getJoinedRoomsList XMPPErrorException errorMsg=" + e.getLocalizedMessage());
                } catch (SmackException.NotConnectedException e) {
                    Logger.logInfo("~~~~~~~ getJoinedRoomsList NotConnectedException errorMsg=" + e.getLocalizedMessage());
                }
                messageHandler.sendMessage(msg);
            }
        });
        thread.start();
    }

    /**
     * Queries the joined rooms on a new thread after a reconnection; any exception ends that
     * thread without a callback.
     */
    public void onReconnected() {
        new Thread() {
            public void run() {

                Logger.logInfo("~~~~~~~ reconnection successful , do join discussion check");
                try {
                    List<SEIMRoomInfo> roomInfos = getJoinedRooms();
                } catch (Exception e) {
                    return;
                }
            }
        }.start();
    }

    /**
     * Returns false for every room info, and the caller in messageHandler ignores the result.
     */
    private boolean updateRoomName(SEIMRoomInfo roomInfo) {
        String roomId = roomInfo.roomId;
        ContentValues cv = new ContentValues();
        cv.put("roomName", roomInfo.roomName);
        Uri discussionUri = DiscussionContract.CONTENT_URI;
        String loginName = getLoginUserName();


        return false;
    }

    /**
     * Counts rows on DELETECONDITION_URI with this _id that belong to the current login. Any
     * failure, including a null cursor, yields false.
     */
    private boolean hasMessage(String messageId) {
        try {
            Uri messageUri = DiscussionMessageContract.DELETECONDITION_URI;
            String loginName = getLoginUserName();
            Cursor cursor = contentResolver.query(messageUri, null, "_id=? and cm_owner=?",
                    new String[]{messageId, loginName}, null);
            boolean exists = cursor.getCount() > 0;
            cursor.close();
            return exists;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Matches rows by encrypted room JID, packet id and owner. Any failure yields false, so a
     * failed lookup lets handleChatMessage insert the message.
     */
    private boolean hasSameMessage(String withJid, String packetId) {
        try {
            Uri messageUri = DiscussionMessageContract.DELETECONDITION_URI;
            String loginName = getLoginUserName();
            Cursor cursor = contentResolver.query(messageUri, null, "cm_jid=? and cm_packetid=? and cm_owner=?",
                    new String[]{withJid, packetId, loginName}, null);
            boolean same = cursor.getCount() > 0;
            cursor.close();
            return same;
        } catch (Exception e) {
            return false;
        }
    }

    class MessageObserver extends ContentObserver {

        public MessageObserver(Context context) {
            // The Handler binds to the constructing thread's Looper, which is the thread that
            // built the manager, so onChange runs there.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // While no listener is set, the count is not reset and keeps growing until a listener
            // receives it.
            if (imMessageListener != null) {
                Logger.logInfo("~~~~~~  ContentObserver newMesgCount=" + newMessageCount);
                long tempCount = newMessageCount;
                Logger.logInfo("~~~~~~  ContentObserver result=" + tempCount);
                // For example, three chat inserts before this runs report 3, and then the count
                // returns to 0.
                imMessageListener.onMessage(new SEIMSdk.MessageListener.Message2(2, 1, Long.valueOf(tempCount)));
                newMessageCount = defaultMessageCount;
            } else {
                Logger.logInfo("~~~~~~  ContentObserver imMessageListener is null ");
            }
        }
    }

}
