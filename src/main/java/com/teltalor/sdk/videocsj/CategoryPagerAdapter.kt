/*
 * Serves one DjxCategoryItemFragment per category tab, reading the tab count, titles and config
 * straight from the owning DjxVideoCategoryFragment.
 */
package com.teltalor.sdk.videocsj

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class CategoryPagerAdapter(private val fragment: DjxVideoCategoryFragment, activity: FragmentActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount(): Int {
        // Falls back to one page while the tab view is absent; createFragment then reads
        // mCategoryList at the same positions.
        return fragment.rvCategoryList?.tabCount ?: 1
    }
    override fun createFragment(position: Int): Fragment {
        return DjxCategoryItemFragment.create(fragment.mVideoConfig, fragment.mCategoryList[position].tabTitle ?: "")
    }
}
