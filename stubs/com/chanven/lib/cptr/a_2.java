/*
 * Small working replacement for the refresh handler of the CommonPullToRefresh library, under the
 * shrunk name the code uses: PtrFrameLayout calls a(frame) when the user pulls to refresh.
 */
package com.chanven.lib.cptr;

public abstract class a_2 {

    public abstract void a(PtrFrameLayout frame);
}
