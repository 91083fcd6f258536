/*
 * Commercial door operators are a garage door variant with their own description text. The icon
 * follows the door state, with one drawable each for closed, open, opening, closing and stopped
 * and a default for every other state. The companion's defaultIconRes chooses between two
 * drawables depending on whether the account can be managed.
 */
package myq.sdk.data.model.devices

import android.content.Context
import myq.sdk.common.DoorState
import myq.sdk.common.misc.MyQTools
import myq.sdk.res.SdkResources

class CommercialDoorOperatorDevice : GarageDoorDevice()
{
	override fun getDescription(context: Context): String
	{
		return context.getString(SdkResources.SdkStrings.commercialDoorOperatorRes())
	}

	companion object
	{
		val defaultIconRes: Int
			get() = if (MyQTools.accountManager.canManageAccount()) SdkResources.SdkDrawables.commercialIconRes() else SdkResources.SdkDrawables.commercialLegacyIconRes()
	}

	override fun getTypeResIdForMode(simpleMode: Boolean): Int
	{
		return when (state2)
		{
			DoorState.CLOSED -> SdkResources.SdkDrawables.closedRes()
			DoorState.OPEN -> SdkResources.SdkDrawables.openRes()
			DoorState.OPENING -> SdkResources.SdkDrawables.openingRes()
			DoorState.CLOSING -> SdkResources.SdkDrawables.closingRes()
			DoorState.STOPPED -> SdkResources.SdkDrawables.stoppedRes()
			else -> SdkResources.SdkDrawables.defaultRes()
		}
	}
}
