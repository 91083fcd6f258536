/*
 * Runs a hub-installation wizard in which each instance of one fragment class shows a single step,
 * chosen by comparing its fragment tag against the constants in the companion object. That tag
 * selects the title, layout, instruction text, image, animation and analytics screen. Each Next
 * click starts a new instance with the next step's constant, in the order tools, location, mark
 * location, drill, wall anchors, screws, mount, power up. At power up the key view model checks
 * eligibility, and its observed result routes to either the promo screen or the success screen. On
 * the gateway hub, a delayed runnable swaps the step image for an animation and is cancelled in
 * onPause.
 */
package com.veldetro.myq.features.setup.smartgaragehub

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.places.DeviceTypes
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.SmartHubSetupSuccessFragment
import com.veldetro.myq.features.setup.amazonkey.AmazonKeyPromoFragment
import com.veldetro.myq.features.setup.amazonkey.SetupKeyViewModel
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi

class SmartHubSetupStepFragment : SetupBaseFragment() {
    /**
     * Lazy, so the provider lookup happens on first use; it is scoped to this fragment, so each
     * step instance gets its own view model.
     */
    private val setupKeyViewModel by lazy {
        ViewModelProviders.of(this).get(SetupKeyViewModel::class.java)
    }
    /**
     * Used both to log button events and to read the group id handed to the promo screen.
     */
    private val deviceApi: AnalyticsApi = ApiRegistry.trackerApi
    /**
     * Taken from the host activity in onCreateView; if there is no activity it stays null, and the
     * loading and dismiss calls are skipped.
     */
    private var messageHelper: DialogHelper2? = null
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * the delayed swap runs on that thread.
     */
    private val handler = Handler()
    /**
     * Kept as a single instance so onPause can remove exactly the callback that onViewCreated
     * posted.
     */
    private val refreshRunnable = Runnable { refreshSetupContent() }
    /**
     * Keyed by view id. It is cleared in onDestroyView so that a recreated view never gets views
     * from the old hierarchy.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Only mounting steps have an animation. Power up, tools and location return 0, but
     * onViewCreated never schedules the swap for those tags.
     */
    private fun getAnimationResId(): Int {
        return when (tag) {
            SGH_DRILL -> R.drawable.chub_drill_animation
            SGH_MOUNT -> R.drawable.chub_mount_hub
            SGH_MARK_LOCATION -> R.drawable.chub_mark_location
            SGH_WALL_ANCHOR -> R.drawable.chub_wall_anchors_animation
            SGH_SCREWS -> R.drawable.chub_screws_animation
            else -> 0
        }
    }

    /**
     * Chooses by hub type first, then by step. Tools and location return 0 and never pass it to
     * linkGdoButton.
     */
    private fun getImageResId(): Int {
        return if (DeviceTypes.isChubGateway) {
            when (tag) {
                SGH_DRILL -> R.drawable.chub_drill_1
                SGH_MOUNT -> R.drawable.chub_mount_hub_1
                SGH_MARK_LOCATION -> R.drawable.chub_mark_location_1
                SGH_WALL_ANCHOR -> R.drawable.chub_wall_anchors_1
                SGH_PLUGIN -> R.drawable.chub_plugged_in
                SGH_SCREWS -> R.drawable.chub_screws_1
                else -> 0
            }
        } else {
            when (tag) {
                SGH_DRILL -> R.drawable.drill_ceiling
                SGH_MOUNT -> R.drawable.mount_hub_ceiling
                SGH_MARK_LOCATION -> R.drawable.mark_location
                SGH_WALL_ANCHOR -> R.drawable.wall_anchors_ceiling
                SGH_PLUGIN -> R.drawable.sgh_plugged_in
                SGH_SCREWS -> R.drawable.screws_ceiling
                else -> 0
            }
        }
    }

    private fun getInstructionResId(): Int {
        return when (tag) {
            SGH_DRILL -> R.string.drill_holes_in_markings
            SGH_MOUNT -> if (DeviceTypes.isChubGateway) R.string.chub_twist_hub_onto_bracket else R.string.slide_hub_onto_bracket
            SGH_MARK_LOCATION -> if (DeviceTypes.isChubGateway) R.string.chub_mark_location_step else R.string.mark_location_step
            SGH_WALL_ANCHOR -> R.string.push_wall_anchors
            SGH_PLUGIN -> if (DeviceTypes.isChubGateway) R.string.plug_chub_solid_green else R.string.plug_hub_solid_green
            SGH_SCREWS -> if (DeviceTypes.isChubGateway) R.string.chub_screw_mounting_plate else R.string.line_bracket_to_ceiling
            else -> 0
        }
    }

