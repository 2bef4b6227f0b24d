/*
 * Small working replacement for the "sd core" toast helper under the name ToastUtils; the code is
 * in com.sd.core.utils.ToastUtil (show(Context, String)).
 */
package com.sd.core.utils;

public class ToastUtils extends ToastUtil {
}
