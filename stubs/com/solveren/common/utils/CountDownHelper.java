/*
 * Small working replacement for the CountDownHelper of the solveren common library in package
 * com.solveren.common.utils; the code is in com.solveren.common.util.CountDownHelper.
 */
package com.solveren.common.utils;

public class CountDownHelper extends com.solveren.common.util.CountDownHelper {
}
