/*
 * Small working replacement for the StringUtils of the solveren common library; it holds the code
 * for StringUtil and com.solveren.common.utils.StringUtils. isEmpty is true for null or "".
 */
package com.solveren.common.util;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
