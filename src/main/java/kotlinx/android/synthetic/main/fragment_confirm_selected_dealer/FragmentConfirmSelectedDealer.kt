// The views of layout fragment_confirm_selected_dealer that the importing files use, as the synthetic-view plugin gave them.
package kotlinx.android.synthetic.main.fragment_confirm_selected_dealer

import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.view.DealerStickerView

val Fragment.view_dealer_sticker: DealerStickerView
    get() = requireView().findViewById(R.id.view_dealer_sticker)

val Fragment.tv_dealer_info: TextView
    get() = requireView().findViewById(R.id.tv_dealer_info)

val Fragment.fragment_confirm_select_dealer_spinner: ProgressBar
    get() = requireView().findViewById(R.id.fragment_confirm_select_dealer_spinner)

val Fragment.view_dealer_save: MaterialButton
    get() = requireView().findViewById(R.id.view_dealer_save)
