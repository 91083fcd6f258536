/*
 * Displays a contact card with a title, address, e-mail and phone number, filled by bindDealer or
 * bindUserProfile. Taps on those lines become map, e-mail composer or dialer intents. Each text
 * property's setter writes its view at once and hides an empty line. The phone line is rebuilt
 * from phoneNumber and emptyPhoneNumberActionAvailable together, and text colours follow
 * actionsAvailable. The address, e-mail and phone handlers check actionsAvailable before launching
 * anything, call the matching on* callback first, and then start the activity from the view's
 * context.
 */
package com.veldetro.myq.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.veldetro.android.liftmaster.myq.R
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.DealerRecord
import myq.sdk.data.model.UserProfile

class DealerStickerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Both colours are resolved once at construction; the accent colour marks lines that respond
     * to taps.
     */
    private val accentColor: Int = ContextCompat.getColor(context, R.color.myq_blue)
    private val blackColor: Int = ContextCompat.getColor(context, R.color.black)
    private val titleView: TextView
    private val addressView: TextView
    private val emailView: TextView
    private val phoneNumberView: TextView
    private val iconView: ImageView
    private val sharingReportView: TextView
    /**
     * The setter pushes the resource to the icon straight away. A tap on the icon calls
     * onActionIconClick whatever actionsAvailable is.
     */
    @DrawableRes var actionIconRes: Int = 0
        set(value) {
            field = value
            iconView.setImageResource(value)
        }

    var onActionIconClick:(() -> Unit)? = null

    var title: String = ""
        set(value) {
            field = value
            titleView.text = field
        }

    var address: String = ""
        set(value) {
            field = value
            // An empty address hides its line through setVisibleIfTrue; e-mail below works the
            // same way.
            addressView.setVisibleIfTrue(value.isNotEmpty())
            addressView.text = field
        }

    var email: String = ""
        set(value) {
            field = value
            emailView.setVisibleIfTrue(value.isNotEmpty())
            emailView.text = field
        }
                                                    // When set and no phone number is known, a tappable
                                                    // "add phone number" placeholder is shown instead.
    var emptyPhoneNumberActionAvailable = false
        set(value) {
            field = value
            updatePhoneNumberView()
        }

        /**
         * Called only when the phone line is tapped while it shows the add-phone-number
         * placeholder.
         */
        var onEmptyPhoneNumberActionClick: (() -> Unit)? = null

    var phoneNumber: String = ""
        set(value) {
            field = value
            updatePhoneNumberView()
        }

    var onOpenMap: (() -> Unit)? = null
    var onSendEmail: (() -> Unit)? = null
    var onCallPhone: (() -> Unit)? = null

    /**
     * Address and e-mail colours switch here directly. The phone colour is left to
     * updatePhoneTextColor because the placeholder overrides it.
     */
    var actionsAvailable = false
        set(value) {
            field = value
            if (value) {
                addressView.setTextColor(accentColor)
                emailView.setTextColor(accentColor)
            }
            else {
                addressView.setTextColor(blackColor)
                emailView.setTextColor(blackColor)
            }
            updatePhoneTextColor()
        }

    /**
     * This property has no field of its own: it reads and writes the view's visibility, so only
     * VISIBLE reads as true.
     */
    var sharingHealthReportTextVisible: Boolean
        set(value) { sharingReportView.visibility = if (value) View.VISIBLE else View.GONE }
        get() = sharingReportView.visibility == View.VISIBLE


    init {
        inflate(context, R.layout.view_dealer_sticker, this)
        titleView = findViewById(R.id.view_dealer_sticker_title)
        addressView = findViewById(R.id.view_dealer_sticker_address)
        emailView = findViewById(R.id.view_dealer_sticker_email)
        phoneNumberView = findViewById(R.id.view_dealer_sticker_phone_number)
        iconView = findViewById(R.id.view_sticker_icon)
        sharingReportView = findViewById(R.id.view_dialer_sticker_sharing_report)

        addressView.setOnSafeClickListener { onAddressClick(this) }
        emailView.setOnSafeClickListener { onEmailClick(this) }
        phoneNumberView.setOnSafeClickListener { onPhoneClick(this) }
        iconView.setOnSafeClickListener { onIconClick(this) }

        sharingReportView.hide()
    }

    private fun onAddressClick(view: DealerStickerView) {
        if (view.actionsAvailable) openMap(view.address)
    }

    private fun onEmailClick(view: DealerStickerView) {
        if (view.actionsAvailable) sendEmail(view.email)
    }

    /**
     * The placeholder check comes first, so its callback works even when actionsAvailable is
     * false. A real number is dialled only when actions are on.
     */
    private fun onPhoneClick(view: DealerStickerView) {
        if (emptyPhoneNumberActionAvailable && phoneNumber.isEmpty()) {
            view.onEmptyPhoneNumberActionClick?.invoke()
        }
        else if (view.actionsAvailable) dialPhone(view.phoneNumber)
    }

    private fun onIconClick(view: DealerStickerView) {
        view.onActionIconClick?.invoke()
    }

    private fun dialPhone(phoneNumber: String) {
        onCallPhone?.invoke()
        // ACTION_DIAL opens a dialer with the number filled in; it does not place the call.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
        context.startActivity(intent)
    }

    /**
     * Only non-empty parts are joined, and the postal code is always appended. For example, street
     * 1 Elm, no second street, city Austin, state TX and code 78701 give 1 Elm, a line break, then
     * Austin, TX 78701.
     */
    private fun formatAddress(userProfile: UserProfile):String {
        var address = ""
        if (userProfile.streetName.isNotEmpty()) { address += "${userProfile.streetName}\n" }
        if (userProfile.street2Name.isNotEmpty()) { address += "${userProfile.street2Name}\n" }
        if (userProfile.cityName.isNotEmpty()) { address += "${userProfile.cityName}, " }
        if (userProfile.stateCode.isNotEmpty()) { address += "${userProfile.stateCode} " }
        address += userProfile.streetPostalCode
        return address
    }

    private fun openMap(address: String) {
        onOpenMap?.invoke()
        // With a 0,0 location and a q parameter, the geo URI asks for a search by address.
        // Uri.encode turns 12 Main St into 12%20Main%20St.
        val uri = Uri.parse("geo:0,0?q=${Uri.encode(address)}")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // The intent is tied to that maps package only when MyQTools reports it installed.
        // Otherwise any app that handles the geo URI can open it.
        if (MyQTools.isPackageInstalled(context, "com.google.android.apps.maps")) {
            intent.setPackage("com.google.android.apps.maps")
        }
        context.startActivity(intent)
    }

    private fun sendEmail(email: String) {
        onSendEmail?.invoke()
        val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null))
        // Uri.fromParts escapes the address, and the chooser lets the user pick which app to
        // compose in.
        context.startActivity(Intent.createChooser(intent, ""))
    }

    private fun updatePhoneTextColor() {
        val color =
            if(emptyPhoneNumberActionAvailable && phoneNumber.isEmpty()) {
                accentColor
            }
            else if (!actionsAvailable) {
                blackColor
            }
            else {
                accentColor
            }
        phoneNumberView.setTextColor(color)
    }

    private fun updatePhoneNumberView() {
        // An empty number with the action allowed shows the add_phone_number string. An empty
        // number without it hides the line. Any other number is shown as given.
        if (emptyPhoneNumberActionAvailable && phoneNumber.isEmpty()) {
            phoneNumberView.setVisibleIfTrue(true)
            phoneNumberView.setText(R.string.add_phone_number)
        }
        else {
            phoneNumberView.setVisibleIfTrue(phoneNumber.isNotEmpty())
            phoneNumberView.text = phoneNumber
        }
        updatePhoneTextColor()
    }

    /**
     * Each assignment goes through its setter, so the views update and empty fields hide their
     * lines.
     */
    fun bindDealer(dealer: DealerRecord) {
        title = dealer.dealerName
        address = dealer.fullAddress
        email = dealer.contactEmail
        phoneNumber = dealer.formattedPhone
    }

    fun bindUserProfile(userProfile: UserProfile) {
        title = userProfile.getFullName()
        address = formatAddress(userProfile)
        email = userProfile.email
        phoneNumber = userProfile.mobilePhone
    }
}
