/*
 * Shows a progress screen while a motor is being paired and reacts to the pairing state published
 * by its view model. The serial number is read from the arguments in onCreate and handed to the
 * view model through a custom factory. A Connected state logs a success screen view, swaps the
 * progress indicator for a done icon and opens the paired screen two seconds later. A Failed state
 * opens the failure screen at once, and any other state leaves the screen as it is.
 */
package com.veldetro.myq.features.setup.motorpairing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.VkpPairingConnectedMotorBinding
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.setup.motorpairing.VkpPairingConnectedMotorViewModel.PairingState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class VkpPairingConnectedMotorFragment : BaseFragment() {
    private var _binding: VkpPairingConnectedMotorBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that window requireNotNull
     * throws.
     */
    private val binding get() = requireNotNull(_binding)

    /**
     * The factory reads vkpSerialNumber, which is only set in onCreate; viewModels creates the
     * model lazily on first access, here in onViewCreated, so any earlier access would throw
     * UninitializedPropertyAccessException.
     */
    private val viewModel: VkpPairingConnectedMotorViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // modelClass is ignored and the result cast, so this factory can only serve this
                // one view model type.
                return VkpPairingConnectedMotorViewModel(vkpSerialNumber) as T
            }
        }
    }

    private lateinit var vkpSerialNumber: String

    private val analyticsApi = ApiRegistry.trackerApi

    override fun getAnalyticsScreen(): AnalyticsScreen
        = AnalyticsScreen.VKP_SETUP_PAIRING_MOTOR

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vkpSerialNumber = checkNotNull(requireArguments().getString("vkp_serial_number"))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = VkpPairingConnectedMotorBinding.inflate(inflater, container, false)
        return _binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the fragment keeps no reference to a destroyed view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setActionBarVisible(true)
        setHomeUpButtonVisible(false)
        setTitleResource(R.string.pairing)

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the
        // handlers below can rely on binding being set.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                PairingState.Connected -> {
                    onSuccessfullyPaired()
                }
                PairingState.Failed -> {
                    navigateToUnableToPair()
                }
                else -> {
                    // Stay on screen
                }
            }
        }
    }

    private fun onSuccessfullyPaired() {
        // Records a separate screen view for the success state, because getAnalyticsScreen always
        // reports the pairing screen.
        analyticsApi.logScreenView(
            requireActivity(),
            AnalyticsScreen.VKP_SETUP_PAIR_MOTOR_SUCCESS.value,
            VkpPairingConnectedMotorFragment::class.java.simpleName
        )

        binding.vkpPairingConnectedMotorDoneIcon.visibility = View.VISIBLE
        binding.vkpPairingConnectedMotorProgress.visibility = View.GONE

        // Runs in the view's lifecycle scope, so the 2000 ms wait and the navigation are cancelled
        // if the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(2000)
            changeFragment(VkpMotorPairedFragment.newInstance(vkpSerialNumber), "vkp_motor_paired")
        }
    }

    private fun navigateToUnableToPair() {
        changeFragment(PairingFailureFragment(), "vkp_unable_to_pair")
    }

    companion object {
        @JvmStatic
        fun newInstance(vkpSerialNumber: String): VkpPairingConnectedMotorFragment {
            val fragment = VkpPairingConnectedMotorFragment()
            fragment.arguments = bundleOf("vkp_serial_number" to vkpSerialNumber)
            return fragment
        }
    }
}
