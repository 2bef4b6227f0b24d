/*
 * Static entry point of the IM SDK: init binds SEIMService, and onServiceConnected stores the
 * service and calls handOnListeners to pass registered listeners to the chat, discussion and
 * roster managers. The public login either forwards the credentials to the service or, before
 * binding, saves them in static fields so onServiceConnected can replay them. Callbacks,
 * credentials and the bound service live in static fields shared by the whole process. The
 * connection status listener is the exception: it is an instance field reached through
 * getInstance. Calls need init first, because getInstance returns null and the preference methods
 * use the context that init sets.
 */
package com.solveren.im;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.solveren.im.discussion.ChatMessageManager;
import com.solveren.im.discussion.DiscussionManager;
import com.solveren.im.discussion.RosterManager;
import com.solveren.im.enumm.ConnectionStatus;
import com.solveren.im.service.SEIMService;
import com.solveren.im.util.NetworkUtil;

import java.util.Collection;

public class SEIMSdk {
  //配置
  private static SEIMSdkConfig config;
  //当前对象
  private static SEIMSdk instance;
  //初始化回调
  private static SEIMInitCallback initCallback;
  //登录回调
  private static SEIMLoginStatusListener loginListener;
  //IM服务
  protected static SEIMService service;
  //用户ID
  private static String userId;
  //用户密码
  private static String password;
  //登陆标志
  private static boolean loginPending;
  //接管消息回调
  private static MessageListener messageListener;
  //对象回调
  private static ObjectListener objectListener;
  //文件状态回调
  private static SEIMStatusListener statusListener;
  //好友列表回调
  private static SEIMRosterListener rosterListener;
  //绑定服务的连接
  private static ServiceConnection serviceConnection;
  /**
   * Set by init; getUserStatus and sendMessage read preferences through it, so they fail before
   * init has run.
   */
  private static Context context;

  /**
   * 初始化回调
   */
  public interface SEIMInitCallback {
    /**
     * onServiceConnected reports SUCCESS when it obtains the service and no login is pending, and
     * FAIL when the binder yields a null service.
     */
    void onInitResult(ErrorCode errorCode);

    enum ErrorCode {
      SUCCESS(0, "init success"),
      FAIL(1, "init fail");

      private int code = 0;
      private String msg = "";

      ErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
      }

      /**
       * Finds the constant by linear search over the values; a code other than 0 or 1 falls back
       * to FAIL, e.g. setValue(7) gives FAIL.
       */
      public static ErrorCode setValue(int i) {
        for (ErrorCode e : ErrorCode.values()) {
          if (i == e.getValue()) {
            return e;
          }
        }
        return FAIL;
      }

      public String getMessage() {
        return msg;
      }

