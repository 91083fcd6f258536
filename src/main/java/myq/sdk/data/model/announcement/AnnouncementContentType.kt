/*
 * Lists the kinds of carousel content, currently only ANIMATION. Each kind is mapped from its JSON
 * value by Gson and parcelled by its constant name.
 */
package myq.sdk.data.model.announcement

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

enum class AnnouncementContentType : Parcelable {

    @SerializedName("animation") ANIMATION;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<AnnouncementContentType> {
        override fun createFromParcel(parcel: Parcel): AnnouncementContentType {
            // valueOf throws if the Parcel holds a name that matches no constant, so renaming a
            // constant breaks reading data written under the old name.
            return AnnouncementContentType.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<AnnouncementContentType?> {
            return arrayOfNulls(size)
        }
    }
}
