/*
 * Maps each connection state to a fixed integer code and an English message, and setValue turns a
 * stored code back into its constant, falling back to UNKNOWN.
 */
package com.solveren.im.enumm;

/**
 * 连接状态的枚举类
 */
public enum ConnectionStatus {
    /**
     * 连接成功
     */
    CONNECTED(0, "Connect Success."),
    /**
     * 连接中
     */
    CONNECTING(1, "Connecting"),
    /**
     * 等待重连
     */
    RECONNECTING_IN(2, "reconnectingIn."),
    /**
     * 登录完成
     */
    AUTHENTICATED(3, "authenticated."),
    /**
     * 重新连接成功
     */
    RECONNECT_SUCCESS(4, "reconnect successful."),
    /**
     * 断开连接
     */
    DISCONNECTED(-1, "disconnected."),
    /**
     * 连接异常
     */
    CONNECTING_CLOSE_ON_ERROR(-2, "connection close on error."),

    /**
     * 用户在其他设备登录
     */
    KICKED_OFFLINE_BY_OTHER_CLIENT(-3, "Login on the other device, and be kicked offline."),
    /**
     * 重新连接失败,连接不上
     */
    RECONNECTION_FAILED(-4, "disconnected."),
    /**
     * 无网络
     */
    NETWORK_UNAVAILABLE(-5, "Network is unavailable."),

    /**
     * 未知错误
     */

    UNKNOWN(-6, "Unknown error.");




    /**
     * Non-negative codes are progress states and negative codes are failure, disconnect or unknown
     * states; all eleven codes differ, so setValue matches at most one constant.
     */
    private int code;
    private String msg;


    ConnectionStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;

    }

    /**
     * Scans values() in declaration order and returns the constant whose code equals the argument,
     * e.g. 4 gives RECONNECT_SUCCESS; any code with no match, such as 7, gives UNKNOWN (-6) rather
     * than null.
     */
    public static ConnectionStatus setValue(int code) {
        for (ConnectionStatus c : ConnectionStatus.values()) {
            if (code == c.getValue()) {
                return c;
            }
        }
        return UNKNOWN;
    }

    /**
     * RECONNECTION_FAILED returns the same text as DISCONNECTED, so compare the constant or
     * getValue() when the two must be told apart.
     */
    public  String getMessage() {
        return msg;
    }

    public int getValue() {
        return code;
    }


}
