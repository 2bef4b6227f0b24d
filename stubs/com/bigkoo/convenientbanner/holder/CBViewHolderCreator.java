/*
 * Small working replacement for the holder factory of the ConvenientBanner library: the banner
 * asks it for a new Holder for each page.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {

    H createHolder();
}
