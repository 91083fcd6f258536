/*
 * One slide of an announcement carousel, filled from JSON through the Gson field names and copied
 * through a Parcel. The Parcel layout is a presence flag with the optional type, then content,
 * caption, and the CTA written inline. The constructor reads the fields in exactly that order.
 */
package myq.sdk.data.model.announcement

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AnnouncementCarouselContent(
    @SerializedName("type") val type: AnnouncementContentType?,
    @SerializedName("content") val content: String,
    @SerializedName("caption") val caption: String,
    @SerializedName("cta_button") val cta: CarouselCTA
) : Parcelable {

    // A leading int flags whether the optional type follows (1) or not (0).
    constructor(parcel: Parcel) : this(
        parcel.readInt().let {
            if (it == 0) null else AnnouncementContentType.CREATOR.createFromParcel(parcel)
        },
        parcel.readString()!!,
        parcel.readString()!!,
        CarouselCTA.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        type?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
        // Both strings are read back with a non-null assertion, so a null written here makes the
        // Parcel constructor throw.
        parcel.writeString(content)
        parcel.writeString(caption)
        // The CTA has no presence flag because it is not nullable, and it is read straight back
        // with CarouselCTA.CREATOR.
        cta.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AnnouncementCarouselContent> {
        override fun createFromParcel(parcel: Parcel): AnnouncementCarouselContent {
            return AnnouncementCarouselContent(parcel)
        }

        override fun newArray(size: Int): Array<AnnouncementCarouselContent?> {
            return arrayOfNulls(size)
        }
    }
}
