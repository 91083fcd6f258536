/*
 * Base view model for header sequence screens. Subclasses must supply a title resource and may
 * supply a subtitle resource; otherwise the sentinel UNKNOWN_HEADER_RES_ID tells the fragment to
 * hide the subtitle.
 */
package com.veldetro.myq.features.multiuser.invitation.abstraction

import android.app.Application
import androidx.lifecycle.AndroidViewModel

abstract class BaseHeaderSequenceViewModel(application: Application) : AndroidViewModel(application) {
    abstract fun getTitleResId(): Int

    open fun getSubtitleResId(): Int = UNKNOWN_HEADER_RES_ID

    open var subtitle: String = ""

    companion object {
        // Subtitle resource id meaning that no subtitle is shown
        const val UNKNOWN_HEADER_RES_ID = -777
    }
}
