/*
 * Small working replacement for the refresh handler of the CommonPullToRefresh library:
 * PtrFrameLayout calls onRefreshBegin(frame) when the user pulls to refresh.
 */
package com.chanven.lib.cptr;

public abstract class PtrDefaultHandler {

    public abstract void onRefreshBegin(PtrFrameLayout frame);
}
