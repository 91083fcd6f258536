// The views of layout fragment_guest_choose_pass_access that the importing files use, as the synthetic-view plugin gave them.
package kotlinx.android.synthetic.main.fragment_guest_choose_pass_access

import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.veldetro.android.liftmaster.myq.R

val Fragment.multi_user_pass_type_one_time: LinearLayout
    get() = requireView().findViewById(R.id.multi_user_pass_type_one_time)

val Fragment.multi_user_pass_type_temporary: LinearLayout
    get() = requireView().findViewById(R.id.multi_user_pass_type_temporary)

val Fragment.multi_user_pass_type_recurring: LinearLayout
    get() = requireView().findViewById(R.id.multi_user_pass_type_recurring)
