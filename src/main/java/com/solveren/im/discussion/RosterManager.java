/*
 * Mirrors the XMPP roster into in-memory caches and reports roster changes to the UI.
 * registerRosterListener attaches a Smack RosterListener; its first non-empty entriesAdded batch
 * builds every group (buildGroups, then syncGroups for entries in no group), and later additions
 * or updates rebuild only the affected user's group through updateUserGroup. The caches are shared
 * by jid or group name: GroupCache holds groups, StringCache each jid's group display name,
 * UserCache its last presence, EntryCache its member record and EntityCache its converted vCard.
 * vCards load on worker threads and come back through messageHandler. Presence changes reach the
 * UI through the debounced notifyRosterChanged.
 */
package com.solveren.im.discussion;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.solveren.im.Logger;
import com.solveren.im.SEIMSdk;
import com.solveren.im.cache.EntityCache;
import com.solveren.im.cache.EntryCache;
import com.solveren.im.cache.GroupCache;
import com.solveren.im.cache.StringCache;
import com.solveren.im.cache.UserCache;
import com.solveren.im.entry.GroupList;
import com.solveren.im.entry.GroupMember;
import com.solveren.im.entry.KeyValue;
import com.solveren.im.entry.SEIMGroup;
import com.solveren.im.entry.SEIMVCard;
import com.solveren.im.service.SEIMService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

public class RosterManager {

	/**
	 * Singleton slot; getInstance fills it and destroy clears it.
	 */
	private static RosterManager instance;
	private SEIMService service;
	private RosterListener rosterListener;
	private Roster roster;

	public SEIMSdk.SEIMRosterListener rosterListenerUi;


	/**
	 * Set to false by the first non-empty entriesAdded batch, after which additions are applied
	 * per user instead of by a full reload.
	 */
	public boolean firstLoad=true;

	private SEIMSdk.ResultCallback rosterUpdateCallback;
	private SEIMSdk.ResultCallback statusCallback;
	private SEIMSdk.ResultCallback groupCallback;
	private SEIMSdk.ResultCallback memberCallback;
	private SEIMSdk.ResultCallback vCardCallback;
	private SEIMSdk.ResultCallback presenceCallback;
	private SEIMSdk.SEIMSyncRosterCallback rosterCallback;
	private SEIMSdk.ResultCallback errorCallback;

