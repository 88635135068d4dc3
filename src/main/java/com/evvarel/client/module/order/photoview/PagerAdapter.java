package com.evvarel.client.module.order.photoview;

/**
 * The adapter of the photoview ViewPager: the support library's PagerAdapter, whose startUpdate,
 * instantiateItem, destroyItem and finishUpdate take the pager as a View.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
