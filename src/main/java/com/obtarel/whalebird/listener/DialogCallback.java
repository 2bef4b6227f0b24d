/*
 * Abstract class with no members.
 */
package com.obtarel.whalebird.listener;

public abstract class DialogCallback {
}
