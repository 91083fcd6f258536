/*
 * A value item that holds a private name, an icon id, a string resource id and an optional,
 * changeable code. Equality and hashing use all four fields. Because code is a var, changing it
 * alters the hash of an item already stored in a hashed collection.
 */
package com.veldetro.myq.features.places.devices

class DeviceItem(private val name: String,
                 val colorIconId: Int,
                 val stringResId: Int,
                 var code: String?) {
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is DeviceItem) return false
        if (name != o.name) return false
        if (colorIconId != o.colorIconId) return false
        if (stringResId != o.stringResId) return false
        return if (code != o.code) false else true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + colorIconId
        result = 31 * result + stringResId
        // A null code adds 0, so two items whose codes are both null stay equal and hash alike.
        result = 31 * result + (code?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ButtonColor(name=$name, colorIconId=$colorIconId, stringResId=$stringResId, code=$code)"
    }
}
