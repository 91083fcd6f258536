/*
 * Says where an announcement leads: either to a URL or to a named app screen. Each subclass holds
 * one nullable string and has its own Parcel creator. Neither subclass writes a type tag itself;
 * the subclass to rebuild is chosen from the class name that Parcel.writeParcelable records, which
 * is how Announcement stores it.
 */
package myq.sdk.data.model.announcement

import android.os.Parcel
import android.os.Parcelable

sealed class AnnouncementDestination : Parcelable {

    /**
     * This is not a data class, so two instances with the same url are not equal by value.
     */
    class UrlDestination(
        val url: String?
    ) : AnnouncementDestination() {

        constructor(parcel: Parcel) : this(parcel.readString())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // writeString accepts null and readString returns it, so a null url survives the round
            // trip.
            parcel.writeString(url)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<UrlDestination> {
            override fun createFromParcel(parcel: Parcel): UrlDestination {
                return UrlDestination(parcel)
            }

            override fun newArray(size: Int): Array<UrlDestination?> {
                return arrayOfNulls(size)
            }
        }
    }

    class ScreenDestination(
        val screenName: String?
    ) : AnnouncementDestination() {

        constructor(parcel: Parcel) : this(parcel.readString())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(screenName)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ScreenDestination> {
            override fun createFromParcel(parcel: Parcel): ScreenDestination {
                return ScreenDestination(parcel)
            }

            override fun newArray(size: Int): Array<ScreenDestination?> {
                return arrayOfNulls(size)
            }
        }

    }
}
