// The views of layout fragment_alert_notification_setup that the importing files use, as the synthetic-view plugin gave them.
package kotlinx.android.synthetic.main.fragment_alert_notification_setup

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputLayout
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.view.DayPicker
import com.veldetro.myq.view.KeyboardTextInputEditText

val Fragment.alert_notification_setup_actions_list: RecyclerView
    get() = requireView().findViewById(R.id.alert_notification_setup_actions_list)

val Fragment.alert_notification_setup_actions_title: TextView
    get() = requireView().findViewById(R.id.alert_notification_setup_actions_title)

val Fragment.alert_notification_setup_custom_time_range_container: LinearLayout
    get() = requireView().findViewById(R.id.alert_notification_setup_custom_time_range_container)

val Fragment.alert_notification_setup_custom_time_range_switch: SwitchMaterial
    get() = requireView().findViewById(R.id.alert_notification_setup_custom_time_range_switch)

val Fragment.alert_notification_setup_day_picker: DayPicker
    get() = requireView().findViewById(R.id.alert_notification_setup_day_picker)

val Fragment.alert_notification_setup_delete_btn: MaterialButton
    get() = requireView().findViewById(R.id.alert_notification_setup_delete_btn)

val Fragment.alert_notification_setup_email_switch: SwitchMaterial
    get() = requireView().findViewById(R.id.alert_notification_setup_email_switch)

val Fragment.alert_notification_setup_email_title: TextView
    get() = requireView().findViewById(R.id.alert_notification_setup_email_title)

val Fragment.alert_notification_setup_end_time_container: LinearLayout
    get() = requireView().findViewById(R.id.alert_notification_setup_end_time_container)

val Fragment.alert_notification_setup_end_time_text: TextView
    get() = requireView().findViewById(R.id.alert_notification_setup_end_time_text)

val Fragment.alert_notification_setup_events_container: LinearLayout
    get() = requireView().findViewById(R.id.alert_notification_setup_events_container)

val Fragment.alert_notification_setup_events_divider: View
    get() = requireView().findViewById(R.id.alert_notification_setup_events_divider)

val Fragment.alert_notification_setup_garage_door_hint: TextView
    get() = requireView().findViewById(R.id.alert_notification_setup_garage_door_hint)

val Fragment.alert_notification_setup_immediately_switch: SwitchMaterial
    get() = requireView().findViewById(R.id.alert_notification_setup_immediately_switch)

val Fragment.alert_notification_setup_motion_container: LinearLayout
    get() = requireView().findViewById(R.id.alert_notification_setup_motion_container)

val Fragment.alert_notification_setup_motion_switch: SwitchMaterial
    get() = requireView().findViewById(R.id.alert_notification_setup_motion_switch)

val Fragment.alert_notification_setup_name_input_edit_text: KeyboardTextInputEditText
    get() = requireView().findViewById(R.id.alert_notification_setup_name_input_edit_text)

val Fragment.alert_notification_setup_name_input_layout: TextInputLayout
    get() = requireView().findViewById(R.id.alert_notification_setup_name_input_layout)

val Fragment.alert_notification_setup_notify_question: TextView
    get() = requireView().findViewById(R.id.alert_notification_setup_notify_question)

val Fragment.alert_notification_setup_notify_title: TextView
    get() = requireView().findViewById(R.id.alert_notification_setup_notify_title)

val Fragment.alert_notification_setup_person_detection_container: LinearLayout
    get() = requireView().findViewById(R.id.alert_notification_setup_person_detection_container)

val Fragment.alert_notification_setup_person_detection_description: TextView
    get() = requireView().findViewById(R.id.alert_notification_setup_person_detection_description)

val Fragment.alert_notification_setup_person_detection_switch: SwitchMaterial
    get() = requireView().findViewById(R.id.alert_notification_setup_person_detection_switch)

val Fragment.alert_notification_setup_person_detection_title: TextView
    get() = requireView().findViewById(R.id.alert_notification_setup_person_detection_title)

val Fragment.alert_notification_setup_person_detection_upgrade_icon: ImageView
    get() = requireView().findViewById(R.id.alert_notification_setup_person_detection_upgrade_icon)

val Fragment.alert_notification_setup_push_switch: SwitchMaterial
    get() = requireView().findViewById(R.id.alert_notification_setup_push_switch)

val Fragment.alert_notification_setup_remind_me_container: LinearLayout
    get() = requireView().findViewById(R.id.alert_notification_setup_remind_me_container)

val Fragment.alert_notification_setup_remind_me_switch: SwitchMaterial
    get() = requireView().findViewById(R.id.alert_notification_setup_remind_me_switch)

val Fragment.alert_notification_setup_remind_me_text: TextView
    get() = requireView().findViewById(R.id.alert_notification_setup_remind_me_text)

val Fragment.alert_notification_setup_save_btn: MaterialButton
    get() = requireView().findViewById(R.id.alert_notification_setup_save_btn)

val Fragment.alert_notification_setup_scroll_view: NestedScrollView
    get() = requireView().findViewById(R.id.alert_notification_setup_scroll_view)

val Fragment.alert_notification_setup_start_time_container: LinearLayout
    get() = requireView().findViewById(R.id.alert_notification_setup_start_time_container)

val Fragment.alert_notification_setup_start_time_text: TextView
    get() = requireView().findViewById(R.id.alert_notification_setup_start_time_text)

val Fragment.alert_notification_setup_timing_container: LinearLayout
    get() = requireView().findViewById(R.id.alert_notification_setup_timing_container)

val Fragment.alert_notification_setup_timing_divider: View
    get() = requireView().findViewById(R.id.alert_notification_setup_timing_divider)
