// Stand-in for androidx.databinding.ViewDataBinding (androidx.databinding:databinding-runtime),
// which no registry serves: the base of the generated binding classes. It finds the layout's
// views (mapBindings), keeps track of the LiveData the binding reads, and runs the subclass's
// executeBindings on the main thread when something it reads has changed.
package androidx.databinding

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBinding
import java.util.Collections
import java.util.WeakHashMap

abstract class ViewDataBinding protected constructor(
    bindingComponent: Any?,
    final override val root: View,
    localFieldCount: Int,
) : BaseObservable(), ViewBinding {

    protected val mBindingComponent: DataBindingComponent? = bindingComponent as DataBindingComponent?

    private val localFieldObservers = arrayOfNulls<LiveDataListener>(localFieldCount)
    private var pendingRebind = false
    private var isExecutingPendingBindings = false
    private var inLiveDataRegisterObserver = false
    private var containingBinding: ViewDataBinding? = null
    private var onStartListener: LifecycleEventObserver? = null

    private val rebindRunnable: Runnable = Runnable {
        synchronized(this) { pendingRebind = false }
        if (root.isAttachedToWindow) {
            executePendingBindings()
        } else {
            // A detached root binds once it is attached again.
            root.removeOnAttachStateChangeListener(ROOT_REATTACHED_LISTENER)
            root.addOnAttachStateChangeListener(ROOT_REATTACHED_LISTENER)
        }
    }

    /** The owner whose lifecycle the LiveData observers follow; bindings run once it has started. */
    open var lifecycleOwner: LifecycleOwner? = null
        set(owner) {
            val previous = field
            if (previous === owner) return
            onStartListener?.let { previous?.lifecycle?.removeObserver(it) }
            field = owner
            if (owner != null) {
                val listener = onStartListener ?: LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_START) executePendingBindings()
                }.also { onStartListener = it }
                owner.lifecycle.addObserver(listener)
            }
            for (observer in localFieldObservers) {
                observer?.setLifecycleOwner(owner)
            }
        }

    /** Writes the values the binding reads into its views; called with the pending changes. */
    protected abstract fun executeBindings()

    /** Called when the observed value in local field [localFieldId] changed; true asks for a rebind. */
    protected abstract fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean

    /** Marks every binding expression dirty and asks for a rebind. */
    abstract fun invalidateAll()

    abstract fun hasPendingBindings(): Boolean

    /** Runs the pending bindings now, on the calling (main) thread. */
    fun executePendingBindings() {
        val container = containingBinding
        if (container == null) executeBindingsInternal() else container.executePendingBindings()
    }

    private fun executeBindingsInternal() {
        if (isExecutingPendingBindings) {
            requestRebind()
            return
        }
        if (!hasPendingBindings()) return
        isExecutingPendingBindings = true
        try {
            executeBindings()
        } finally {
            isExecutingPendingBindings = false
        }
    }

    /**
     * Schedules executePendingBindings on the main thread, once however often it is asked; with a
     * lifecycle owner that has not started, the bindings wait for ON_START.
     */
    protected open fun requestRebind() {
        containingBinding?.let {
            it.requestRebind()
            return
        }
        val owner = lifecycleOwner
        if (owner != null && !owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) return
        synchronized(this) {
            if (pendingRebind) return
            pendingRebind = true
        }
        MAIN_HANDLER.post(rebindRunnable)
    }

    /** Links the root view to this binding, so that binding it again finds this one. */
    protected fun setRootTag(view: View) {
        BINDINGS[view] = this
    }

    /** An included layout's binding: its rebinds run through this one. */
    protected fun setContainedBinding(included: ViewDataBinding?) {
        included?.containingBinding = this
    }

    /**
     * Observes [observable] in local field [localFieldId] (stops observing with null); a change of
     * its value calls onFieldChange(localFieldId, observable, 0). True when the field changed.
     */
    protected fun updateLiveDataRegistration(localFieldId: Int, observable: LiveData<*>?): Boolean {
        inLiveDataRegisterObserver = true
        try {
            val current = localFieldObservers[localFieldId]
            if (observable == null) {
                if (current == null) return false
                current.unregister()
                localFieldObservers[localFieldId] = null
                return true
            }
            if (current != null) {
                if (current.target === observable) return false
                current.unregister()
            }
            localFieldObservers[localFieldId] = LiveDataListener(this, localFieldId, observable).also {
                it.setLifecycleOwner(lifecycleOwner)
            }
            return true
        } finally {
            inLiveDataRegisterObserver = false
        }
    }

    private fun handleFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) {
        // The value a LiveData hands to a new observer is read by the pass that registered it.
        if (inLiveDataRegisterObserver) return
        if (onFieldChange(localFieldId, `object`, fieldId)) {
            requestRebind()
        }
    }

    private class LiveDataListener(
        private val binding: ViewDataBinding,
        private val localFieldId: Int,
        val target: LiveData<*>,
    ) : Observer<Any?> {
        private var owner: LifecycleOwner? = null

        fun setLifecycleOwner(newOwner: LifecycleOwner?) {
            if (owner === newOwner) return
            target.removeObserver(this)
            owner = newOwner
            if (newOwner != null) {
                @Suppress("UNCHECKED_CAST")
                (target as LiveData<Any?>).observe(newOwner, this)
            }
        }

        fun unregister() {
            target.removeObserver(this)
            owner = null
        }

        override fun onChanged(value: Any?) {
            binding.handleFieldChange(localFieldId, target, 0)
        }
    }

    /**
     * The layouts included in a binding's layout: for the view at binding index i, the names of
     * the layouts it includes, the binding index of each, and their layout ids.
     */
    class IncludedLayouts(bindingCount: Int) {
        @JvmField val layouts = arrayOfNulls<Array<String>>(bindingCount)
        @JvmField val indexes = arrayOfNulls<IntArray>(bindingCount)
        @JvmField val layoutIds = arrayOfNulls<IntArray>(bindingCount)

        fun setIncludes(index: Int, layouts: Array<String>, indexes: IntArray, layoutIds: IntArray) {
            this.layouts[index] = layouts
            this.indexes[index] = indexes
            this.layoutIds[index] = layoutIds
        }
    }

    companion object {
        private val MAIN_HANDLER = Handler(Looper.getMainLooper())
        private val BINDINGS: MutableMap<View, ViewDataBinding> = Collections.synchronizedMap(WeakHashMap())
        private const val BINDING_TAG_PREFIX = "binding_"

        private val ROOT_REATTACHED_LISTENER: View.OnAttachStateChangeListener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                getBinding(v)?.rebindRunnable?.run()
                v.removeOnAttachStateChangeListener(this)
            }

            override fun onViewDetachedFromWindow(v: View) {
            }
        }

        internal fun getBinding(view: View): ViewDataBinding? = BINDINGS[view]

        @JvmStatic
        protected fun <T : ViewDataBinding> inflateInternal(
            inflater: LayoutInflater,
            layoutId: Int,
            parent: ViewGroup?,
            attachToParent: Boolean,
            bindingComponent: Any?,
        ): T = DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent, bindingComponent as DataBindingComponent?)

        /**
         * The views of a layout by binding index: the root and the views tagged "binding_<i>" at
         * their index, views with an id in [viewsWithIds] at the index it gives, and for the
         * [includes] the included layout's binding.
         */
        @JvmStatic
        protected fun mapBindings(
            bindingComponent: DataBindingComponent?,
            root: View,
            numBindings: Int,
            includes: IncludedLayouts?,
            viewsWithIds: SparseIntArray?,
        ): Array<Any?> {
            val bindings = arrayOfNulls<Any>(numBindings)
            mapBindings(bindingComponent, root, bindings, includes, viewsWithIds, true)
            return bindings
        }

        private fun mapBindings(
            bindingComponent: DataBindingComponent?,
            view: View,
            bindings: Array<Any?>,
            includes: IncludedLayouts?,
            viewsWithIds: SparseIntArray?,
            isRoot: Boolean,
        ) {
            if (getBinding(view) != null) return
            val tag = view.tag as? String
            var isBound = false
            var indexInIncludes = -1
            if (isRoot && tag != null && tag.startsWith("layout")) {
                val underscore = tag.lastIndexOf('_')
                val index = if (underscore > 0) tag.substring(underscore + 1).toIntOrNull() else null
                if (index != null) {
                    if (bindings[index] == null) bindings[index] = view
                    if (includes != null) indexInIncludes = index
                    isBound = true
                }
            } else if (tag != null && tag.startsWith(BINDING_TAG_PREFIX)) {
                val index = tag.substring(BINDING_TAG_PREFIX.length).toInt()
                if (bindings[index] == null) bindings[index] = view
                if (includes != null) indexInIncludes = index
                isBound = true
            }
            if (!isBound && view.id > 0 && viewsWithIds != null) {
                val index = viewsWithIds.get(view.id, -1)
                if (index >= 0 && bindings[index] == null) bindings[index] = view
            }
            if (view !is ViewGroup) return
            var minInclude = 0
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                var isInclude = false
                val childTag = child.tag as? String
                if (indexInIncludes >= 0 && childTag != null && childTag.startsWith("layout") &&
                    childTag.endsWith("_0") && childTag.indexOf('/') > 0
                ) {
                    val includeIndex = findIncludeIndex(childTag, minInclude, includes!!, indexInIncludes)
                    if (includeIndex >= 0) {
                        isInclude = true
                        minInclude = includeIndex + 1
                        val index = includes.indexes[indexInIncludes]!![includeIndex]
                        val layoutId = includes.layoutIds[indexInIncludes]!![includeIndex]
                        bindings[index] = DataBindingUtil.bind<ViewDataBinding>(bindingComponent, child, layoutId)
                    }
                }
                if (!isInclude) {
                    mapBindings(bindingComponent, child, bindings, includes, viewsWithIds, false)
                }
            }
        }

        private fun findIncludeIndex(tag: String, minInclude: Int, includes: IncludedLayouts, includedIndex: Int): Int {
            val layoutName = tag.subSequence(tag.indexOf('/') + 1, tag.length - 2)
            val layouts = includes.layouts[includedIndex] ?: return -1
            for (i in minInclude until layouts.size) {
                if (TextUtils.equals(layoutName, layouts[i])) return i
            }
            return -1
        }

        /** Runs the pending bindings of an included layout's binding as part of its container's pass. */
        @JvmStatic
        protected fun executeBindingsOn(other: ViewDataBinding) {
            other.executeBindingsInternal()
        }

        @JvmStatic
        fun safeUnbox(boxed: Boolean?): Boolean = boxed ?: false

        @JvmStatic
        fun safeUnbox(boxed: Float?): Float = boxed ?: 0f
    }
}
