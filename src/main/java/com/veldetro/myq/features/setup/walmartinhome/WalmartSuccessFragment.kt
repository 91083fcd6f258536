/*
 * Shows the success screen at the end of in-home delivery linking, and sends the user onward when
 * they tap continue. The continue tap logs a checkout event, shows a loading dialog and asks the
 * view model for a package name. If that package is installed, its app is launched. Otherwise a
 * second request fetches a URL, which is opened through an ACTION_VIEW intent. Each failure is
 * shown as a negative toast. The LiveData observers must be registered in onViewCreated before the
 * button can fire, or the results would not reach the fragment.
 */
package com.veldetro.myq.features.setup.walmartinhome

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.google.android.material.button.MaterialButton
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.external.api.AnalyticsApi
import java.util.UUID

/**
 * Fragment for in-home delivery success screen
 */
class WalmartSuccessFragment : SetupBaseFragment() {
    /**
     * Set from the base activity in onCreateView. It is null when there is no base activity, and
     * every use goes through a safe call, so dialogs and toasts are then skipped.
     */
    private var messageHelper: DialogHelper2? = null
    /**
     * ViewModelProviders.of(this) scopes the view model to this fragment, so it is a separate
     * instance from the one WalmartWebViewFragment uses.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(SetupInHomeViewModel::class.java)
    }
    private val trackerApi: AnalyticsApi = ApiRegistry.trackerApi
    /**
     * Uses the tracker's group id when there is one, otherwise a random UUID. It is fixed for this
     * fragment instance, so the view event and the checkout event carry the same id.
     */
    private val sessionId =
        trackerApi.inHomeLinkingTracker.getGroupId()?.toString() ?: UUID.randomUUID().toString()


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clears entries added by other menus so that only the exit menu shows.
        menu.clear()
        inflater.inflate(R.menu.menu_exit, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_in_home_success, container, false)
        messageHelper = baseActivity?.messageHelper
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleResource(R.string.in_home_success_screen_title)

        // Logged in onViewCreated, so it is sent again each time the view is recreated, for
        // example when the user returns from the back stack.
        trackerApi.logViewItemEvent(
            category = AnalyticsCategory.WAL_SUCCESS_V1,
            itemName = AnalyticsAction.WAL_SUCCESS_V1,
            detail = sessionId,
            extra = null
        )

        // The up button is hidden, so the exit menu is the way out of this screen.
        setHomeUpButtonVisible(false)
        setHasOptionsMenu(true)

        observeViewModel()

        val button = requireView().findViewById<MaterialButton>(ViewIds.continueButton)
        button.setOnClickListener { onContinueClicked(it) }
    }

    /**
     * The loading dialog shown here is dismissed later by launchWalmartApp, openUrl or one of the
     * error handlers, depending on which LiveData fires.
     */
    private fun onContinueClicked(view: View) {
        trackerApi.logCheckoutEvent(
            category = AnalyticsCategory.WAL_SUCCESS_V1,
            itemName = AnalyticsAction.CTA_WAL_SUCCESS_V1,
            groupID = sessionId,
        )

        messageHelper?.showLoading()
        val webPortalUrl = getString(R.string.inhome_walmart_continue_action_pn)
        // The answer comes back through walmartPackageName or walmartPackageNameError, observed in
        // observeViewModel.
        viewModel.requestWalmartPackageName(webPortalUrl)
    }

    private fun observeViewModel() {
        // Observers are tied to viewLifecycleOwner, so they are removed when the view is destroyed
        // and added again with the next view.
        viewModel.walmartPackageName.observe(viewLifecycleOwner) { continueToWalmartPackageName ->
            launchWalmartApp(continueToWalmartPackageName)
        }
        viewModel.walmartPackageNameError.observe(viewLifecycleOwner) { message ->
            showDialogError(message)
        }
        viewModel.walmartUrl.observe(viewLifecycleOwner) { continueToWalmartURL ->
            openUrl(continueToWalmartURL)
        }
        viewModel.walmartUrlError.observe(viewLifecycleOwner) { errorMessage ->
            showCompletionError(errorMessage)
        }
    }

    /**
     * When the package is missing, the loading dialog stays up while the URL request runs, until
     * openUrl or showCompletionError dismisses it.
     */
    private fun launchWalmartApp(packageName: String) {
        if (MyQTools.isPackageInstalled(baseActivity, packageName)) {
            messageHelper?.dismissAllDialogs()
            startActivity(context?.packageManager?.getLaunchIntentForPackage(packageName))
        } else {
            val walmartUrl = getString(R.string.inhome_walmart_continue_action)
            viewModel.requestWalmartUrl(walmartUrl)
        }
    }

    /**
     * Handles a failed package-name request. A null or empty message falls back to the
     * NoNetworkError string.
     */
    private fun showDialogError(errorMessage: String?) {
        messageHelper?.dismissAllDialogs()

        if (errorMessage.isNullOrEmpty()) {
            messageHelper?.showCustomToast(
                context,
                getString(R.string.NoNetworkError),
                Toast.LENGTH_LONG,
                DialogHelper2.ToastStyle.NEGATIVE
            )
        } else {
            messageHelper?.showCustomToast(
                context,
                errorMessage,
                Toast.LENGTH_LONG,
                DialogHelper2.ToastStyle.NEGATIVE
            )
        }
    }

    /**
     * Handles a failed URL request in the same way as showDialogError, including the
     * NoNetworkError fallback when the message is null or empty.
     */
    private fun showCompletionError(errorMessage: String?) {
        messageHelper?.dismissAllDialogs()

        if (errorMessage.isNullOrEmpty()) {
            messageHelper?.showCustomToast(
                context,
                getString(R.string.NoNetworkError),
                Toast.LENGTH_LONG,
                DialogHelper2.ToastStyle.NEGATIVE
            )
        } else {
            messageHelper?.showCustomToast(
                context,
                errorMessage,
                Toast.LENGTH_LONG,
                DialogHelper2.ToastStyle.NEGATIVE
            )
        }
    }

    private fun openUrl(url: String) {
        messageHelper?.dismissAllDialogs()
        // ACTION_VIEW with the parsed URI lets the system choose which app opens the link, such as
        // a browser.
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
        }
        startActivity(intent)
    }
}
