/*
 * Wraps the single "id" string of a JSON record as a parcelable value whose equality and hash
 * depend only on that id.
 */
package com.veldetro.network.framework.model.tendservices

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

@Suppress("unused")
class AssociatedGDO(@SerializedName("id") var gdoId: String? = null) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is AssociatedGDO && gdoId == other.gdoId
    }

    override fun hashCode(): Int {
        // A null id hashes to 0, so all instances with a null id are equal and share that hash.
        return gdoId?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "AssociatedGDO(id=$gdoId)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The parcel holds just this one string, which createFromParcel reads straight back into
        // the constructor, null included.
        dest.writeString(gdoId)
    }

    class AssociatedGDOCreator : Parcelable.Creator<AssociatedGDO> {
        override fun createFromParcel(source: Parcel): AssociatedGDO {
            return AssociatedGDO(source.readString())
        }

        override fun newArray(size: Int): Array<AssociatedGDO?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AssociatedGDO> = AssociatedGDOCreator()
    }
}
