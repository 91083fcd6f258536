// Stand-in for androidx.databinding.ObservableArrayMap (androidx.databinding:databinding-runtime),
// which no registry serves: an ArrayMap whose map callbacks are told the key of each change (null
// after clear). ObservableMap comes from databinding-common.
package androidx.databinding

import androidx.collection.ArrayMap

class ObservableArrayMap<K, V> : ArrayMap<K, V>(), ObservableMap<K, V> {

    @Transient
    private var callbacks: CallbackRegistry<ObservableMap.OnMapChangedCallback<*, *, *>, ObservableMap<K, V>, Any?>? = null

    override fun addOnMapChangedCallback(callback: ObservableMap.OnMapChangedCallback<out ObservableMap<K, V>, K, V>) {
        synchronized(this) {
            val registry = callbacks ?: CallbackRegistry(notifier<K, V>()).also { callbacks = it }
            registry.add(callback)
        }
    }

    override fun removeOnMapChangedCallback(callback: ObservableMap.OnMapChangedCallback<out ObservableMap<K, V>, K, V>) {
        synchronized(this) {
            callbacks?.remove(callback)
        }
    }

    // Map and ArrayMap both hold these; ArrayMap's run through put, setValueAt and removeAt below.
    override fun getOrDefault(key: K, defaultValue: V): V = super<ArrayMap>.getOrDefault(key, defaultValue)

    override fun putIfAbsent(key: K, value: V): V? = super<ArrayMap>.putIfAbsent(key, value)

    override fun remove(key: K, value: V): Boolean = super<ArrayMap>.remove(key, value)

    override fun replace(key: K, value: V): V? = super<ArrayMap>.replace(key, value)

    override fun replace(key: K, oldValue: V, newValue: V): Boolean = super<ArrayMap>.replace(key, oldValue, newValue)

    override fun put(key: K, value: V): V? {
        val old = super.put(key, value)
        notifyChange(key)
        return old
    }

    override fun setValueAt(index: Int, value: V): V {
        val key = keyAt(index)
        val old = super.setValueAt(index, value)
        notifyChange(key)
        return old
    }

    override fun removeAt(index: Int): V {
        val key = keyAt(index)
        val removed = super.removeAt(index)
        notifyChange(key)
        return removed
    }

    override fun clear() {
        val wasEmpty = isEmpty
        super.clear()
        if (!wasEmpty) {
            notifyChange(null)
        }
    }

    private fun notifyChange(key: Any?) {
        val registry = synchronized(this) { callbacks } ?: return
        registry.notifyCallbacks(this, 0, key)
    }

    private companion object {
        @Suppress("UNCHECKED_CAST")
        fun <K, V> notifier() = object : CallbackRegistry.NotifierCallback<ObservableMap.OnMapChangedCallback<*, *, *>, ObservableMap<K, V>, Any?>() {
            override fun onNotifyCallback(callback: ObservableMap.OnMapChangedCallback<*, *, *>, sender: ObservableMap<K, V>, arg: Int, arg2: Any?) {
                (callback as ObservableMap.OnMapChangedCallback<ObservableMap<K, V>, K, V>).onMapChanged(sender, arg2 as K)
            }
        }
    }
}
