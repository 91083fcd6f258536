/*
 * Models a camera's settings as Gson-mapped JSON fields and makes them parcelable, with the nested
 * Vision carried inside the same parcel. equals, hashCode and toString cover all fourteen values,
 * so two settings objects are equal only when every field matches, the nested Vision included
 * through its own equals. Enum fields travel through the parcel by constant name, and booleans
 * travel as the ints 1 or 0.
 */
package com.veldetro.network.framework.model.tendservices

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Camera settings. Several defaults (such as -1) represent an unknown or
 * uninitialized value.
 */

@Suppress("unused")
class CamSettings(@SerializedName("rotation") var rotation: ImageMode = ImageMode.NORMAL,
                  @SerializedName("videoAutoAdjust") var videoAutoAdjust: Boolean = false,
                  @SerializedName("res") var resolution: String = "",
                  @SerializedName("fps") var fps: Int = -1,
                  @SerializedName("quality") var quality: Int = -1,
                  @SerializedName("codec") var codec: String = "",
                  @SerializedName("flicker") var flickerRate: Int = 50,
                  @SerializedName("ir") var ir: NightVisionMode = NightVisionMode.AUTO,
                  @SerializedName("motionEnabled") var motionEnabled: Boolean = false,
                  @SerializedName("motionRecord") var isMotionRecord: Boolean = false,
                  @SerializedName("fullRecordingEnabled") var fullRecordingEnabled: Boolean = false,
                  @SerializedName("recordingToLocalDvr") var recordingToLocalDvr: Boolean = false,
                  @SerializedName("motionSens") var motionSens: Int = 0,
                  @SerializedName("vision") var vision: Vision = Vision())
    : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is CamSettings &&
                rotation == other.rotation &&
                videoAutoAdjust == other.videoAutoAdjust &&
                resolution == other.resolution &&
                fps == other.fps &&
                quality == other.quality &&
                codec == other.codec &&
                flickerRate == other.flickerRate &&
                ir == other.ir &&
                motionEnabled == other.motionEnabled &&
                isMotionRecord == other.isMotionRecord &&
                fullRecordingEnabled == other.fullRecordingEnabled &&
                recordingToLocalDvr == other.recordingToLocalDvr &&
                motionSens == other.motionSens &&
                vision == other.vision
    }

    override fun hashCode(): Int {
        // Runs the usual 31-multiplier chain in declaration order: booleans add 1 or 0 and ints
        // add their own value, so after two steps the result is rotation.hashCode() * 31 + 1 when
        // videoAutoAdjust is true. Int overflow simply wraps.
        var result = rotation.hashCode()
        result = 31 * result + (if (videoAutoAdjust) 1 else 0)
        result = 31 * result + resolution.hashCode()
        result = 31 * result + fps
        result = 31 * result + quality
        result = 31 * result + codec.hashCode()
        result = 31 * result + flickerRate
        result = 31 * result + ir.hashCode()
        result = 31 * result + (if (motionEnabled) 1 else 0)
        result = 31 * result + (if (isMotionRecord) 1 else 0)
        result = 31 * result + (if (fullRecordingEnabled) 1 else 0)
        result = 31 * result + (if (recordingToLocalDvr) 1 else 0)
        result = 31 * result + motionSens
        result = 31 * result + vision.hashCode()
        return result
    }

    override fun toString(): String {
        // The text prefix is Cam, and the labels res and motionRecord follow the JSON keys rather
        // than the property names.
        return "Cam(rotation=$rotation," +
                " videoAutoAdjust=$videoAutoAdjust," +
                " res=$resolution" +
                ", fps=$fps" +
                ", quality=$quality" +
                ", codec=$codec" +
                ", flickerRate=$flickerRate" +
                ", ir=$ir" +
                ", motionEnabled=$motionEnabled" +
                ", motionRecord=$isMotionRecord" +
                ", fullRecordingEnabled=$fullRecordingEnabled" +
                ", recordingToLocalDvr=$recordingToLocalDvr" +
                ", motionSens=$motionSens" +
                ", vision=$vision)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Rotation is stored by enum name and createFromParcel restores it with valueOf, which
        // throws IllegalArgumentException for a name that matches no ImageMode constant; ir works
        // the same way with NightVisionMode.
        dest.writeString(rotation.name)
        // Each boolean becomes the int 1 or 0, and the reader treats any nonzero int as true.
        dest.writeInt(if (videoAutoAdjust) 1 else 0)
        dest.writeString(resolution)
        dest.writeInt(fps)
        dest.writeInt(quality)
        dest.writeString(codec)
        dest.writeInt(flickerRate)
        dest.writeString(ir.name)
        dest.writeInt(if (motionEnabled) 1 else 0)
        dest.writeInt(if (isMotionRecord) 1 else 0)
        dest.writeInt(if (fullRecordingEnabled) 1 else 0)
        dest.writeInt(if (recordingToLocalDvr) 1 else 0)
        dest.writeInt(motionSens)
        // Vision writes its own fields inline here with no length or marker, and createFromParcel
        // reads it last through Vision.CREATOR, so any field added after it has to be read after
        // that call too.
        vision.writeToParcel(dest, 0)
    }

    class CamSettingsCreator : Parcelable.Creator<CamSettings> {
        override fun createFromParcel(source: Parcel): CamSettings {
            // The arguments read the parcel in exactly the write order, and swapping two int reads
            // would silently mix fields such as fps and quality. The !! on each string relies on
            // writeToParcel never writing null, which holds because those properties are non-null.
            return CamSettings(ImageMode.valueOf(source.readString()!!), source.readInt() != 0, source.readString()!!, source.readInt(), source.readInt(), source.readString()!!, source.readInt(), NightVisionMode.valueOf(source.readString()!!), source.readInt() != 0, source.readInt() != 0, source.readInt() != 0, source.readInt() != 0, source.readInt(), Vision.CREATOR.createFromParcel(source))
        }

        override fun newArray(size: Int): Array<CamSettings?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CamSettings> = CamSettingsCreator()
    }
}
