/*
 * Lets the user choose which devices' history is shown, with one checkable chip per device from
 * the activity-scoped view model, pre-checked when its name matches a saved selection. Apply
 * writes the checked devices back, logs one event per chip, reloads history from the start and
 * closes the dialog. Clear only unchecks chips, and nothing is stored until Apply. viewModel and
 * messageHelper are set in onCreateView and allFilters in onViewCreated, so chips can only be
 * built after both have run.
 */
package com.veldetro.myq.features.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseSequenceFragment
import com.veldetro.myq.model.DeviceInfo
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsParam
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

/**
 * Screen in a sequence where the user picks which filters to apply. The selection is kept in the
 * activity-scoped HistoryFilterViewModel, so it remains after this screen closes.
 */
class HistoryFilterFragment : BaseSequenceFragment() {
    private lateinit var messageHelper: DialogHelper2
    /**
     * Filled in onViewCreated just before populateChips; reading it earlier throws because it is
     * lateinit.
     */
    private lateinit var allFilters: List<DeviceInfo>
    private lateinit var viewModel: HistoryFilterViewModel

    private val analytics = ApiRegistry.trackerApi

    /**
     * Only unchecks the chips on screen; viewModel.selectedFilters keeps its old value until
     * saveFilters runs.
     */
    private fun clearChipSelection() {
        requireView().findViewById<ChipGroup>(ViewIds.history_filter_chipgrp).clearCheck()
    }


    private fun populateChips() {
        // Removing existing chips first means a repeated call rebuilds the group instead of adding
        // duplicates.
        requireView().findViewById<ChipGroup>(ViewIds.history_filter_chipgrp).removeAllViews()
        val selected = viewModel.selectedFilters
        allFilters.forEach { deviceLink ->
            val chip = LayoutInflater.from(requireContext()).inflate(
                R.layout.custom_chip_filter,
                requireView().findViewById(ViewIds.history_filter_chipgrp),
                false
            ) as Chip
            chip.text = deviceLink.name
            // Tapping the close icon toggles the chip's checked state rather than removing the
            // chip.
            chip.setOnCloseIconClickListener {
                chip.isChecked = !chip.isChecked
            }

            // Only set state if we have a selection
            chip.isChecked = if (selected.isNotEmpty()) selected.any { it.name == deviceLink.name } else false
            // saveFilters reads the filter back from this tag, so each chip must carry its
            // DeviceInfo.
            chip.tag = deviceLink
            chip.setTextColor(ContextCompat.getColor(requireContext(), R.color.material_chip_selected_text_color))
            chip.setChipIconResource(deviceLink.sortOrder)
            requireView().findViewById<ChipGroup>(ViewIds.history_filter_chipgrp).addView(chip)
        }
    }

    /**
     * Reads the checked state back from the chips, not from any separate list, so the views must
     * still exist when this runs.
     */
    private fun saveFilters() {
        val selectedDevices = mutableListOf<DeviceInfo>()
        // One analytics event is logged per chip, checked or not: with three chips and two
        // checked, three events go out and the saved list holds two devices.
        requireView().findViewById<ChipGroup>(ViewIds.history_filter_chipgrp).children.forEach { view ->
            val chip = view as Chip
            val deviceLink = chip.tag as DeviceInfo
            if (chip.isChecked) {
                selectedDevices.add(deviceLink)
            }
            val args = Bundle()
            args.putByte(AnalyticsParam.VALUE.value, (if (chip.isChecked) 1 else 0).toByte())
            args.putString(AnalyticsParam.STRING_VALUE.value, deviceLink.name)
            analytics.logEventWithBundle(
                AnalyticsCategory.DEVICE_HISTORY, AnalyticsAction.TOGGLE_INCLUDE_DEVICE,
                args
            )
        }
        // Replaces the whole selection, so an empty list is saved when no chip is checked.
        viewModel.selectedFilters = selectedDevices
        messageHelper.showContextToastRes(requireActivity(), R.string.filter_saved)
        // Runs after the new selection is stored, so the reload uses the updated filters.
        viewModel.refreshHistoryFromStart()
    }

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.HISTORY_CHOOSE_DEVICES
    }

    // Log the close event before navigating back
    override fun navigateBack() {
        analytics.logSimpleEvent(AnalyticsCategory.DEVICE_HISTORY, AnalyticsAction.CLOSE)
        super.navigateBack()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(
            R.layout.fragment_access_history_filter, container, false
        )

        // ViewModel scoped to the activity
        viewModel =
            ViewModelProviders.of(requireActivity())[HistoryFilterViewModel::class.java]

        messageHelper = DialogHelper2(requireActivity())

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleAndSubtitle(R.string.select_filters, R.string.Devices)

        requireView()
            .findViewById<MaterialButton>(ViewIds.history_filter_apply)
            .setOnClickListener {
                analytics.logSimpleEvent(AnalyticsCategory.DEVICE_HISTORY, AnalyticsAction.APPLY_FILTER)
                // Filters are saved before the dialog is dismissed because saveFilters still needs
                // the chip views.
                saveFilters()
                getSequenceParent().dismissDialog()
            }

        requireView()
            .findViewById<MaterialButton>(ViewIds.history_filter_clear)
            .setOnClickListener {
                analytics.logSimpleEvent(AnalyticsCategory.DEVICE_HISTORY, AnalyticsAction.CLEAR_FILTER)
                clearChipSelection()
            }

        // Must precede populateChips, which iterates allFilters.
        allFilters = viewModel.getAvailableFilters(requireContext())
        populateChips()
    }

}
