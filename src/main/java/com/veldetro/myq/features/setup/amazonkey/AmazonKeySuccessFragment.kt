/*
 * Shows the closing screen of a key setup flow: it reads a group id and a device-setup flag from
 * its arguments, shows a blocking loader, asks the view model to load a success model, and
 * observes the result. When a value arrives, the loader is dismissed, and either the remote values
 * or the bundled strings and drawable are bound before the action button is wired. The action
 * button and the exit menu item both log an analytics event with the group id. Both then route to
 * the device or home screen and finish the hosting activity.
 */
package com.veldetro.myq.features.setup.amazonkey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.SetupKeySuccessBinding
import com.veldetro.myq.features.firebase_remote_config.RemoteConfigViewUtils
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.view.ImageLoader
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.firebase_remote_config.KeySetupSuccessModel

class AmazonKeySuccessFragment : SetupBaseFragment() {

    private var _binding: SetupKeySuccessBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because of the non-null assertion.
     */
    private val binding get() = _binding!!
    private var messageHelper: DialogHelper2? = null
    private var isDeviceSetup: Boolean = false
    /**
     * Assigned in onCreateView and read by both click handlers, so those handlers must only run
     * once the view exists.
     */
    private lateinit var groupId: String

    private val analyticsTracker = ApiRegistry.trackerApi
    private val viewModel: SetupKeyViewModel by lazy {
        ViewModelProviders.of(this).get(SetupKeyViewModel::class.java)
    }

    companion object {
        @JvmStatic
        fun newInstance(isDeviceSetup: Boolean, groupId: String) =
            createInstance(isDeviceSetup, groupId)

        /**
         * The keys written here must match the keys read back in onCreateView.
         */
        fun createInstance(isDeviceSetup: Boolean, groupId: String) =
            AmazonKeySuccessFragment().apply {
                arguments = Bundle().apply {
                    putString("group_id", groupId)
                    putBoolean("is_device_setup", isDeviceSetup)
                }
            }
    }

    /**
     * Chooses the destination from the argument flag, then finishes the current activity so the
     * setup screens are closed after navigation starts.
     */
    private fun finishSetup() {
        if (isDeviceSetup) {
            requireBaseActivity().showDeviceScreen()
        } else {
            requireBaseActivity().showHomeScreen()
        }
        requireActivity().finish()
    }

    private fun observeRemoteConfig() {
        // Bound to the view lifecycle, so updates stop once onDestroyView clears the binding.
        viewModel.setupSuccessModel.observe(viewLifecycleOwner) { handleRemoteConfig(it) }
    }

    private fun handleRemoteConfig(config: KeySetupSuccessModel?) {
        // Removes the blocking loader shown in onCreateView; a null config also arrives here and
        // takes the default path.
        messageHelper?.dismissAllDialogs()
        bindRemoteConfig(binding, config)
        setupDoneButton()
    }

    private fun showDefaultContent(binding: SetupKeySuccessBinding) = with(binding) {
        scrollView.visibility = View.VISIBLE
        footerText.text = getString(R.string.in_garage_delivery_setup_complete)
        detailText.text = getString(R.string.key_success_subtitle)
        keySuccessImgDelivery.setImageDrawable(
            ContextCompat.getDrawable(requireContext(), R.drawable.key_place_your_order)
        )
        titleText.text = getString(R.string.key_success_prompt1)
        subtitleText.text = getString(R.string.key_success_prompt2)
        bodyText.text = getString(R.string.key_success_prompt3)
        actionButton.visibility = View.VISIBLE
        actionButton.text = getString(R.string.Done)
    }

    private fun bindRemoteConfig(
        binding: SetupKeySuccessBinding,
        config: KeySetupSuccessModel?
    ) {
        // A null model means no remote content, so the bundled strings and image are used instead.
        if (config == null) {
            showDefaultContent(binding)
            return
        }
        RemoteConfigViewUtils.applyTextConfig(binding.footerText, config.keySetupSuccessTitle, false, null)
        RemoteConfigViewUtils.applyTextConfig(binding.detailText, config.keySetupSuccessSubtitle, false, null)

        // Maps list entries 0, 1 and 2 in order to title, subtitle and body, so the list must hold
        // at least three entries.
        listOf(binding.titleText, binding.subtitleText, binding.bodyText)
            .forEachIndexed { index, view -> RemoteConfigViewUtils.applyTextConfig(view, config.keySetupSuccessTextList[index], false, null) }
        ImageLoader.loadImage(requireContext(), binding.keySuccessImgDelivery, config.keySetupSuccessMedia)

        binding.actionButton.text = config.keySetupSuccessCtaText
        binding.actionButton.visibility = View.VISIBLE
        // Both the button and the scroll view are made visible here, matching what the default
        // path does.
        binding.scrollView.visibility = View.VISIBLE
    }

    private fun setupDoneButton() {
        // The only caller is handleRemoteConfig, so the button has no handler until content has
        // been bound.
        binding.actionButton.setOnClickListener { onDoneClicked(it) }
    }

    private fun onDoneClicked(v: View) {
        analyticsTracker.logCheckoutEvent(AnalyticsEvents.AnalyticsCategory.MYQ_KEY_SETUP_STEPS, AnalyticsEvents.AnalyticsAction.CONTINUE_TO_AMAZON, groupId)
        finishSetup()
    }

    override fun getAnalyticsScreen() = AnalyticsEvents.AnalyticsScreen.AMAZON_KEY_LINK_SUCCESS

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Drops any items added by the superclass, so only the exit item is shown.
        menu.clear()
        inflater.inflate(R.menu.menu_exit, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Arguments are read again on each view creation; a missing group id fails immediately
        // here.
        isDeviceSetup = requireArguments().getBoolean("is_device_setup")
        groupId = requireArguments().getString("group_id")!!
        _binding = SetupKeySuccessBinding.inflate(inflater, container, false)

        messageHelper = baseActivity?.messageHelper
        messageHelper?.showBlockingLoading()
        viewModel.loadSetupSuccessModel()
        analyticsTracker.amazonKeyTracker.onDisconnected()
        setCustomTitle("")
        setHomeUpButtonVisible(false)
        setHasOptionsMenu(true)
        setMenuVisibility(true)
        // Observation starts after the load request, and its result drives handleRemoteConfig.
        observeRemoteConfig()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.exit) {
            analyticsTracker.logCheckoutEvent(AnalyticsEvents.AnalyticsCategory.MYQ_KEY_SETUP_STEPS, AnalyticsEvents.AnalyticsAction.EXIT, groupId)
            finishSetup()
        }
        // Returns true for every item, so the event is consumed even when it is not the exit item.
        return true
    }
}
