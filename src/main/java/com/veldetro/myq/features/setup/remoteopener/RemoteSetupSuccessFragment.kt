/*
 * Shows the success screen at the end of remote programming and sends the user home when they
 * finish. create stores a remote name and a remote type name as strings. bindContent turns the
 * type name back into a display item name and an image, and logs a start event with that item
 * name. Finish logs FINISH_SETUP and asks the host activity to show the home screen.
 */
package com.veldetro.myq.features.setup.remoteopener

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.RemoteSetupSuccessBinding
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.common.MyQBaseActivity
import com.veldetro.myq.view.setOnSafeClickListener
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction.FINISH_SETUP
import myq.sdk.external.api.AnalyticsApi

class RemoteSetupSuccessFragment : BaseFragment() {

    private var binding: RemoteSetupSuccessBinding? = null
    private val requiredBinding: RemoteSetupSuccessBinding
        get() = requireNotNull(binding)
    private val analytics: AnalyticsApi = ApiRegistry.trackerApi

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.GDO_REMOTE_SETUP_SUCCESS
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = RemoteSetupSuccessBinding.inflate(inflater, container, false)
        return requiredBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the destroyed view hierarchy can be collected.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHomeUpButtonVisible(true)
        bindContent()
    }

    //Binding
    @SuppressLint("StringFormatInvalid")
    private fun bindContent() {
        setCustomTitle(getString(R.string.Success))
        // Throws IllegalStateException if no arguments were set; create always sets them.
        val bundle = requireArguments()

        requiredBinding.run {
            messageText.text = getString(R.string.program_remote_verification_success)

            // This string is compared with enum names, so it has to match a RemoteType name
            // exactly, e.g. "MAX".
            val remoteType = bundle.getString(KEY_REMOTE_TYPE)
            // Example: "MAX" matches the MAX branch and gives MAX.itemName with
            // remote_program_max_success. Any string matching none of the first four branches,
            // including null when the key is missing, falls to else and is shown as
            // MINI_BUTTON_MAX890.
            val (itemName, imageResId) = when (remoteType) {
                RemoteType.UNIVERSAL.name -> {
                    Pair(RemoteType.UNIVERSAL.itemName, R.drawable.remote_program_type_universal_success)
                }

                RemoteType.MAX.name -> {
                    Pair(RemoteType.MAX.itemName, R.drawable.remote_program_max_success)
                }

                RemoteType.SINGLE_BUTTON_MAX.name -> {
                    Pair(RemoteType.SINGLE_BUTTON_MAX.itemName, R.drawable.remote_type_program_single_button_max_step1)
                }

                RemoteType.MINI_UNIVERSAL.name -> {
                    Pair(RemoteType.MINI_UNIVERSAL.itemName, R.drawable.remote_program_mini_universal_success)
                }

                else -> {
                    Pair(RemoteType.MINI_BUTTON_MAX890.itemName, R.drawable.remote_type_program_max890_success)
                }
            }
            stateImage.setImageResource(imageResId)
            // Runs each time the view is bound, so a recreated view logs the start event again.
            analytics.logStartEvent(DEVICE_SETUP, itemName)
            buttonFinish.setOnSafeClickListener { onFinishClicked() }
        }
    }

    //Click Listeners
    private fun onFinishClicked() {
        analytics.logSimpleEvent(DEVICE_SETUP, FINISH_SETUP)
        (activity as MyQBaseActivity).showHomeScreen()
    }

    //companion, constants, and factory
    companion object Factory {
        private const val KEY_REMOTE_NAME = "key_remote_name"
        private const val KEY_REMOTE_TYPE = "key_remote_type"

        fun create(remoteName: String, remoteType: String): RemoteSetupSuccessFragment {
            val fragment = RemoteSetupSuccessFragment()
            // Both values go into the bundle as strings; bindContent only reads KEY_REMOTE_TYPE.
            val args = bundleOf(KEY_REMOTE_NAME to remoteName, KEY_REMOTE_TYPE to remoteType)
            fragment.arguments = args
            return fragment
        }
    }

}
