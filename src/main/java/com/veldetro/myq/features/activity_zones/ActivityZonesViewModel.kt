/*
 * Supplies the title resource for the activity zones sequence header; the application defaults to
 * the shared MyQTools one, so no arguments are needed.
 */
package com.veldetro.myq.features.activity_zones

import android.app.Application
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceViewModel
import myq.sdk.common.misc.MyQTools

class ActivityZonesViewModel(
    application: Application = MyQTools.application,
) : BaseHeaderSequenceViewModel(application) {

    override fun getTitleResId(): Int = R.string.customize_activity_zones_title

}
