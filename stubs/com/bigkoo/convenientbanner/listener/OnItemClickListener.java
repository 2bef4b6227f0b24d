/*
 * Small working replacement for the page click listener of the ConvenientBanner library.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

    void onItemClick(int position);
}
