/*
 * Shows one carousel page of an announcement inside the pager of AnnouncementBottomSheet. Once the
 * view exists, the page reads its AnnouncementCarouselContent from the arguments and shows it
 * according to its content type. Only animations are rendered; any other type, or a null type, is
 * logged as an error and the page is left as inflated.
 */
package com.veldetro.myq.features.announcement.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.veldetro.myq.veldetro.databinding.AnnouncementCarouselContentBinding
import com.veldetro.utility.helpers.Logger
import myq.sdk.data.model.announcement.AnnouncementCarouselContent
import myq.sdk.data.model.announcement.AnnouncementContentType

class AnnouncementCarouselFragment : Fragment() {

    private var carouselContent: AnnouncementCarouselContent? = null
    private var _binding: AnnouncementCarouselContentBinding? = null
    private val binding: AnnouncementCarouselContentBinding
        get() = _binding!!

    private val viewCache: HashMap<Int, View> = HashMap()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = AnnouncementCarouselContentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that no binding outlives its view; the binding getter throws after this
        // point.
        _binding = null
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the argument is absent, carouselContent stays null and loadCarouselContent shows
        // nothing.
        carouselContent = arguments?.getParcelable("carousel_content")
        loadCarouselContent()
    }

    private fun loadCarouselContent() {
        carouselContent?.let { content ->
            showContent(content.type)
        }
    }

    private fun showContent(type: AnnouncementContentType?) {
        when (type) {
            AnnouncementContentType.ANIMATION -> {
                // The content string is passed to the animation view as a URL to load.
                binding.animationView.setAnimationFromUrl(carouselContent?.content)
            }
            else -> Logger.logMessage(Logger.LogLevel.ERROR, "Unexpected AnnouncementContentType")
        }
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    companion object
}
