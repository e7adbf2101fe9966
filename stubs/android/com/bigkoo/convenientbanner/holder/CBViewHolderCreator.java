// Stand-in for ConvenientBanner 2.0.x (com.bigkoo.convenientbanner), which no registry serves.
package com.bigkoo.convenientbanner.holder;

/**
 * Makes one page holder for the banner; called once for every page the pager builds.
 */
public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