    /**
     * Unlike the resource lookups, tools and location have screens of their own here; any other
     * tag falls back to the base class.
     */
    override fun getAnalyticsScreen(): AnalyticsScreen {
        return when (tag) {
            SGH_DRILL -> AnalyticsScreen.SMARTHUB_SETUP_INSTALL_DRILL
            SGH_MOUNT -> AnalyticsScreen.SMARTHUB_SETUP_INSTALL_MOUNT
            SGH_MARK_LOCATION -> AnalyticsScreen.SMARTHUB_SETUP_INSTALL_MARK_LOCATION
            SGH_WALL_ANCHOR -> AnalyticsScreen.SMARTHUB_SETUP_INSTALL_WALL_ANCHORS
            SGH_PLUGIN -> AnalyticsScreen.SMARTHUB_SETUP_INSTALL_POWER_UP
            SGH_SCREWS -> AnalyticsScreen.SMARTHUB_SETUP_INSTALL_SCREWS
            SMART_HUB_LOCATION -> AnalyticsScreen.SMARTHUB_SETUP_INSTALL_FIND_LOCATION
            SMART_HUB_TOOLS -> AnalyticsScreen.SMARTHUB_SETUP_INSTALL_HUB_TOOLS
            else -> super.getAnalyticsScreen()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Declared var because tools and location throw away the base view and return their own
        // inflated layout instead.
        var view = super.onCreateView(inflater, container, savedInstanceState)
        when (tag) {
            SGH_DRILL -> {
                setTitleResource(R.string.drill)
                linkGdoButton(view, getInstructionResId(), getImageResId())
            }
            SGH_MOUNT -> {
                setTitleResource(R.string.mount)
                linkGdoButton(view, getInstructionResId(), getImageResId())
            }
            SGH_MARK_LOCATION -> {
                setTitleResource(R.string.mark_location)
                linkGdoButton(view, getInstructionResId(), getImageResId())
            }
            SGH_WALL_ANCHOR -> {
                setTitleResource(R.string.wall_anchors)
                linkGdoButton(view, getInstructionResId(), getImageResId())
            }
            SGH_PLUGIN -> {
                setTitleResource(R.string.Power_Up)
                linkGdoButton(view, getInstructionResId(), getImageResId())
            }
            SGH_SCREWS -> {
                setTitleResource(R.string.screws_title)
                linkGdoButton(view, getInstructionResId(), getImageResId())
            }
            SMART_HUB_LOCATION -> {
                setTitleResource(R.string.location)
                view = inflater.inflate(R.layout.smart_hub_location, container, false)
            }
            SMART_HUB_TOOLS -> {
                view = inflater.inflate(if (DeviceTypes.isChubGateway) R.layout.chub_grab_tools else R.layout.smart_hub_grab_tools,
                    container, false)
                setTitleResource(R.string.grab_tools)
            }
        }

        // Read again each time the view is created, so it follows the current host activity.
        messageHelper = baseActivity?.messageHelper
        // Registered once per view creation and tied to the view lifecycle, so a recreated view
        // does not stack duplicate observers.
        observeSetupResult()
        setHomeUpButtonVisible(true)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        when {
            // Only these two custom layouts wire their buttons here. The lookups go through
            // getViewById, so the views are cached.
            tag.equals(SMART_HUB_TOOLS) -> (getViewById(ViewIds.button_ready) as Button).setOnClickListener(this)
            tag.equals(SMART_HUB_LOCATION) -> (getViewById(ViewIds.button_setup_next_step) as Button).setOnClickListener(this)
        }

        // On the newer hub, swap the static step image for its animation after a short delay
        if (DeviceTypes.isChubGateway && tag != SMART_HUB_TOOLS && tag != SMART_HUB_LOCATION && tag != SGH_PLUGIN)
            // The swap happens 5000 ms (5 s) after the view is created. It is posted only here, so
            // if the fragment is paused before it fires, the static image stays after resume.
            handler.postDelayed(refreshRunnable, 5000)
    }

    private fun getKeyViewModel(): SetupKeyViewModel {
        return setupKeyViewModel
    }

    private fun observeSetupResult() {
        getKeyViewModel().keyEligible.observe(viewLifecycleOwner) { keyEligible -> navigateAfterSetup(keyEligible) }
    }

    /**
     * Both null and false go to the plain success screen; only true shows the promo.
     */
    private fun navigateAfterSetup(keyEligible: Boolean?) {
        // Closes the loading dialog shown when Next was pressed on the power-up step.
        messageHelper?.dismissAllDialogs()
        if (keyEligible == true) {
            // Passes the group id from the hub setup tracker together with the true flag.
            changeFragment2(AmazonKeyPromoFragment.newInstance(deviceApi.hubSetupTracker.getGroupId(),
                true), "device_setup_success_key_marketing")
        } else {
            changeFragment2(SmartHubSetupSuccessFragment(), "setup_device_success")
        }
    }

    /**
     * For example, pressing Next on mark location logs NEXT and then starts a new instance tagged
     * sgh_drill.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.button_ready -> {
                deviceApi.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.READY)
                changeFragment2(SmartHubSetupStepFragment(), SMART_HUB_LOCATION)
            }

            R.id.button_setup_next_step -> {
                deviceApi.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.NEXT)
                changeFragment2(SmartHubSetupStepFragment(), SGH_MARK_LOCATION)
            }

            // The shared Next button follows the chain mark location, drill, wall anchors, screws,
            // mount, power up; any other tag only logs the event.
            R.id.button_setup_next -> {
                deviceApi.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.NEXT)
                when (tag) {
                    SGH_DRILL -> changeFragment2(SmartHubSetupStepFragment(), SGH_WALL_ANCHOR)
                    SGH_MOUNT -> changeFragment2(SmartHubSetupStepFragment(), SGH_PLUGIN)
                    SGH_MARK_LOCATION -> changeFragment2(SmartHubSetupStepFragment(), SGH_DRILL)
                    SGH_WALL_ANCHOR -> changeFragment2(SmartHubSetupStepFragment(), SGH_SCREWS)
                    // Power up does not navigate directly. Navigation waits for the eligibility
                    // result delivered through keyEligible.
                    SGH_PLUGIN -> {
                        messageHelper?.showLoading()
                        // The eligible area list comes from a string resource, and the result
                        // arrives through the observer set up in observeSetupResult.
                        getKeyViewModel().checkKeyEligibilityMain(getString(R.string.key_by_amazon_eligible_zips))
                    }
                    SGH_SCREWS -> changeFragment2(SmartHubSetupStepFragment(), SGH_MOUNT)
                }
            }
        }
    }

    /**
     * Reuses linkGdoButton on the current view, putting the animation resource in the slot where
     * onCreateView put the static image.
     */
    private fun updateHeaderInstructions() {
        val instructionResId = getInstructionResId()
        val animationResId = getAnimationResId()
        linkGdoButton(view, instructionResId, animationResId)
    }

    private fun refreshSetupContent() {
        updateHeaderInstructions()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onPause() {
        super.onPause()
        // Removes the pending image-to-animation swap, so it cannot run while the fragment is
        // paused or after its view is gone.
        handler.removeCallbacks(refreshRunnable)
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Memoizes findViewById. A miss is not cached, so it is retried on the next call, and the
     * method returns null while there is no view.
     */
    fun getViewById(id: Int): View? {
        var cachedView = viewCache[id]
        if (cachedView == null) {
            cachedView = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cachedView
        }
        return cachedView
    }

    companion object {
        /**
         * Each step's tag value; the when branches and the next-step navigation compare against
         * these strings.
         */
        private const val SMART_HUB_LOCATION = "sgh_location"
        private const val SMART_HUB_TOOLS = "sgh_grab_tools"
        private const val SGH_DRILL = "sgh_drill"
        private const val SGH_MOUNT = "sgh_mount"
        private const val SGH_MARK_LOCATION = "sgh_mark_location"
        private const val SGH_WALL_ANCHOR = "sgh_wall_anchors"
        private const val SGH_PLUGIN = "sgh_power_up"
        private const val SGH_SCREWS = "sgh_screws"
    }
}
