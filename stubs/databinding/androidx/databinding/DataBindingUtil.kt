// Stand-in for androidx.databinding.DataBindingUtil (androidx.databinding:databinding-runtime),
// which no registry serves: inflates or binds a layout and creates its generated binding class
// through the app's DataBinderMapperImpl.
package androidx.databinding

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

object DataBindingUtil {

    private val mapper: DataBinderMapper = DataBinderMapperImpl()

    @Volatile
    private var defaultComponent: DataBindingComponent? = null

    @JvmStatic
    fun getDefaultComponent(): DataBindingComponent? = defaultComponent

    @JvmStatic
    fun setDefaultComponent(bindingComponent: DataBindingComponent?) {
        defaultComponent = bindingComponent
    }

    @JvmStatic
    fun <T : ViewDataBinding> inflate(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean): T =
        inflate(inflater, layoutId, parent, attachToParent, defaultComponent)

    /**
     * Inflates the layout and binds it. When the views are added to the parent, the binding is made
     * for the views the layout added (one, or several for a merge layout).
     */
    @JvmStatic
    fun <T : ViewDataBinding> inflate(
        inflater: LayoutInflater,
        layoutId: Int,
        parent: ViewGroup?,
        attachToParent: Boolean,
        bindingComponent: DataBindingComponent?,
    ): T {
        val useChildren = parent != null && attachToParent
        val startChildren = if (useChildren) parent!!.childCount else 0
        val view = inflater.inflate(layoutId, parent, attachToParent)
        return if (useChildren) {
            bindToAddedViews(bindingComponent, parent!!, startChildren, layoutId)
        } else {
            bind(bindingComponent, view, layoutId)
        }
    }

    @JvmStatic
    fun <T : ViewDataBinding> setContentView(activity: Activity, layoutId: Int): T =
        setContentView(activity, layoutId, defaultComponent)

    @JvmStatic
    fun <T : ViewDataBinding> setContentView(activity: Activity, layoutId: Int, bindingComponent: DataBindingComponent?): T {
        activity.setContentView(layoutId)
        val contentView = requireNotNull(activity.window.decorView.findViewById<ViewGroup>(android.R.id.content))
        return bindToAddedViews(bindingComponent, contentView, 0, layoutId)
    }

    /** The binding of an already bound root view, or a new one made by the mapper. */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T : ViewDataBinding> bind(bindingComponent: DataBindingComponent?, root: View, layoutId: Int): T {
        ViewDataBinding.getBinding(root)?.let { return it as T }
        return (mapper.getDataBinder(bindingComponent, root, layoutId)
            ?: throw IllegalArgumentException("no binding for layout ${layoutName(root, layoutId)}")) as T
    }

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T : ViewDataBinding> bind(bindingComponent: DataBindingComponent?, roots: Array<View>, layoutId: Int): T =
        (mapper.getDataBinder(bindingComponent, roots, layoutId)
            ?: throw IllegalArgumentException("no binding for layout ${layoutName(roots[0], layoutId)}")) as T

    private fun <T : ViewDataBinding> bindToAddedViews(bindingComponent: DataBindingComponent?, parent: ViewGroup, startChildren: Int, layoutId: Int): T {
        val endChildren = parent.childCount
        val childrenAdded = endChildren - startChildren
        return if (childrenAdded == 1) {
            bind(bindingComponent, parent.getChildAt(endChildren - 1), layoutId)
        } else {
            bind(bindingComponent, Array(childrenAdded) { parent.getChildAt(it + startChildren) }, layoutId)
        }
    }

    private fun layoutName(view: View, layoutId: Int): String =
        try {
            view.resources.getResourceEntryName(layoutId)
        } catch (e: Exception) {
            layoutId.toString()
        }
}
