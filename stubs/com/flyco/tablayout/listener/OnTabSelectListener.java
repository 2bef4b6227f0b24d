/*
 * Small working replacement for the tab listener of the FlycoTabLayout library: onTabSelect(position)
 * when a tab is selected by a tap, onTabReselect(position) when the tab that is already selected is
 * tapped again.
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);
}