	/**
	 * Message codes for messageHandler. Each case forwards msg.obj to one optional callback,
	 * passing the case's code as the event type, except 1, 2 and 4, which report success or the
	 * numbers 1 and 2, and 3, which only updates EntityCache.
	 */
	private final static int MSG_ACK_RECEIVED = 1;
	private final static int MSG_SEND_FAILED = 2;
	private final static int MSG_VCARD_LOADED = 3;
	private final static int MSG_USER_STATUS_CACHED = 4;
	private final static int MSG_USER_GROUP_UPDATED= 41;
	private final static int MSG_USER_VCARD_RECEIVED= 40;
	private final static int MSG_FRIEND_CHANGED= 50;
	private final static int MSG_FRIEND_MEMBER_CHANGED= 51;
	private final static int MSG_SEND_PRESENCE= 57;
	private final static int MSG_RECEIVE_PRESENCE= 56;
	/**
	 * Created with no Looper argument, so it runs on the Looper of the thread that constructs the
	 * RosterManager; the worker threads of fetchVCardAsync post here so cache writes happen on
	 * that thread.
	 */
	private Handler messageHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
				case MSG_ACK_RECEIVED:
					if(rosterCallback!=null){
						SEIMSdk.SEIMSyncRosterCallback.ErrorCode code= SEIMSdk.SEIMSyncRosterCallback.ErrorCode.SUCCESS;
						rosterCallback.onSyncResult(code);
					}
					break;
				case MSG_SEND_FAILED:
					if(statusCallback!=null){
						statusCallback.onEvent(1, msg.obj);
					}
					break;
				// fetchVCard returns null on failure, so a null card leaves the cache unchanged;
				// otherwise the old entity is removed and the converted card is stored under
				// card.getTo().
				case MSG_VCARD_LOADED:
					VCard card=(VCard)msg.obj;
					if(card!=null){
						SEIMVCard seCard= SEIMVCard.fromVCard(card);
						EntityCache.getInstance().remove(card.getTo());
						EntityCache.getInstance().put(card.getTo(), seCard);
					}
					break;
				case MSG_USER_STATUS_CACHED:
					if(statusCallback!=null){
						statusCallback.onEvent(2, msg.obj);
					}
					break;
				case MSG_USER_GROUP_UPDATED:
					if(rosterUpdateCallback!=null){
						rosterUpdateCallback.onEvent(MSG_USER_GROUP_UPDATED, msg.obj);
					}
					break;
				// Unlike the case above, the callback still fires when the card is null, receiving
				// a null SEIMVCard.
				case MSG_USER_VCARD_RECEIVED:
					VCard card2=(VCard)msg.obj;
					SEIMVCard seCard=null;
					if(card2!=null){
						Logger.logInfo("~~~ sync vCard  jid=" + card2.getTo() + "  end ~~");
						seCard= SEIMVCard.fromVCard(card2);
					}
					if(vCardCallback!=null) vCardCallback.onEvent(MSG_USER_VCARD_RECEIVED, seCard);
					break;
				case MSG_FRIEND_CHANGED:
					if(memberCallback!=null){
						memberCallback.onEvent(MSG_FRIEND_CHANGED, msg.obj);
					}
					break;
				case MSG_FRIEND_MEMBER_CHANGED:
					if(groupCallback!=null){
						groupCallback.onEvent(MSG_FRIEND_MEMBER_CHANGED, msg.obj);
					}
					break;
				case MSG_SEND_PRESENCE:
					if(errorCallback!=null){
						errorCallback.onEvent(MSG_SEND_PRESENCE, msg.obj);
					}
					break;
				case MSG_RECEIVE_PRESENCE:
					if(presenceCallback!=null){
						presenceCallback.onEvent(MSG_RECEIVE_PRESENCE, msg.obj);
					}
					break;
			}
		}
	};

	private RosterManager(SEIMService service) {
		this.service = service;
	}

	/**
	 * Separate handler for UI roster notifications, bound the same way as messageHandler to the
	 * constructing thread's Looper.
	 */
	private Handler handler = new Handler();

	private Runnable callBackOperation = new Runnable() {
		public void run() {
			Logger.logInfo("~~~ callBack headler callBackOperation ~~");
			if (rosterListenerUi != null)
				rosterListenerUi.onRosterChanged();
		}
	};

	/**
	 * Milliseconds of the last notifyRosterChanged call; starting at 0 makes the first call post
	 * at once.
	 */
	long lastNotifyTime = 0;

	// Calls within 500 ms of the previous one are coalesced and delivered 200 ms later; every
	// delivery runs on the handler's thread.
	private void notifyRosterChanged() {
		handler.removeCallbacks(callBackOperation);
		long now = System.currentTimeMillis();
		// Example: calls at 0, 300 and 450 ms. The first is posted at once. The second is queued for
		// 500 ms. The third cancels that and queues one for 650 ms. Because lastNotifyTime moves
		// on every call, calls less than 200 ms apart keep pushing delivery back until they stop.
		if (now > (lastNotifyTime + 500)) {
			handler.post(callBackOperation);
		} else {
			handler.postDelayed(callBackOperation, 200);
		}
		lastNotifyTime = now;
	}

	public void setRosterListener(SEIMSdk.SEIMRosterListener onRosterUpdated) {
		this.rosterListenerUi = onRosterUpdated;
	}

	/**
	 * Clears the static singleton so the next getInstance builds a fresh manager, and detaches the
	 * listener so the old object stops receiving roster events.
	 */
	public void destroy() {
		this.instance = null;

		if (roster != null && rosterListener != null) {
			Logger.logInfo("---SEIMService mXMPPConnection removeRosterListener -----");

			roster.removeRosterListener(rosterListener);
		}
	}

	public synchronized void flush() {
	}


	/**
	 * The service argument is used only when the instance is first created; later calls return the
	 * existing manager whatever they pass.
	 */
	public static synchronized RosterManager getInstance(SEIMService service) {
		if (instance == null) {
			instance = new RosterManager(service);
		}

		return instance;
	}


	/**
	 * The group lookup must run before the StringCache entry is removed, because that entry names
	 * the group the user is taken out of.
	 */
	private void removeUser(String jid) {
		removeFromGroup(jid, StringCache.getInstance().get(jid));
		UserCache.getInstance().remove(jid);
		StringCache.getInstance().remove(jid);
		EntityCache.getInstance().remove(jid);
		EntryCache.getInstance().remove(jid);

	}

	// Takes the user out of the named group's cached members; the loop stops right after the
	// removal, so the list is not iterated further once it has been modified.
	private void removeFromGroup(String jid, String groupName) {
		SEIMGroup oldGroup = GroupCache.getInstance().get(groupName);
		if(oldGroup!=null){
			List<GroupMember> list = oldGroup.members;
			for(GroupMember member: list){
				if(jid.equals(member.jid)){
					Logger.logInfo("~~ 用户="+jid+" 已从原来组="+groupName+",移除");
					list.remove(member);
					break;
				}
			}
		}
	}

	/**
	 * Builds one SEIMGroup per roster group from current roster data and cached presence. It
	 * records each member's group in StringCache and EntryCache and starts a vCard fetch per
	 * member, then lets syncGroups append the two groups for entries in no group.
	 */
	private GroupList buildGroups(){
		GroupList groupList = new GroupList();
		for(RosterGroup rosterGroup: roster.getGroups()){
			SEIMGroup group=new SEIMGroup();
			group.name=rosterGroup.getName();
			// The "block" group is shown and cached under its display name; updateUserGroup
			// applies the same mapping.
			if("block".equals(rosterGroup.getName())){
				group.name="黑名单";
			}
			rosterGroup.getEntryCount();
			int onlineCount=0;
			List<GroupMember> listgm = new ArrayList<GroupMember>();
			Collection<RosterEntry> entries = rosterGroup.getEntries();
			if(entries.size()>0){
				for(RosterEntry entry: entries){
					GroupMember m=new GroupMember();
					m.jid=entry.getUser();

					StringCache.getInstance().put(m.jid, group.name);

					m.nickName = getDisplayName(entry);
					m.affiliation = entry.getName();
					m.role = entry.getType().name();

					// Only a cached presence key of exactly "available" counts as online; a
					// missing entry or any other type counts as offline, and onlineCount is used
					// only in the log line.
					KeyValue keyValue = UserCache.getInstance().get(m.jid);
					String type="";
					String mode="";
					if(keyValue!=null) {
						type=keyValue.key;
						if(!"available".equals(type)){
							type=Presence.Type.unavailable.name();
						}else {
							onlineCount++;
						}
						mode=keyValue.value;
					}else{
						type=Presence.Type.unavailable.name();
					}

					// Starts one worker thread per member, so a large roster starts that many
					// concurrent vCard loads.
					fetchVCardAsync(m.jid);

					listgm.add(m);
					EntryCache.getInstance().put(m.jid, m);
				}
			}
			group.members.addAll(listgm);
			Logger.logInfo("\n\n--- 我的"+group.name+"组，人数:"+onlineCount+"/"+listgm.size()+" ");
			groupList.groups.add(group);
		}
		// syncGroups also writes the friend and stranger groups to GroupCache itself.
		syncGroups(groupList);
		return groupList;
	}

	/**
	 * Does nothing until registerRosterListener has set the roster; every built group is stored in
	 * GroupCache by name, replacing any group of the same name.
	 */
	private void loadAllGroups(){
		if(roster==null) return;

		GroupList syncGroupList = buildGroups();
		
		for(SEIMGroup group:syncGroupList.groups){
			GroupCache.getInstance().put(group.name, group);
		}
	}
	/**
	 * Expects jid to have an entry in the roster, since getEntry's result is used without a null
	 * check. Only the first group the entry lists is considered.
	 */
	private void updateUserGroup(String jid) {
		if(roster==null) return;
		String targetGroupName="";
		Collection<RosterGroup> col = roster.getEntry(jid).getGroups();
		targetGroupName=firstGroupName(col);
		// The "block" group is cached under its display name, as buildGroups does.
		String groupName="block".equals(targetGroupName)?"黑名单":targetGroupName;
		Logger.logInfo("\n\n--- 用户="+jid+" 所在组名:"+(TextUtils.isEmpty(targetGroupName)?"空":targetGroupName));

		if (!TextUtils.isEmpty(targetGroupName)) {
			String oldGroupName=StringCache.getInstance().get(jid);
			// The user is removed from the old group only when the group really changed.
			if(!groupName.equals(oldGroupName)){
				removeFromGroup(jid, oldGroupName);
			}
		}else{
			removeFromGroup(jid, StringCache.getInstance().get(jid));
			StringCache.getInstance().remove(jid);
		}

		// With no target group the user now sits among the unfiled entries, so the friend and
		// stranger groups are rebuilt instead.
		if(TextUtils.isEmpty(targetGroupName)){
			syncGroups(null);
		}else{
			RosterGroup rosterGroup = roster.getGroup(targetGroupName);
			if(rosterGroup==null){
				Logger.logInfo("~~获取组信息失败~~");
				return ;
			}

			// The target group is rebuilt from the roster and replaces its cache entry whole, under
			// the display name buildGroups gives it. Unlike buildGroups, this path does not fetch vCards.
			SEIMGroup group=new SEIMGroup();
			group.name=groupName;
			rosterGroup.getEntryCount();
			List<GroupMember> listgm = new ArrayList<GroupMember>();
			Collection<RosterEntry> entries = rosterGroup.getEntries();
			Logger.logInfo("\n\n--- 该所在组名有"+entries.size()+"个成员");
			if(entries.size()>0){
				Iterator<RosterEntry> i = entries.iterator();
				while (i.hasNext()) {
					RosterEntry entry = i.next();
					GroupMember m=new GroupMember();
					m.jid=entry.getUser();

					StringCache.getInstance().put(m.jid, group.name);

					m.nickName = getDisplayName(entry);
					m.affiliation = entry.getName();
					m.role = entry.getType().name();

					KeyValue keyValue = UserCache.getInstance().get(m.jid);
					String type="";
					String mode="";
					if(keyValue!=null) {
						type=keyValue.key;
						if(!"available".equals(type)){
							type=Presence.Type.unavailable.name();
						}
						mode=keyValue.value;
					}else{
						type=Presence.Type.unavailable.name();
					}

					listgm.add(m);
					EntryCache.getInstance().put(m.jid, m);
				}
			}
			group.members.addAll(listgm);
			GroupCache.getInstance().put(group.name, group);
		}

	}


	/**
	 * Must run after the connection exists; with no connection or roster it only logs and returns,
	 * leaving any earlier listener attached.
	 */
	public synchronized void registerRosterListener() {
		if(service.getConnection()==null) {
			Logger.logInfo("---set registerRosterListener failed , XmppConnection is null---");
			return ;
		}

		this.roster = service.getConnection().getRoster();
		if (this.roster == null)
		{
			Logger.logInfo("---set registerRosterListener failed , mRoster is null---");
			return;
		}
		// Removing the previous listener keeps repeated registration from delivering each roster
		// event twice.
		if (rosterListener != null) {
			roster.removeRosterListener(rosterListener);
		}

		rosterListener = new RosterListener()
		{
			public void entriesAdded(Collection<String> entries)
			{
				Logger.logInfo("---RosterListener entriesAdded , entries.size=" + entries.size() + "---entries="
						+ entries);
				// An empty batch changes no cache and does not clear firstLoad, but the UI
				// callback below is still called.
				if((entries.size()>0)){
					if(!firstLoad){
						Logger.logInfo("--- 非第一次---");
						for (String entity : entries) {
							updateUser(entity);
						}
					}else{
						Logger.logInfo("--- 第一次 初始化 花名册 列表信息---");
						firstLoad=false;
						loadAllGroups();

					}

				}
				if(rosterListenerUi!=null)
					rosterListenerUi.onRosterUpdated(SEIMSdk.SEIMRosterListener.ActionCode.ADD, entries);
			}

			public void entriesDeleted(Collection<String> entries)
			{
				Logger.logInfo("---RosterListener entriesDeleted , entries.size=" + entries.size() + "---entries="
						+ entries);
				// Each deleted jid is cleared from every cache and from the group StringCache says
				// it belonged to.
				for (String entity : entries) {
					removeUser(entity);
				}
				if(rosterListenerUi!=null)
					rosterListenerUi.onRosterUpdated(SEIMSdk.SEIMRosterListener.ActionCode.DELETE, entries);
			}

			public void entriesUpdated(Collection<String> entries)
			{
				Logger.logInfo("---RosterListener entriesUpdated , entries.size=" + entries.size() + "---entries="
						+ entries);
				for (String entity : entries) {
					updateUser(entity);
				}	
				if(rosterListenerUi!=null)
					rosterListenerUi.onRosterUpdated(SEIMSdk.SEIMRosterListener.ActionCode.UPDATE, entries);
			}

			public void presenceChanged(Presence presence)
			{
				String jid=presence.getFrom();
				String identityName="";
				// Splits a full address at the first "/": for "user@host/phone", jid becomes
				// "user@host" and identityName "phone", so presence is cached per bare jid
				// whatever resource sent it.
				if(jid.contains("/")){
					jid=jid.substring(0,jid.indexOf("/"));
					identityName=presence.getFrom().substring(presence.getFrom().indexOf("/")+1);
				}
				Logger.logInfo("---RosterListener presenceChanged from=" + presence.getFrom() + ",  presence=" + presence
						+ "---mode=" + presence.getMode()+", identityName="+identityName);

				// The key holds the presence type name and the value the mode name, or an empty
				// string when the presence carries no mode; buildGroups and updateUserGroup read
				// this entry.
				KeyValue data=new KeyValue();
				data.key=presence.getType().name();
				data.value=(presence.getMode()!=null?presence.getMode().name():"");
				UserCache.getInstance().put(jid, data);

				if(presence.isAvailable()){
					Logger.logInfo("---RosterListener presenceChanged  isAvailable=true");
					// Each available presence triggers a new vCard load, so a contact coming
					// online refreshes its cached card.
					fetchVCardAsync(jid);
				}else{

					Logger.logInfo("---RosterListener presenceChanged  isAvailable=false");
				}

				// Every presence change schedules a UI notification; notifyRosterChanged coalesces
				// bursts of them.
				notifyRosterChanged();
			}
		};
		roster.addRosterListener(rosterListener);
		Logger.logInfo("---SEIMSdk registerRosterListener success---");
	}

	/**
	 * Blocks on the network, so it is only called from the threads started by fetchVCardAsync. Any
	 * of the three caught exceptions is logged and yields null.
	 */
	private VCard fetchVCard(String jid) {
		VCard card=new VCard();
		try {
			card.load(service.getConnection(), jid);
			return card;
		} catch (XMPPException.XMPPErrorException e) {
			Logger.logException(e);
			Logger.logInfo("~~~ sync vCard  XMPPErrorException userJid=" + jid + "  errorInfo="+ e.getLocalizedMessage());
		} catch (SmackException.NoResponseException e) {
			Logger.logException(e);
			Logger.logInfo("~~~ sync vCard  NoResponseException userJid=" + jid + "  errorInfo="+ e.getLocalizedMessage());
		} catch (SmackException.NotConnectedException e) {
			Logger.logException(e);
			Logger.logInfo("~~~ sync vCard  NotConnectedException userJid=" + jid + "  errorInfo="+ e.getLocalizedMessage());
		}
		return null;
	}

	private void updateUser(String entity) {
		updateUserGroup(entity);
	}

	/**
	 * Returns an empty string when the entry belongs to no group; callers treat that as unfiled.
	 */
	private String firstGroupName(Collection<RosterGroup> col) {
		Iterator<RosterGroup> i = col.iterator();
		String groupName;
		if (i.hasNext()) {
			groupName = i.next().getName();
		} else {
			groupName = "";
		}
		return groupName;
	}

	/**
	 * Rebuilds the friend and stranger groups from the roster's unfiled entries and stores both in
	 * GroupCache, appending them to syncGroupList when one is given.
	 */
	private void syncGroups(GroupList syncGroupList){
		// With an empty roster it returns before touching the cache, so the groups cached earlier
		// stay as they were.
		if (roster.getEntries().size() <= 0)
			return;
		
		SEIMGroup newFriendGroup = new SEIMGroup();
		newFriendGroup.name=SEIMGroup.GroupType.FRIEND.getMessage();
		List<GroupMember>  groupFriends=new ArrayList<GroupMember>();
		SEIMGroup noneFriendGroup = new SEIMGroup();
		noneFriendGroup.name=SEIMGroup.GroupType.NONE.getMessage();
		List<GroupMember>  groupNone=new ArrayList<GroupMember>();
		
		// The logged-in user's own entry is left out of both groups.
		String loginUserName = SEIMSdk.getInstance().getUserStatus("loginUserName");
		// Entries in no group: friends (subscription both) and strangers.
		for (RosterEntry entry : roster.getUnfiledEntries()) {
			if (entry.getUser().equals(loginUserName)) {
				continue;
			}
			GroupMember m = new GroupMember();
			m.jid = entry.getUser();
			m.nickName = getDisplayName(entry);
			m.affiliation = entry.getName();
			m.role = entry.getType().name();
			EntryCache.getInstance().put(m.jid, m);
			// Only a two-way subscription (both) counts as a friend; to, from, none and the other
			// types all go to the stranger group.
			if (entry.getType() == RosterPacket.ItemType.both) {
				groupFriends.add(m);
			} else {
				groupNone.add(m);
			}
		}
		newFriendGroup.members.addAll(groupFriends);
		noneFriendGroup.members.addAll(groupNone);
		GroupCache.getInstance().put(newFriendGroup.name, newFriendGroup);
		GroupCache.getInstance().put(noneFriendGroup.name, noneFriendGroup);
		if (syncGroupList != null) {
			syncGroupList.groups.add(newFriendGroup);
			syncGroupList.groups.add(noneFriendGroup);
		}
	}
	
	

	private String getDisplayName(RosterEntry entry) {
		// Fallback order: the value from entry.getName() if it is non-empty, then the name StringUtils.parseName
		// derives from the jid, then the raw jid.
		String name = entry.getName();

		if ((name != null) && (name.length() > 0)) {
			return name;
		}

		name = org.jivesoftware.smack.util.StringUtils
				.parseName(entry.getUser());
		if (name.length() > 0) {
			return name;
		}
		return entry.getUser();
	}

	/**
	 * Skipped while the service is disconnected. Each call starts a new thread that loads the card
	 * and posts it, possibly null, to messageHandler as MSG_VCARD_LOADED, where it is converted
	 * and cached.
	 */
	private synchronized void fetchVCardAsync(final String jid) {
		if(!service.isConnected()) return;
		
		Thread thread= new Thread(new Runnable() {
			@Override
			public void run() {
					VCard userCard = fetchVCard(jid);
					Message msg  =  messageHandler.obtainMessage();
					msg.what = MSG_VCARD_LOADED;
					msg.obj  = userCard;
					messageHandler.sendMessage(msg);
			}});
		thread.start();
	} 
}
