/*
 * Supplies TealiumTraceViewModel with the TealiumSettings it needs, since the default ViewModel
 * factory cannot pass constructor arguments.
 */
package com.veldetro.myq.features.login.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import myq.sdk.common.misc.features.login.ui.settings.TealiumSettings

internal class TealiumTraceViewModelFactory(private val tealiumSetting: TealiumSettings) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not checked, so this factory only suits requests for
        // TealiumTraceViewModel.
        return TealiumTraceViewModel(tealiumSetting) as T
    }
}
