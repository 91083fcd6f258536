// Stand-in for androidx.databinding.adapters.RatingBarBindingAdapter
// (androidx.databinding:databinding-adapters), which no registry serves: the static adapters the
// generated bindings call for android:rating and its two-way binding.
package androidx.databinding.adapters

import android.widget.RatingBar
import androidx.databinding.InverseBindingListener

object RatingBarBindingAdapter {

    @JvmStatic
    fun setRating(view: RatingBar, rating: Float) {
        if (view.rating != rating) {
            view.rating = rating
        }
    }

    /** [ratingAttrChanged] hears each change of the rating, after [listener]. */
    @JvmStatic
    fun setListeners(view: RatingBar, listener: RatingBar.OnRatingBarChangeListener?, ratingAttrChanged: InverseBindingListener?) {
        if (ratingAttrChanged == null) {
            view.onRatingBarChangeListener = listener
        } else {
            view.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
                listener?.onRatingChanged(ratingBar, rating, fromUser)
                ratingAttrChanged.onChange()
            }
        }
    }
}
