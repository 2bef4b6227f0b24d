/*
 * Holds the connection and feature settings; SEIMSdk.getConfig keeps one shared instance, which
 * Logger and getUserJid read. The constructor sets most defaults. Only logging, host, port and
 * domain have setters, so every other value stays as the constructor or Java leaves it. port and
 * soundResId start at 0, and autoAcceptFileTransfer, autoSubscribeEnabled and
 * receiptRequestEnabled start false. backupPorts, headlineTypes and userJid are null because
 * nothing in this class assigns them.
 */
package com.solveren.im;

public class SEIMSdkConfig {

  private String appId;

  private String domain;

  private String host;

  private int port;

  private SubscriptionMode subscriptionMode;

  private int[] backupPorts;

  private String platform;

  private int retryInterval;

  private int pingInterval;

  private int heartbeatInterval;

  private boolean autoReconnect;

  private boolean compressionEnabled;

  private boolean rosterEnabled;

  private boolean sslEnabled;

  private boolean reconnectEnabled;

  private boolean offlineMessages;

  private boolean sendReceipts;

  private boolean debugMode;

  private boolean notifyOnline;

  private boolean encryptionEnabled;

  private boolean fileTransferEnabled;

  private boolean chatEnabled;

  private boolean groupEnabled;

  private boolean presenceEnabled;

  private boolean avatarEnabled;

  private boolean cacheEnabled;

  //日志开关
  private boolean logEnabled;

  private int[] headlineTypes;

  private int soundResId;

  private boolean autoAcceptFileTransfer;

  private boolean autoSubscribeEnabled;

  private boolean receiptRequestEnabled;

  private String userJid;

  public SEIMSdkConfig() {
    // Logging starts off, so Logger prints nothing until setLogEnabled(true) is called on the
    // shared config.
    this.logEnabled = false;
    this.autoReconnect = false;
    this.compressionEnabled = false;
    this.rosterEnabled = true;
    this.host = "";
    this.domain = "";
    this.appId = "";
    this.platform = "android";
    this.subscriptionMode = SubscriptionMode.manual;
    this.retryInterval = 0;
    this.pingInterval = 0;
    this.heartbeatInterval = 0;
    this.sslEnabled = false;
    // reconnectEnabled defaults to true while autoReconnect defaults to false; the two are
    // separate fields and are read independently.
    this.reconnectEnabled = true;
    this.offlineMessages = false;
    this.sendReceipts = false;
    this.debugMode = false;
    this.notifyOnline = true;
    this.encryptionEnabled = false;
    this.fileTransferEnabled = false;
    this.chatEnabled = true;
    this.groupEnabled = false;
    this.presenceEnabled = true;
    this.avatarEnabled = true;
    this.cacheEnabled = false;
  }

  public enum SubscriptionMode {
    manual(0, "manual"),
    accept_all(1, "accept_all"),
    reject_all(2, "reject_all");

    private int code = 0;
    private String msg = "";

    SubscriptionMode(int code, String msg) {
      this.code = code;
      this.msg = msg;
    }

    /**
     * Unmatched codes fall back to manual, e.g. setValue(5) gives manual.
     */
    public static SubscriptionMode setValue(int i) {
      for (SubscriptionMode e : SubscriptionMode.values()) {
        if (i == e.getValue()) {
          return e;
        }
      }
      return manual;
    }

    public String getMessage() {
      return msg;
    }

    public int getValue() {
      return code;
    }
  }

  public String getPlatform() {
    return platform;
  }

  public int getHeartbeatInterval() {
    return heartbeatInterval;
  }

  public String getAppId() {
    return appId;
  }

  public String getDomain() {
    return domain;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public SubscriptionMode getSubscriptionMode() {
    return subscriptionMode;
  }

  public int[] getBackupPorts() {
    // Returns the stored array itself rather than a copy, so changes made to the result change the
    // config.
    return backupPorts;
  }

  public boolean isAutoReconnect() {
    return autoReconnect;
  }

  public boolean isAvatarEnabled() {
    return avatarEnabled;
  }

  public boolean isFileTransferEnabled() {
    return fileTransferEnabled;
  }

  public boolean isGroupEnabled() {
    return groupEnabled;
  }

  public boolean isChatEnabled() {
    return chatEnabled;
  }

  public boolean isLogEnabled() {
    return logEnabled;
  }

  public boolean isEncryptionEnabled() {
    return encryptionEnabled;
  }

  public boolean isRosterEnabled() {
    return rosterEnabled;
  }

  public boolean isCompressionEnabled() {
    return compressionEnabled;
  }

  public boolean isCacheEnabled() {
    return cacheEnabled;
  }

  public int[] getHeadlineTypes() {
    return headlineTypes;
  }

  public int getSoundResId() {
    return soundResId;
  }

  public boolean isAutoAcceptFileTransfer() {
    return autoAcceptFileTransfer;
  }

  public boolean isAutoSubscribeEnabled() {
    return autoSubscribeEnabled;
  }

  public boolean isDeliveryReceiptEnabled() {
    // This getter reports the sendReceipts field.
    return sendReceipts;
  }

  public boolean isReceiptRequestEnabled() {
    return receiptRequestEnabled;
  }

  public String getUserJid() {
    return userJid;
  }

  public void setLogEnabled(boolean logEnabled) {
    this.logEnabled = logEnabled;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public void setPort(int port) {
    // The port is stored as given, with no range check.
    this.port = port;
  }

  public void setDomain(String domain) {
    // SEIMSdk.getUserJid reads the domain on each call, so a change here affects every JID built
    // afterwards.
    this.domain = domain;
  }
}
