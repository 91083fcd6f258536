// The views of layout fragment_screen_sequence that the importing files use, as the synthetic-view plugin gave them.
package kotlinx.android.synthetic.main.fragment_screen_sequence

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.view.BottomSheetToolbar

val Fragment.toolbar: BottomSheetToolbar
    get() = requireView().findViewById(R.id.toolbar)

val Fragment.tbTitle: TextView
    get() = requireView().findViewById(R.id.tbTitle)
