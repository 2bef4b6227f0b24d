/*
 * Small working replacement for the ScanEvent of the solveren common library: the EventBus event
 * that carries a scan result (code 1 = scanned; type "qrtext" or "bartext"; the scanned text).
 */
package com.solveren.common.event;

public class ScanEvent {

    private final int code;
    private final String type;
    private final String text;

    public ScanEvent(int code, String type, String text) {
        this.code = code;
        this.type = type;
        this.text = text;
    }

    public int getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
