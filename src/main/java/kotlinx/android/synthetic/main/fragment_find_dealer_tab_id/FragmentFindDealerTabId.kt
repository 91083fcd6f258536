// The views of layout fragment_find_dealer_tab_id that the importing files use, as the synthetic-view plugin gave them.
package kotlinx.android.synthetic.main.fragment_find_dealer_tab_id

import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.view.SeparatedEditTextContainer

val Fragment.se_dealer_id: SeparatedEditTextContainer
    get() = requireView().findViewById(R.id.se_dealer_id)

val Fragment.fragment_tab_find_dealer_id_spinner: ProgressBar
    get() = requireView().findViewById(R.id.fragment_tab_find_dealer_id_spinner)

val Fragment.fragment_tab_find_dealer_id_not_found: TextView
    get() = requireView().findViewById(R.id.fragment_tab_find_dealer_id_not_found)

val Fragment.fragment_tab_find_dealer_id_recyclerview: RecyclerView
    get() = requireView().findViewById(R.id.fragment_tab_find_dealer_id_recyclerview)
