/*
 * Small working replacement for the tab listener of the FlycoTabLayout library, under the shrunk
 * names the code uses: b(position) when a tab is selected by a tap, c(position) when the tab that
 * is already selected is tapped again.
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {

    void b(int position);

    void c(int position);
}
