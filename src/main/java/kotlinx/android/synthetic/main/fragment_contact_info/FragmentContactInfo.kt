// The views of layout fragment_contact_info that the importing files use, as the synthetic-view plugin gave them.
package kotlinx.android.synthetic.main.fragment_contact_info

import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.veldetro.android.liftmaster.myq.R

val Fragment.first_name_field: TextInputEditText
    get() = requireView().findViewById(R.id.first_name_field)

val Fragment.last_name_field: TextInputEditText
    get() = requireView().findViewById(R.id.last_name_field)

val Fragment.email_field: TextInputEditText
    get() = requireView().findViewById(R.id.email_field)

val Fragment.contact_info_edit_phone: TextInputEditText
    get() = requireView().findViewById(R.id.contact_info_edit_phone)

val Fragment.contact_info_edit_addressLine1: TextInputEditText
    get() = requireView().findViewById(R.id.contact_info_edit_addressLine1)

val Fragment.contact_info_edit_addressLine2: TextInputEditText
    get() = requireView().findViewById(R.id.contact_info_edit_addressLine2)

val Fragment.contact_info_edit_city: TextInputEditText
    get() = requireView().findViewById(R.id.contact_info_edit_city)

val Fragment.contact_info_edit_state: TextInputEditText
    get() = requireView().findViewById(R.id.contact_info_edit_state)

val Fragment.zip_layout: TextInputLayout
    get() = requireView().findViewById(R.id.zip_layout)

val Fragment.contact_info_edit_zip: TextInputEditText
    get() = requireView().findViewById(R.id.contact_info_edit_zip)

val Fragment.save_button: MaterialButton
    get() = requireView().findViewById(R.id.save_button)
