/*
 * Small working replacement for the EmptyChecker of the solveren common library in package
 * com.solveren.common.utils; the code is in com.solveren.common.util.EmptyChecker.
 */
package com.solveren.common.utils;

public class EmptyChecker extends com.solveren.common.util.EmptyChecker {
}
