/*
 * Lets the user pick a brand from a list loaded through the activity-scoped
 * TransmitterLearnViewModel, then moves to the next setup screen once the model returns color
 * options. onViewCreated copies setup flags from AddDeviceActivity into the model, asks for brand
 * names and starts observing. brandsLoaded either fills the list, with a localized "other" entry
 * added, or offers a retry. onItemClick selects the brand, requests questions and sets
 * colorsRequested. colorsLoaded acts only while that flag is set and picks one of four screens.
 */
package com.veldetro.myq.features.setup.smartgaragehub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.FilterableStringAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.places.devices.DeviceItem
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.features.places.devices.TransmitterLearnViewModel
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class SelectBrandFragment : BaseFragment(), AdapterView.OnItemClickListener {

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen
        = AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_PAIR_MOTOR_SELECT_BRAND

    /**
     * Assigned in onCreate, so it is ready before onViewCreated writes the setup flags into it.
     */
    private lateinit var viewModel: TransmitterLearnViewModel
    /**
     * Backing list for the adapter. showBrandList refills it, with otherBrand always last.
     */
    private val brands: ArrayList<String> = ArrayList()

    private var brandAdapter: FilterableStringAdapter? = null
    /**
     * Guards colorsLoaded so that only color data arriving after a brand tap on this screen
     * triggers navigation, such as data the model already holds when observing starts. It is reset
     * on first use, so each tap navigates at most once.
     */
    private var colorsRequested = false
    /**
     * Localized label, read in onCreate. It is shown as the last list entry and mapped back to the
     * fixed key "Other" in onItemClick.
     */
    private lateinit var otherBrand: String
    private val analytics: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * Looked up on every access. requireView throws when the fragment has no view, so this is only
     * used from onViewCreated onward.
     */
    private val brandList: ListView
        get() = requireView().findViewById(ViewIds.brandList)

    /**
     * Returns null when the fragment has no view.
     */
    private val progressView: ProgressBar?
        get() = view?.findViewById(ViewIds.progressBar)

    /**
     * Cancel leaves the screen through a back press. Try Again requests the brands again, and the
     * result comes back through the same brandNames observer.
     */
    private fun showBrandLoadError() {
        baseActivity.messageHelper.showDialogWithButtons(
            R.string.QuestionError, R.string.brand_error,
            R.string.Cancel, R.string.TryAgain,
            { _, _ -> onLoadErrorCancel() },
            { _, _ -> onLoadErrorRetry() }
        )
    }

    private fun onLoadErrorCancel() {
        baseActivity.onBackPressed()
    }

    private fun onLoadErrorRetry() {
        viewModel.refreshBrandNames()
    }

    private fun observeViewModel() {
        viewModel.brandNames.observe(viewLifecycleOwner, Observer { brandsLoaded(it) })
        viewModel.colorOptionsData.observe(viewLifecycleOwner, Observer { colorsLoaded(it) })
        viewModel.errorMessage.observe(viewLifecycleOwner, Observer { errorMessage(it) })
    }

    /**
     * A null value means no result yet; it is ignored and the progress bar stays visible. An empty
     * list counts as a load failure.
     */
    private fun brandsLoaded(brandList: ArrayList<String>?) {
        if (brandList != null) {
            progressView!!.visibility = View.GONE
            if (brandList.isEmpty()) {
                showBrandLoadError()
            } else {
                showBrandList(brandList)
            }
        }
    }

    /**
     * The choice depends on whether colors came back and whether learning is active or completed.
     * For example, a non-empty list with both flags false goes to SmartHubLocateFragment, and an
     * empty list with learnActive true goes to LearnButtonFragment.
     */
    private fun colorsLoaded(buttonColors: ArrayList<DeviceItem>?) {
        if (buttonColors != null && colorsRequested) {
            colorsRequested = false
            progressView!!.visibility = View.GONE

            val fragment: BaseFragment
            val tag: String

            if (buttonColors.isNotEmpty()) {

                if (viewModel.learnActive || viewModel.learnCompleted) {
                    fragment = SelectButtonColorFragment.newInstance(
                        SelectButtonColorFragment.Options(
                            AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_PAIR_MOTOR_SELECT_COLOR
                        )
                    )
                    tag = "tag_sgh_select_color"
                } else {
                    fragment = SmartHubLocateFragment.newInstance(
                        SmartHubLocateFragment.Options(
                            AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_PAIR_MOTOR_LOCATE_BUTTON
                        )
                    )
                    tag = "tag_sgh_locate_button"
                }

            } else {

                if (viewModel.learnActive || viewModel.learnCompleted) {
                    fragment = LearnButtonFragment.newInstance()
                    tag = "tag_sgh_push_button"
                } else {
                    fragment = GarageHubCompatibilityFragment()
                    tag = "tag_sgh_other_motor_compatibility_note"
                }

            }

            changeFragment(fragment, tag)
        }
    }

    /**
     * A null message is ignored. Any other message is shown in a dialog with only an OK button.
     */
    private fun errorMessage(message: String?) {
        if (message != null) {
            baseActivity.messageHelper.showTextPositive(getString(R.string.QuestionError), message, R.string.OK, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping the model to the activity lets the following setup screens read the brand and
        // device id chosen here.
        viewModel = ViewModelProviders.of(baseActivity).get(TransmitterLearnViewModel::class.java)
        otherBrand = getString(R.string.other_label)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setTitleResource(R.string.brand)
        // Without this call, onPrepareOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.smart_hub_select_gdo_brand, container, false)
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // This is null when no adapter has been set yet. equals on a null item then returns false,
        // so the null passes through unchanged.
        var item: String? = this.brandAdapter?.getItem(position) as String?

        // the localized "other" entry is reported under a fixed key
        if (item.equals(otherBrand)) {
            item = "Other"
        }

        sendBrandAnalytics(item)

        // The flag is set before the model calls so that the color result they produce passes the
        // guard in colorsLoaded.
        progressView?.visibility = View.VISIBLE
        colorsRequested = true
        viewModel.selectBrand(item)
        viewModel.requestQuestions()
    }

    private fun sendBrandAnalytics(selectedBrand: String?) {
        // dont' try to report a null brand value
        if (selectedBrand != null) {
            val brandCode = viewModel.getCodeForBrand(selectedBrand)
            // dont' try to report a null brand code
            if (null != brandCode) {
                // Only the fixed key "Other" counts as an unknown brand. Every other brand that
                // has a code is logged as known.
                val action =
                    if (selectedBrand == "Other") AnalyticsEvents.AnalyticsAction.OTHER_BRAND else AnalyticsEvents.AnalyticsAction.KNOWN_BRAND
                analytics.logSelectContentEvent(
                    AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
                    action,
                    null,
                    brandCode,
                    null
                )
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Clearing first replaces any items already in the menu, so only the exit menu appears on
        // this screen.
        menu.clear()
        val inflater = MenuInflater(activity)
        inflater.inflate(R.menu.menu_exit, menu)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // deviceId comes from the second component of MyQTools.state. attemptCount falls back to 0
        // when there are no arguments, and Bundle.getInt also returns 0 for a missing key.
        viewModel.deviceId = MyQTools.state.second
        viewModel.attemptCount = arguments?.getInt(ERROR_COUNT) ?: 0
        // The host must be an AddDeviceActivity; any other activity makes these casts throw.
        viewModel.learnActive = (activity as AddDeviceActivity).isProDealerSetup
        viewModel.learnCompleted = (activity as AddDeviceActivity).isProDealerSetupOntech
        viewModel.skipLearn = (activity as AddDeviceActivity).isAlternateProDealerSetupOntech

        // The Up button is hidden only when learnActive and learnCompleted are both true. For
        // example, true and false leaves it visible.
        setHomeUpButtonVisible(!viewModel.learnActive || !viewModel.learnCompleted)

        brands.clear()

        brandList.onItemClickListener = this

        // Brand names are requested each time the view is created. brandsLoaded receives them
        // through the observer registered on the next line.
        viewModel.refreshBrandNames()

        observeViewModel()
    }

    /**
     * For example, ["A", "B"] becomes ["A", "B", otherBrand]. A new adapter is built on every call
     * rather than updating the old one.
     */
    private fun showBrandList(brands: ArrayList<String>) {
        this.brands.clear()
        this.brands.addAll(brands)
        this.brands.add(otherBrand)

        brandAdapter = FilterableStringAdapter(
            baseActivity,
            R.layout.simple_list_item,
            R.id.text_simple_list_item,
            this.brands
        )
        brandList.adapter = brandAdapter
    }

    companion object {

        private const val ERROR_COUNT = "error_count"

        /**
         * The error count is stored under ERROR_COUNT, which onViewCreated copies into
         * viewModel.attemptCount.
         */
        fun create(errorCount: Int): SelectBrandFragment {
            val fragment = SelectBrandFragment()

            val args = Bundle()
            args.putInt(ERROR_COUNT, errorCount)
            fragment.arguments = args

            return fragment
        }

    }
}
