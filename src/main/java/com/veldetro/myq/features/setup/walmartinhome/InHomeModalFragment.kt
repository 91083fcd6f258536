/*
 * Shows a rounded-corner dialog promoting the in-home service, filled either from a remote-config
 * promo or from built-in default strings and images. onCreate creates a fresh group ID and asks
 * the view model to load the promo. onViewCreated sizes and hides the layout behind a loading
 * indicator, logs the view, counts the launch and then subscribes to the view model. The first
 * promo emission reveals the layout, wires the click handlers and dismisses the loading indicator,
 * so no button reacts before it arrives. Every logged view and checkout event carries the same
 * group ID, and each link type the view model emits opens the device-setup screen.
 */
package com.veldetro.myq.features.setup.walmartinhome

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.InHomePromptOneBinding
import com.veldetro.myq.common.SessionActivity
import com.veldetro.myq.features.firebase_remote_config.RemoteConfigViewUtils
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.main.HomeTabsActivity
import com.veldetro.myq.view.Visibility
import com.veldetro.utility.helpers.Logger
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.firebase_remote_config.ReminderPromptConfig
import myq.sdk.external.api.AnalyticsApi
import java.util.UUID
import kotlin.math.min

class InHomeModalFragment : DialogFragment() {

    private var binding: InHomePromptOneBinding? = null
    /**
     * Regenerated in every onCreate, so a recreated dialog logs under a new ID; it ties together
     * the view, checkout and linking-tracker events of one showing.
     */
    private lateinit var walmartGroupID: UUID

    private val analytics: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * Scoped to this fragment, so the loaded promo and linking state live only as long as this
     * dialog's ViewModel store.
     */
    private val viewModel: SetupInHomeViewModel by lazy { ViewModelProviders.of(this).get(SetupInHomeViewModel::class.java) }

    override fun getTheme(): Int {
        return R.style.RoundedCornersDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        walmartGroupID = UUID.randomUUID()

        // Starts the load before the view exists; the result arrives through the promo LiveData
        // observed in onViewCreated.
        viewModel.loadPromo()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = InHomePromptOneBinding.inflate(layoutInflater, container, false)
        return binding!!.root
    }

    /**
     * Tells the host the modal is gone before the base teardown; onDestroyView casts the activity
     * to HomeTabsActivity unconditionally. The binding is cleared last, so nothing may touch it
     * after this.
     */
    override fun onDestroyView() {
        (activity as HomeTabsActivity).onInHomeModalDestroyed()
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Reported on each resume, so returning from the setup screens reports progress again.
        analytics.myHomeTracker.onProgress()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sizing happens before any content is shown; see setModalSize.
        setModalSize()
        // Kept hidden until the promo observer chooses between remote and default content, so
        // unfilled views never flash.
        binding!!.rootLayout.visibility = View.GONE

        messageHelper?.showLoading()

        // Registered before any event is logged, so linking events share this showing's group ID.
        analytics.inHomeLinkingTracker.setGroupId(walmartGroupID)

        analytics.logViewItemEvent(
            AnalyticsEvents.AnalyticsCategory.WAL_MODAL_V2,
            AnalyticsEvents.AnalyticsAction.WAL_MODAL_V2,
            walmartGroupID.toString(),
            null
        )

        analytics.myHomeTracker.onStart()

        // Counting is skipped entirely when no current device is set.
        val currentAccount = ApiRegistry.accountApi.currentDevice
        if (currentAccount != null) {

            // Count modal launches and record when it was first shown for this account
            var launchCount = MyQTools.preferenceHelper.getInHomePromptShownCount()
            val firstLaunchTime = MyQTools.preferenceHelper.getInHomePromptState(currentAccount.id)
            // Zero means no first-show time is stored for this account yet, so it is saved once
            // and later showings leave it unchanged.
            if (firstLaunchTime == 0L) {
                MyQTools.preferenceHelper.saveInHomePromptState(currentAccount.id)
            }
            // The count is one preference not keyed by account, so it grows across all accounts on
            // the device.
            launchCount++
            MyQTools.preferenceHelper.setInHomePromptShownCount(launchCount)
        }

        observeViewModel()
    }

    private fun getHostActivity(): SessionActivity? {
        return activity as? SessionActivity
    }

    /**
     * Null whenever the host is not a SessionActivity; every use is null-safe, so loading and
     * popups are then skipped.
     */
    private val messageHelper: DialogHelper2?
        get() = getHostActivity()?.messageHelper

    /**
     * Called from the promo observer, so listeners are attached only once content is bound and are
     * reattached on each later emission.
     */
    private fun setClickListeners() {
        binding!!.actionButton.setOnClickListener {

            analytics.myHomeTracker.onFinish()

            analytics.logCheckoutEvent(
                AnalyticsEvents.AnalyticsCategory.WAL_MODAL_V2,
                AnalyticsEvents.AnalyticsAction.CTA,
                walmartGroupID.toString()
            )

            // Only analytics and the view model are told of the tap; the dialog itself stays open.
            viewModel.trackButtonClick("in_home_free_trial")
        }
        binding!!.text4.setOnClickListener {
            analytics.logCheckoutEvent(
                AnalyticsEvents.AnalyticsCategory.WAL_MODAL_V2,
                AnalyticsEvents.AnalyticsAction.WAL_LEGAL_TERMS,
                walmartGroupID.toString()
            )
            // Opens the setup activity with a request tag naming the terms and conditions, leaving
            // this dialog open underneath.
            val intent = Intent(MyQTools.application, SetupDeviceActivity::class.java)
            intent.putExtra(
                "request_tag",
                "in_home_terms_and_conditions"
            )
            startActivity(intent)
        }
        // Dismisses before logging; the group ID is a field, so the exit event still carries it.
        binding!!.icon5.setOnClickListener {
            dismiss()
            analytics.logCheckoutEvent(
                AnalyticsEvents.AnalyticsCategory.WAL_MODAL_V2,
                AnalyticsEvents.AnalyticsAction.EXIT,
                walmartGroupID.toString()
            )
        }
        binding!!.text6.setOnClickListener {
            analytics.logCheckoutEvent(
                AnalyticsEvents.AnalyticsCategory.WAL_MODAL_V2,
                AnalyticsEvents.AnalyticsAction.WAL_ALREADY_IN_HOME_USER,
                walmartGroupID.toString()
            )
            viewModel.trackButtonClick("in_home_already_subscriber")
        }
    }

