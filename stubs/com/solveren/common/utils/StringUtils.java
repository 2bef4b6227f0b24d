/*
 * Small working replacement for the StringUtils of the solveren common library in package
 * com.solveren.common.utils; the code is in com.solveren.common.util.StringUtils.
 */
package com.solveren.common.utils;

public class StringUtils extends com.solveren.common.util.StringUtils {
}
