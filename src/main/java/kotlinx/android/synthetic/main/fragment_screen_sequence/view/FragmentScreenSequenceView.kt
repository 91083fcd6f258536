// The views of layout fragment_screen_sequence that the importing files read from an inflated view.
package kotlinx.android.synthetic.main.fragment_screen_sequence.view

import android.view.View
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.view.BottomSheetToolbar

val View.toolbar: BottomSheetToolbar
    get() = findViewById(R.id.toolbar)
