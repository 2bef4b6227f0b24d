/*
 * Connects an XMPP connection owned by SEIMService to the app's local message store and to its
 * listeners. Incoming message and presence packets are sorted by packet type and by custom
 * extensions. Each one is then written as a row through the ContentResolver, handed to
 * eventListener or messageReceiver, or posted to dispatchHandler for the per-code callbacks.
 * Outgoing file-transfer requests are built on a worker thread; their rows are created or updated
 * before sending and marked sent or failed afterwards. A ContentObserver on the same content URI
 * turns each change into an unread-count notification from pendingMessageCount, which
 * processMessage raises and the observer and send paths reset. The shared instance comes from
 * getInstance, registerListeners must run once the service has a connection, and release detaches
 * everything and drops the instance.
 */
package com.solveren.im.discussion;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;

import com.solveren.im.Logger;
import com.solveren.im.SEIMSdk;
import com.solveren.im.entry.ChatEntry;
import com.solveren.im.entry.ParamUtil;
import com.solveren.im.entry.SEIMFileTransferInfo;
import com.solveren.im.entry.SEIMFileTransferInfo.Status;
import com.solveren.im.entry.SEIMMessage;
import com.solveren.im.entry.SessionEntry;
import com.solveren.im.module.extension.AVMessageExtension;
import com.solveren.im.module.extension.CustomMessage;
import com.solveren.im.module.extension.FileExtension;
import com.solveren.im.module.extension.HeadlineTypeExtension;
import com.solveren.im.module.extension.MucManagerExtension;
import com.solveren.im.module.extension.PresenceExtraExtension;
import com.solveren.im.module.extension.UserInfoExtension;
import com.solveren.im.provider.FriendsMessageContract;
import com.solveren.im.service.SEIMService;
import com.solveren.im.util.DateFormatUtil;
import com.solveren.im.util.DesCipher;
import com.solveren.im.util.MediaTypeUtil;
import com.solveren.im.util.MessageTimeUtil;
import com.solveren.im.util.NetworkUtil;

import java.util.Calendar;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;

/**
 * Its Handlers and content observer are created in field initializers and the constructor with no
 * Looper argument, so the first getInstance call must happen on a thread that has a Looper.
 */
public class ChatMessageManager
{

    /**
     * Shared instance; release sets it to null so the next getInstance builds a fresh one bound to
     * the service passed at that time.
     */
    private static ChatMessageManager instance;
    /**
     * The four listeners are kept in fields so a later registration or release can remove exactly
     * the objects that were added to the connection.
     */
    private org.jivesoftware.smack.PacketListener xmppMessageListener;
    private org.jivesoftware.smack.PacketListener xmppPresenceListener;
    private org.jivesoftware.smack.PacketListener customMessageListener;
    private org.jivesoftware.smackx.receipts.ReceiptReceivedListener receiptListener;
    private SEIMService seimService;
    private final ContentResolver contentResolver;
    /**
     * Registered on FriendsMessageContract.CONTENT_URI in the constructor and unregistered in
     * release.
     */
    private MessageCountObserver contentObserver;

    /**
     * One callback per dispatchHandler code: chatCallback gets 3, mucCallback 52, headlineCallback
     * 6, errorCallback 7, receiptCallback 8, avCallback 18, fileCallback 22 and mucInviteCallback
     * 19.
     */
    private SEIMSdk.ResultCallback chatCallback,mucCallback,headlineCallback,errorCallback,receiptCallback,avCallback,fileCallback,mucInviteCallback;

    /**
     * Gets Message2 notifications for unread counts, AV messages, file-transfer failures and
     * configured headline types; release sets it to null.
     */
    public SEIMSdk.MessageListener messageReceiver;

    /**
     * Besides being cleared by release, whether it is set decides if a subscription presence is
     * stored as a friend request while auto-subscribe is off.
     */
    public SEIMSdk.SEIMStatusListener fileReceiver;

    /**
     * Gets MUC and extra-typed presences and every groupchat message; release does not clear it.
     */
    public MessageEventListener eventListener;

