// Stand-in for androidx.databinding.BaseObservable (androidx.databinding:databinding-runtime),
// which no registry serves: an Observable that keeps its property callbacks and tells them of
// changes. Observable and CallbackRegistry come from the served databinding-common.
package androidx.databinding

open class BaseObservable : Observable {

    @Transient
    private var callbacks: CallbackRegistry<Observable.OnPropertyChangedCallback, Observable, Void?>? = null

    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        synchronized(this) {
            val registry = callbacks ?: CallbackRegistry(NOTIFIER).also { callbacks = it }
            registry.add(callback)
        }
    }

    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        synchronized(this) {
            callbacks?.remove(callback)
        }
    }

    /** Tells the callbacks that every property changed (property id 0). */
    fun notifyChange() {
        val registry = synchronized(this) { callbacks } ?: return
        registry.notifyCallbacks(this, ALL_PROPERTIES, null)
    }

    /** Tells the callbacks that the property with the given BR id changed. */
    fun notifyPropertyChanged(fieldId: Int) {
        val registry = synchronized(this) { callbacks } ?: return
        registry.notifyCallbacks(this, fieldId, null)
    }

    private companion object {
        const val ALL_PROPERTIES = 0

        val NOTIFIER = object : CallbackRegistry.NotifierCallback<Observable.OnPropertyChangedCallback, Observable, Void?>() {
            override fun onNotifyCallback(callback: Observable.OnPropertyChangedCallback, sender: Observable, arg: Int, arg2: Void?) {
                callback.onPropertyChanged(sender, arg)
            }
        }
    }
}
