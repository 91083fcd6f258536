// The views of layout fragment_manage_account that the importing files use, as the synthetic-view plugin gave them.
package kotlinx.android.synthetic.main.fragment_manage_account

import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.veldetro.android.liftmaster.myq.R

val Fragment.layout_manage_home: RelativeLayout
    get() = requireView().findViewById(R.id.layout_manage_home)

val Fragment.layout_edit_info: RelativeLayout
    get() = requireView().findViewById(R.id.layout_edit_info)

val Fragment.layout_change_email: RelativeLayout
    get() = requireView().findViewById(R.id.layout_change_email)

val Fragment.layout_change_password: RelativeLayout
    get() = requireView().findViewById(R.id.layout_change_password)

val Fragment.layout_notification_settings: RelativeLayout
    get() = requireView().findViewById(R.id.layout_notification_settings)
