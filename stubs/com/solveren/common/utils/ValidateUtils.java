/*
 * Small working replacement for the ValidateUtils of the solveren common library: isEmpty (null or
 * "") and isNotNull hand on to StringUtils and EmptyChecker.
 */
package com.solveren.common.utils;

public class ValidateUtils {

    public static boolean isEmpty(String text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isNotNull(Object object) {
        return EmptyChecker.isNotNull(object);
    }
}
