/*
 * Sealed guest-detail labels: each subclass passes a string resource id, resolved through the
 * application when an instance is built.
 */
package myq.sdk.data.model.invitation.guest_details

import myq.sdk.common.misc.MyQTools
import myq.sdk.res.SdkResources

sealed class GuestDetails(private val labelRes: Int) {
    var label: String = MyQTools.application.getString(labelRes)
        private set

    class Empty : GuestDetails(SdkResources.SdkStrings.emptyDetails())

    class Named : GuestDetails(SdkResources.SdkStrings.namedDetails())
}