    private fun observeViewModel() {

        // A null or disabled promo falls back to the built-in default content.
        viewModel.promo.observe(this) { promo ->
            if (promo == null || !promo.enabled) {
                showDefaultPrompt()
            } else {
                bindPromo(promo)
            }
            setClickListeners()
            // Closes the loading indicator shown in onViewCreated.
            messageHelper?.dismissAllDialogs()
        }

        // Each emitted link type opens the setup activity for in-home linking, passing the type as
        // an extra.
        viewModel.getLinkingType().observe(this) { linkType ->
            val intent = Intent(MyQTools.application, SetupDeviceActivity::class.java)
            intent.putExtra("request_tag", "in_home_linking")
            intent.putExtra("in_home_linking_type", linkType)
            startActivity(intent)
        }

        // The emitted error text is not shown; a generic failure popup appears instead.
        viewModel.getLinkingError().observe(this) { errorMessage ->
            messageHelper?.showInfoPopup(
                getString(R.string.generic_failed_text),
                getString(R.string.generic_failed_title)
            )
        }
    }

    private fun bindPromo(promo: ReminderPromptConfig) {
        binding!!.rootLayout.visibility = View.VISIBLE

        binding!!.apply {
            // The close and skip icons are shown only when the promo allows them.
            icon5.visibility = if (promo.dismissible) View.VISIBLE else View.GONE
            icon6.visibility = if (promo.skippable) View.VISIBLE else View.GONE

            Glide.with(requireContext()).load(promo.title).fitCenter()
                .placeholder(R.drawable.in_home_promo_logo).into(icon1)

            Glide.with(requireContext()).load(promo.subtitle).fitCenter()
                .placeholder(R.drawable.in_home_prompt_one_img).into(icon6)

            RemoteConfigViewUtils.applyTextConfig(text5, promo.header, false, null)
            // Items fill the three text rows in order; with two items, text3 keeps its layout
            // text, and any items past the third are ignored.
            listOf(text1, text2, text3).forEachIndexed { index, tv ->
                if (index < promo.items.size) {
                    RemoteConfigViewUtils.applyTextConfig(tv, promo.items[index], false, null)
                }
            }
            RemoteConfigViewUtils.applyButtonConfig(actionButton, promo.button)
            RemoteConfigViewUtils.applyTextConfig(text6, promo.footer, false, null, Visibility.GONE)
        }
    }

    /**
     * Caps the dimension-resource size at 80% of screen width and 90% of screen height; e.g. a 600
     * px width stays 600 on a 1080 px wide screen but becomes 576 on a 720 px one.
     */
    private fun setModalSize() {
        val widthPx     = resources.getDimension(R.dimen.inhome_modal_width).toInt()
        val heightPx    = resources.getDimension(R.dimen.inhome_modal_height).toInt()
        val maxWidthPx  = (resources.displayMetrics.widthPixels  * 0.80f).toInt()
        val maxHeightPx = (resources.displayMetrics.heightPixels * 0.90f).toInt()

        binding!!.rootLayout.layoutParams.width  = min(widthPx,  maxWidthPx)
        binding!!.rootLayout.layoutParams.height = min(heightPx, maxHeightPx)
    }

    /**
     * Adds this dialog to the given transaction and returns commit()'s result. If the commit
     * throws IllegalStateException, such as after the host saved its state, the error is reported
     * and logged and -1 is returned.
     */
    fun showModal(
        fragmentTransaction: FragmentTransaction,
        tag: String?
    ): Int {
        return try {
            fragmentTransaction.add(this, tag)
            fragmentTransaction.commit()
        } catch (e: IllegalStateException) {
            MyQTools.crashlytics.onException(e)
            Logger.debugTaggedThrowable("Modal", "Exception", e)
            -1
        }
    }

    /**
     * Fills every view from bundled resources and forces the action button and footer visible;
     * used when no enabled promo is available.
     */
    private fun showDefaultPrompt() {
        binding!!.apply {
            rootLayout.visibility = View.VISIBLE
            icon1.setImageDrawable(
                resources.getDrawable(R.drawable.in_home_promo_logo, requireContext().theme)
            )
            icon5.setImageDrawable(
                resources.getDrawable(R.drawable.ic_icon_x_white, requireContext().theme)
            )
            text5.text = getString(R.string.in_home_prompt_one_header)
            actionButton.visibility = View.VISIBLE
            text1.text = getString(R.string.in_home_prompt_1)
            text2.text = getString(R.string.in_home_prompt_2)
            text3.text = getString(R.string.in_home_prompt_3)
            icon6.setImageDrawable(
                resources.getDrawable(R.drawable.in_home_prompt_one_img, requireContext().theme)
            )
            actionButton.text = getString(R.string.in_home_prompt_button_text)
            text6.visibility = View.VISIBLE
        }
    }

    companion object {
    }
}
