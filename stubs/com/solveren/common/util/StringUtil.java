/*
 * Small working replacement for the StringUtil of the solveren common library; the code is in
 * com.solveren.common.util.StringUtils.
 */
package com.solveren.common.util;

public class StringUtil extends StringUtils {
}
