/*
 * Empty marker interface; BottomAlertBuilder implements it.
 */
package com.obtarel.whalebird.listener;

public interface BuildableDialog {
}
