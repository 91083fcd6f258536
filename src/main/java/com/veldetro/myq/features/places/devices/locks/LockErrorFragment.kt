/*
 * Shows a lock firmware-update error screen. Its title and message come from a
 * LockFirmwareUpdateError that is passed by name in the arguments. newInstance stores the enum
 * name, and setupErrorScreen turns it back with valueOf when the view is created. The action
 * button pops back to "lock_settings_firmware_what_you_need", and the error card opens the
 * firmware update help.
 */
package com.veldetro.myq.features.places.devices.locks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import com.veldetro.myq.veldetro.databinding.LockFirmwareUpdateErrorBinding
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.help.HelpLinks

class LockErrorFragment : BaseFragment() {
	companion object Factory {
		/**
		 * The enum's name is stored, so the "error_type" key and the name format must match what
		 * setupErrorScreen reads.
		 */
		fun newInstance(errorType: LockFirmwareUpdateError) = LockErrorFragment().apply {
			arguments = bundleOf(
				"error_type" to errorType.name
			)
		}
	}

	private lateinit var binding: LockFirmwareUpdateErrorBinding

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		binding = LockFirmwareUpdateErrorBinding.inflate(inflater, container, false)
		return binding.root
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		setupErrorScreen()
	}

	private fun setupErrorScreen() {
		setActionBarVisible(true)
		setHomeUpButtonVisible(false)

		// Without this argument the screen throws NullPointerException, and a name that is not in
		// the enum makes valueOf throw IllegalArgumentException.
		val errorTypeName = arguments?.getString("error_type") ?: throw NullPointerException("ERROR_TYPE is null")
		val errorType = LockFirmwareUpdateError.valueOf(errorTypeName)
		setTitleResource(errorType.titleId)
		setMessage(errorType.messageId)

		binding.actionButton.setOnClickListener {
			popFragment2("lock_settings_firmware_what_you_need", true)
		}

		binding.errorCard.setOnClickListener {
			HelpLinks.openFirmwareUpdateHelp(baseActivity)
		}
	}

	private fun setMessage(@StringRes messageRes: Int) = binding.messageText.run {
		setText(messageRes)
	}
}