      public int getValue() {
        return code;
      }
    }
  }

  /**
   * 登录回调
   */
  public interface SEIMLoginStatusListener {
    /**
     * The private login calls this directly with UNKNOWN when no service is bound and with
     * USERNAME_PWD_INCORRECT for an empty credential; otherwise the listener is handed to the
     * service.
     */
    void onLoginResult(ErrorCode errorCode);
    enum ErrorCode {
      SUCCESS(0, "login success"),
      UNKNOWN(-1, "Unknown error."),
      USERNAME_PWD_INCORRECT(-2, "userName or password incorrect."),
      TIMEOUT(-3, "Server is timed out.");

      private int code = 0;
      private String msg = "";

      ErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
      }

      /**
       * Unmatched codes map to UNKNOWN: setValue(-3) gives TIMEOUT, while setValue(5) gives
       * UNKNOWN.
       */
      public static ErrorCode setValue(int i) {
        for (ErrorCode e : ErrorCode.values()) {
          if (i == e.getValue()) {
            return e;
          }
        }
        return UNKNOWN;
      }

      public String getMessage() {
        return msg;
      }

      public int getValue() {
        return code;
      }
    }
  }

  /**
   * 消息回调
   */
  public interface MessageListener {
    /**
     * An event for the listener: its type (and subtype) and the object it concerns.
     */
    class Message2 {
      public int subtype;
      public int msgtype;
      public Object object;
      /**
       * This two-argument form leaves msgtype at its default of 0.
       */
      public Message2(int toType, Object subject){
        this.subtype = toType;
        this.object = subject;
      }
      public Message2(int subtype, int msgtype, Object object){
        this.subtype = subtype;
        this.msgtype = msgtype;
        this.object = object;
      }
    }
    /**
     * handOnListeners registers the same listener with both the chat message manager and the
     * discussion manager.
     */
    void onMessage(Message2 message);
  }

  public interface ResultCallback {
    void onEvent(int rstCode, Object arg);
  }

  public interface ObjectListener {
    /**
     * handOnListeners hands this listener only to the discussion manager.
     */
    void onResult(int rstCode, Object arg);
  }

  /**
   * 文件接管
   */
  public interface SEIMStatusListener {

  }

  /**
   * 联系人列表处理回调
   */
  public interface SEIMRosterListener {
    void onRosterChanged();
    void onRosterUpdated(ActionCode actionCode, Collection<String> addresses);
    enum ActionCode {
      ADD(0, "add"),
      DELETE(1, "delete"),
      UPDATE(2, "update");

      private int code = 0;
      private String msg = "";

      ActionCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
      }

      /**
       * Unknown codes fall back to UPDATE, e.g. setValue(9) gives UPDATE.
       */
      public static ActionCode setValue(int i) {
        for (ActionCode e : ActionCode.values()) {
          if (i == e.getValue()) {
            return e;
          }
        }
        return UPDATE;
      }

      public String getMessage() {
        return msg;
      }

      public int getValue() {
        return code;
      }
    }
  }

  /**
   * 联系人列表同步回调
   */
  public interface SEIMSyncRosterCallback {
    void onSyncResult(ErrorCode errorCode);
    /**
     * The codes are not in order of severity: TIMEOUT is -1 while FAIL is 1.
     */
    enum ErrorCode {
      SUCCESS(0, "roster sync success"),
      FAIL(1, "roster sync fail."),
      TIMEOUT(-1, "roster sync timed out.");

      private int code = 0;
      private String msg = "";

      ErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
      }

      /**
       * setValue(-1) gives TIMEOUT, and any unmatched code, such as 3, gives FAIL.
       */
      public static ErrorCode setValue(int i) {
        for (ErrorCode e : ErrorCode.values()) {
          if (i == e.getValue()) {
            return e;
          }
        }
        return FAIL;
      }

      public String getMessage() {
        return msg;
      }

      public int getValue() {
        return code;
      }
    }
  }


  public interface ConnectionStatusListener {
    void onStatusChanged(ConnectionStatus st);
  }

  //获取config
  public static SEIMSdkConfig getConfig() {
    // Creates a default config on first access and keeps it afterwards, so every later caller
    // reads and changes the same object.
    if (SEIMSdk.config == null) {
      SEIMSdk.config = new SEIMSdkConfig();
    }
    return SEIMSdk.config;
  }

  //获取SEIMSdk
  public static SEIMSdk getInstance() {
    // Returns null until init has run at least once.
    return instance;
  }

  //初始化: 绑定SEIMService
  public static void init(Context context, SEIMInitCallback callback) {
    // The application context is stored so that the static field does not hold on to a short-lived
    // context such as an Activity.
    SEIMSdk.context = context.getApplicationContext();
    initCallback = callback;
    // A repeated init keeps the existing instance, but it still binds again and replaces the init
    // callback.
    if (instance == null) {
      instance = new SEIMSdk();
    }
    // BIND_AUTO_CREATE starts the service if needed, and the result arrives later in
    // serviceConnection. That object is built in the static block when the class loads, so it is
    // already non-null here.
    SEIMSdk.context.bindService(new Intent(SEIMSdk.context, SEIMService.class), serviceConnection, Context.BIND_AUTO_CREATE);
  }

  public static void setLoginStatusListener(SEIMLoginStatusListener listener) {
    // The private login reads this field at the moment it runs, so a listener set after a pending
    // login but before binding still receives the result.
    loginListener = listener;
  }

  public static void setMessageListener(MessageListener listener) {
    // These setters only store the listener. It reaches the managers at the next handOnListeners,
    // which runs on service connection and on each login with non-empty credentials.
    messageListener = listener;
  }

  public static void setObjectListener(ObjectListener listener) {
    objectListener = listener;
  }

  public static void setStatusListener(SEIMStatusListener listener) {
    statusListener = listener;
  }

  public static void setRosterListener(SEIMRosterListener listener) {
    rosterListener = listener;
  }

  public void setConnectionStatusListener(ConnectionStatusListener listener) {
    // This listener is applied to the service only when the private login runs while a service is
    // bound.
    connectionListener = listener;
  }

  //用户状态: 键值存储
  public String getUserStatus(String key) {
    // Reads from the private "seimsdk" preferences file; a key that is absent yields an empty
    // string.
    return context.getSharedPreferences("seimsdk", Context.MODE_PRIVATE).getString(key, "");
  }

  public void sendMessage(String key, String value) {
    // Writes to the same preferences file that getUserStatus reads. apply() saves asynchronously,
    // so the call returns before the value reaches disk, but a later getUserStatus in the process
    // sees it.
    context.getSharedPreferences("seimsdk", Context.MODE_PRIVATE).edit().putString(key, value).apply();
  }

  // Hands every registered listener to the managers; logout() releases them, so a login after
  // it builds new ones here, before the service's login thread connects.
  private static void handOnListeners() {
    // A null listener is skipped rather than passed on, so the manager keeps whatever listener it
    // already held.
    if(messageListener != null) {
      ChatMessageManager.getInstance(service).setMessageReceiver(messageListener);
      DiscussionManager.getInstance(service).setImMessageListener(messageListener);
    }
    if(objectListener != null) {
      DiscussionManager.getInstance(service).setObjectListener(objectListener);
    }
    //根据文件回传监听
    if(statusListener != null) {
      ChatMessageManager.getInstance(service).setFileReceiver(statusListener);
    }
    if(rosterListener != null) {
      RosterManager.getInstance(service).setRosterListener(rosterListener);
    }
  }

  //登录接口实现
  private void login(String userId, String password,
                     SEIMLoginStatusListener listener) {
    // The starting code is UNKNOWN, which is reported when no service is bound.
    int code = SEIMLoginStatusListener.ErrorCode.UNKNOWN.getValue();
    if (service == null) {
      if (listener != null) {
        listener.onLoginResult(SEIMLoginStatusListener.ErrorCode.setValue(code));
      }
      return;
    }

    // This runs before the credential check, so the service gets the listener even when the login
    // is rejected for empty input.
    if (connectionListener != null) {
      service.setStatusListener(connectionListener);
    }
    // TextUtils.isEmpty treats null and the empty string alike, so a missing user id or password
    // leads to USERNAME_PWD_INCORRECT.
    if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(password)) {
      handOnListeners();
      //SEIMService处理登录
      service.login(userId, password, listener);
    } else {
      Logger.logInfo("---SEIMSdk userId or pwd is null---");
      code = SEIMLoginStatusListener.ErrorCode.USERNAME_PWD_INCORRECT.getValue();
      if (listener != null) {
        listener.onLoginResult(SEIMLoginStatusListener.ErrorCode.setValue(code));
      }
    }
  }

  public String getUserJid(String userId) {
    // Joins the processed user id, "@" and the domain, which is read from the config on every
    // call.
    return NetworkUtil.stripAtSuffix(userId) + "@" + getConfig().getDomain();
  }

  public void logout() {
    // Does nothing while no service is bound.
    if (service != null) {
      service.logout();
    }
  }

  // Before the service is bound the login waits for onServiceConnected.
  public void login(String userId, String password) {
    // The credentials are saved in static fields for onServiceConnected to replay. A second call
    // before binding overwrites the first.
    SEIMSdk.userId = userId;
    SEIMSdk.password = password;
    if (service == null) {
      loginPending = true;
    } else {
      login(userId, password, loginListener);
    }
  }

  public ChatMessageManager getChatMessageManager() {
    // Returns null until the service binds, and again after onServiceDisconnected clears it.
    return service == null ? null : ChatMessageManager.getInstance(service);
  }

  public boolean isConnected() {
    return service != null && service.isConnected();
  }

  //状态changed监听
  private ConnectionStatusListener connectionListener;

  static {
    // On bind, pushes every registered listener into the managers before the login or init
    // callback runs, so no events fired right after connecting are lost. A pending login takes
    // priority over the init callback; in that case initCallback is not called at all.
    // init() binds SEIMService with this connection.
    serviceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
        Logger.logInfo("---SEIMSdk bindXMPPService  onServiceConnected ComponentName="+name.getClassName());
        // A binder of any other type is ignored, and then neither the init callback nor a pending
        // login runs.
        if (binder instanceof SEIMService.LocalBinder) {
          service = ((SEIMService.LocalBinder) binder).getService();
          if(service != null) {
            handOnListeners();
            if(loginPending) {
              loginPending = false;
              // init sets instance before it calls bindService, so instance is non-null here when
              // init started the binding.
              instance.login(userId, password, loginListener);
            }else {
              if (initCallback != null) {
                initCallback.onInitResult(SEIMInitCallback.ErrorCode.SUCCESS);
              }
            }
          }else {
            if (initCallback != null) {
              initCallback.onInitResult(SEIMInitCallback.ErrorCode.FAIL);
            }
          }
        }
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        Logger.logInfo("---SEIMSdk bindXMPPService  onServiceDisconnected ---");
        // From here on, login only marks itself pending and isConnected returns false until the
        // service binds again.
        service = null;
      }
    };
  }
}
