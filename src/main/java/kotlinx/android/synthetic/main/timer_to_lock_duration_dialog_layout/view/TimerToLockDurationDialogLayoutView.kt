// The views of layout timer_to_lock_duration_dialog_layout that the importing files use, as the synthetic-view plugin gave them.
package kotlinx.android.synthetic.main.timer_to_lock_duration_dialog_layout.view

import android.view.View
import android.widget.RadioGroup
import com.veldetro.android.liftmaster.myq.R

val View.timer_to_lock_rad_grp: RadioGroup
    get() = findViewById(R.id.timer_to_lock_rad_grp)
