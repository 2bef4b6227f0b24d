/*
 * Declares an empty public class with no fields or methods.
 */
package com.solveren.im.entry;

public class SessionEntry {
}
