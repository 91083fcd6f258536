/*
 * Wraps only the gdo object of a settings payload, defaulting to AssociatedGDO().
 */
package com.veldetro.network.framework.model.tendservices

import com.google.gson.annotations.SerializedName

data class TendSettingsGDO(@SerializedName("gdo") val gdo: AssociatedGDO = AssociatedGDO())
