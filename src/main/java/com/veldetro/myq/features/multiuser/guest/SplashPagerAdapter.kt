/*
 * Shows three fixed guest-feature splash pages in a ViewPager, each with a title, description and
 * image taken in order from splashList. Each page is inflated fresh when the pager asks for it,
 * added to the container, and returned as its own key object.
 */
package com.veldetro.myq.features.multiuser.guest

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import com.veldetro.android.liftmaster.myq.R

class SplashPagerAdapter(private val context: Context) : PagerAdapter() {

    private class SplashPage(val title: Int, val description: Int, val image: Int)

    private val splashList = listOf(
        SplashPage(
            R.string.guests_splash_screen_title_1,
            R.string.guests_splash_screen_description_1,
            R.drawable.guests_splash_1
        ),
        SplashPage(
            R.string.guests_splash_screen_title_2,
            R.string.guests_splash_screen_description_2,
            R.drawable.guests_splash_2
        ),
        SplashPage(
            R.string.guests_splash_screen_title_3,
            R.string.guests_splash_screen_description_3,
            R.drawable.guests_splash_3
        )
    )

    override fun getCount(): Int {
        return splashList.size
    }

    /**
     * The key returned by instantiateItem is the page view itself, so a view matches its key only
     * when they are the same object.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The view is inflated without attaching so it can be added explicitly below. position
        // must fall between 0 and 2, matching the count of 3 that getCount reports.
        val view = inflater.inflate(R.layout.pager_guests_splash_screen, container, false)

        val title: TextView = view.findViewById(R.id.guests_splash_txt_title)
        val description: TextView = view.findViewById(R.id.guests_splash_txt_description)
        val image: ImageView = view.findViewById(R.id.guests_splash_img)

        title.setText(splashList[position].title)
        description.setText(splashList[position].description)
        image.setImageResource(splashList[position].image)

        container.addView(view)

        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast requires the root of pager_guests_splash_screen to be a ConstraintLayout.
        container.removeView(`object` as ConstraintLayout)
    }
}
