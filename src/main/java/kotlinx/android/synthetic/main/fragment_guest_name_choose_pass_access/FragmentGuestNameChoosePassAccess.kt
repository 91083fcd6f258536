// The views of layout fragment_guest_name_choose_pass_access that the importing files use, as the synthetic-view plugin gave them.
package kotlinx.android.synthetic.main.fragment_guest_name_choose_pass_access

import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.veldetro.android.liftmaster.myq.R

val Fragment.guest_edit_txt_name_layout: TextInputLayout
    get() = requireView().findViewById(R.id.guest_edit_txt_name_layout)

val Fragment.guest_edit_txt_name: TextInputEditText
    get() = requireView().findViewById(R.id.guest_edit_txt_name)

val Fragment.guest_fab_next: FloatingActionButton
    get() = requireView().findViewById(R.id.guest_fab_next)
