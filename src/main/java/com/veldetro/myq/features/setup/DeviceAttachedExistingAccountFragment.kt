/*
 * Builds the setup screen for a device that is already attached to another account. The screen
 * shows a masked email and offers two ways forward: sign out, or request access. newInstance
 * stores the email under URL_KEY_REDACTED_EMAIL, and onViewCreated reads it back, so the fragment
 * has to be created with that arguments bundle. Sign out logs an event and asks for confirmation.
 * On OK it logs again and calls viewModel.signOut. The view model's loading and signedOutEvent
 * then drive the loading dialog and the move to the welcome screen. Request access logs an event
 * and swaps in DeviceAttachedRequestAccessFragment.
 */
package com.veldetro.myq.features.setup

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.FragmentSetupDeviceAttachedExistingAccountBinding
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.account.DeviceAttachedViewModel
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class DeviceAttachedExistingAccountFragment : BaseFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView, so the fragment does not keep the view
     * hierarchy after its view is destroyed.
     */
    private var binding: FragmentSetupDeviceAttachedExistingAccountBinding? = null

    /**
     * viewModels scopes the view model to this fragment, so it survives configuration changes but
     * not the fragment's removal.
     */
    private val viewModel by viewModels<DeviceAttachedViewModel>()

    private val trackerApi: AnalyticsApi = ApiRegistry.trackerApi

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentSetupDeviceAttachedExistingAccountBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setActionBarVisible(true)
        setTitleResource(R.string.device_attached_existing_account_title)
        observeViewModel()

        // requireArguments throws IllegalStateException when no bundle was set; a missing key
        // gives null, which is then formatted into the message.
        val maskedEmail = requireArguments().getString(URL_KEY_REDACTED_EMAIL)
        requireBinding().messageText.text = getString(R.string.device_attached_existing_account_description, maskedEmail)
        requireBinding().secondaryButton.setOnClickListener(::onSignOutClicked)
        requireBinding().primaryButton.setOnClickListener(::onRequestAccessClicked)
    }

    /**
     * Throws IllegalArgumentException if called outside the view's lifetime, when binding is null.
     */
    private fun requireBinding() = requireNotNull(binding)

    private fun observeViewModel() {
        // Observers are bound to viewLifecycleOwner, so they stop with the view and are not
        // duplicated when the view is recreated.
        viewModel.signedOutEvent.observe(viewLifecycleOwner, ::handleWelcomeScreen)
        viewModel.loading.observe(viewLifecycleOwner, ::handleLoadingChange)
    }

    private fun handleWelcomeScreen(void: Unit) {
        getBaseActivity()?.showWelcomeScreen(true)
    }

    private fun handleLoadingChange(isLoading: Boolean) {
        showLoadingState(isLoading)
    }

    /**
     * Ends loading with dismissAllDialogs rather than a loading-specific call.
     */
    private fun showLoadingState(isLoading: Boolean) {
        if (isLoading) {
            getBaseActivity()?.messageHelper?.showLoading()
        } else {
            getBaseActivity()?.messageHelper?.dismissAllDialogs()
        }
    }

    /**
     * Arguments are title, message, then the Cancel and OK labels, paired in the same order with
     * onSignOutCancelled and onSignOutConfirmed.
     */
    private fun showSignOutDialog() {
        getBaseActivity()?.messageHelper?.showDialogWithButtons(
            R.string.RemoveDeviceDialogTitle,
            R.string.ConfirmLogout,
            R.string.Cancel,
            R.string.OK,
            ::onSignOutCancelled,
            ::onSignOutConfirmed
        )
    }

    private fun onSignOutCancelled(dialogInterface: DialogInterface, id: Int) {
        getBaseActivity()?.messageHelper?.resetHelper()
    }

    private fun onSignOutConfirmed(dialogInterface: DialogInterface, id: Int) {
        trackerApi.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
            AnalyticsEvents.AnalyticsAction.CONFIRM_SIGN_OUT
        )

        // signOut returns nothing here; its outcome reaches the screen only through the loading
        // and signedOutEvent observers.
        viewModel.signOut()
    }

    private fun onSignOutClicked(view: View?) {
        trackerApi.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
            AnalyticsEvents.AnalyticsAction.SIGN_OUT
        )

        showSignOutDialog()
    }

    private fun onRequestAccessClicked(view: View?) {
        trackerApi.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
            AnalyticsEvents.AnalyticsAction.REQUEST_ACCESS
        )

        // The tag string is passed along with the new fragment.
        changeFragment2(DeviceAttachedRequestAccessFragment(), "device_attached_request_access")
    }

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen {
        return AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_DEVICE_EXISTING_ACCOUNT
    }

    companion object Factory {
        /**
         * Shared key between newInstance, which writes it, and onViewCreated, which reads it.
         */
        private const val URL_KEY_REDACTED_EMAIL = "redacted_email"

        fun newInstance(maskedEmail: String): DeviceAttachedExistingAccountFragment {
            return DeviceAttachedExistingAccountFragment().apply {
                arguments = bundleOf(URL_KEY_REDACTED_EMAIL to maskedEmail)
            }
        }
    }
}
