/*
 * Starts a MutableLiveData with a value, and getValue asserts non-null, so it throws if null is
 * ever stored.
 */
package com.veldetro.myq.common

import androidx.lifecycle.MutableLiveData

class NonNullLiveData<T : Any>(value: T) : MutableLiveData<T>(){

    init {
        setValue(value)
    }

    override fun getValue() = super.getValue()!!

    override fun setValue(value: T) {
        super.setValue(value)
    }

    override fun postValue(value: T) {
        super.postValue(value)
    }
}
