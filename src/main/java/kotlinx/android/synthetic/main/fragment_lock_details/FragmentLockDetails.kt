// The views of layout fragment_lock_details that the importing files use, as the synthetic-view plugin gave them.
package kotlinx.android.synthetic.main.fragment_lock_details

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputLayout
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.view.KeyboardTextInputEditText

val Fragment.lock_details_btn_remove: MaterialButton
    get() = requireView().findViewById(R.id.lock_details_btn_remove)

val Fragment.lock_details_edit_name: KeyboardTextInputEditText
    get() = requireView().findViewById(R.id.lock_details_edit_name)

val Fragment.lock_details_img_battery_right_arrow: ImageView
    get() = requireView().findViewById(R.id.lock_details_img_battery_right_arrow)

val Fragment.lock_details_img_firmware_info: ImageView
    get() = requireView().findViewById(R.id.lock_details_img_firmware_info)

val Fragment.lock_details_img_firmware_right_arrow: ImageView
    get() = requireView().findViewById(R.id.lock_details_img_firmware_right_arrow)

val Fragment.lock_details_img_secure_delivery_info: ImageView
    get() = requireView().findViewById(R.id.lock_details_img_secure_delivery_info)

val Fragment.lock_details_switch_secure_delivery: SwitchMaterial
    get() = requireView().findViewById(R.id.lock_details_switch_secure_delivery)

val Fragment.lock_details_txt_battery: TextView
    get() = requireView().findViewById(R.id.lock_details_txt_battery)

val Fragment.lock_details_txt_firmware: TextView
    get() = requireView().findViewById(R.id.lock_details_txt_firmware)

val Fragment.lock_details_txt_layout_name: TextInputLayout
    get() = requireView().findViewById(R.id.lock_details_txt_layout_name)

val Fragment.lock_details_txt_orientation: TextView
    get() = requireView().findViewById(R.id.lock_details_txt_orientation)

val Fragment.lock_details_txt_serial_number: TextView
    get() = requireView().findViewById(R.id.lock_details_txt_serial_number)

val Fragment.lock_details_view_battery_row: RelativeLayout
    get() = requireView().findViewById(R.id.lock_details_view_battery_row)

val Fragment.lock_details_view_firmware_row: RelativeLayout
    get() = requireView().findViewById(R.id.lock_details_view_firmware_row)

val Fragment.lock_details_view_lock_alerts_row: RelativeLayout
    get() = requireView().findViewById(R.id.lock_details_view_lock_alerts_row)

val Fragment.lock_details_view_orientation_row: RelativeLayout
    get() = requireView().findViewById(R.id.lock_details_view_orientation_row)

val Fragment.lock_details_view_pins_row: RelativeLayout
    get() = requireView().findViewById(R.id.lock_details_view_pins_row)

val Fragment.lock_details_view_schedule_row: RelativeLayout
    get() = requireView().findViewById(R.id.lock_details_view_schedule_row)

val Fragment.lock_details_view_secure_delivery_row: RelativeLayout
    get() = requireView().findViewById(R.id.lock_details_view_secure_delivery_row)

val Fragment.lock_details_view_timer_to_lock_row: RelativeLayout
    get() = requireView().findViewById(R.id.lock_details_view_timer_to_lock_row)
