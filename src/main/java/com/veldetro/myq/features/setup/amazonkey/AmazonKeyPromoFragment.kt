/*
 * Shows an in-garage delivery promo during or after setup and starts key linking from it.
 * onCreateView reads the group ID and the device-setup flag from the arguments, asks the view
 * model for the marketing content, and reports the group and serial number to the linking tracker.
 * Observers on the view model's live data drive the rest. Marketing content fills the texts and
 * image from remote config or from built-in strings. The button's flow either opens an external
 * URL or replaces this screen with the linking web fragment, and errors dismiss the loading dialog
 * and show a toast or dialog. A saved shouldClose flag returns to the device screen on resume
 * after a key setup URL was opened outside device setup.
 */
package com.veldetro.myq.features.setup.amazonkey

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
import com.veldetro.myq.veldetro.databinding.SetupKeyMarketingBinding
import com.veldetro.myq.features.firebase_remote_config.RemoteConfigViewUtils
import com.veldetro.myq.features.setup.DeviceSetupActivity
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.view.ClickableTextSpan
import com.veldetro.myq.view.ImageLoader
import java.util.UUID
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.helpers.DialogHelper
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.firebase_remote_config.PromoFullscreenModelV4
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.internal.api.tracker.kochava.KochavaTracker.EventName

class AmazonKeyPromoFragment : SetupBaseFragment(), RemoteConfigViewUtils.TextActionCallback {

    /**
     * Holds the view binding only while the view exists; onDestroyView clears it, so getBinding is
     * valid only between onCreateView and onDestroyView.
     */
    private var binding: SetupKeyMarketingBinding? = null

    /**
     * Taken from the hosting activity in onCreateView; if there is no base activity it stays null,
     * and every loading dialog and toast call through it is skipped.
     */
    private var messageHelper: DialogHelper2? = null
    private var isDeviceSetup: Boolean = false
    /**
     * Set from the "group_id" argument in onCreateView, before any observer or click handler reads
     * it.
     */
    private lateinit var promoGroupID: UUID
    private val api: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * Created lazily on first use in onCreateView and scoped to this fragment, so it and its live
     * data outlive configuration changes.
     */
    private val viewModel: SetupKeyViewModel by lazy {
        ViewModelProviders.of(this).get(SetupKeyViewModel::class.java)
    }

    /**
     * Becomes true once a key setup URL is opened outside device setup. It is saved in
     * onSaveInstanceState and restored in onCreateView, so onResume can still leave the screen
     * after recreation.
     */
    private var shouldClose: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SetupKeyMarketingBinding.inflate(layoutInflater, container, false)
        messageHelper = baseActivity?.messageHelper
        // The blocking loading stays up until the keyMarketing observer dismisses all dialogs when
        // content arrives.
        messageHelper?.showBlockingLoading()

        val requestArgs: Bundle = requireArguments()
        isDeviceSetup = requestArgs.getBoolean("is_device_setup")
        promoGroupID = requestArgs.getSerializable("group_id") as UUID
        if (savedInstanceState != null) {
            shouldClose = savedInstanceState.getBoolean("should_close", false)
        }

        viewModel.initKeyMarketing(isDeviceSetup)

        // The tracker receives the serial number from MyQTools.state.first and the group ID, and
        // complete() is called only after both are set.
        api.keyLinkingTracker.apply {
            setSerialNumber2(MyQTools.state.first)
            setGroupId(promoGroupID)
            complete()
        }

        // Only the "works_with_myq_promo" and "setup_ontech" tags show the up button; any other
        // tag, including null, hides it.
        if (tag != "works_with_myq_promo" && tag != "setup_ontech") {
            setHomeUpButtonVisible(false)
        } else {
            setHomeUpButtonVisible(true)
        }
        setHasOptionsMenu(true)
        // Example: with isDeviceSetup true and tag
        // "device_setup_success_hawkeye_gdo_key_marketing", the title is in_garage_delivery rather
        // than device_setup_complete; with isDeviceSetup false it is always in_garage_delivery.
        val titleResId = if (isDeviceSetup && tag != "device_setup_success_hawkeye_gdo_key_marketing") {
            R.string.device_setup_complete
        } else {
            R.string.in_garage_delivery
        }
        setTitleResource(titleResId)
        setMenuVisibility(true)

        // Observers are bound to the view lifecycle, so they stop at onDestroyView and are
        // registered afresh whenever the view is recreated.
        observeViewModel()

