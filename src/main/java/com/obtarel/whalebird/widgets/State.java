/*
 * Stages of a pull-to-refresh cycle, passed to header progress callbacks.
 */
package com.obtarel.whalebird.widgets;

public enum State {
    /**
     * 重置
     */
    RESET,

    /**
     * 下拉刷新
     */
    PULL,

    /**
     * 放手刷新
     */
    LOADING,

    /**
     * 刷新完毕
     */
    COMPLETE;
}
