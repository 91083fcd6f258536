// Stand-in for androidx.databinding.ObservableField (androidx.databinding:databinding-runtime),
// which no registry serves: one value whose callbacks are told when another value is set.
package androidx.databinding

import java.io.Serializable

open class ObservableField<T> : BaseObservable, Serializable {

    private var value: T? = null

    constructor()

    constructor(value: T) {
        this.value = value
    }

    fun get(): T? = value

    /** Setting the same instance again tells no one. */
    fun set(value: T?) {
        if (value !== this.value) {
            this.value = value
            notifyChange()
        }
    }
}
