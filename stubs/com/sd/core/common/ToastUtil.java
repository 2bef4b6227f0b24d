/*
 * Small working replacement for the "sd core" toast helper in package com.sd.core.common; the code
 * is in com.sd.core.utils.ToastUtil (show).
 */
package com.sd.core.common;

public class ToastUtil extends com.sd.core.utils.ToastUtil {
}
