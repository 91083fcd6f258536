/*
 * Provides a reusable "power up" setup step whose device type, analytics screen, image, message
 * and help link all come from a parcelable Options object. newInstance stores that object in the
 * arguments, and optionsLazy reads it back on first use. The host context must implement
 * SetupNavigationListener; it is captured in onAttach and released in onDetach. Next and link
 * clicks are forwarded to the host with the device type. A link click first reports a hub or
 * keypad invalid-state error to the analytics trackers.
 */
package com.veldetro.myq.features.setup.smartgaragehub

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.view.ImageLoader
import com.veldetro.myq.view.setVisibleIfTrue
import com.veldetro.utils.optionsToBundle
import com.veldetro.utils.requireOptions
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.devices.provisioning.GatewayDeviceType
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker
import myq.sdk.internal.api.tracker.other.HubTracker
import myq.sdk.internal.api.tracker.other.SetupEventTracker
import myq.sdk.internal.api.tracker.other.VkpTracker

class SmartHubPowerUpFragment : SetupBaseFragment() {

    /**
     * Holds every setting the screen needs. It is parcelled by hand, so writeToParcel and CREATOR
     * must keep the same field order and null markers.
     */
    class Options(
        val deviceType: String,
        val analyticsScreenName: AnalyticsEvents.AnalyticsScreen?,
        val imageResType: ImageResType,
        @DrawableRes val imageResId: Int,
        @StringRes val messageId: Int,
        @StringRes val textLinkId: Int?,
        val textLinkEnabled: Boolean
    ): Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Equal only when all seven fields match.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Options) return false

            if (deviceType != other.deviceType) return false
            if (analyticsScreenName != other.analyticsScreenName) return false
            if (imageResType != other.imageResType) return false
            if (imageResId != other.imageResId) return false
            if (messageId != other.messageId) return false
            if (textLinkId != other.textLinkId) return false
            if (textLinkEnabled != other.textLinkEnabled) return false

            return true
        }

        /**
         * Combines the same seven fields with multiplier 31. A null screen or link id contributes
         * 0, so a null textLinkId and a textLinkId of 0 hash the same, and equals still tells them
         * apart.
         */
        override fun hashCode(): Int {
            var result = deviceType.hashCode()
            result = 31 * result + (analyticsScreenName?.hashCode() ?: 0)
            result = 31 * result + imageResType.hashCode()
            result = 31 * result + imageResId
            result = 31 * result + messageId
            result = 31 * result + (textLinkId ?: 0)
            result = 31 * result + (if (textLinkEnabled) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "Options(deviceType=$deviceType, analyticsScreenName=$analyticsScreenName, imageResType=$imageResType, imageResId=$imageResId, messageId=$messageId, textLinkId=$textLinkId, textLinkEnabled=$textLinkEnabled)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(deviceType)
            // A nullable field is written as a 0/1 marker, followed by the value only when it is
            // present. For example, a null screen writes just 0, while HOME-style screens write 1
            // and then the enum name.
            if (analyticsScreenName == null) dest.writeInt(0) else {
                dest.writeInt(1)
                dest.writeString(analyticsScreenName.name)
            }
            // Enums are stored by name and restored with valueOf. Renaming a constant therefore
            // makes older parcels fail to read, because valueOf throws.
            dest.writeString(imageResType.name)
            dest.writeInt(imageResId)
            dest.writeInt(messageId)
            if (textLinkId == null) dest.writeInt(0) else {
                dest.writeInt(1)
                dest.writeInt(textLinkId)
            }
            dest.writeInt(if (textLinkEnabled) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Options> {
                // Reads in exactly the write order. Each marker int decides whether the next value
                // belongs to this field. readString()!! throws if a required string is absent.
                override fun createFromParcel(source: Parcel): Options = Options(
                    source.readString()!!,
                    source.readInt().let { if (it == 0) null else AnalyticsEvents.AnalyticsScreen.valueOf(source.readString()!!) },
                    ImageResType.valueOf(source.readString()!!),
                    source.readInt(),
                    source.readInt(),
                    source.readInt().let { if (it == 0) null else source.readInt() },
                    source.readInt() != 0
                )
                // Required by Parcelable.Creator; it returns an all-null array of the requested
                // size.
                override fun newArray(size: Int): Array<Options?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Selects which rendering branch bindImage uses for imageResId.
     */
    enum class ImageResType {
        DRAWABLE,
        ANIMATED_DRAWABLE,
        GIF
    }

    companion object {
        @JvmStatic
        fun newInstance(configurationOptions: Options) =
            SmartHubPowerUpFragment().apply {
                arguments = optionsToBundle(configurationOptions)
            }
    }

    private val analyticsTracker: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * The arguments are unpacked once, on first access, and reused by binding, click handling and
     * getAnalyticsScreen.
     */
    private val optionsLazy by lazy { requireOptions<Options>() }

    // region Android Lifecycle
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The context being attached is the host. If it does not implement the listener, attaching
        // fails immediately with a message naming the interface.
        listener = requireContext() as? SetupNavigationListener ?:
                throw ClassCastException("Host must implement ${SetupNavigationListener::class.java.simpleName}")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setActionBarVisible(true)
        setHomeUpButtonVisible(true)

        setCustomTitle(getString(R.string.Power_Up))

        bindImage(view)
    }

    /**
     * A null view yields a null id, so no branch matches and nothing happens.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.button_setup_next -> {
                analyticsTracker.logSimpleEvent(
                    AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
                    AnalyticsEvents.AnalyticsAction.NEXT
                )
                // The host decides the next step from the device type. If the fragment is
                // detached, the listener is null and the click is dropped.
                listener?.onNextClicked(optionsLazy.deviceType)
            }
            R.id.text_setup_link -> {
                // Error analytics are sent before the host navigates away.
                trackNoBlueLight()
                listener?.onLinkClicked(optionsLazy.deviceType)
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Releases the host reference once the fragment is detached.
        listener = null
    }

    // endregion

    // region Implementation
    private fun bindImage(view: View) {
        // The GIF case renders the message with image 0 and then loads the GIF into
        // image_setup_device_state through ImageLoader, making that view visible first.
        when (optionsLazy.imageResType) {
            ImageResType.DRAWABLE -> showStaticImage(view, optionsLazy.messageId, optionsLazy.imageResId)
            ImageResType.ANIMATED_DRAWABLE -> showAnimatedImage(view, optionsLazy.messageId, optionsLazy.imageResId)
            ImageResType.GIF -> {
                showStaticImage(view, optionsLazy.messageId, 0)
                view.findViewById<ImageView>(R.id.image_setup_device_state).apply {
                    setVisibleIfTrue(true)
                    ImageLoader.loadResourceImage(view.context, this, optionsLazy.imageResId)
                }
            }
        }
        // The link text is shown only when an id is supplied. Its enabled state is always applied
        // from textLinkEnabled.
        optionsLazy.textLinkId?.let { showTextLink(view, it) }
        view.findViewById<TextView>(R.id.text_setup_link).isEnabled = optionsLazy.textLinkEnabled
    }

    /**
     * Sends three reports. The first is a device error using the hub invalid-state value with this
     * device type. The second is a simple NO_BLUE_LIGHT event. The third is an error on the setup
     * tracker for the device type.
     */
    private fun trackNoBlueLight() {
        val hubErrorEnum = HubTracker.HubError.HUB_IN_INVALID_STATE

        val errorDto = DeviceAnalyticsTracker.DeviceErrorAnalyticsDto(
            deviceType = optionsLazy.deviceType,
            error = hubErrorEnum.value
        )
        analyticsTracker.deviceAnalyticsTracker.trackDeviceError(errorDto)
        analyticsTracker.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
            AnalyticsEvents.AnalyticsAction.NO_BLUE_LIGHT
        )

        var hubErrorTracker: SetupEventTracker
        var errorValue: String

        // A video keypad reports the keypad error through videoKeypadSetupTracker. Every other
        // device reports the hub error through hubSetupTracker.
        if (optionsLazy.deviceType == GatewayDeviceType.TYPE_VIDEO_KEYPAD.typeString) {
            hubErrorTracker = analyticsTracker.videoKeypadSetupTracker
            errorValue = VkpTracker.VkpError.VKP_IN_INVALID_STATE.value
        } else {
            hubErrorTracker = analyticsTracker.hubSetupTracker
            errorValue = hubErrorEnum.value
        }

        with(hubErrorTracker) {
            // Only the tracker and value chosen above differ between the two cases; both report a
            // single error.
            reportError(errorValue)
        }
    }

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private var listener: SetupNavigationListener? = null

    /**
     * A null screen in the options falls back to the base class's screen.
     */
    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen =
        optionsLazy.analyticsScreenName ?: super.getAnalyticsScreen()

    /**
     * The host receives the device type so one implementation can route several device flows.
     */
    interface SetupNavigationListener {
        fun onNextClicked(deviceType: String)
        fun onLinkClicked(deviceType: String)
    }
    // endregion
}
