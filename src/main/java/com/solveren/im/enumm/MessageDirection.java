/*
 * Encodes whether a message was sent (1) or received (2), and setValue maps a stored code back to
 * a direction.
 */
package com.solveren.im.enumm;

/**
 * 消息的收发类型
 */
public enum MessageDirection {

    /**
     * 发送
     */
    SEND(1),
    /**
     * 接收
     */
RECEIVE(2);

    private int value = 1;

    MessageDirection(int value) {
        this.value = value;
    }

    /**
     * Any code other than 1 or 2, including 0 or a negative value, yields SEND.
     */
    public static MessageDirection setValue(int code) {
        for (MessageDirection c : MessageDirection.values()) {
            if (code == c.getValue()) {
                return c;
            }
        }
        return SEND;
    }

    public int getValue() {
        return value;
    }
}
