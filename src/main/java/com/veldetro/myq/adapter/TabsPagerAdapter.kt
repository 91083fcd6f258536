/*
 * Supplies a fixed list of ViewCacheFragment tabs to a FragmentPagerAdapter, where only the
 * visible page is resumed and the others are held no further than STARTED.
 */
package com.veldetro.myq.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.veldetro.myq.features.dealer.ViewCacheFragment

class TabsPagerAdapter(
    fm: FragmentManager,
    private val context: Context,
    private val fragmentTabsList: List<ViewCacheFragment>
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = fragmentTabsList.size

    /**
     * Each fragment's layoutResId is passed to getString as the tab title.
     */
    override fun getPageTitle(position: Int): CharSequence = context.getString(fragmentTabsList[position].layoutResId)

    override fun getItem(position: Int): Fragment = fragmentTabsList[position]
}
