/*
 * Android service that owns one Smack XMPP TCP connection and drives login, status reporting and
 * teardown for the SDK. The static initializer registers stanza providers and the reply timeout
 * once per class load. onCreate then builds the connection, attaches a connection listener and
 * obtains the static managers. login() connects and authenticates on a worker thread and posts the
 * result to a main-thread handler as message 1. The connection callbacks write the shared static
 * status and post message 2 so listeners are notified on the handler thread. logout() releases the
 * managers, disconnects and clears caches and listeners, and a later login() rebuilds them.
 */
package com.solveren.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.solveren.im.Logger;
import com.solveren.im.SEIMSdk;
import com.solveren.im.SEIMSdk.SEIMLoginStatusListener.ErrorCode;
import com.solveren.im.SEIMSdkConfig;
import com.solveren.im.cache.EntityCache;
import com.solveren.im.cache.EntryCache;
import com.solveren.im.cache.GroupCache;
import com.solveren.im.cache.RoomCache;
import com.solveren.im.cache.StringCache;
import com.solveren.im.cache.UserCache;
import com.solveren.im.discussion.ChatMessageManager;
import com.solveren.im.discussion.DiscussionHelper;
import com.solveren.im.discussion.DiscussionManager;
import com.solveren.im.discussion.MessageDispatcher;
import com.solveren.im.discussion.RosterManager;
import com.solveren.im.discussion.RoomStore;
import com.solveren.im.enumm.ConnectionStatus;
import com.solveren.im.module.extension.AVMessageExtension;
import com.solveren.im.module.extension.CommandExtension;
import com.solveren.im.module.extension.ExtraExtension;
import com.solveren.im.module.extension.FileExtension;
import com.solveren.im.module.extension.HeadlineTypeExtension;
import com.solveren.im.module.extension.LinkExtension;
import com.solveren.im.module.extension.LocationExtension;
import com.solveren.im.module.extension.MucManagerExtension;
import com.solveren.im.module.extension.PresenceExtraExtension;
import com.solveren.im.module.extension.UserInfoExtension;
import com.solveren.im.util.NetworkUtil;
import com.solveren.im.util.PasswordEncoder;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import javax.security.sasl.SaslException;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.sasl.SASLErrorException;

/**
 * 服务,用来处理网络状态监听管理,登录、注销相关管理
 */
