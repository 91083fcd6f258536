/*
 * Carries the settings for one remote programming screen as a Parcelable value, so a fragment can
 * receive them in its arguments bundle. Only the remote type is required; all other values have
 * defaults.
 */
package com.veldetro.myq.features.setup.remoteopener

import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.remoteopener.ProgramStepViewModel.ProgramStep
import com.veldetro.myq.features.setup.remoteopener.ProgramStepViewModel.ProgramStep.STEP_1
import kotlinx.android.parcel.Parcelize
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

/**
 * The defaults open the flow at STEP_1 with the generic title, no analytics screen, no message and
 * no image; callers change single fields through copy.
 */
@Parcelize
data class RemoteOptions(
    val remoteType: RemoteType,
    val step : ProgramStep = STEP_1,
    val screenName : AnalyticsScreen? = null,

    @StringRes
    val titleId: Int = R.string.program_your_remote,
    @StringRes
    val messageId: Int? = null,
    @DrawableRes
    val imageId : Int? = null,
) : Parcelable
