// The views of layout fragment_choose_access that the importing files use, as the synthetic-view plugin gave them.
package kotlinx.android.synthetic.main.fragment_choose_access

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.veldetro.android.liftmaster.myq.R

val Fragment.choose_access_layout_co_owner: LinearLayout
    get() = requireView().findViewById(R.id.choose_access_layout_co_owner)

val Fragment.choose_access_img_co_owner: ImageView
    get() = requireView().findViewById(R.id.choose_access_img_co_owner)

val Fragment.choose_access_txt_co_owner_title: TextView
    get() = requireView().findViewById(R.id.choose_access_txt_co_owner_title)

val Fragment.choose_access_txt_co_owner_subtitle: TextView
    get() = requireView().findViewById(R.id.choose_access_txt_co_owner_subtitle)

val Fragment.choose_access_img_co_owner_check: ImageView
    get() = requireView().findViewById(R.id.choose_access_img_co_owner_check)

val Fragment.choose_access_txt_warning_co_owner: TextView
    get() = requireView().findViewById(R.id.choose_access_txt_warning_co_owner)

val Fragment.choose_access_layout_guest: LinearLayout
    get() = requireView().findViewById(R.id.choose_access_layout_guest)

val Fragment.choose_access_img_guest: ImageView
    get() = requireView().findViewById(R.id.choose_access_img_guest)

val Fragment.choose_access_txt_guest_title: TextView
    get() = requireView().findViewById(R.id.choose_access_txt_guest_title)

val Fragment.choose_access_txt_guest_subtitle: TextView
    get() = requireView().findViewById(R.id.choose_access_txt_guest_subtitle)

val Fragment.choose_access_img_guest_check: ImageView
    get() = requireView().findViewById(R.id.choose_access_img_guest_check)

val Fragment.choose_access_txt_warning_guest: TextView
    get() = requireView().findViewById(R.id.choose_access_txt_warning_guest)

val Fragment.choose_access_layout_family: LinearLayout
    get() = requireView().findViewById(R.id.choose_access_layout_family)
