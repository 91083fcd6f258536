/*
 * A carousel slide's button, holding its text and an optional in-app destination, read from JSON
 * by the Gson names. It is parcelled as the text, then a 1 or 0 presence flag, then the
 * destination's enum name when present.
 */
package myq.sdk.data.model.announcement

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CarouselCTA(
    @SerializedName("button_text") val text: String,
    @SerializedName("cta_destination") val destination: CtaDestination?
) : Parcelable {

    // A leading int flags whether the optional destination follows (1) or not (0).
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt().let {
            if (it == 0) null else CtaDestination.CREATOR.createFromParcel(parcel)
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        // For example, a null destination writes only the text and a 0, so the reader sees the 0
        // and never calls CtaDestination.CREATOR.
        destination?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CarouselCTA> {
        override fun createFromParcel(parcel: Parcel): CarouselCTA {
            return CarouselCTA(parcel)
        }

        override fun newArray(size: Int): Array<CarouselCTA?> {
            return arrayOfNulls(size)
        }
    }
}
