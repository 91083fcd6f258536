// The views of layout fragment_device_select that the importing files use, as the synthetic-view plugin gave them.
package kotlinx.android.synthetic.main.fragment_device_select

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R

val Fragment.device_list: RecyclerView
    get() = requireView().findViewById(R.id.device_list)
