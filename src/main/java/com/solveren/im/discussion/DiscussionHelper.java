/*
 * Offers a synchronized static reset() whose body is empty.
 */
package com.solveren.im.discussion;

public class DiscussionHelper {

    public static synchronized void reset() {
    }

}
