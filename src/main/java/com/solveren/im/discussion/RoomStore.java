/*
 * Keeps one process-wide room helper built from a service's content resolver, with four callbacks
 * fed by its handler. Codes 4, 17 and 9 go to the member, event and notice callbacks. Code 49
 * carries a map of user JIDs to VCards: each VCard is converted to SEIMVCard and cached in
 * EntityCache under its JID, and then the sync callback gets true. reset() drops the instance, so
 * the next getInstance builds a new one.
 */
package com.solveren.im.discussion;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.solveren.im.SEIMSdk;
import com.solveren.im.cache.EntityCache;
import com.solveren.im.entry.SEIMVCard;
import com.solveren.im.provider.DiscussionMessageContract;
import com.solveren.im.service.SEIMService;

import java.util.Map;
import java.util.Set;

public class RoomStore {
    private static RoomStore instance;
    private final ContentResolver contentResolver;
    private SEIMSdk.ResultCallback roomMemberListener;
    private SEIMSdk.ResultCallback roomEventListener;
    private SEIMSdk.ResultCallback roomNoticeListener;
    private SEIMSdk.ResultCallback roomSyncListener;

    /**
     * Created together with the RoomStore, so the first getInstance call must come from a thread
     * with a Looper, and callbacks run on that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4: {
                    if (roomMemberListener != null)
                        roomMemberListener.onEvent(4, msg.obj);
                    break;
                }
                case 17: {
                    if (roomEventListener != null)
                        roomEventListener.onEvent(17, msg.obj);
                    break;
                }
                case 9: {
                    if (roomNoticeListener != null)
                        roomNoticeListener.onEvent(9, msg.obj);
                    break;
                }
                case 49: {

                    // Code 49 requires a Map keyed by user JID; any other object type throws a
                    // ClassCastException here.
                    Map<String, org.jivesoftware.smackx.vcardtemp.packet.VCard> vcardMap = (Map<String, org.jivesoftware.smackx.vcardtemp.packet.VCard>) msg.obj;
                    if (vcardMap != null && vcardMap.size() > 0) {
                        Set<String> keys = vcardMap.keySet();
                        for (String userJid : keys) {
                            org.jivesoftware.smackx.vcardtemp.packet.VCard vcard = vcardMap.get(userJid);
                            SEIMVCard seimVcard = SEIMVCard.fromVCard(vcard);
                            EntityCache.getInstance().put(userJid, seimVcard);
                        }
                    }
                    if (roomSyncListener != null) {
                        // Sent as true even when the map is null or empty.
                        roomSyncListener.onEvent(49, true);
                    }
                    break;
                }
            }
        }
    };

    private RoomStore(SEIMService service) {
        this.contentResolver = service.getContentResolver();
    }

    /**
     * Synchronized, so concurrent first calls build only one instance; later calls ignore their
     * service argument.
     */
    public static synchronized RoomStore getInstance(SEIMService service) {
        if (instance == null) {
            instance = new RoomStore(service);
        }
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
    }

    private String getLoginUserName() {
        return SEIMSdk.getInstance().getUserStatus("loginUserName");
    }

    /**
     * Returns false for every call.
     */
    public boolean updateRoomName(String roomId, String roomName) {
        ContentValues cv = new ContentValues();
        cv.put("roomName", roomName);
        Uri discussionUri = DiscussionMessageContract.CONTENT_URI;
        String loginName = getLoginUserName();

        return false;
    }

}