    /**
     * Built with no Looper argument, so handleMessage runs on the thread that constructed the
     * instance; packet threads post here to reach the callbacks on that thread.
     */
    private Handler dispatchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each code reaches only its own callback and only if that callback is set; unknown
            // codes, and codes whose callback is null, are dropped without notice.
            switch(msg.what){
                case 3 :
                    if (chatCallback!=null) {
                        chatCallback.onEvent(3,msg.obj);
                    }
                    break;
                case 52 :
                    if (mucCallback!=null) {
                        mucCallback.onEvent(52,msg.obj);
                    }
                    break;
                case 6 :
                    if (headlineCallback!=null) {
                        headlineCallback.onEvent(6,msg.obj);
                    }
                    break;
                case 7 :
                    if (errorCallback!=null) {
                        errorCallback.onEvent(7,msg.obj);
                    }
                    break;
                case 8 :
                    if (receiptCallback!=null) {
                        receiptCallback.onEvent(8,msg.obj);
                    }
                    break;
                case 18 :
                    if (avCallback!=null) {
                        avCallback.onEvent(18,msg.obj);
                    }
                    break;
                case 22 :
                    if (fileCallback!=null) {
                        fileCallback.onEvent(22,msg.obj);
                    }
                    break;
                case 19 :
                    if (mucInviteCallback!=null) {
                        mucInviteCallback.onEvent(19,msg.obj);
                    }
                    break;
            }
        }
    };

    /**
     * Reset value for pendingMessageCount; nothing in this class changes it from 0.
     */
    private int defaultCount = 0;
    /**
     * Messages stored since the last count report. processMessage adds one per insert; the
     * observer and the send-status updates set it back to defaultCount. It is touched from several
     * threads without a lock.
     */
    private long pendingMessageCount = defaultCount;

    /**
     * Bound to the constructing thread; processMessage posts callBackTask here, so the sound
     * starts on that thread and not on the packet thread.
     */
    private Handler mainHandler = new Handler();

    /**
     * Posted once per stored incoming message, so a burst of three messages calls playSound three
     * times.
     */
    private Runnable callBackTask = new Runnable() {
        @Override
        public void run() {
            Logger.logInfo("~~~ callBack headler callBackOperation ~~");
            playSound();
        }
    };

    private AudioManager audioManager;

    private Vibrator vibrator;

    long lastSoundTime = 0;

    /**
     * Private, so instances come only from getInstance. It fetches the resolver and system
     * services once and starts observing the message URI straight away, with descendants excluded.
     */
    private ChatMessageManager(SEIMService seIMService) {
        this.seimService = seIMService;
        contentResolver = seIMService.getContentResolver();
        contentObserver = new MessageCountObserver(seIMService);
        audioManager = (AudioManager) seIMService.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) seIMService.getSystemService(Context.VIBRATOR_SERVICE);
        contentResolver.registerContentObserver(FriendsMessageContract
                .CONTENT_URI, false, contentObserver);
    }

    /**
     * Each listener removal requires a live connection, so listeners on a connection that is
     * already gone are left alone. The observer is unregistered in any case, and the receivers and
     * the instance are cleared.
     */
    public void release() {
        if (seimService.getConnection() != null && xmppMessageListener != null) {
            Logger.logInfo("---SEIMService mXMPPConnection remove message PacketListener -----");
            seimService.getConnection().removePacketListener(xmppMessageListener);
        }
        if (seimService.getConnection() != null && xmppPresenceListener != null) {
            seimService.getConnection().removePacketListener(xmppPresenceListener);
        }
        if (seimService.getConnection() != null && customMessageListener != null) {
            seimService.getConnection().removePacketListener(customMessageListener);
        }
        if (seimService.getConnection() != null && receiptListener != null) {
            org.jivesoftware.smackx.receipts.DeliveryReceiptManager.getInstanceFor(seimService.getConnection()).removeReceiptReceivedListener(receiptListener);
        }
        if (contentObserver != null) {
            contentResolver.unregisterContentObserver(contentObserver);
        }
        this.messageReceiver = null;
        this.fileReceiver = null;
        instance = null;
    }

    /**
     * Synchronized lazy creation. The argument matters only on the first call after startup or
     * after release; later calls return the existing instance whatever service they pass.
     */
    public static synchronized ChatMessageManager getInstance(SEIMService seIMService) {
        if (instance == null) {
            instance = new ChatMessageManager(seIMService);
        }
        return instance;
    }

    /**
     * Current login name from the SDK status; used as cm_owner on stored rows and as the owner
     * filter in isMessageExists.
     */
    private String getLoginUserName() {
        return SEIMSdk.getInstance().getUserStatus("loginUserName");
    }

    /**
     * Does nothing when the configured sound id is 0 or negative; otherwise each call creates and
     * starts a new MediaPlayer from the service context.
     */
    private void playSound() {
        int resId = SEIMSdk.getConfig().getSoundResId();
        if (resId > 0) {
            // 开启声音
            MediaPlayer mediaPlayer = MediaPlayer.create(seimService, resId);
            mediaPlayer.start();
            lastSoundTime = 0;
        }
    }


    /**
     * Replaces any earlier custom-message listener with a new one filtered to CustomMessage
     * packets. The removal dereferences the connection without a check and relies on the null
     * check in registerListeners.
     */
    private void registerCustomMessageListener() {
        if (customMessageListener != null) {
            seimService.getConnection().removePacketListener(customMessageListener);
        }
        PacketTypeFilter filter = new PacketTypeFilter(CustomMessage.class);
        customMessageListener = new org.jivesoftware.smack.PacketListener() {
            @Override
            public void processPacket(org.jivesoftware.smack.packet.Packet packet) {
            }
        };
        if (seimService.getConnection() != null) {
            seimService.getConnection().addPacketListener(customMessageListener, filter);
        }
    }

    /**
     * Automatic receipts are turned on only when the config enables them; the attached listener
     * only logs sender, recipient and receipt id.
     */
    private void registerReceiptListener() {
        if (seimService.getConnection() != null) {
            if (SEIMSdk.getConfig().isDeliveryReceiptEnabled()) {
                org.jivesoftware.smackx.receipts.DeliveryReceiptManager.getInstanceFor(seimService.getConnection()).enableAutoReceipts();
            }
            receiptListener = new org.jivesoftware.smackx.receipts.ReceiptReceivedListener() {
                @Override
                public void onReceiptReceived(String from,
                                                   String to, String receiptId) {
                    Logger.logInfo("~~~~ DeliveryReceiptManager onReceiptReceived fromJid="
                            + from + ",  toJid=" + to + ",  receiptId=" + receiptId);
                }
            };
            org.jivesoftware.smackx.receipts.DeliveryReceiptManager.getInstanceFor(seimService.getConnection()).addReceiptReceivedListener(receiptListener);
        }
    }


    /**
     * Presences are routed in a fixed order and the first match wins: MUC user presences, then
     * presence-extra with the expected action type, then subscription changes stored as friend
     * requests, then handling by the roster subscription mode.
     */
    private void registerPresenceListener() {
        // 先删除listener，防止重复添加
        if (xmppPresenceListener != null) {
            seimService.getConnection().removePacketListener(xmppPresenceListener);
        }

        PacketTypeFilter filter = new PacketTypeFilter(
                Presence.class);

        xmppPresenceListener = new org.jivesoftware.smack.PacketListener() {
            @Override
            public void processPacket(org.jivesoftware.smack.packet.Packet packet) {

                Presence presence = (Presence) packet;

                // Any presence that carries the MUC user extension goes to eventListener and stops
                // here, even when no listener is set.
                org.jivesoftware.smackx.muc.packet.MUCUser mucUser = (org.jivesoftware.smackx.muc.packet.MUCUser) presence.getExtension("http://jabber.org/protocol/muc#user");
                if (mucUser != null) {
                    if (eventListener != null) {
                        eventListener.onPresenceReceived(presence);
                    }
                    return;
                }


                // A failure while reading the extra extension is only logged, and the presence
                // falls through to the subscription checks.
                try {
                    PresenceExtraExtension extra
                            = presence
                            .getExtension("extra", "http://www.solveren.com/presence-extra");
                    if (extra != null && PresenceExtraExtension.typeCode.equals(extra.getActionType())) {

                        if (eventListener != null) {
                            eventListener.onPresenceReceived(presence);
                        }
                        return;
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }

                // Only with auto-subscribe off do subscribe, subscribed and unsubscribed become
                // friend-request rows; unsubscribe and every other type skip this block.
                if ((presence.getType() == Presence.Type.unsubscribed
                        || presence.getType() == Presence.Type.subscribe
                        || presence.getType() == Presence.Type.subscribed)
                        && !SEIMSdk.getConfig().isAutoSubscribeEnabled()) {
                    // With no fileReceiver set, no row is written and the presence goes no
                    // further, so it never reaches the roster handling below.
                    if (fileReceiver == null) {
                        return;
                    }

                    //add contact request
                    Calendar calendar = Calendar.getInstance();
                    String sendtime = DateFormatUtil.formatCalendar(calendar);
                    // Strips the resource, e.g. "user@host/phone" becomes "user@host".
                    String jid = packet.getFrom().split("/")[0];
                    SEIMMessage seimMessage = new SEIMMessage();
                    seimMessage.cmJid = jid;
                    seimMessage.cmUserJid = jid;
                    seimMessage.cmOwner = SEIMSdk.getInstance().getUserStatus("loginUserName");
                    ContentValues cv = new ContentValues();
                    cv.put("cm_owner", seimMessage.cmOwner);
                    // cm_jid holds the encrypted bare JID and cm_user_jid keeps it plain;
                    // processMessage and saveFileTransferInfo store the pair the same way.
                    cv.put("cm_jid", DesCipher.encrypt(seimMessage.cmJid));
                    cv.put("cm_user_jid", seimMessage.cmUserJid);
                    cv.put("cm_category", SEIMMessage.MSG_CATEGORY_ADD_FRIEND);
                    // subscribe maps to a request, subscribed to an accept, and the only remaining
                    // case, unsubscribed, to a reject.
                    cv.put("inviteType", presence.getType() == Presence.Type.subscribe ? SEIMMessage.MSG_INVITE_MSG_TYPE_REQUEST
                            : presence.getType() == Presence.Type.subscribed ? SEIMMessage.MSG_INVITE_MSG_TYPE_ACCEPT : SEIMMessage.MSG_INVITE_MSG_TYPE_REJECT);
                    cv.put("inviteStatus", SEIMMessage.MSG_INVITE_MSG_STATUS_UNHANDLER);
                    cv.put("cm_status", SEIMMessage.MSG_STATUS_UNREAD);
                    cv.put("sendtime", sendtime);
                    // The insert triggers the content observer, but friend requests do not add to
                    // pendingMessageCount.
                    contentResolver.insert(FriendsMessageContract.CONTENT_URI, cv);
                    return;
                }

                Logger.logInfo("~~~~ registerSubscribeListener  processPacket presence.from="
                        + presence.getFrom());

                // 如果是自动接受订阅，则跳过
                if (!Roster.getDefaultSubscriptionMode().equals(Roster.SubscriptionMode.accept_all)) {
                    Calendar calendar = Calendar.getInstance();
                    DateFormatUtil.formatCalendar(calendar);
                    String fromJid = packet.getFrom().split("/")[0];

                    Logger.logInfo("~~~~ customer accept from=" + fromJid + "~~~~~~");
                    SEIMSdk.getInstance().getUserStatus("key_chat_activity_classname");
                } else {
                    Logger.logInfo("~~~~ auto " + "accept_all" + " ~~~~~~");
                    org.jivesoftware.smack.packet.Packet subscribed = new Presence(
                            Presence.Type.subscribed);
                    subscribed.setTo(packet.getFrom());
                    try {
                        // If the connection is lost, the error is logged and the reply is not sent
                        // again.
                        seimService.getConnection().sendPacket(subscribed);
                    } catch (SmackException.NotConnectedException e) {
                        Logger.logException(e);
                    }
                }

            }

        };


        // Attached only if the connection still exists; otherwise the new listener stays in the
        // field without being attached.
        if (seimService.getConnection() != null) {
            seimService.getConnection().addPacketListener(xmppPresenceListener, filter);
        }
    }

    /**
     * 注册监听器
     */
    public synchronized void registerListeners() {
        // Both null checks must pass before any helper runs, because the helpers remove earlier
        // listeners from the connection without checking it. The message, custom, presence and
        // receipt listeners are then attached in that order. Calling this again swaps the first
        // three for new objects.
        if (seimService == null) {
            Logger.logInfo("~~~~ registerSEIMMessageListener  " +
                    "fail seIMService is null");
            return;
        }

        if (seimService.getConnection() == null) {
            Logger.logInfo("~~~~ registerSEIMMessageListener  " +
                    "fail xmppConnection is null");
            return;
        }

        registerMessageListener();
        registerCustomMessageListener();
        registerPresenceListener();
        registerReceiptListener();

    }

    public void setMessageReceiver(final SEIMSdk.MessageListener messageReceiver) {
        this.messageReceiver = messageReceiver;
    }

    public void setFileReceiver(final SEIMSdk.SEIMStatusListener fileReceiver) {
        this.fileReceiver = fileReceiver;
    }

    /**
     * 监听器
     */
    public synchronized void registerMessageListener() {

        // Removes the earlier listener first so that registering again does not deliver each
        // message twice; this assumes a non-null connection.
        if (xmppMessageListener != null) {
            seimService.getConnection().removePacketListener(xmppMessageListener);
        }

        PacketTypeFilter filter = new PacketTypeFilter(
                org.jivesoftware.smack.packet.Message.class);
        // Runs on the connection's packet-reading thread for each Message packet. The whole body
        // sits in one try, so an exception from one packet is logged and does not leave the
        // listener.
        xmppMessageListener = new org.jivesoftware.smack.PacketListener() {
            @Override
            public void processPacket(org.jivesoftware.smack.packet.Packet packet) {
                try {
                    if (!(packet instanceof org.jivesoftware.smack.packet.Message)) {
                        return;
                    }

                    org.jivesoftware.smack.packet.Message xmppMessage = (org.jivesoftware.smack.packet.Message) packet;

                    Logger.logInfo("");
                    Logger.logInfo("");
                    Logger.logInfo("~~~~ SEIMChatManager message processPacket ~~~~");

                    //check the message is offline or not
                    if (xmppMessage.getExtension("delay", "urn:xmpp:delay") != null) {
                        Logger.logInfo("~~~~ isOfflineMessage=true");
                    } else {
                        Logger.logInfo("~~~~ isOfflineMessage=false");
                    }

                    Logger.logInfo("~~~~ Message.info.Type.name=" + xmppMessage
                            .getType().name());
                    Logger.logInfo("~~~~ Message.info.To=" + xmppMessage.getTo());
                    Logger.logInfo("~~~~ Message.info.Language=" + xmppMessage
                            .getLanguage());
                    Logger.logInfo("~~~~ Message.info.From=" + xmppMessage.getFrom());
                    Logger.logInfo("~~~~ Message.info.Body=" + xmppMessage.getBody());
                    Logger.logInfo("~~~~ Message.info.subject=" + xmppMessage.getSubject());
                    Logger.logInfo("~~~~ Message.info.PacketId=" + xmppMessage.getPacketID());
                    Logger.logInfo("~~~~ Message.info.Thread=" + xmppMessage.getThread());
                    Logger.logInfo("~~~~ Message.info.Xmlns=" + xmppMessage.getXmlns());

                    org.jivesoftware.smack.packet.Message.Type type = xmppMessage.getType();
                    Logger.logInfo("~~~~ Message.info.type=" + type);

                    // Set only when the file-transfer extension is present and stays null
                    // otherwise; the chat branch uses isFileTransferMessage to pick file or text
                    // handling.
                    SEIMFileTransferInfo fileInfo = null;
                    boolean isFileTransferMessage = false;
                    FileExtension fileTransferExtension = null;
                    // The file-transfer extension is read for every message type, so groupchat
                    // packets handed to eventListener also carry the parsed file info.
                    try {
                        fileTransferExtension = xmppMessage.getExtension("file", "http://wwww" +
                                ".solveren.com/file-transfer");
                        if (fileTransferExtension != null) {
                            isFileTransferMessage = true;
                            fileInfo = new SEIMFileTransferInfo();
                            fileInfo.messageId = fileTransferExtension.getMessageId();
                            fileInfo.messageIdForReceive = fileTransferExtension
                                    .getMessageIdForReceive();
                            fileInfo.roomName = fileTransferExtension.getRoomName();
                            // persistent goes through Boolean.parseBoolean, so "TRUE" also counts,
                            // while offline and zipimage below must equal "true" exactly.
                            if (!TextUtils.isEmpty(fileTransferExtension.getPersistent())) {
                                fileInfo.isPersistent = Boolean
                                        .parseBoolean(fileTransferExtension.getPersistent());
                            }
                            fileInfo.to = xmppMessage.getTo();
                            fileInfo.from = xmppMessage.getFrom();
                            fileInfo.name = fileTransferExtension.getName();
                            fileInfo.mimeType = fileTransferExtension.getType();
                            String size = fileTransferExtension.getSize();
                            // A non-numeric size or thumbnail size throws into the outer catch.
                            // That stops the fill-in with isFileTransferMessage already true and
                            // the later fields left at their defaults.
                            if (!TextUtils.isEmpty(size)) {
                                fileInfo.fileSize = Long.parseLong(size);
                            }
                            String thumb = fileTransferExtension.getExtra();
                            if (!TextUtils.isEmpty(thumb)) {
                                fileInfo.thumbnailSize = Long.parseLong(thumb);
                            }
                            fileInfo.path = fileTransferExtension.getPath();
                            fileInfo.hash = fileTransferExtension.getHash();
                            fileInfo.date = fileTransferExtension.getDate();
                            fileInfo.desc = fileTransferExtension.getDesc();
                            // offline and createThumbnail start as FALSE and switch only on an
                            // exact "true".
                            fileInfo.offline = Boolean.FALSE;
                            String offline = fileTransferExtension.getOffline();
                            if (!TextUtils.isEmpty(offline) && Boolean.TRUE.toString()
                                    .equals(offline)) {
                                fileInfo.offline = Boolean.TRUE;
                            }
                            fileInfo.createThumbnail = Boolean.FALSE;
                            String zipimage = fileTransferExtension.getZipImage();
                            if (!TextUtils.isEmpty(zipimage) && Boolean.TRUE.toString()
                                    .equals(zipimage)) {
                                fileInfo.createThumbnail = Boolean.TRUE;
                            }
                            String imgWidth = fileTransferExtension.getImgWidth();
                            if (!TextUtils.isEmpty(imgWidth)) {
                                // Width and height each have their own try, so a bad value leaves
                                // only that field unset.
                                try {
                                    fileInfo.imgWidth = Integer.parseInt(imgWidth);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            String imgHeight = fileTransferExtension.getImgHeight();
                            if (!TextUtils.isEmpty(imgHeight)) {
                                try {
                                    fileInfo.imgHeight = Integer.parseInt(imgHeight);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            fileInfo.voiceLength = fileTransferExtension.getVoiceLength();
                            fileInfo.key = fileTransferExtension.getKey();
                            fileInfo.key2 = fileTransferExtension.getKey2();
                            fileInfo.uploadURL = fileTransferExtension.getUploadURL();
                            fileInfo.downloadURL = fileTransferExtension.getDownloadURL();
                            // Status.getStatus maps the extension's string; the chat branch reads
                            // the result to choose between auto-accept and storing.
                            fileInfo.status = Status
                                    .getStatus(fileTransferExtension.getStatus());
                            fileInfo.errorInfo = fileTransferExtension.getErrorInfo();
                            //read extra information
                            String userName = "";
                            String friendNickName = "";
                            // The sender's name and nickname go into extra and friendNickName, and
                            // both stay empty strings if the user-info extension is absent or
                            // fails to read.
                            try {
                                UserInfoExtension userInfoExtension =
                                        xmppMessage.getExtension("userinfo", "http://wwww" +
                                                ".solveren.com/user-info");
                                if (userInfoExtension != null) {
                                    userName = userInfoExtension.getName();
                                    friendNickName = userInfoExtension.getNickName();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            fileInfo.extra = userName;
                            fileInfo.friendNickName = friendNickName;
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                    // Chat messages split three ways, checked in this order: AV extension,
                    // file-transfer extension, and otherwise a text message stored through
                    // dispatchMessage.
                    if (type == org.jivesoftware.smack.packet.Message.Type.chat) {
                        boolean isAVMessage = false;
                        // If reading the AV extension fails, isAVMessage stays false and the
                        // packet is treated as a file or text message.
                        try {
                            AVMessageExtension avMessageExtension = xmppMessage
                                    .getExtension("AVMessage", "http://www.solveren.com/avmessage");
                            if (avMessageExtension == null) {
                                isAVMessage = false;
                            } else {
                                isAVMessage = true;
                                Logger.logInfo("~~~~ AVMessage type=" + avMessageExtension
                                        .getType());
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        if (isAVMessage) {
                            Logger.logInfo("~~~~ is AV Message true ~~~~~~");
                            handleAVMessage(xmppMessage);
                        } else {
                            if (isFileTransferMessage) {
                                Logger.logInfo("~~~~ is File Transfer Message true ~~~~~~status=" +
                                        "" + fileInfo.status.toString());
                                // An incoming ask with auto-accept on is not stored. It is flipped
                                // to accept and sent back to the sender's bare JID with updateToDB
                                // false, so no row is touched. Any other status, or an ask with
                                // auto-accept off, goes to handleFileTransferMessage.
                                if (fileInfo.status == Status.ask && SEIMSdk.getConfig().isAutoAcceptFileTransfer()) {
                                    fileInfo.status = Status.accept;
                                    fileInfo.to = NetworkUtil.getFirstSegment(xmppMessage.getFrom());
                                    sendFileTransferRequest(fileInfo, false);
                                } else {
                                    handleFileTransferMessage(xmppMessage, fileInfo);
                                }
                            } else {
                                Logger.logInfo("~~~~ is caht Message true ~~~~~~");
                                HeadlineTypeExtension headlineTypeExtension;
                                // Defaults to the plain chat category; a headlineType extension
                                // overrides it, and a non-numeric value keeps the default.
                                int headlineType = SEIMMessage.MSG_CATEGORY_CHAT_MSG;
                                try {
                                    headlineTypeExtension = xmppMessage
                                            .getExtension("headlineType",
                                                    "http://www.solveren.com/headline-type");
                                    if (headlineTypeExtension != null) {
                                        headlineType = Integer.parseInt(headlineTypeExtension.getType());
                                    }
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                                dispatchMessage(xmppMessage, headlineType);
                            }
                        }
                    } else if (type == org.jivesoftware.smack.packet.Message.Type.normal) {
                        // Normal messages are either MUC manager commands, configured headline
                        // types delivered live, or rows stored under their headline type; a
                        // message without a headlineType extension is dropped.
                        HeadlineTypeExtension headlineTypeExtension;
                        Logger.logInfo("~~~~  enter  normal  block");
                        int headlineType;
                        boolean isMucMessage = false;
                        try {
                            MucManagerExtension mucManagerExtension =
                                    xmppMessage
                                    .getExtension("mucmgr", "http://wwww" +
                                            ".solveren.com/muc-manager");
                            if (mucManagerExtension != null) {
                                isMucMessage = true;
                                ParamUtil paramUtil = new ParamUtil();
                                mucManagerExtension.getAction();
                                ParamUtil.splitCommas(mucManagerExtension.getLogins());
                                mucManagerExtension.getOwner();
                                mucManagerExtension.getCreator();
                                String reserved = mucManagerExtension.getReserved();
                                ParamUtil.parseParamMap(mucManagerExtension.getLogins(),
                                        reserved);
                                mucManagerExtension.getParameterStr();

                                // Code 19 reaches mucInviteCallback on the dispatch thread, and
                                // the message is not processed further.
                                Message message = dispatchHandler.obtainMessage();
                                message.what = 19;
                                message.obj = paramUtil;
                                dispatchHandler.sendMessage(message);

                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                        // A MUC manager message is never stored or treated as a headline.
                        if (isMucMessage) {
                            return;
                        }
                        try {
                            headlineTypeExtension = xmppMessage
                                    .getExtension("headlineType",
                                            "http://www.solveren.com/headline-type");
                            // A missing extension drops the message; a non-numeric type throws
                            // into the catch below, which drops it too.
                            if (headlineTypeExtension != null) {
                                headlineType = Integer.parseInt(headlineTypeExtension.getType());
                            } else {
                                return;
                            }
                            // Types listed in the config go live to messageReceiver as Message2
                            // code 4 with a new ChatEntry and are not stored; any other type is
                            // stored. With no list configured, every typed message is stored.
                            int[] heads = SEIMSdk.getConfig().getHeadlineTypes();
                            if (heads != null) {
                                for (int head : heads) {
                                    if (headlineType == head) {
                                        if (messageReceiver != null) {
                                            ChatEntry chatEntry = new ChatEntry();
                                            TextUtils.isEmpty(xmppMessage.getSubject());
                                            TextUtils.isEmpty(xmppMessage.getBody());

                                            messageReceiver.onMessage(new SEIMSdk.MessageListener.Message2(
                                                    4, chatEntry));
                                        }
                                        // Returns even without a receiver, so a configured type is
                                        // never stored.
                                        return;
                                    }
                                }
                            }
                            // Stored with the parsed headline type as its category.
                            dispatchMessage(xmppMessage, headlineType);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                    } else if (type == org.jivesoftware.smack.packet.Message.Type.groupchat) {
                        // Groupchat is not stored here. eventListener gets the packet and
                        // fileInfo, which is null when the packet has no file-transfer extension.
                        Logger.logInfo("~~~~  enter  groupchat  block");
                        if (eventListener != null) {
                            eventListener.onMessageReceived(xmppMessage, fileInfo);
                        }
                    } else if (type == org.jivesoftware.smack.packet.Message.Type.headline) {
                        Logger.logInfo("~~~~  enter  headline  block");
                        // Headline-type packets are stored under the push category, whatever
                        // headlineType extension they carry.
                        dispatchMessage(xmppMessage, SEIMMessage.MSG_CATEGORY_PUSH_MSG);
                    } else if (type == org.jivesoftware.smack.packet.Message.Type.error) {
                        // Error messages are only logged here; nothing is stored or forwarded for
                        // them.
                        Logger.logInfo("~~~~  enter  error  block");
                        String from = xmppMessage.getFrom();
                        String myXMPPId = SEIMSdk.
                                getConfig().
                                getUserJid();
                        // is my error message
                        if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(myXMPPId)) {
                            from.equals(myXMPPId);
                        }
                    } else {
                        Logger.logInfo("~~~~  enter  other  block");
                    }
                } catch (Exception e) {
                    // Only the exception's message text is logged, not its stack trace.
                    Logger.logInfo("~~~~ SEIMChatManager packet process fail error.info=" +
                            "" + e.getLocalizedMessage());
                }
            }
        };

        if (seimService.getConnection() != null) {
            seimService.getConnection().addPacketListener(xmppMessageListener, filter);
            Logger.logInfo("~~~~ registerSEIMMessageListener  success");
        } else {
            Logger.logInfo("~~~~ registerSEIMMessageListener  fail xmppConnection is null");
        }
    }

    /**
     * Stores a non-file incoming message; a null fileInfo makes processMessage start from an empty
     * row and use the text type.
     */
    private void dispatchMessage(org.jivesoftware.smack.packet.Message xmppMessage, final int headlineType) {
        processMessage(xmppMessage, headlineType, null);
    }

    private void processMessage(org.jivesoftware.smack.packet.Message xmppMessage, int headlineType,
                                                            SEIMFileTransferInfo fileInfo) {
        // The send time prefers the server's delay stamp and falls back to
        // MessageTimeUtil.getExtraTime when that stamp is empty.
        String xDelayDate = MessageTimeUtil.getXDelayDate(xmppMessage);
        if (TextUtils.isEmpty(xDelayDate)) {
            xDelayDate = MessageTimeUtil.getExtraTime(xmppMessage);
        }
        // Bare sender JID, used both encrypted and plain below.
        String fromJid = NetworkUtil.getFirstSegment(xmppMessage.getFrom());
        SEIMSdk.getInstance().getUserStatus("key_chat_activity_classname");
        // For files the row starts from fileInfo's columns, and any column put below with the same
        // name replaces them.
        ContentValues cv = fileInfo == null ? new ContentValues() : fileInfo.toContentValues();
        cv.put("cm_owner", getLoginUserName());
        cv.put("cm_jid", DesCipher.encrypt(fromJid));
        cv.put("cm_user_jid", fromJid);
        cv.put("cm_category", headlineType);
        // Text rows get the text type; file rows get a type code that MediaTypeUtil derives from
        // the MIME type.
        cv.put("cm_type", fileInfo == null ? SEIMMessage.MSG_TYPE_TEXT : MediaTypeUtil.getTypeCode(fileInfo.mimeType));
        cv.put("cm_direction", SEIMMessage.MSG_DIRECTION_RECEIVE);
        cv.put("cm_status", SEIMMessage.MSG_STATUS_UNREAD);
        cv.put("cm_body", xmppMessage.getBody());
        cv.put("cm_subject", xmppMessage.getSubject());
        cv.put("cm_packetid", xmppMessage.getPacketID());
        cv.put("sendtime", xDelayDate);
        // Each stored message then adds one to pendingMessageCount and queues one sound on
        // mainHandler.
        contentResolver.insert(FriendsMessageContract.CONTENT_URI, cv);
        pendingMessageCount++;
        mainHandler.post(callBackTask);
    }

    /**
     * Only notifies: with a receiver set it sends Message2 codes 1 and 2 with a new SessionEntry,
     * and nothing is written to the store.
     */
    private void handleAVMessage(org.jivesoftware.smack.packet.Message xmppMessage) {
        if (messageReceiver != null) {
            SessionEntry sessionEntry = new SessionEntry();
            NetworkUtil.getFirstSegment(xmppMessage.getFrom());
            xmppMessage.getBody();
            messageReceiver.onMessage(new SEIMSdk.MessageListener.Message2(1, 2, sessionEntry));
        }
    }

    /**
     * Handles file-transfer chat messages that were not auto-accepted; a null fileInfo is ignored.
     */
    private void handleFileTransferMessage(org.jivesoftware.smack.packet.Message xmppMessage,
                                                                  SEIMFileTransferInfo fileInfo) {
        if (fileInfo == null) {
            return;
        }
        try {
            String remoteTime = MessageTimeUtil.getXDelayDate(xmppMessage);

            if (TextUtils.isEmpty(remoteTime)) {
                remoteTime = MessageTimeUtil
                        .getExtraTime(xmppMessage);
            }
            Logger.logInfo("~~~~~~ fileTransferMessageHandle remoteTime=" + remoteTime);

            SEIMSdk.getInstance().getUserStatus("key_chat_activity_classname");

            // A request becomes a new row; a later status updates the sender's row.
            if (fileInfo.status == Status.ask) {
                processMessage(xmppMessage, SEIMMessage.MSG_CATEGORY_CHAT_MSG, fileInfo);
            } else if (isMessageExists(fileInfo.messageId)) {
                ContentValues cv = new ContentValues();
                cv.put("file_status", fileInfo.status.toString());
                contentResolver.update(FriendsMessageContract.CONTENT_URI, cv, "_id=?", new String[]{fileInfo.messageId});
            }
        } catch (Exception e) {
            Logger.logException(e);
            Logger.logInfo("~~~~ fileTransferMessageHandle fail error." +
                    "info=" + e.getLocalizedMessage());
            // Any failure while storing is reported to messageReceiver as Message2(1, 3, fileInfo)
            // when a receiver is set.
            if (messageReceiver != null) {
                messageReceiver.onMessage(new SEIMSdk.MessageListener.Message2(1, 3, fileInfo));
            }
            return;
        }
    }

    /**
     * Sends on a new thread, so the call returns at once. With updateToDB the row is saved or
     * updated first and the outcome is recorded afterwards; without it, the store is not touched.
     */
    public void sendFileTransferRequest(final SEIMFileTransferInfo fileInfo,
                                                                        final boolean updateToDB) {
        Logger.logInfo("~~~~~~~sendAskForFileTransfer to=" + fileInfo.to +
                ",  updateToDB=" + updateToDB);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when updateToDB is false; the status updates below run only when
                // updateToDB is true.
                long messageId = -1;
                if (updateToDB) {
                    messageId = saveFileTransferInfo(fileInfo);
                    Logger.logInfo("~~~~~~~ after messageId=" + messageId + "~~~~~~~~");
                }

                try {
                    // Waits 300 ms after the store step and before building the packet; an
                    // interrupt is logged and the send goes ahead.
                    Thread.sleep(300);
                } catch (InterruptedException e1) {
                    Logger.logException(e1);
                }

                org.jivesoftware.smack.packet.Message m = null;
                try {
                    // Addressed to fileInfo.to with a fixed text body; the transfer details travel
                    // only in the file extension.
                    m = new org.jivesoftware.smack.packet.Message(fileInfo.to, org.jivesoftware.smack.packet.Message
                            .Type.chat);
                    m.setBody("file transfer default content");
                    // The namespace and element name match those the incoming listener reads, and
                    // the XML comes from fileInfo when the packet is serialized.
                    m.addExtension(new org.jivesoftware.smack.packet.PacketExtension() {

                        @Override
                        public String getNamespace() {

                            return "http://wwww.solveren.com/file-transfer";

                        }

                        @Override
                        public String getElementName() {

                            return "file";
                        }

                        @Override
                        public CharSequence toXML() {

                            return fileInfo.toXML();
                        }

                    });
                    // A delivery receipt is requested only when the config enables it.
                    if (SEIMSdk.getConfig().isReceiptRequestEnabled()) {
                        org.jivesoftware.smackx.receipts.DeliveryReceiptManager.addDeliveryReceiptRequest(
                                m);
                    }
                    seimService
                            .getConnection().sendPacket(m);
                    Logger.logInfo("~~~~~~~ send success ~~~~~~~~");

                    // On success the row found by messageId is marked sent, its cm_packetid is
                    // cleared, and pendingMessageCount is set back to 0.
                    if (updateToDB) {
                        ContentValues cv = new ContentValues();
                        cv.put("cm_sent_status", SEIMMessage.MSG_SEND_STATUS_SEND);
                        cv.put("cm_packetid", "");

                        contentResolver.update(FriendsMessageContract.CONTENT_URI, cv
                                , "_id" + "=" + messageId, null);
                        pendingMessageCount = defaultCount;
                    }
                } catch (SmackException.NotConnectedException e) {
                    Logger.logException(e);
                    if (updateToDB) {
                        Logger.logInfo("~~~~userJid=" + fileInfo.to + "  filetransfer " +
                                "message send fail ~~~~error.info=" + e.getLocalizedMessage());
                        ContentValues cv = new ContentValues();
                        cv.put("cm_sent_status", SEIMMessage.MSG_SEND_STATUS_FAIL);
                        cv.put("cm_packetid", "");

                        contentResolver.update(FriendsMessageContract.CONTENT_URI, cv
                                , "_id" + "=" + messageId, null);
                        pendingMessageCount = defaultCount;
                    }
                }


            }
        }).start();
    }

    /**
     * Picks the row to work on: an accept uses the receiver-side id and any other status the
     * original messageId. With no id a new outgoing row is inserted; with an existing id the row
     * is updated for download or resend; an id with no matching row gives -1.
     */
    private long saveFileTransferInfo(SEIMFileTransferInfo fileInfo) {
        long messageId = -1;
        if (fileInfo == null) {
            return messageId;
        }
        String msgId = fileInfo.messageId;
        if (Status.accept == fileInfo.status) {
            msgId = fileInfo.messageIdForReceive;
        }
        // A fresh outgoing file has no id, so a new row is created and its id is written back into
        // fileInfo.messageId for later status updates.
        if (TextUtils.isEmpty(msgId)) {
            Logger.logInfo("~~~~ 原来不存在该消息 messageId=" + msgId);
            ContentValues cv = new ContentValues();
            int category = fileInfo.cmCategory;
            // A category of 0 or below falls back to the chat category.
            if (category <= 0) {
                category = SEIMMessage.MSG_CATEGORY_CHAT_MSG;
            }
            cv.put("cm_category", category);
            cv.put("cm_type", MediaTypeUtil.getTypeCode(fileInfo.mimeType));
            cv.put("cm_direction", SEIMMessage.MSG_DIRECTION_SEND);
            cv.put("cm_jid", DesCipher.encrypt(fileInfo.to));
            cv.put("cm_owner", SEIMSdk.getInstance().getUserStatus("loginUserName"));
            // putAll may replace category, type, direction, jid and owner with fileInfo's values;
            // the four columns put after it keep the values set here.
            cv.putAll(fileInfo.toContentValues());
            cv.put("cm_user_jid", fileInfo.to);
            cv.put("cm_sent_status", SEIMMessage.MSG_SEND_STATUS_SENDING);
            cv.put("cm_status", SEIMMessage.MSG_STATUS_READ);
            cv.put("sendtime", DateFormatUtil.formatCalendar(Calendar.getInstance()));
            Uri uri = contentResolver.insert(FriendsMessageContract.CONTENT_URI, cv);
            // The provider's id is "<notify count + 10000><row id + 100000000>".
            messageId = ContentUris.parseId(uri) % 1000000000L - 100000000L;
            fileInfo.messageId = String.valueOf(messageId);
        } else {
            Logger.logInfo("~~~~ messageId is not empty msgId=" + msgId);
            if (isMessageExists(msgId)) {
                Logger.logInfo("~~~~ 原来已经存在该消息" + " messageId=" + msgId);
                messageId = Long.parseLong(msgId);
                // download refreshes sizes and status and marks the row as sending. ask changes
                // only the sent status, and only when doResend is set. Any other status leaves the
                // row unchanged but still returns its id.
                if (Status.download == fileInfo.status) {
                    ContentValues cv = new ContentValues();
                    cv.put("cm_sent_status", SEIMMessage.MSG_SEND_STATUS_SENDING);
                    cv.put("file_fileSize", fileInfo.fileSize);
                    cv.put("file_thumbnailSize",
                            fileInfo.thumbnailSize);
                    cv.put("file_status", fileInfo.status
                            .toString());

                    Logger.logInfo(
                            "~~~~ test before " +
                                    "index=" + msgId);
                    int index = contentResolver.update(FriendsMessageContract.CONTENT_URI, cv
                            , "_id" + "=" + msgId, null);
                    Logger.logInfo(
                            "~~~~ test before " +
                                    "index=" + index);

                    pendingMessageCount = defaultCount;
                } else if (Status.ask ==
                        fileInfo.status) {
                    if (fileInfo.doResend) {
                        ContentValues cv = new ContentValues();
                        cv.put("cm_sent_status", SEIMMessage.MSG_SEND_STATUS_SENDING);

                        contentResolver.update(FriendsMessageContract.CONTENT_URI, cv
                                , "_id" + "=" + msgId, null);

                        pendingMessageCount = defaultCount;
                    }
                }
                return messageId;
            } else {
                Logger.logInfo("~~~~ 本地数据库中不存在id为" + msgId + "的消息~~~~");
            }
        }
        return messageId;
    }

    /**
     * Counts rows with this _id for the current owner through DELETECONDITION_URI; any exception,
     * including one from a null cursor, is treated as not found.
     */
    private boolean isMessageExists(String id) {
        try {
            Uri uri = FriendsMessageContract.DELETECONDITION_URI;
            Cursor cursor = contentResolver.query(uri, null, "_id=? and cm_owner=?", new String[]{id, getLoginUserName()}, null);
            boolean exists = cursor.getCount() > 0;
            cursor.close();
            return exists;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Each notification on the message URI hands the current pendingMessageCount to
     * messageReceiver as Message2(1, 1, count) and then sets it to zero.
     */
    class MessageCountObserver extends ContentObserver {
        public MessageCountObserver(Context context) {
            // new Handler() ties onChange to the thread that built the manager, the same one that
            // runs dispatchHandler.
            super(new Handler());

        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // With no receiver set the count is kept, not zeroed, so messages stored meanwhile are
            // added into the next report.
            if (messageReceiver != null) {
                long newMesgCount = pendingMessageCount;
                Logger.logInfo("~~~~~~  ContentObserver newMesgCount=" + newMesgCount);
                Logger.logInfo("~~~~~~  ContentObserver result=" + newMesgCount);
                messageReceiver.onMessage(new SEIMSdk.MessageListener.Message2(1, 1, newMesgCount));
                pendingMessageCount = defaultCount;
            } else {
                Logger.logInfo("~~~~~~  ContentObserver imMessageListener is null ");
            }
        }

    }

    /**
     * Callback for traffic this class does not store: room presences, extra-typed presences, and
     * every groupchat message along with its parsed file info or null.
     */
    public interface MessageEventListener {

        public void onPresenceReceived(
                org.jivesoftware.smack.packet.Presence inPresence);

        public void onMessageReceived(
                org.jivesoftware.smack.packet.Message message,
                SEIMFileTransferInfo info);
    }
}
