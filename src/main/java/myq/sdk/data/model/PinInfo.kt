/*
 * Carries one PIN record tied to an account user and a serial number, and makes it Parcelable so
 * it can travel in Bundles and Intents. writeToParcel writes the fields in a fixed order and
 * CREATOR reads them back in exactly that order. Enums cross as their names and the date as a
 * Serializable.
 */
package myq.sdk.data.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class PinInfo(
    val accountId: String = "",
    val accountUserId: String = "",
    val accountUserRole: AccountRole.RoleType = AccountRole.RoleType.Guest,
    val accountUserFirstName: String? = null,
    val accountUserLastName: String? = null,
    val serialNumber: String = "",
    val myQPinId: Int = 0,
    val pin: String = "",
    val name: String? = null,
    val syncStatus: SyncStatus = SyncStatus.UNKNOWN,
    val syncStatusModifiedAt: Date? = null,
): Parcelable {

    enum class SyncStatus {
        PENDING, SYNCED, ERROR, UNKNOWN
    }

    /**
     * The write order here must match createFromParcel field for field, or values land in the
     * wrong properties.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(accountId)
            writeString(accountUserId)
            writeString(accountUserRole.name)
            writeString(accountUserFirstName)
            writeString(accountUserLastName)
            writeString(serialNumber)
            writeInt(myQPinId)
            writeString(pin)
            writeString(name)
            writeString(syncStatus.name)
            writeSerializable(syncStatusModifiedAt)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PinInfo> {
            // The !! reads throw NullPointerException if a non-null field arrives as null, and
            // valueOf throws IllegalArgumentException on an unknown enum name.
            override fun createFromParcel(parcel: Parcel): PinInfo {
                return PinInfo(
                    accountId = parcel.readString()!!,
                    accountUserId = parcel.readString()!!,
                    accountUserRole = AccountRole.RoleType.valueOf(parcel.readString()!!),
                    accountUserFirstName = parcel.readString(),
                    accountUserLastName = parcel.readString(),
                    serialNumber = parcel.readString()!!,
                    myQPinId = parcel.readInt(),
                    pin = parcel.readString()!!,
                    name = parcel.readString(),
                    syncStatus = SyncStatus.valueOf(parcel.readString()!!),
                    syncStatusModifiedAt = parcel.readSerializable() as Date?
                )
            }

            override fun newArray(size: Int): Array<PinInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
