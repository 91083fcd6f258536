/*
 * Lists the app screens a carousel button can open. Each screen is matched from its JSON key by
 * Gson and parcelled as the constant's name.
 */
package myq.sdk.data.model.announcement

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

enum class CtaDestination : Parcelable {

    @SerializedName("setup_notification_screen") MANAGE_NOTIFICATION,
    @SerializedName("motion_detection_screen") MOTION_DETECTION,
    @SerializedName("camera_subscription_screen") CAMERA_SUBSCRIPTION;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<CtaDestination> {
        override fun createFromParcel(parcel: Parcel): CtaDestination {
            // The !! throws if the string read is null, and valueOf throws
            // IllegalArgumentException if the name matches no constant.
            return CtaDestination.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<CtaDestination?> {
            return arrayOfNulls(size)
        }
    }
}
