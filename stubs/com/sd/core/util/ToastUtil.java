/*
 * Small working replacement for the "sd core" toast helper in package com.sd.core.util; the code
 * is in com.sd.core.utils.ToastUtil (show, showToast).
 */
package com.sd.core.util;

public class ToastUtil extends com.sd.core.utils.ToastUtil {
}
