/*
 * Shows the devices supplied by the attached host as selectable cards and reports the chosen one
 * back to the host. The host's list flows into SelectGdoViewModel when the view is created. The
 * view model's device list, next-enabled flag and empty flag then drive the adapter, the Next
 * button and the no-device message. Card taps go through the adapter listener into the view
 * model's selection, and Next hands the selected device to the host. The header text and the
 * analytics screen come from Options, which newInstance stores in the fragment arguments.
 */
package com.veldetro.myq.features.setup

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.DeviceCardAdapter
import com.veldetro.myq.veldetro.databinding.FragmentSetupSelectGdoBinding
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleIfTrue
import com.veldetro.utils.optionsToBundle
import com.veldetro.utils.requireOptions
import myq.sdk.ApiRegistry
import myq.sdk.data.model.Device2
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

/**
 * Lets the user pick one garage door from the devices supplied by the host.
 */
class SelectGdoFragment : BaseFragment() {
    data class Options(
        val headerTextId: Int,
        val analyticsScreenName: AnalyticsEvents.AnalyticsScreen
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(
            out: Parcel,
            i: Int
        ) {
            // Field order must match createFromParcel: the int first, then the enum constant's
            // name as a string.
            out.writeInt(headerTextId)
            out.writeString(analyticsScreenName.name)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Options> =
                object : Parcelable.Creator<Options> {
                    // Throws if the stored name is null or no longer matches an
                    // AnalyticsEvents.AnalyticsScreen constant.
                    override fun createFromParcel(`in`: Parcel): Options {
                        return Options(
                            `in`.readInt(),
                            AnalyticsEvents.AnalyticsScreen.valueOf(`in`.readString()!!)
                        )
                    }

                    override fun newArray(size: Int): Array<Options?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    interface Host {
        fun onDeviceSelected(device: Device2)

        /**
         * Devices the user can choose from.
         */
        fun getDevices(): List<Device2>
    }

    /**
     * Set in onAttach and cleared in onDetach, so host calls made outside that window do nothing.
     */
    private var host: Host? = null

    private val viewModel: SelectGdoViewModel by viewModels()

    private var _binding: FragmentSetupSelectGdoBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws.
     */
    private val binding
        get() = _binding ?: throw RuntimeException("FragmentSetupSelectGdoBinding is null")

    private val analytics: AnalyticsApi = ApiRegistry.trackerApi
    /**
     * Read lazily from the fragment arguments on first use; newInstance is what puts them there.
     */
    private val options: Options by lazy {
        requireOptions()
    }
    /**
     * Created once per fragment instance and reused when the view is recreated. Each card change
     * logs SELECT_GDO only when the card becomes selected. It then passes the serial and new state
     * to the view model, which clears every other selection.
     */
    private val adapter: DeviceCardAdapter by lazy {
        DeviceCardAdapter(
            listener = {
                if (it.isSelected) {
                    analytics.logSimpleEvent(
                        AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
                        AnalyticsEvents.AnalyticsAction.SELECT_GDO
                    )
                }

                viewModel.updateSelection(it.serialNumber, it.isSelected)
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstaceState: Bundle?
    ): View {
        _binding = FragmentSetupSelectGdoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is not held while the fragment itself lives on.
        _binding = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The context the fragment attaches to must implement Host; otherwise attaching fails with
        // ClassCastException.
        host = requireContext() as? Host
            ?: throw ClassCastException("Host must implement ${Host::class.java.simpleName}")
    }

    override fun onDetach() {
        super.onDetach()

        host = null
    }

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen {
        return options.analyticsScreenName
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        setTitleResource(R.string.GarageDoor)

        setupViews()
        observeViewModel()

        // The host's devices are loaded after the observers are attached, on every view creation,
        // so the list and any selection are rebuilt from the host each time.
        host?.let {
            viewModel.setGdos(it.getDevices())
        }
    }

    private fun observeViewModel() {
        // Observers are tied to viewLifecycleOwner so they stop with the view that owns the
        // binding.
        viewModel.getDevices().observe(viewLifecycleOwner) { adapter.updateItems(it) }

        viewModel.getNextEnabled().observe(viewLifecycleOwner) {
            binding.setupSelectGdoBtnNext.isEnabled = it
        }

        // The list and the message are shown exclusively: true shows only the message, false only
        // the list.
        viewModel.getNoDevices().observe(viewLifecycleOwner) { isVisible ->
            binding.setupSelectGdoRecycler.setVisibleIfTrue(!isVisible)
            binding.setupSelectGdoTxtNoDevice.setVisibleIfTrue(isVisible)
        }
    }

    private fun setupViews() {
        binding.titleText.setText(options.headerTextId)

        binding.setupSelectGdoRecycler.adapter = adapter
        binding.setupSelectGdoRecycler.setHasFixedSize(true)

        binding.setupSelectGdoBtnNext.setOnSafeClickListener {
            // Does nothing when no card is selected; the button's enabled state follows the same
            // check through nextEnabled.
            viewModel.getSelectedDevice()?.let { device ->
                analytics.logSimpleEvent(
                    AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
                    AnalyticsEvents.AnalyticsAction.NEXT
                )

                host?.onDeviceSelected(device)
            }
        }

        // If the activity is not a SetupBaseActivity, the event is still logged but no setup
        // screen is opened.
        binding.setupSelectGdoBtnConnectDifferentGdo.setOnSafeClickListener {
            analytics.logSimpleEvent(
                AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
                AnalyticsEvents.AnalyticsAction.ADD_A_DIFFERENT_DEVICE
            )

            (activity as? SetupBaseActivity)?.openProDealerSetup()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(configurationOptions: Options): SelectGdoFragment {
            val fragment = SelectGdoFragment()
            // Options go into the arguments bundle so they are kept with the fragment and read
            // back by the lazy options property.
            val args = optionsToBundle(configurationOptions)
            fragment.arguments = args
            return fragment
        }
    }
}
