/*
 * Small working replacement for the CountDownListener of the solveren common library in package
 * com.solveren.common.utils; it is the com.solveren.common.util one under this name.
 */
package com.solveren.common.utils;

public interface CountDownListener extends com.solveren.common.util.CountDownListener {
}