        return getBinding().root
    }

    private fun getBinding(): SetupKeyMarketingBinding {
        return binding!!
    }

    private fun setupClickListeners() {
        getBinding().apply {
            buttonAction.setOnClickListener {
                startPrimeMemberFlow()
            }

            // Tapping the terms span shows a loading dialog and asks the view model for the terms
            // URL; the answer comes back through termsAndConditionsUrl or termsAndConditionsError.
            ClickableTextSpan.makeUnderlinedClickable(
                textSixth,
                getString(R.string.amazon_key_terms_and_conditions),
                R.color.myq_blue_light,
                true
            ) {
                // Handle onClick action
                messageHelper?.showLoading()
                val termsAndConditionsPageName = getString(R.string.key_by_amazon_terms_and_conditions)

                viewModel.loadTermsAndConditions(termsAndConditionsPageName)
            }
        }
    }

    private fun observeViewModel() {
        viewModel.keyMarketing.observe(viewLifecycleOwner) { remoteConfig ->
            bindRemoteConfig(remoteConfig)

            // Ends the blocking loading that onCreateView started.
            messageHelper?.dismissAllDialogs()
        }

        viewModel.termsAndConditionsUrl.observe(viewLifecycleOwner) { url ->
            openUrl(url)
        }

        viewModel.termsAndConditionsError.observe(viewLifecycleOwner) { termsAndConditionsError ->
            messageHelper?.dismissAllDialogs()

            // A null or empty message falls back to the generic network error string.
            val toast = if (termsAndConditionsError.isNullOrEmpty()) {
                Toast.makeText(activity, R.string.NoNetworkError, Toast.LENGTH_LONG)
            } else {
                Toast.makeText(activity, termsAndConditionsError, Toast.LENGTH_LONG)
            }

            toast.show()
        }

        // Reached after checkAmazonMShopEnabled. True asks the view model for a key setup URL for
        // this group and logs the MShop step; false opens the in-app linking screen instead.
        viewModel.amazonMShopEnabled.observe(viewLifecycleOwner) { flag ->
            if (flag) {
                // Start Amazon MShop flow
                viewModel.setupKey(true, promoGroupID.toString())

                api.logViewItemEvent(
                    AnalyticsCategory.MYQ_KEY_SETUP_STEPS,
                    AnalyticsAction.SETUP_MSHOP, promoGroupID.toString(), null)
            } else {
                // Start Amazon Linking Account Flow
                navigateToLinking()
            }
        }

        viewModel.keySetupUrl.observe(viewLifecycleOwner) { url ->
            messageHelper?.dismissAllDialogs()

            // Outside device setup the flag is set before leaving the app, so coming back here
            // sends the user to the device screen.
            if (!isDeviceSetup) {
                shouldClose = true
            }

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }

        viewModel.keySetupError.observe(viewLifecycleOwner) { errorMessage ->
            messageHelper?.dismissAllDialogs()
            DialogHelper.getInstance().showErrorMessage(activity, errorMessage)
        }

        // Second step after startKeyContinue: if the returned package is installed, the MShop
        // check runs next; otherwise linking starts directly.
        viewModel.keyContinuePackageName.observe(viewLifecycleOwner) { keyContinueActionPackageName ->
            if (MyQTools.isPackageInstalled(baseActivity, keyContinueActionPackageName)) {
                viewModel.checkAmazonMShopEnabled()
            } else {
                // Package not installed continue normal flow
                navigateToLinking()
            }
        }

        viewModel.keyContinueError.observe(viewLifecycleOwner) { errorMessage ->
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
    }

    /**
     * Replaces this screen with the web linking fragment under the tag "setup_amazon_key_linking",
     * passing the device-setup flag and the group ID as a string.
     */
    private fun navigateToLinking() {
        messageHelper?.dismissAllDialogs()

        val screen: SetupBaseFragment = AmazonKeyWebFragment.newInstance(isDeviceSetup, promoGroupID.toString())

        changeFragment2(screen, "setup_amazon_key_linking")
    }

    /**
     * Used for the terms URL and for remote config text actions; unlike the key setup URL it never
     * sets shouldClose.
     */
    private fun openUrl(url: String) {
        messageHelper?.dismissAllDialogs()

        val intent = Intent(Intent.ACTION_VIEW)
        intent.setData(Uri.parse(url))
        startActivity(intent)
    }

    /**
     * Built-in content used when remote config is missing or malformed. Each of the four prompts
     * gets its decoration string highlighted through RemoteConfigViewUtils, and the action button
     * is always shown here.
     */
    private fun populatePromoV4() {
        getBinding().apply {
            textFifth.text = getString(R.string.promo_v4_title)

            textFirst.text = RemoteConfigViewUtils.highlightWord(
                getString(R.string.promo_v4_prompt1),
                getString(R.string.promo_v4_prompt1_decoration),
                1
            )

            textSecond.text = RemoteConfigViewUtils.highlightWord(
                getString(R.string.promo_v4_prompt2),
                getString(R.string.promo_v4_prompt2_decoration),
                1
            )

            textThird.text = RemoteConfigViewUtils.highlightWord(
                getString(R.string.promo_v4_prompt3),
                getString(R.string.promo_v4_prompt3_decoration),
                1
            )

            textFourth.text = RemoteConfigViewUtils.highlightWord(
                getString(R.string.promo_v4_prompt4),
                getString(R.string.promo_v4_prompt4_decoration),
                1
            )

            textSixth.text = getString(R.string.amazon_key_terms_and_conditions)

            imageSecond.setImageDrawable(resources.getDrawable(R.drawable.promo_v4_logo, context?.theme))

            promoV4Image.setImageDrawable(resources.getDrawable(R.drawable.garage_delivery_promo_v4, context?.theme))

            buttonAction.visibility =  View.VISIBLE
            buttonAction.text = getString(R.string.prime_member_button)

            // In this path the listeners are always attached. In the remote config path they are
            // attached only when the button is enabled, which also covers the terms span.
            setupClickListeners()
        }
    }

    /**
     * Remote config is used only when it has exactly four text entries, mapped in order onto
     * textFirst through textFourth. For example, null or a list of three falls back to
     * populatePromoV4.
     */
    private fun bindRemoteConfig(remoteConfig: PromoFullscreenModelV4?) {

        if (remoteConfig == null) {
            populatePromoV4()
        } else if (remoteConfig.remoteConfigTextView.size != 4) {
            populatePromoV4()
        } else {
            val textViews = listOf(
                getBinding().textFirst,
                getBinding().textSecond,
                getBinding().textThird,
                getBinding().textFourth
            )

            textViews.forEachIndexed { index, textView ->
                RemoteConfigViewUtils.applyTextConfig(
                    textView,
                    remoteConfig.remoteConfigTextView[index],
                    false,
                    this
                )
            }
            RemoteConfigViewUtils.applyTextConfig(
                getBinding().textFifth,
                remoteConfig.promoHeaderV4,
                true,
                this
            )
            RemoteConfigViewUtils.applyTextConfig(
                getBinding().textSixth,
                remoteConfig.remoteConfigTextTandC,
                true,
                this
            )

            // The image is shown and loaded from promoMediaV4, whereas the fallback path sets
            // fixed drawables.
            getBinding().promoV4Image.visibility = View.VISIBLE
            ImageLoader.loadImage(requireContext(), getBinding().promoV4Image, remoteConfig.promoMediaV4)

            if (remoteConfig.remoteConfigButton.enabled) {
                setupClickListeners()
                getBinding().buttonAction.visibility = View.VISIBLE
                RemoteConfigViewUtils.applyButtonConfig(
                    getBinding().buttonAction,
                    remoteConfig.remoteConfigButton
                )
            } else {
                getBinding().buttonAction.visibility = View.GONE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the views once they are destroyed; any getBinding call after this would throw a
        // NullPointerException through its non-null assertion.
        binding = null
    }

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.AMAZON_PROMOTION_V2
    }

    /**
     * Called back by RemoteConfigViewUtils for text actions, since this fragment is passed as the
     * callback in bindRemoteConfig.
     */
    override fun onActionSelected(url: String) {
        openUrl(url)
    }

    /**
     * Logs the checkout, Kochava and key tracker events, then branches. The "setup_ontech" tag
     * launches DeviceSetupActivity for the pro on-tech flow. Otherwise, without an Amazon account
     * it starts the key-continue chain (package check, then MShop check), and with one it goes
     * straight to linking.
     */
    fun startPrimeMemberFlow() {
        api.logCheckoutEvent(AnalyticsCategory.MYQ_KEY_SETUP_STEPS,
                             AnalyticsAction.PRIME_MEMBER,
                             promoGroupID.toString())
        api.kochavaTracker.trackScreen(EventName.KEY_LINK_START.value)
        api.amazonKeyTracker.onConnected()

        if (tag == "setup_ontech") {
            // Pro dealer on-tech setup
            val intent = Intent(activity, DeviceSetupActivity::class.java)
            intent.putExtra("pro_dealer_setup_ontech", true)
            intent.putExtra("request_tag", "setup_amazon_key_linking_pro_flow_ontech")
            startActivity(intent)
        } else {
            // Check if Amazon is linked to the account
            if (!viewModel.isAmazonAccount()) {
                // Presume Amazon isn't linked
                messageHelper?.showLoading()

                val requestPackageName = getString(R.string.key_by_amazon_continue_action_pn)
                viewModel.startKeyContinue(requestPackageName)
            } else {
                navigateToLinking()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menu.clear()
        inflater.inflate(R.menu.menu_exit, menu)
    }

    override fun onResume() {
        super.onResume()
        // Only true after a key setup URL was opened outside device setup; the user returns to the
        // device screen instead of this promo.
        if (shouldClose) {
            requireBaseActivity().showDeviceScreen()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("should_close", shouldClose)
    }

    companion object {
        @JvmStatic
        fun newInstance(groupId: UUID?, isDeviceSetup: Boolean): AmazonKeyPromoFragment {
            val fragment: AmazonKeyPromoFragment = AmazonKeyPromoFragment()
            val arguments = Bundle()

            arguments.putSerializable("group_id", groupId)
            arguments.putBoolean("is_device_setup", isDeviceSetup)

            fragment.arguments = arguments

            return fragment
        }
    }
}
