package com.veldetro.myq.features.setup

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.veldetro.android.liftmaster.myq.R

/**
 * The kinds of other devices the add-device screen offers, with the title and picture of each row.
 */
enum class OperatorType(@StringRes val titleId: Int, @DrawableRes val imageId: Int) {
    COMMERCIAL(R.string.commercial_door_operator, R.drawable.gdo_large),
    GATE(R.string.GateOperator, R.drawable.gate_closed),
    MYQ(R.string.app_setup_operator_gdo, R.drawable.gdo_wifi),
    LIGHT(R.string.LightControlNew, R.drawable.lamp_on),
    Q_LINK(R.string.app_setup_operator_qlink, R.drawable.gdo_wifi_ceiling)
}
