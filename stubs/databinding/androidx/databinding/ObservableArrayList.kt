// Stand-in for androidx.databinding.ObservableArrayList (androidx.databinding:databinding-runtime),
// which no registry serves: an ArrayList whose list callbacks are told of each insertion, removal
// and replacement, on the thread that made it. ObservableList comes from databinding-common.
package androidx.databinding

class ObservableArrayList<T> : ArrayList<T>(), ObservableList<T> {

    @Transient
    private var callbacks: CallbackRegistry<ObservableList.OnListChangedCallback<*>, ObservableList<T>, IntArray>? = null

    override fun addOnListChangedCallback(callback: ObservableList.OnListChangedCallback<out ObservableList<T>>) {
        synchronized(this) {
            val registry = callbacks ?: CallbackRegistry(notifier<T>()).also { callbacks = it }
            registry.add(callback)
        }
    }

    override fun removeOnListChangedCallback(callback: ObservableList.OnListChangedCallback<out ObservableList<T>>) {
        synchronized(this) {
            callbacks?.remove(callback)
        }
    }

    override fun add(element: T): Boolean {
        super.add(element)
        notify(INSERTED, size - 1, 1)
        return true
    }

    override fun add(index: Int, element: T) {
        super.add(index, element)
        notify(INSERTED, index, 1)
    }

    override fun addAll(elements: Collection<T>): Boolean {
        val oldSize = size
        val added = super.addAll(elements)
        if (added) {
            notify(INSERTED, oldSize, size - oldSize)
        }
        return added
    }

    override fun addAll(index: Int, elements: Collection<T>): Boolean {
        val added = super.addAll(index, elements)
        if (added) {
            notify(INSERTED, index, elements.size)
        }
        return added
    }

    override fun clear() {
        val oldSize = size
        super.clear()
        if (oldSize != 0) {
            notify(REMOVED, 0, oldSize)
        }
    }

    override fun removeAt(index: Int): T {
        val removed = super.removeAt(index)
        notify(REMOVED, index, 1)
        return removed
    }

    override fun remove(element: T): Boolean {
        val index = indexOf(element)
        if (index < 0) {
            return false
        }
        removeAt(index)
        return true
    }

    override fun set(index: Int, element: T): T {
        val old = super.set(index, element)
        notify(CHANGED, index, 1)
        return old
    }

    override fun removeRange(fromIndex: Int, toIndex: Int) {
        super.removeRange(fromIndex, toIndex)
        notify(REMOVED, fromIndex, toIndex - fromIndex)
    }

    private fun notify(kind: Int, start: Int, count: Int) {
        val registry = synchronized(this) { callbacks } ?: return
        registry.notifyCallbacks(this, kind, intArrayOf(start, count))
    }

    private companion object {
        const val CHANGED = 1
        const val INSERTED = 2
        const val REMOVED = 3

        @Suppress("UNCHECKED_CAST")
        fun <T> notifier() = object : CallbackRegistry.NotifierCallback<ObservableList.OnListChangedCallback<*>, ObservableList<T>, IntArray>() {
            override fun onNotifyCallback(callback: ObservableList.OnListChangedCallback<*>, sender: ObservableList<T>, arg: Int, arg2: IntArray) {
                val listCallback = callback as ObservableList.OnListChangedCallback<ObservableList<T>>
                when (arg) {
                    CHANGED -> listCallback.onItemRangeChanged(sender, arg2[0], arg2[1])
                    INSERTED -> listCallback.onItemRangeInserted(sender, arg2[0], arg2[1])
                    REMOVED -> listCallback.onItemRangeRemoved(sender, arg2[0], arg2[1])
                }
            }
        }
    }
}
