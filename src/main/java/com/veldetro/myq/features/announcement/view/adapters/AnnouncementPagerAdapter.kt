/*
 * Feeds a ViewPager2 with one AnnouncementCarouselFragment per carousel item. Each fragment gets
 * its item through its arguments, so it can be recreated from saved state. The page count and the
 * ids follow the list given at construction.
 */
package com.veldetro.myq.features.announcement.view.adapters

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.veldetro.myq.features.announcement.view.AnnouncementCarouselFragment
import myq.sdk.data.model.announcement.AnnouncementCarouselContent

class AnnouncementPagerAdapter(
    fragment: FragmentActivity,
    private val items: List<AnnouncementCarouselContent>
) : FragmentStateAdapter(fragment) {

    override fun createFragment(position: Int): Fragment {
        val fragment = AnnouncementCarouselFragment()
        val bundle = Bundle().apply {
            // The key "carousel_content" must match the key the carousel fragment reads.
            putParcelable("carousel_content", items[position])
        }
        fragment.arguments = bundle
        return fragment
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The id is the position and not the content, so FragmentStateAdapter matches saved page
     * fragments by position.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
