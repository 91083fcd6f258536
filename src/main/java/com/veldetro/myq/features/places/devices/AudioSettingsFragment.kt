/*
 * Shows a camera's audio settings: a microphone switch and a volume slider, filled from device
 * info in a shared view model, each sending its change back to that model. onViewCreated sets the
 * activity and the device id before observeViewModel runs, because the view model lookup needs
 * both. Device info rebinds the controls, a failed save reverts the switch and shows an error, and
 * the other events hide the loading indicator and then leave the screen, finish the activity or
 * explain the failure.
 */
package com.veldetro.myq.features.places.devices

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.annotation.IdRes
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.common.MyQBaseActivity
import com.google.android.material.switchmaterial.SwitchMaterial

class AudioSettingsFragment : BaseFragment() {

    private lateinit var viewModel: CameraSettingsViewModel
    
    private lateinit var activity: MyQBaseActivity

    /**
     * Maps view ids to views found in the current view; onDestroyView clears it, so a recreated
     * view never gets views from the old one.
     */
    val viewCache = mutableMapOf<Int, View>()
    
    fun getCachedView(@IdRes id: Int): View? {
        // Returns the cached view, otherwise searches the current view and caches only a non-null
        // hit; a miss, or a call with no view, returns null, and the casts at the call sites would
        // then throw.
        return viewCache[id] ?: view?.findViewById<View?>(id)?.also { viewCache[id] = it }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_audio_settings, container, false)
       
        setCustomTitle(getString(R.string.audio_settings))

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Throws ClassCastException if the host is not a MyQBaseActivity; the reference is kept
        // for its message helper and fragment manager.
        activity = getActivity() as MyQBaseActivity

        arguments?.let {
            // Falls back to an empty string when the key is absent; deviceId lives in the
            // companion, so there is one value shared by every instance.
            deviceId = it.getString(CameraSettingsFragment.DEVICE_ID, "")
        }
        
        // Scoped to the activity, so fragments that ask this activity for the same view model
        // class share one instance; the factory with this id is used only when no instance exists
        // yet.
        viewModel = ViewModelProviders.of(activity, DeviceIdViewModelFactory(deviceId)).get(CameraSettingsViewModel::class.java)
        
        // Observe event changes
        observeViewModel()
    }
    
    fun clearViewCache() {
        viewCache.clear()
    }
    
    companion object {

        private lateinit var deviceId: String

        /**
         * The id goes into arguments, which are restored with the fragment, so onViewCreated can
         * read it back after recreation.
         */
        fun newInstance(deviceId: String) =
            AudioSettingsFragment().apply {
                arguments = Bundle().apply {
                    putString(CameraSettingsFragment.DEVICE_ID, deviceId)
                }
            }
    }
    
    fun observeViewModel() {
        viewModel.getDeviceInfoLiveData().observe(viewLifecycleOwner) { deviceInfo ->
            (getCachedView(ViewIds.audioSwitch) as SwitchMaterial).setOnCheckedChangeListener(null)
            (getCachedView(ViewIds.audioSwitch) as SwitchMaterial).isChecked = deviceInfo?.settings?.mic?.isEnabled ?: false
            // Each delivery replaces the previous listener; the value is set while no listener is
            // attached, so it sends no change.
            bindToggleListener()
            
            (getCachedView(ViewIds.volumeSeekBar) as SeekBar).progress = deviceInfo?.settings?.spk?.volume ?: 0
            // Rebound on each delivery; only onStopTrackingTouch sends anything, so a drag makes
            // one request with the final progress, and the progress set just above sends nothing.
            bindVolumeSlider()

            activity.messageHelper.setLoadingVisible(false)
        }

        viewModel.getStatusOfflineEvent().observe(viewLifecycleOwner) {
            (getCachedView(ViewIds.audioSwitch) as SwitchMaterial).setOnCheckedChangeListener(null)
            (getCachedView(ViewIds.audioSwitch) as SwitchMaterial).isChecked = !(getCachedView(ViewIds.audioSwitch) as SwitchMaterial).isChecked
            bindToggleListener()
            showErrorDialog(getString(R.string.save_camera_settings_error_message), getString(R.string.GenericErrorTitle))
        }

        viewModel.getStatusOnlineEvent().observe(viewLifecycleOwner) {
            showErrorDialog(getString(R.string.save_camera_settings_error_message), getString(R.string.GenericErrorTitle))
        }

        viewModel.getMotionEnabledEvent().observe(viewLifecycleOwner) {
            activity.messageHelper.setLoadingVisible(false)
            activity.supportFragmentManager.popBackStack()
        }

        viewModel.getDeviceOfflineEvent().observe(viewLifecycleOwner) {
            activity.messageHelper.setLoadingVisible(false)

            activity.messageHelper.showPositiveDialogWithFormat(
                R.string.camera_offline_title,
                R.string.camera_offline_message,
                R.string.OK,
            DialogInterface.OnClickListener { _: DialogInterface?, _: Int -> activity.finish() })
        }

        viewModel.getCameraNameEvent().observe(viewLifecycleOwner) { cameraName ->
            activity.messageHelper.setLoadingVisible(false)

            activity.messageHelper.showMessage(
                getString(R.string.vkp_wakeup_try_again_dialog_message, cameraName),
                getString(R.string.vkp_wakeup_try_again_dialog_title)
            )
        }
    }
    
    /**
     * Hides the loading indicator first, then shows a dialog whose OK button only dismisses it.
     */
    private fun showErrorDialog(message: String, title: String) {
        activity.messageHelper.setLoadingVisible(false)
        activity.messageHelper.showTextPositive(title, message, R.string.OK) { _, _ -> }
    }
    
    private fun bindToggleListener() {
        (getCachedView(ViewIds.audioSwitch) as SwitchMaterial).setOnCheckedChangeListener { _, show ->
            viewModel.setPrivacyMode(show)
            // Sends the new switch state, then reports status with 2 for this control; the slider
            // passes 3.
            viewModel.updateSettingsStatus(false, 2)
        }
    }

    private fun bindVolumeSlider() {
        (getCachedView(ViewIds.volumeSeekBar) as SeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) { }
            override fun onStartTrackingTouch(seekBar: SeekBar?) { }
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                viewModel.setZoom(seekBar.progress)
                viewModel.updateSettingsStatus(false, 3)
            }
        })
    }
}
