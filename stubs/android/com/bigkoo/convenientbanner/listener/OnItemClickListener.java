// Stand-in for ConvenientBanner 2.0.x (com.bigkoo.convenientbanner), which no registry serves.
package com.bigkoo.convenientbanner.listener;

/**
 * Click on a banner page; position is the index into the list given to setPages.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
