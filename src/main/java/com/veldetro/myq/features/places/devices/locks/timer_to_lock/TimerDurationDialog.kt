package com.veldetro.myq.features.places.devices.locks.timer_to_lock

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import androidx.fragment.app.DialogFragment
import com.veldetro.android.liftmaster.myq.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.android.synthetic.main.timer_to_lock_duration_dialog_layout.view.timer_to_lock_rad_grp

internal class TimerDurationDialog : DialogFragment() {

  /**
   * Created the content view for the Timer To Lock setting dialog.
   *
   * @return Root of the timer to lock layout.
   */
  private fun createContentView(): View {
    val contentView = View.inflate(requireContext(), R.layout.timer_to_lock_duration_dialog_layout, null)
    val radioGroup: RadioGroup = contentView.timer_to_lock_rad_grp
    radioGroup.check(getCheckedDurationButtonId())
    return contentView
  }

  private fun getCheckedDurationButtonId(): Int {
    // getInt returns 0 when the key is missing, so DEFAULT_DURATION applies only when arguments
    // are null. An index outside the enum's range makes the array lookup throw.
    val durationIndex = arguments?.getInt(DURATION_KEY) ?: DEFAULT_DURATION.ordinal
    return TimerDuration.values()[durationIndex].buttonResId
  }

  private fun notifyListener() {
    val rc = requireDialog()
    val radGrp = rc.findViewById<RadioGroup>(R.id.timer_to_lock_rad_grp)
    // createContentView always checks a button, and users can't clear a radio selection, so the
    // checked id has an entry. getValue throws for an id with no entry.
    val buttonIdToDurationMap = TimerDuration.values().associateBy { it.buttonResId }
    val selectedDuration = radGrp.checkedRadioButtonId
    // Only a parent fragment implementing Listener is notified
    val listener = parentFragment as? Listener
    listener?.onDurationSelected(buttonIdToDurationMap.getValue(selectedDuration))
  }

  /**
   * Initializes the dialog.
   * Inflates the layout
   *
   * @param savedInstanceState
   * Bundle containing data as it was saved in the last `onSaveInstanceState(Bundle)` call or `null` if this
   * is a first call.
   *
   * @return The newly created dialog.
   */
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    return MaterialAlertDialogBuilder(requireContext(), R.style.ThemeOverlay_MyQ_MaterialAlertDialog)
      .setPositiveButton(R.string.OK) { _, _ ->
        notifyListener()
      }
      .setNegativeButton(R.string.Cancel, null)
      .setView(createContentView())
      .create()
  }

  /**
   * Callback interface that the Fragment must implement to receive the selected duration.
   */
  interface Listener {
    /**
     * When implemented by the Fragment, this method is called when the user commits the settings change
     * via the selector.
     */
    fun onDurationSelected(duration: TimerDuration)
  }

  companion object {
    /**
     * The ordinal is stored, not the seconds value, and getCheckedDurationButtonId reads it back
     * as an index into values().
     */
    fun newInstance(duration: TimerDuration): TimerDurationDialog = TimerDurationDialog().apply {
      arguments = Bundle().apply { putInt(DURATION_KEY, duration.ordinal) }
    }

    private const val DURATION_KEY = "duration"
    private val DEFAULT_DURATION = TimerDuration.DURATION_90
  }
}
