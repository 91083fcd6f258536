/*
 * Holds an announcement's header, headline and carousel slides as parsed from JSON, and copies
 * them through a Parcel. The list is written as a count followed by each slide inline. The Parcel
 * constructor reads that count and then that many slides into a mutable list.
 */
package myq.sdk.data.model.announcement

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AnnouncementModel(
    @SerializedName("announcement_header") val header: String,
    @SerializedName("announcement_headline") val headline: String,
    @SerializedName("announcement_content_carousel") val carouselContent: List<AnnouncementCarouselContent>
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        mutableListOf<AnnouncementCarouselContent>().apply {
            // For example, a count of 2 reads two slides, and a count of 0 gives an empty list.
            // The count must match what writeToParcel wrote, or every later read is misaligned.
            val size = parcel.readInt()
            for (i in 0 until size) {
                add(AnnouncementCarouselContent.CREATOR.createFromParcel(parcel))
            }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(header)
        parcel.writeString(headline)
        parcel.writeInt(carouselContent.size)
        carouselContent.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AnnouncementModel> {
        override fun createFromParcel(parcel: Parcel): AnnouncementModel {
            return AnnouncementModel(parcel)
        }

        override fun newArray(size: Int): Array<AnnouncementModel?> {
            return arrayOfNulls(size)
        }
    }
}
