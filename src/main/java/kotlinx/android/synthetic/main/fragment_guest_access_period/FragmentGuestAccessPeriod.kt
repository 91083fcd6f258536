// The views of layout fragment_guest_access_period that the importing files use, as the synthetic-view plugin gave them.
package kotlinx.android.synthetic.main.fragment_guest_access_period

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.veldetro.android.liftmaster.myq.R

val Fragment.subtitle_text: TextView
    get() = requireView().findViewById(R.id.subtitle_text)

val Fragment.access_period_start_date_picker: LinearLayout
    get() = requireView().findViewById(R.id.access_period_start_date_picker)

val Fragment.start_date_label: TextView
    get() = requireView().findViewById(R.id.start_date_label)

val Fragment.access_period_start_time: TextView
    get() = requireView().findViewById(R.id.access_period_start_time)

val Fragment.access_period_end_date_picker: LinearLayout
    get() = requireView().findViewById(R.id.access_period_end_date_picker)

val Fragment.end_date_label: TextView
    get() = requireView().findViewById(R.id.end_date_label)

val Fragment.access_period_end_time: TextView
    get() = requireView().findViewById(R.id.access_period_end_time)

val Fragment.continue_button: MaterialButton
    get() = requireView().findViewById(R.id.continue_button)
