/*
 * Supplies the header text for the alert set-up prompt by returning fixed title and subtitle
 * string resources. When no Application is passed, including from Java through JvmOverloads, it
 * uses MyQTools.application.
 */
package com.veldetro.myq.features.alerts.prompt

import android.app.Application
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceViewModel
import myq.sdk.common.misc.MyQTools

class AlertPromptViewModel @JvmOverloads constructor(application: Application = MyQTools.application) : BaseHeaderSequenceViewModel(application) {
    override fun getTitleResId(): Int {
        return R.string.alert_prompt_title
    }

    override fun getSubtitleResId(): Int {
        return R.string.alert_prompt_subtitle
    }
}
