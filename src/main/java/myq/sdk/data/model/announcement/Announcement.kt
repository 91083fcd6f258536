/*
 * Wraps an announcement's destination and its optional content model so they can travel through an
 * Android Parcel. writeToParcel writes the destination, then a 1 or 0 flag, then the model if
 * there is one. The Parcel constructor reads in that same order, so a change to one side needs a
 * matching change to the other.
 */
package myq.sdk.data.model.announcement

import android.os.Parcel
import android.os.Parcelable

data class Announcement(
    val announcementType: AnnouncementDestination,
    val model: AnnouncementModel?
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<Announcement> {
        override fun createFromParcel(parcel: Parcel): Announcement {
            return Announcement(parcel)
        }

        override fun newArray(size: Int): Array<Announcement?> {
            return arrayOfNulls(size)
        }
    }

    // A leading int flags whether the optional model follows (1) or not (0).
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<AnnouncementDestination>(Announcement::class.java.classLoader)!!,
        parcel.readInt().let {
            // The model is written inline, without a class name, so it has to be read with
            // AnnouncementModel.CREATOR rather than readParcelable.
            if (it == 0) null else AnnouncementModel.CREATOR.createFromParcel(parcel)
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(announcementType, flags)
        model?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }
}
