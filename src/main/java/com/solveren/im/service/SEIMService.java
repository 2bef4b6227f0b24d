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
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.harmony.javax.security.sasl.SaslException;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.m;
import org.jivesoftware.smack.n;

/**
 * 服务,用来处理网络状态监听管理,登录、注销相关管理
 */
public class SEIMService extends Service {
	/**
	 * These managers are static and shared by every service instance. logout() nulls them, and
	 * login() uses them without null checks, so login() needs onCreate() to have run and no
	 * logout() since.
	 */
	private static RosterManager rosterManager;
	private static ChatMessageManager messageManager;
	private static DiscussionManager notificationManager;
	private SEIMSdk.SEIMLoginStatusListener loginStatusListener;
	private SEIMSdk.ConnectionStatusListener statusListener;
	private XMPPConnection connection;
	private org.jivesoftware.smack.d_2 connectionListener;
	/**
	 * Static, and written from the connection listener callbacks and the login thread.
	 * handleMessage() reads it later, so it holds whatever was written last before the message is
	 * handled.
	 */
	private static ConnectionStatus connectionStatus;
	private Thread loginThread;
	private String loginUserName;
	private IBinder binder = new LocalBinder();
	private SEIMService service;
	/**
	 * Created with no Looper argument, so it runs on the thread that built the service, normally
	 * the main thread. what == 1 carries a login result; what == 2 reports a connection status
	 * change.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// obj is the boxed int from ErrorCode.getValue() that the login thread set.
				int errorValue = (Integer) msg.obj;
				if (loginStatusListener != null) {
					loginStatusListener.onLoginResult(ErrorCode.setValue(errorValue));
					// Cleared so each login result reaches its listener only once.
					loginStatusListener = null;
				}
				if (SEIMSdk.getConfig().isCacheEnabled()) {
					if (notificationManager != null) {
						notificationManager.setJoinedRoomsListener(new SEIMSdk.ResultCallback() {
							@Override
							public void onEvent(int resultCode, Object roomJids) {
								if (roomJids != null && (List) roomJids != null) {
									SEIMSdk.getInstance().updateMUCDiscussionName();
									throw null;
								}
							}
						});
					}
				}
				break;
			case 2:
				// RECONNECT_SUCCESS is turned into CONNECTED before the status listener is called,
				// so listeners never see RECONNECT_SUCCESS. onReconnected() runs first.
				if (ConnectionStatus.RECONNECT_SUCCESS == connectionStatus) {
					connectionStatus = ConnectionStatus.CONNECTED;
					if (notificationManager != null) {
						notificationManager.onReconnected();
					}
				}
				if (statusListener != null) {
					statusListener.onStatusChanged(connectionStatus);
				}
				if (connectionStatus == ConnectionStatus.DISCONNECTED || connectionStatus == ConnectionStatus.CONNECTING_CLOSE_ON_ERROR) {
					SEIMSdk.getInstance().getUserStatus("logout");
					throw null;
				}
				break;
			}
		}
	};

	/**
	 * Trust material only: key managers are null, so no client certificate is offered. From API 14
	 * the system CA store is used; older versions get a BKS store.
	 */
	private static SSLContext createSslContext() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
		KeyStore keyStore;
		if (Build.VERSION.SDK_INT >= 14) {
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

	private void initConnectionConfiguration() {
		Logger.logInfo("---SEIMSdk initConnectionConfiguration begin---");

		m.a("PLAIN", 0);

		ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration(
				SEIMSdk.getConfig().getHost(),
				SEIMSdk.getConfig().getPort());

		// If building the SSL context fails, the error is only logged and the configuration goes
		// on without a custom context.
		try {
			SSLContext sslCtParsedContext = createSslContext();
			connectionConfiguration.a(sslCtParsedContext);
		} catch (KeyManagementException e1) {
			Logger.logException(e1);
		} catch (KeyStoreException e1) {
			Logger.logException(e1);
		} catch (NoSuchAlgorithmException e1) {
			Logger.logException(e1);
		}

		SEIMSdkConfig.SubscriptionMode subScriptionMode = SEIMSdk.getConfig().getSubscriptionMode();
		// Any other mode leaves the roster subscription mode unchanged.
		if (subScriptionMode == SEIMSdkConfig.SubscriptionMode.manual) {
			Roster.a(Roster.SubscriptionMode.manual);
		} else if (subScriptionMode == SEIMSdkConfig.SubscriptionMode.accept_all) {
			Roster.a(Roster.SubscriptionMode.accept_all);
		} else if (subScriptionMode == SEIMSdkConfig.SubscriptionMode.reject_all) {
			Roster.a(Roster.SubscriptionMode.reject_all);
		}

		connectionConfiguration.a(ConnectionConfiguration.SecurityMode.enabled);
		connectionConfiguration.c(true);
		connectionConfiguration.e(SEIMSdk.getConfig().isChatEnabled());
		connectionConfiguration.a(false);
		connectionConfiguration.b(SEIMSdk.getConfig().isAutoReconnect());
		connectionConfiguration.d(true);

		Logger.logInfo("---SEIMSdk initConnectionConfiguration end---");

		// One connection per service instance. The listener is attached before the managers are
		// created.
		connection = new org.jivesoftware.smack.t.c_2(connectionConfiguration);

		Logger.logInfo("---SEIMSdk XMPPTCPConnection created---");

		initConnectionListener();

		// Depends on onCreate() having set service before this call; otherwise the managers get
		// null.
		rosterManager = RosterManager.getInstance(SEIMService.this.service);
		messageManager = ChatMessageManager.getInstance(SEIMService.this.service);
		notificationManager = DiscussionManager.getInstance(SEIMService.this.service);
		MessageDispatcher.getInstance(SEIMService.this.service);
	}

	/**
	 * Called once from the static initializer, so registrations exist before any connection is
	 * built.
	 */
	private static void initProvideConfigure() {
		Logger.logInfo("---SEIMSdk initProvideConfigure begin---");
		// Private Data
		org.jivesoftware.smack.s.c_2.b("query", "jabber:iq:private",
				new d.a.a.f.a_2.a_3());

		// Time
		try {
			// Looked up by name; if the class is missing, the registration is skipped silently.
			org.jivesoftware.smack.s.c_2.b("query", "jabber:iq:time",
					Class.forName("d.a.a.m.a.a"));
		} catch (ClassNotFoundException e) {
		}

		// XHTML
		org.jivesoftware.smack.s.c_2
				.a("html",
						"http://jabber.org/protocol/xhtml-im",
						new d.a.a.q.b.a_2());

		// 消息事件
		org.jivesoftware.smack.s.c_2
				.a("x",
						"jabber:x:event",
						new d.a.a.p.b.a_2());
		// Active
		org.jivesoftware.smack.s.c_2.a("active",
				"http://jabber.org/protocol/chatstates",
				new org.jivesoftware.smackx.chatstates.a.a_2.a_3());
		// Composing
		org.jivesoftware.smack.s.c_2.a("composing",
				"http://jabber.org/protocol/chatstates",
				new org.jivesoftware.smackx.chatstates.a.a_2.a_3());
		// Paused
		org.jivesoftware.smack.s.c_2.a("paused",
				"http://jabber.org/protocol/chatstates",
				new org.jivesoftware.smackx.chatstates.a.a_2.a_3());
		// Inactive
		org.jivesoftware.smack.s.c_2.a("inactive",
				"http://jabber.org/protocol/chatstates",
				new org.jivesoftware.smackx.chatstates.a.a_2.a_3());
		// Gone
		org.jivesoftware.smack.s.c_2.a("gone",
				"http://jabber.org/protocol/chatstates",
				new org.jivesoftware.smackx.chatstates.a.a_2.a_3());

		// 客户自定义Provider
		org.jivesoftware.smack.s.c_2.a("userinfo",
				"http://wwww.solveren.com/user-info", UserInfoExtension.class);
		org.jivesoftware.smack.s.c_2.a("mucmgr",
				"http://wwww.solveren.com/muc-manager", MucManagerExtension.class);

		org.jivesoftware.smack.s.c_2
				.a("headlineType", "http://www.solveren.com/headline-type",
						HeadlineTypeExtension.class);

		org.jivesoftware.smack.s.c_2
				.a("extra", "http://www.solveren.com/message-extra",
						ExtraExtension.class);

		org.jivesoftware.smack.s.c_2
				.a("AVMessage", "http://www.solveren.com/avmessage",
						AVMessageExtension.class);

		org.jivesoftware.smack.s.c_2
				.a("file", "http://wwww.solveren.com/file-transfer",
						FileExtension.class);
		// Same element name as the message "extra" entry but a different namespace, so the two are
		// separate registrations.
		org.jivesoftware.smack.s.c_2
				.a("extra",
						"http://www.solveren.com/presence-extra", PresenceExtraExtension.class);

		org.jivesoftware.smack.s.c_2
				.a("location",
						"http://www.solveren.com/message-extension-location", LocationExtension.class);

		org.jivesoftware.smack.s.c_2
				.a("link", "http://www.solveren.com/message-extension-link",
						LinkExtension.class);

		org.jivesoftware.smack.s.c_2
				.a("command",
						"http://www.solveren.com/message-extension-command",
						CommandExtension.class);

		// Version
		try {
			org.jivesoftware.smack.s.c_2.b("query", "jabber:iq:version",
					Class.forName("d.a.a.g.a.a"));
		} catch (ClassNotFoundException e) {
		}
		// VCard
		org.jivesoftware.smack.s.c_2.b("vCard", "vcard-temp", new d.a.a.n.b.a_2());

		// Offline Messages
		org.jivesoftware.smack.s.c_2.b("offline",
				"http://jabber.org/protocol/offline",
				new d.a.a.i.a.b_2.b_3());
		org.jivesoftware.smack.s.c_2.a("offline",
				"http://jabber.org/protocol/offline",
				new d.a.a.i.a.a_2.a_3());
		// Last Activity
		org.jivesoftware.smack.s.c_2
				.b("query", "jabber:iq:last",
						new d.a.a.e.a.a_2.a_3());

		// User Search
		org.jivesoftware.smack.s.c_2
				.b("query", "jabber:iq:search",
						new d.a.a.k.c_2.a_2());

		// SharedGroupsInfo
		org.jivesoftware.smack.s.c_2
				.b("sharedgroup",
						"http://www.jivesoftware.org/protocol/sharedgroup",
						new d.a.a.l.a.a_2.a_3());

		// JEP-33: Extended Stanza Addressing
		org.jivesoftware.smack.s.c_2.a("addresses",
				"http://jabber.org/protocol/address",
				new d.a.a.a.b.a_2());

		Logger.logInfo("---SEIMSdk initProvideConfigure end---");
	}

	/**
	 * Each callback records the new status and then posts what == 2, so listener notification
	 * happens on the handler thread.
	 */
	private void initConnectionListener() {
		Logger.logInfo("---SEIMSdk setConnectionStatusListener---");
		connectionListener = new org.jivesoftware.smack.d_2() {

			@Override
			public void b(XMPPConnection arg0) {
				Logger.logInfo("---xmppConnection connected  xmppConnection.info=" + arg0.toString() + "---");
				connectionStatus = ConnectionStatus.CONNECTED;
				handler.sendEmptyMessage(2);
			}

			@Override
			public void b() {
				Logger.logInfo("---xmppConnection connectionClosed ---");
				connectionStatus = ConnectionStatus.DISCONNECTED;
				handler.sendEmptyMessage(2);
			}

			@Override
			public void a(Exception exception) {
				String msg = exception.getLocalizedMessage();
				Logger.logInfo("---xmppConnection connectionClosedOnError" + " error.msg=" + msg + " ---");
				// Default for any error close. Only a message containing "conflict" changes it to
				// KICKED_OFFLINE_BY_OTHER_CLIENT.
				connectionStatus = ConnectionStatus.CONNECTING_CLOSE_ON_ERROR;
				if (!TextUtils.isEmpty(msg)) {
					if (msg.contains("conflict")) {
						connectionStatus = ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT;
					} else if (msg.contains("system-shutdown")) {
						// 服务器关闭时保持 CONNECTING_CLOSE_ON_ERROR 状态
					}
				}

				handler.sendEmptyMessage(2);
			}

			@Override
			public void a() {
				connectionStatus = ConnectionStatus.RECONNECT_SUCCESS;
				Logger.logInfo("---xmppConnection reconnection success ---");
				handler.sendEmptyMessage(2);
			}

			@Override
			public void a(XMPPConnection arg0) {
				// On authentication only the roster is flushed. No status message is posted here.
				Logger.logInfo("---xmppConnection  authenticated---");

				if (rosterManager != null) {
					rosterManager.flush();
				}
			}
		};
		// Attached once in onCreate; logout() removes it only when the connection is disconnected
		// there.
		connection.a(connectionListener);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.logInfo("---SEIMService onBind ---");
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.logInfo("---SEIMService onCreate ---");
		service = this;
		initConnectionConfiguration();
		// Starts with an empty group cache even when an earlier service instance left entries.
		GroupCache.getInstance().clear();
	}

	@Override
	public void onDestroy() {
		// Connections and caches are torn down before the platform destroys the service.
		logout();
		super.onDestroy();
		Logger.logInfo("---SEIMService onDestroy ---");
	}

	@Override
	public int onStartCommand(Intent intent, int flag, int startId) {
		Logger.logInfo("---SEIMService onStartCommand flags=" + flag + ", startId=" + startId
				+ "---");
		// Asks the system to restart the service after it is killed. The intent is never read, so
		// a null intent on restart is harmless.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.logInfo("---SEIMService onUnbind ---");
		return super.onUnbind(intent);
	}

	/**
	 * False when the connection is null, for example after logout() cleared it. Both checks must
	 * hold.
	 */
	public boolean isConnected() {
		boolean connected = false;
		if (connection != null) {
			connected = connection.w() && connection.v();
		} else {
			connected = false;
		}
		return connected;
	}

	/**
	 * 注销.
	 */
	public boolean logout() {
		Logger.logInfo("---SEIMService logout -----");
		if (SEIMService.rosterManager != null) {
			SEIMService.rosterManager.destroy();
			SEIMService.rosterManager = null;
		}
		if (SEIMService.messageManager != null) {
			SEIMService.messageManager.release();
			SEIMService.messageManager = null;
		}
		if (SEIMService.notificationManager != null) {
			SEIMService.notificationManager.release();
			SEIMService.notificationManager = null;
		}

		try {
			// The connection reference is kept when this check fails, so a later isConnected()
			// still calls into it.
			if (connection != null && connection.w()) {
				connection.f();
				Logger.logInfo("---SEIMService mXMPPConnection disconnect -----");
				if (connectionListener != null) {
					Logger.logInfo("---SEIMService mXMPPConnection removeConnectionListener -----");
					connection.b(connectionListener);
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
		Logger.logInfo("---SEIMService enter login method---");
		// Set before the busy check, so a second call during a login takes over the pending
		// result.
		loginStatusListener = listener;
		// Only one login thread runs at a time. Further calls return early and rely on the running
		// thread's result.
		if (loginThread != null) {
			Logger.logInfo("---SEIMSdk enter login another login thread has working---");
			return;
		}
		// The stored user name has its at-suffix removed; the domain is added back when the name
		// is sent on.
		this.loginUserName = NetworkUtil.stripAtSuffix(loginUserName);
		// 注册监听
		rosterManager.registerRosterListener();
		messageManager.registerListeners();
		notificationManager.registerDiscussionListener();

		loginThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.logInfo("---SEIMService login threadId=" + loginThread.getId());
				Message loginStateMsg = new Message();
				loginStateMsg.what = 1;
				ErrorCode errorCode = ErrorCode.UNKNOWN;
				// Connect and authenticate are each skipped if already done, so a half-finished
				// earlier attempt resumes from where it stopped.
				if (!connection.w() || !connection.v()) {
					try {
					// 连接到服务器
					connectionStatus = ConnectionStatus.CONNECTING;
					if (!connection.w()) {
						connection.d();
					}

					// 登录
					if (!connection.v()) {
						Logger.logInfo("---SEIMService login begin---");
						Logger.logInfo("---SEIMSdk safetyLogin" + "  userId=" + loginUserName + " or pwd=***"
								+ "---");
						if (SEIMSdk.getConfig().isCompressionEnabled()) {
							Logger.logInfo("---SEIMSdk safetyLogin" + "  pwd afterMD5=***");
						}
						// When compression is enabled in the config, the password goes through
						// PasswordEncoder before it is sent; otherwise it is sent as given.
						connection.a(loginUserName, SEIMSdk.getConfig().isCompressionEnabled() ?
										PasswordEncoder.encode(pwd) :
										pwd,
								SEIMSdk.getConfig().getPlatform());

						Logger.logInfo("---SEIMService safetyLogin isAuth=" + connection.v()
								+ "---");
					}
					Logger.logInfo("---SEIMService login success ---");
					errorCode = ErrorCode.SUCCESS;
					connectionStatus = ConnectionStatus.CONNECTED;
					SEIMSdk.getInstance().sendMessage("loginUserName", SEIMService.this.loginUserName + "@" + SEIMSdk.getConfig().getDomain());
					throw null;
				} catch (SaslException e) {
					Logger.logInfo("---Login SaslException error.msg="
							+ e.getLocalizedMessage() + "---");
					errorCode = ErrorCode.UNKNOWN;
					connectionStatus = ConnectionStatus.DISCONNECTED;
				} catch (XMPPException e) {
					Logger.logInfo("---Login XMPPException error.msg="
							+ e.getLocalizedMessage() + "---");
					String msg = e.getLocalizedMessage();
					// Only a "not-authorized" message maps to USERNAME_PWD_INCORRECT, and the
					// connection is closed so the next attempt starts fresh. Other XMPP errors
					// stay UNKNOWN.
					if (!TextUtils.isEmpty(msg) && msg.contains("not-authorized")) {
						errorCode = ErrorCode.USERNAME_PWD_INCORRECT;
						if (connection.w()) {
							try {
								connection.f();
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
					// Every failure path falls through to here: the result is posted to the
					// handler and the thread reference is cleared so login() can run again.
					loginStateMsg.obj = errorCode.getValue();
					handler.sendMessage(loginStateMsg);
					loginThread = null;
				} else {
					// Already connected and authenticated: SUCCESS is reported without any network
					// work.
					Logger.logInfo("---SEIMService login current userId is already login---");
					errorCode = ErrorCode.SUCCESS;
					connectionStatus = ConnectionStatus.CONNECTED;
					loginStateMsg.obj = errorCode.getValue();
					handler.sendMessage(loginStateMsg);
					loginThread = null;
					SEIMSdk.getInstance().sendMessage("loginUserName", SEIMService.this.loginUserName + "@" + SEIMSdk.getConfig().getDomain());
					throw null;
				}
			}
		});
		loginThread.start();
	}

	public class LocalBinder extends Binder {
		public SEIMService getService() {
			return SEIMService.this;
		}
	}

	static {
		// Runs once when the class loads, before any instance exists.
		initProvideConfigure();
		n.a(10000);
	}
}
