/*
 * Small working replacement for the EmptyChecker of the solveren common library (it also serves
 * com.solveren.common.utils.EmptyChecker). isEmpty is true for null, a CharSequence of length 0,
 * an empty Collection or Map and an empty array; whitespace is not empty; any other object is not
 * empty.
 */
package com.solveren.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class EmptyChecker {

    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        if (object.getClass().isArray()) {
            return Array.getLength(object) == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(Object object) {
        return !isEmpty(object);
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }
}
