/*
 * Interface with no methods.
 */
package com.obtarel.whalebird.listener;

public interface DialogListener {
}
