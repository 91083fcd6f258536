// Stand-in for androidx.databinding.DataBinderMapper (androidx.databinding:databinding-runtime),
// which no registry serves: resolves a layout id to the binding class generated for it.
package androidx.databinding

import android.view.View

abstract class DataBinderMapper {

    /** The binding for a layout with one root view, or null when the layout is not this mapper's. */
    abstract fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding?

    /** The binding for a layout whose roots are the given views (a merge layout), or null. */
    abstract fun getDataBinder(bindingComponent: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding?

    /** The mappers of the libraries that this one depends on. */
    open fun collectDependencies(): List<DataBinderMapper> = emptyList()
}
