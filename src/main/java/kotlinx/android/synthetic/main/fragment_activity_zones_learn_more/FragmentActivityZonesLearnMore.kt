// The views of layout fragment_activity_zones_learn_more that the importing files use, as the synthetic-view plugin gave them.
package kotlinx.android.synthetic.main.fragment_activity_zones_learn_more

import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.veldetro.android.liftmaster.myq.R

val Fragment.image_gif_learn_more: ImageView
    get() = requireView().findViewById(R.id.image_gif_learn_more)
