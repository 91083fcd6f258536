package com.veldetro.myq.dialog

import android.content.DialogInterface
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds

/**
 * The framework rebuilds the dialog without arguments (rotation, process restore): the title is
 * kept in its arguments, the callbacks are not, and the rebuilt dialog closes after its animation.
 */
class SuccessDialogFragment(
    @StringRes titleRes: Int = 0,
    private val onConfirm: (() -> Unit)? = null,
    private val onDismiss: (() -> Unit)? = null
) : DialogFragment() {

    private val viewCache = mutableMapOf<Int, View>()

    init {
        // Back presses and outside taps never close this dialog; it closes only after the icon
        // animation ends.
        isCancelable = false
        arguments = bundleOf("titleRes" to titleRes)
    }

    override fun getTheme(): Int = R.style.SuccessDialogFragment

    /**
     * Caches the first lookup per id. Returns null while there is no view or when the id is
     * absent.
     */
    fun findCachedView(@IdRes id: Int): View? =
        viewCache[id] ?: this@SuccessDialogFragment.view?.findViewById<View?>(id)?.also {
            viewCache[id] = it
        }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.success_fragment, container, false).apply {
            findViewById<TextView>(ViewIds.TITLE).text =
                this@SuccessDialogFragment.context?.getText(requireArguments().getInt("titleRes"))
        }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cache is cleared here so views from a destroyed hierarchy are not returned later.
        clearViewCache()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        AnimatedVectorDrawableCompat.unregisterAnimationCallback(
            (findCachedView(ViewIds.ICON_IMAGE) as ImageView).drawable, animationCallback
        )
    }

    override fun onStart() {
        super.onStart()
        // The callback is registered before start() so the end event is not missed. The icon
        // drawable must be Animatable, or the cast throws.
        AnimatedVectorDrawableCompat.registerAnimationCallback(
            (findCachedView(ViewIds.ICON_IMAGE) as ImageView).drawable, animationCallback
        )
        ((findCachedView(ViewIds.ICON_IMAGE) as ImageView).drawable as Animatable).start()
    }

    // Runs onConfirm when the animation ends, then dismisses after a short delay
    private val animationCallback = object : Animatable2Compat.AnimationCallback() {
        override fun onAnimationEnd(drawable: Drawable) {
            val host = this@SuccessDialogFragment
            onConfirm?.invoke()
            // onConfirm runs at once, and dismissal follows 2000 ms later, also when the app has
            // left the screen meanwhile. If the view is null, or the dialog was rebuilt meanwhile (a
            // rotation; the rebuilt one closes itself), neither dismiss nor onDismiss runs.
            // host.onDismiss is the constructor lambda, not the lifecycle method.
            host.view?.postDelayed({
                if (host.isAdded) {
                    host.dismissAllowingStateLoss()
                    host.onDismiss?.invoke()
                }
            }, 2000)
        }
    }

    companion object {
    }
}
