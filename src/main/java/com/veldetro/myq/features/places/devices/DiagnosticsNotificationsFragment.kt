/*
 * Shows a switch that turns diagnostics notifications on or off and a pull-to-refresh layout that
 * reloads them, both backed by a fragment-scoped view model. The binding exists only between
 * onCreateView and onDestroyView, and every observer is tied to the view lifecycle. Switch taps go
 * to the view model, and values coming back are written with the listener detached, so they send
 * no new request.
 */
package com.veldetro.myq.features.places.devices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.fragment.app.viewModels
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.FragmentDeviceDiagnosticsNotificationsBinding
import com.veldetro.myq.common.BaseFragment
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.analytics.AnalyticsEvents

class DiagnosticsNotificationsFragment : BaseFragment() {

    companion object

    private var _binding: FragmentDeviceDiagnosticsNotificationsBinding? = null
    /**
     * Throws IllegalArgumentException if read before onCreateView or after onDestroyView.
     */
    private val binding get() = requireNotNull(_binding)

    /**
     * Created lazily on first access and kept for the fragment's lifetime; the factory runs only
     * at that first access.
     */
    private val viewModel: DeviceDiagnosticsNotificationsViewModel by viewModels {
        DeviceDiagnosticsViewModelFactory(MyQTools.state.second)
    }

    override fun getAnalyticsScreen() = AnalyticsEvents.AnalyticsScreen.DIAGNOSTICS_NOTIFICATIONS

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentDeviceDiagnosticsNotificationsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setTitleResource(R.string.diagnostics_notifications_title)
        setHomeUpButtonVisible(true)

        // toggleListener is declared below, but as a property it is initialized at construction,
        // so it is already set here.
        binding.notificationsSwitch.setOnCheckedChangeListener(toggleListener)

        binding.refreshLayout.setOnRefreshListener {
            viewModel.refresh()
        }

        observeViewModel()
    }

    private val toggleListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        viewModel.setNotificationsEnabled(isChecked)
    }

    private fun observeViewModel() {
        viewModel.loading.observe(viewLifecycleOwner) { loading ->
            binding.refreshLayout.isRefreshing = loading
            // The switch is disabled while a load runs, so it can't be toggled mid-request.
            binding.notificationsSwitch.isEnabled = !loading
        }

        viewModel.notificationsEnabled.observe(viewLifecycleOwner) { enabled ->
            binding.notificationsSwitch.setOnCheckedChangeListener(null)
            binding.notificationsSwitch.isChecked = enabled
            binding.notificationsSwitch.setOnCheckedChangeListener(toggleListener)
        }

        viewModel.errorMessage.observe(viewLifecycleOwner) { message ->
            val errorMessage = message.ifEmpty {
                getString(R.string.something_went_wrong_try_again)
            }
            baseActivity.messageHelper.showTextPositive(
                getString(R.string.error),
                errorMessage,
                R.string.OK
            ) { _, _ -> }
        }
    }

    val viewCache = mutableMapOf<Int, View>()

    fun clearViewCache() {
        viewCache.clear()
    }
}
