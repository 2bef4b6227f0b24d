/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.solveren.im.entry;

public class RosterEntry {

}
