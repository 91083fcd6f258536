/*
 * Hosts the shared configuration screen with ConfigurationViewModel, sends two app-specific
 * settings to their own screens and returns the feature flags state when closed.
 */
package com.veldetro.myq.features.login.ui.configuration

import android.content.Intent
import com.veldetro.configuration.setting.Setting
import com.veldetro.configuration.ui.main.BaseActivity
import com.veldetro.infrastructure.finishWithResult
import com.veldetro.myq.features.login.ui.settings.TealiumSettingItem
import com.veldetro.myq.features.login.ui.settings.TealiumTraceFragment
import com.veldetro.myq.ui.gallery.MyQUIGalleryActivity
import myq.sdk.common.misc.features.login.ui.settings.TealiumSettings

class MyQConfigurationActivity: BaseActivity<ConfigurationViewModel>() {

  override val viewModelClass = ConfigurationViewModel::class.java

  override fun finishScreen() {
    // clearFeatureCache calls the feature manager's updateBadgeCount before the flags state is
    // passed back as the result.
    viewModel.clearFeatureCache()
    finishWithResult(viewModel.getFeatureFlagsState())
  }

  override fun onSettingSelected(item: Setting) {
    // Trace settings open as a fragment inside this activity, while the gallery item starts a
    // separate activity; any other setting falls back to the base handling.
    if (item is TealiumSettings) {
      navigator.showFragment(TealiumTraceFragment())
    }
    else if (item is TealiumSettingItem) {
      startActivity(Intent(this, MyQUIGalleryActivity::class.java))
    } else {
      super.onSettingSelected(item)
    }
  }

}
