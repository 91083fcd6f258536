/*
 * Wraps the items array of a motion-event list response; items is nullable and defaults to null.
 */
package com.veldetro.network.framework.model.tendservices

import com.google.gson.annotations.SerializedName

data class TendMotionEventsList(
        @SerializedName("items")
        val items: ArrayList<TendMotionEvent>? = null
) {
    override fun toString(): String {
        return "TendMotionEventsList(events=$items)"
    }
}