public class SEIMService extends Service {
	/**
	 * These managers are static and shared by every service instance. logout() nulls them, and
	 * login() builds them again when it finds them cleared.
	 */
	private static RosterManager rosterManager;
	private static ChatMessageManager messageManager;
	private static DiscussionManager discussionManager;
	/**
	 * One-shot listener: handler case 1 reports to it once and then clears it, and logout() also
	 * clears it.
	 */
	private SEIMSdk.SEIMLoginStatusListener loginStatusListener;
	/**
	 * Receives every status posted as message 2; logout() sets it to null, so callers must set it
	 * again after a logout.
	 */
	private SEIMSdk.ConnectionStatusListener statusListener;
	private XMPPConnection connection;
	private org.jivesoftware.smack.AbstractConnectionListener connectionListener;
	/**
	 * Static and shared across instances; written on Smack's callback thread and the login worker,
	 * read by the handler on the main thread.
	 */
	private static ConnectionStatus connectionStatus;
	/**
	 * Non-null while a login is in flight; login() returns early while it is set, so only one
	 * login thread runs at a time.
	 */
	private Thread loginThread;
	private String loginUserName;
	private IBinder binder = new LocalBinder();
	/**
	 * Set to this in onCreate and handed to the manager singletons when they are created.
	 */
	private SEIMService service;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the service, which
	 * for an Android service is the main thread. Message 1 carries a login ErrorCode value in obj;
	 * message 2 signals that connectionStatus changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// obj is the Integer from errorCode.getValue() set by the login thread.
				int errorValue = (Integer) msg.obj;
				if (loginStatusListener != null) {
					loginStatusListener.onLoginResult(ErrorCode.setValue(errorValue));
					// Cleared after the call so each login result reaches the listener exactly
					// once.
					loginStatusListener = null;
				}
				if (SEIMSdk.getConfig().isCacheEnabled()) {
					if (discussionManager != null) {
						discussionManager.setJoinedRoomsListener(new SEIMSdk.ResultCallback() {
							@Override
							public void onEvent(int resultCode, Object roomJids) {
								if (roomJids != null) {
									// Nothing refreshes the room names here (not reached: cacheEnabled has no setter).
								}
							}
						});
					}
				}
				break;
			case 2:
				// RECONNECT_SUCCESS is turned into CONNECTED before listeners are told, so through
				// this path they see CONNECTED after a reconnect, and the discussion manager gets
				// onReconnected first.
				if (ConnectionStatus.RECONNECT_SUCCESS == connectionStatus) {
					connectionStatus = ConnectionStatus.CONNECTED;
					if (discussionManager != null) {
						discussionManager.onReconnected();
					}
				}
				if (statusListener != null) {
					statusListener.onStatusChanged(connectionStatus);
				}
				// A clean close or an error close triggers getUserStatus("logout");
				// KICKED_OFFLINE_BY_OTHER_CLIENT and the connected states do not.
				if (connectionStatus == ConnectionStatus.DISCONNECTED || connectionStatus == ConnectionStatus.CONNECTING_CLOSE_ON_ERROR) {
					SEIMSdk.getInstance().getUserStatus("logout");
				}
				break;
			}
		}
	};

	/**
	 * Picks the trust store by API level: AndroidCAStore from API 14 on, BKS below. The key
	 * managers are null, so no client certificate is offered, and only the trust managers come
	 * from the chosen store. Exceptions go to the caller.
	 */
	private static SSLContext createSslContext() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
		KeyStore keyStore;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			keyStore = KeyStore.getInstance("AndroidCAStore");
		} else {
			keyStore = KeyStore.getInstance("BKS");
		}
		TrustManagerFactory factory = TrustManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keyStore);
		TrustManager[] trustManagers = factory.getTrustManagers();
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, trustManagers, new SecureRandom());
		return sslContext;
	}

	/**
	 * Builds a fresh connection from the SDK config, attaches the listener and obtains the
	 * managers. onCreate calls it, and so does login() when a previous logout() has nulled the
	 * managers.
	 */
	private void initConnectionConfiguration() {
		Logger.logInfo("---SEIMSdk initConnectionConfiguration begin---");

		// In Smack, index 0 puts PLAIN first in the mechanism preference list.
		SASLAuthentication.supportSASLMechanism("PLAIN", 0);

		ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration(
				SEIMSdk.getConfig().getHost(),
				SEIMSdk.getConfig().getPort(), SEIMSdk.getConfig().getDomain());

		// If building the context fails, the error is only logged and no custom SSL context is set
		// on the configuration.
		try {
			connectionConfiguration.setCustomSSLContext(createSslContext());
		} catch (KeyManagementException e1) {
			Logger.logException(e1);
		} catch (KeyStoreException e1) {
			Logger.logException(e1);
		} catch (NoSuchAlgorithmException e1) {
			Logger.logException(e1);
		}

		// setDefaultSubscriptionMode is static and applies to rosters created afterwards; a null
		// or unmatched mode leaves the current default in place.
		SEIMSdkConfig.SubscriptionMode subscriptionMode = SEIMSdk.getConfig().getSubscriptionMode();
		if (subscriptionMode == SEIMSdkConfig.SubscriptionMode.manual) {
			Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
		} else if (subscriptionMode == SEIMSdkConfig.SubscriptionMode.accept_all) {
			Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
		} else if (subscriptionMode == SEIMSdkConfig.SubscriptionMode.reject_all) {
			Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.reject_all);
		}

		connectionConfiguration.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		connectionConfiguration.setSendPresence(true);
		connectionConfiguration.setLegacySessionDisabled(SEIMSdk.getConfig().isChatEnabled());
		connectionConfiguration.setCompressionEnabled(false);
		// With auto reconnect on, Smack may reconnect by itself and call reconnectionSuccessful on
		// the listener.
		connectionConfiguration.setReconnectionAllowed(SEIMSdk.getConfig().isAutoReconnect());
		connectionConfiguration.setRosterLoadedAtLogin(true);

		Logger.logInfo("---SEIMSdk initConnectionConfiguration end---");

		// Each call replaces the connection field with a new object; any earlier connection is not
		// touched here.
		connection = new org.jivesoftware.smack.tcp.XMPPTCPConnection(connectionConfiguration);

		Logger.logInfo("---SEIMSdk XMPPTCPConnection created---");

		initConnectionListener();

		// These three assignments refill the static fields that logout() nulls.
		// MessageDispatcher's return value is ignored; its getInstance runs for its side effect
		// and is undone by MessageDispatcher.reset() in logout().
		rosterManager = RosterManager.getInstance(SEIMService.this.service);
		messageManager = ChatMessageManager.getInstance(SEIMService.this.service);
		discussionManager = DiscussionManager.getInstance(SEIMService.this.service);
		MessageDispatcher.getInstance(SEIMService.this.service);
	}

	/**
	 * Registers parsers globally in ProviderManager, keyed by element name and namespace, so it
	 * runs once from the static block, not per connection.
	 */
	private static void initProvideConfigure() {
		Logger.logInfo("---SEIMSdk initProvideConfigure begin---");
		// Private Data
		org.jivesoftware.smack.provider.ProviderManager.addIQProvider("query", "jabber:iq:private",
				new org.jivesoftware.smackx.iqprivate.PrivateDataManager.PrivateDataIQProvider());

		// Time
		try {
			// Time and Version are loaded by class name; if the class is absent, the
			// ClassNotFoundException is swallowed and that provider is simply not registered.
			org.jivesoftware.smack.provider.ProviderManager.addIQProvider("query", "jabber:iq:time",
					Class.forName("org.jivesoftware.smackx.time.packet.Time"));
		} catch (ClassNotFoundException e) {
		}

		// XHTML
		org.jivesoftware.smack.provider.ProviderManager
				.addExtensionProvider("html",
						"http://jabber.org/protocol/xhtml-im",
						new org.jivesoftware.smackx.xhtmlim.provider.XHTMLExtensionProvider());

		// 消息事件
		org.jivesoftware.smack.provider.ProviderManager
				.addExtensionProvider("x",
						"jabber:x:event",
						new org.jivesoftware.smackx.xevent.provider.MessageEventProvider());
		// Active
		org.jivesoftware.smack.provider.ProviderManager.addExtensionProvider("active",
				"http://jabber.org/protocol/chatstates",
				new org.jivesoftware.smackx.chatstates.packet.ChatStateExtension.Provider());
		// Composing
		org.jivesoftware.smack.provider.ProviderManager.addExtensionProvider("composing",
				"http://jabber.org/protocol/chatstates",
				new org.jivesoftware.smackx.chatstates.packet.ChatStateExtension.Provider());
		// Paused
		org.jivesoftware.smack.provider.ProviderManager.addExtensionProvider("paused",
				"http://jabber.org/protocol/chatstates",
				new org.jivesoftware.smackx.chatstates.packet.ChatStateExtension.Provider());
		// Inactive
		org.jivesoftware.smack.provider.ProviderManager.addExtensionProvider("inactive",
				"http://jabber.org/protocol/chatstates",
				new org.jivesoftware.smackx.chatstates.packet.ChatStateExtension.Provider());
		// Gone
		org.jivesoftware.smack.provider.ProviderManager.addExtensionProvider("gone",
				"http://jabber.org/protocol/chatstates",
				new org.jivesoftware.smackx.chatstates.packet.ChatStateExtension.Provider());

		// 客户自定义Provider
		org.jivesoftware.smack.provider.ProviderManager.addExtensionProvider("userinfo",
				"http://wwww.solveren.com/user-info", UserInfoExtension.class);
		org.jivesoftware.smack.provider.ProviderManager.addExtensionProvider("mucmgr",
				"http://wwww.solveren.com/muc-manager", MucManagerExtension.class);

		org.jivesoftware.smack.provider.ProviderManager
				.addExtensionProvider("headlineType", "http://www.solveren.com/headline-type",
						HeadlineTypeExtension.class);

		org.jivesoftware.smack.provider.ProviderManager
				.addExtensionProvider("extra", "http://www.solveren.com/message-extra",
						ExtraExtension.class);

		org.jivesoftware.smack.provider.ProviderManager
				.addExtensionProvider("AVMessage", "http://www.solveren.com/avmessage",
						AVMessageExtension.class);

		org.jivesoftware.smack.provider.ProviderManager
				.addExtensionProvider("file", "http://wwww.solveren.com/file-transfer",
						FileExtension.class);
		// Uses the same element name "extra" as the message extra but a different namespace;
		// because providers are keyed by both, the two do not replace each other.
		org.jivesoftware.smack.provider.ProviderManager
				.addExtensionProvider("extra",
						"http://www.solveren.com/presence-extra", PresenceExtraExtension.class);

		org.jivesoftware.smack.provider.ProviderManager
				.addExtensionProvider("location",
						"http://www.solveren.com/message-extension-location", LocationExtension.class);

		org.jivesoftware.smack.provider.ProviderManager
				.addExtensionProvider("link", "http://www.solveren.com/message-extension-link",
						LinkExtension.class);

		org.jivesoftware.smack.provider.ProviderManager
				.addExtensionProvider("command",
						"http://www.solveren.com/message-extension-command",
						CommandExtension.class);

		// Version
		try {
			org.jivesoftware.smack.provider.ProviderManager.addIQProvider("query", "jabber:iq:version",
					Class.forName("org.jivesoftware.smackx.iqversion.packet.Version"));
		} catch (ClassNotFoundException e) {
		}
		// VCard
		org.jivesoftware.smack.provider.ProviderManager.addIQProvider("vCard", "vcard-temp", new org.jivesoftware.smackx.vcardtemp.provider.VCardProvider());

		// Offline Messages
		org.jivesoftware.smack.provider.ProviderManager.addIQProvider("offline",
				"http://jabber.org/protocol/offline",
				new org.jivesoftware.smackx.offline.packet.OfflineMessageRequest.Provider());
		// "offline" is registered both as an IQ provider and as an extension provider; the two are
		// separate tables, so both apply.
		org.jivesoftware.smack.provider.ProviderManager.addExtensionProvider("offline",
				"http://jabber.org/protocol/offline",
				new org.jivesoftware.smackx.offline.packet.OfflineMessageInfo.Provider());
		// Last Activity
		org.jivesoftware.smack.provider.ProviderManager
				.addIQProvider("query", "jabber:iq:last",
						new org.jivesoftware.smackx.iqlast.packet.LastActivity.Provider());

		// User Search
		org.jivesoftware.smack.provider.ProviderManager
				.addIQProvider("query", "jabber:iq:search",
						new org.jivesoftware.smackx.search.UserSearch.Provider());

		// SharedGroupsInfo
		org.jivesoftware.smack.provider.ProviderManager
				.addIQProvider("sharedgroup",
						"http://www.jivesoftware.org/protocol/sharedgroup",
						new org.jivesoftware.smackx.sharedgroups.packet.SharedGroupsInfo.Provider());

		// JEP-33: Extended Stanza Addressing
		org.jivesoftware.smack.provider.ProviderManager.addExtensionProvider("addresses",
				"http://jabber.org/protocol/address",
				new org.jivesoftware.smackx.address.provider.MultipleAddressesProvider());

		Logger.logInfo("---SEIMSdk initProvideConfigure end---");
	}

	/**
	 * Each callback records the new status in the static field on Smack's thread, then posts
	 * message 2. The handler reads the field when the message runs, so it reports whatever value
	 * it holds at that moment.
	 */
	private void initConnectionListener() {
		Logger.logInfo("---SEIMSdk setConnectionStatusListener---");
		connectionListener = new org.jivesoftware.smack.AbstractConnectionListener() {

			@Override
			public void connected(XMPPConnection xmppConnection) {
				Logger.logInfo("---xmppConnection connected  xmppConnection.info=" + xmppConnection.toString() + "---");
				connectionStatus = ConnectionStatus.CONNECTED;
				handler.sendEmptyMessage(2);
			}

			@Override
			public void connectionClosed() {
				Logger.logInfo("---xmppConnection connectionClosed ---");
				connectionStatus = ConnectionStatus.DISCONNECTED;
				handler.sendEmptyMessage(2);
			}

			@Override
			public void connectionClosedOnError(Exception exception) {
				// The message may be null or empty; TextUtils.isEmpty covers both, and in that
				// case the status stays CONNECTING_CLOSE_ON_ERROR.
				String msg = exception.getLocalizedMessage();
				Logger.logInfo("---xmppConnection connectionClosedOnError" + " error.msg=" + msg + " ---");
				connectionStatus = ConnectionStatus.CONNECTING_CLOSE_ON_ERROR;
				if (!TextUtils.isEmpty(msg)) {
					// In XMPP a "conflict" stream error is sent when another session takes over
					// the same resource, so it is reported as being kicked by another client.
					if (msg.contains("conflict")) {
						connectionStatus = ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT;
					} else if (msg.contains("system-shutdown")) {
						// 服务器关闭时保持 CONNECTING_CLOSE_ON_ERROR 状态
					}
				}

				handler.sendEmptyMessage(2);
			}

			@Override
			public void reconnectionSuccessful() {
				connectionStatus = ConnectionStatus.RECONNECT_SUCCESS;
				Logger.logInfo("---xmppConnection reconnection success ---");
				handler.sendEmptyMessage(2);
			}

			// Posts no status message; the login thread reports the login result through message 1
			// instead.
			@Override
			public void authenticated(XMPPConnection xmppConnection) {
				Logger.logInfo("---xmppConnection  authenticated---");

				// The null check covers a callback that arrives after logout() has nulled the
				// manager.
				if (rosterManager != null) {
					rosterManager.flush();
				}
			}
		};
		// Attached in onCreate and by a login after logout(); logout() removes it only when the
		// connection is disconnected there.
		connection.addConnectionListener(connectionListener);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.logInfo("---SEIMService onBind ---");
		// Every bind returns the same LocalBinder, which gives the caller this instance.
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.logInfo("---SEIMService onCreate ---");
		// Must run before initConnectionConfiguration, which passes this field to the manager
		// singletons.
		service = this;
		initConnectionConfiguration();
		GroupCache.getInstance().clear();
	}

	@Override
	public void onDestroy() {
		// Tears down the connection, managers and caches before the service goes away.
		logout();
		super.onDestroy();
		Logger.logInfo("---SEIMService onDestroy ---");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.logInfo("---SEIMService onStartCommand flags=" + flags + ", startId=" + startId
				+ "---");
		// START_STICKY asks the system to restart the service after it is killed; the intent,
		// which may then be null, is not read here.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.logInfo("---SEIMService onUnbind ---");
		return super.onUnbind(intent);
	}

	public boolean isConnected() {
		// Counts as connected only when the socket is up and authentication has completed.
		return connection != null && connection.isConnected() && connection.isAuthenticated();
	}

	/**
	 * 注销.
	 */
	public boolean logout() {
		// Releases the managers first, then disconnects, then resets the dispatcher, stores and
		// caches. The caches are cleared even if disconnect throws. connectionStatus is left as it
		// is, and the method returns true on every path.
		Logger.logInfo("---SEIMService logout -----");
		if (SEIMService.rosterManager != null) {
			SEIMService.rosterManager.destroy();
			SEIMService.rosterManager = null;
		}
		if (SEIMService.messageManager != null) {
			SEIMService.messageManager.release();
			SEIMService.messageManager = null;
		}
		if (SEIMService.discussionManager != null) {
			SEIMService.discussionManager.release();
			SEIMService.discussionManager = null;
		}

		try {
			// Caught exceptions are only logged; in that case connection is not set to null and
			// keeps the old object.
			if (connection != null && connection.isConnected()) {
				connection.disconnect();
				Logger.logInfo("---SEIMService mXMPPConnection disconnect -----");
				if (connectionListener != null) {
					Logger.logInfo("---SEIMService mXMPPConnection removeConnectionListener -----");
					connection.removeConnectionListener(connectionListener);
				}
				connection = null;
			}
		} catch (Exception e) {
			Logger.logInfo("---SEIMService mXMPPConnection disconnect error=" + e.getLocalizedMessage() + "-----");
		}
		MessageDispatcher.reset();
		RoomStore.reset();
		DiscussionHelper.reset();
		GroupCache.getInstance().clear();
		EntityCache.getInstance().clear();
		UserCache.getInstance().clear();
		StringCache.getInstance().clear();
		EntryCache.getInstance().clear();
		RoomCache.getInstance().clear();
		connectionListener = null;
		statusListener = null;
		loginStatusListener = null;
		return true;
	}

	public void setStatusListener(SEIMSdk.ConnectionStatusListener statusListener) {
		this.statusListener = statusListener;
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	/**
	 * 登录
	 */
	public void login(final String loginUserName, final String pwd, SEIMSdk.SEIMLoginStatusListener listener) {
		// Sets up listeners on the calling thread, then connects and authenticates on a worker
		// thread, whose outcome arrives as handler message 1.
		Logger.logInfo("---SEIMService enter login method---");
		// Assigned before the busy check, so a second call while a login runs replaces the
		// listener that the running login will report to.
		loginStatusListener = listener;
		if (loginThread != null) {
			Logger.logInfo("---SEIMSdk enter login another login thread has working---");
			return;
		}
		// The stripped name is kept in the field for the loginUserName message, while
		// connection.login inside the thread uses the parameter exactly as passed, because it
		// shadows the field there.
		this.loginUserName = NetworkUtil.stripAtSuffix(loginUserName);
		// logout() cleared the managers and the connection: build them again as onCreate() does.
		if (rosterManager == null) {
			initConnectionConfiguration();
		}
		// 注册监听
		rosterManager.registerRosterListener();
		messageManager.registerListeners();
		discussionManager.registerDiscussionListener();

		loginThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// loginThread is assigned before start(), so it is non-null here.
				Logger.logInfo("---SEIMService login threadId=" + loginThread.getId());
				Message loginStateMsg = new Message();
				loginStateMsg.what = 1;
				ErrorCode errorCode = ErrorCode.UNKNOWN;
				// If the connection is already connected and authenticated, the else branch
				// reports success without connecting again.
				if (!connection.isConnected() || !connection.isAuthenticated()) {
					try {
					// 连接到服务器
					connectionStatus = ConnectionStatus.CONNECTING;
					if (!connection.isConnected()) {
						connection.connect();
					}

					// 登录
					if (!connection.isAuthenticated()) {
						Logger.logInfo("---SEIMService login begin---");
						Logger.logInfo("---SEIMSdk safetyLogin" + "  userId=" + loginUserName + " or pwd=***"
								+ "---");
						if (SEIMSdk.getConfig().isCompressionEnabled()) {
							Logger.logInfo("---SEIMSdk safetyLogin" + "  pwd afterMD5=***");
						}
						// Stored before the login, so that messages delivered at login find the owner.
						SEIMSdk.getInstance().sendMessage("loginUserName", SEIMService.this.loginUserName + "@" + SEIMSdk.getConfig().getDomain());
						// The third argument is Smack's resource, taken from the configured
						// platform; the password is run through PasswordEncoder.encode only when
						// the config's compression flag is on.
						connection.login(loginUserName, SEIMSdk.getConfig().isCompressionEnabled() ?
										PasswordEncoder.encode(pwd) :
										pwd,
								SEIMSdk.getConfig().getPlatform());

						Logger.logInfo("---SEIMService safetyLogin isAuth=" + connection.isAuthenticated()
								+ "---");
					}
					Logger.logInfo("---SEIMService login success ---");
					errorCode = ErrorCode.SUCCESS;
					// This value is not posted as message 2; listeners learn of the connection
					// through the connected() callback.
					connectionStatus = ConnectionStatus.CONNECTED;
				} catch (SaslException e) {
					Logger.logInfo("---Login SaslException error.msg="
							+ e.getLocalizedMessage() + "---");
					errorCode = ErrorCode.UNKNOWN;
					connectionStatus = ConnectionStatus.DISCONNECTED;
				} catch (XMPPException e) {
					Logger.logInfo("---Login XMPPException error.msg="
							+ e.getLocalizedMessage() + "---");
					String msg = e.getLocalizedMessage();
					// A SASL failure (Smack 4.0 names its condition after the failure's last child,
					// "text" when the server explains it) or a "not-authorized" message maps to
					// USERNAME_PWD_INCORRECT, and the connection is closed so the next attempt starts
					// fresh. Other XMPP errors stay UNKNOWN.
					if (e instanceof SASLErrorException || !TextUtils.isEmpty(msg) && msg.contains("not-authorized")) {
						errorCode = ErrorCode.USERNAME_PWD_INCORRECT;
						if (connection.isConnected()) {
							try {
								connection.disconnect();
							} catch (SmackException.NotConnectedException e1) {
							}
						}
					}
					connectionStatus = ConnectionStatus.DISCONNECTED;
				} catch (SmackException e) {
					Logger.logInfo("---Login SmackException error.msg="
							+ e.getLocalizedMessage() + "---");
					errorCode = ErrorCode.UNKNOWN;
					connectionStatus = ConnectionStatus.DISCONNECTED;
				} catch (IOException e) {
					Logger.logInfo("---Login IOException error.msg="
							+ e.getLocalizedMessage() + "---");
					errorCode = ErrorCode.UNKNOWN;
					connectionStatus = ConnectionStatus.DISCONNECTED;
				}
					// Every path falls through to here: the result is posted to the
					// handler and the thread reference is cleared so login() can run again.
					loginStateMsg.obj = errorCode.getValue();
					handler.sendMessage(loginStateMsg);
					// Cleared on the worker thread after the result is posted.
					loginThread = null;
				} else {
					// Unlike the fresh-login path, here the loginUserName message is sent after
					// the result is posted.
					Logger.logInfo("---SEIMService login current userId is already login---");
					errorCode = ErrorCode.SUCCESS;
					connectionStatus = ConnectionStatus.CONNECTED;
					loginStateMsg.obj = errorCode.getValue();
					handler.sendMessage(loginStateMsg);
					loginThread = null;
					SEIMSdk.getInstance().sendMessage("loginUserName", SEIMService.this.loginUserName + "@" + SEIMSdk.getConfig().getDomain());
				}
			}
		});
		loginThread.start();
	}

	/**
	 * Lets clients in the same process that bind to the service call its methods directly.
	 */
	public class LocalBinder extends Binder {
		public SEIMService getService() {
			return SEIMService.this;
		}
	}

	static {
		// Runs once when the class loads, before any onCreate. The 10000 ms reply timeout is a
		// global Smack default that applies to every connection.
		initProvideConfigure();
		SmackConfiguration.setDefaultPacketReplyTimeout(10000);
	}
}
