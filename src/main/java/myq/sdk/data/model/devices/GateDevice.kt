/*
 * Gate variant of DoorDevice with its own description and gate drawables.
 */
package myq.sdk.data.model.devices

import android.content.Context
import myq.sdk.common.DoorState
import myq.sdk.res.SR

class GateDevice : DoorDevice() {
    override fun getDescription(context: Context): String {
        return context.getString(SR.string.Gate)
    }

    /**
     * Only the five listed states have gate icons. NOT_CLOSED_TILT_SWITCH, unknown, offline and
     * all other states show gate_unknown, and the compact flag has no effect.
     */
    override fun getTypeResIdForMode(compact: Boolean): Int {
        return when (state2) {
            DoorState.CLOSED -> SR.drawable.gate_closed
            DoorState.OPENING -> SR.drawable.gate_opening
            DoorState.OPEN -> SR.drawable.gate_open
            DoorState.CLOSING -> SR.drawable.gate_closing
            DoorState.STOPPED -> SR.drawable.gate_stopped
            else -> SR.drawable.gate_unknown
        }
    }


}
