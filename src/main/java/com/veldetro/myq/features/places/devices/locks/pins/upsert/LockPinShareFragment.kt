/*
 * Shows the screen that confirms a saved lock PIN, and lets the user either email the PIN or go
 * back to the PIN list. newInstance packs the lock and PIN fields into the fragment's argument
 * bundle. onViewCreated reads them back, fills in the explanatory paragraph and wires two buttons
 * to the companion helpers. The email helper builds a plain-text body from string resources and
 * the signed-in user's first name, then starts a SENDTO intent with a mailto URI. Both helpers
 * read lateinit fields that onCreateView and onViewCreated set, so the buttons depend on those
 * lifecycle calls having run first.
 */
package com.veldetro.myq.features.places.devices.locks.pins.upsert

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseHeaderFragment
import com.veldetro.myq.common.MyQBaseFragmentActivity
import com.veldetro.network.framework.model.lockservice.Pin
import com.google.android.material.button.MaterialButton
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class LockPinShareFragment : BaseHeaderFragment() {
    /**
     * Set in onCreateView. closeToPinList reads it to reach the fragment manager, and reading it
     * before onCreateView throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: MyQBaseFragmentActivity
    private val analyticsTracker: AnalyticsApi = ApiRegistry.trackerApi
    /**
     * Filled in onViewCreated from the account profile. sendPinViaEmail passes it into
     * buildEmailBody.
     */
    private lateinit var userFirstName: String

    /**
     * Joins the pieces with CRLF line breaks: a blank line after each of the first two paragraphs,
     * then footer lines that already end in CRLF. The exception is the final myQ URL, which ends
     * the text with no break.
     */
    private fun buildEmailBody(pinValue: String, firstName: String): String {
        // The body format string takes the first name as its first argument and the PIN as its
        // second. If the context is gone, it formats an empty template.
        val body = String.format(
            this.context?.getString(R.string.lock_create_pin_email_notification_body) ?: "", *arrayOf(firstName, pinValue)
        )
        val body2 = this.context?.getString(R.string.lock_create_pin_email_notification_body_2)
        val disclaim2 = this.context?.getString(R.string.UpdatableCopyRight, "2021") + "\r\n"
        val disclaim3 = "${this.context?.getString(R.string.LegalDisclaimer)}\r\n"
        // The legal and privacy URLs are wrapped in parentheses so that each sits under its label
        // line.
        val legalUrl = "(${this.context?.getString(R.string.lock_create_pin_email_notification_legal_url)})\r\n"
        val privacy = "${this.context?.getString(R.string.lock_create_pin_email_notification_footer_privacy)}\r\n"
        val privacyUrl = "(${this.context?.getString(R.string.lock_create_pin_email_notification_privacy_url)})\r\n"
        val myqUrl = this.context?.getString(R.string.lock_create_pin_email_notification_myq_url)
        return "$body\r\n\r\n$body2\r\n\r\n$disclaim2$disclaim3$legalUrl$privacy$privacyUrl$myqUrl"
    }

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen {
        return AnalyticsEvents.AnalyticsScreen.LOCK_CREATE_PIN_SUCCESS_EMAIL_NOTIFICATION
    }

    /**
     * The base header view is created first, and the content layout and action bar settings are
     * applied to it afterwards.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        this.setContentLayout(R.layout.lock_create_pin_email_notification)
        this.setActionBarVisible(true)
        this.setHomeUpButtonVisible(false)
        // The cast throws ClassCastException if the host activity is not a
        // MyQBaseFragmentActivity.
        var lockPinUpsertParent = this.getActivity() as MyQBaseFragmentActivity
        this.activity = lockPinUpsertParent
        lockPinUpsertParent.setTitle(R.string.lock_create_pin_title)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val authState = ApiRegistry.accountApi.userProfile
        this.userFirstName = authState.firstName
        // These keys match the ones newInstance writes. If arguments are missing, each value is
        // null, and a null pinValue makes the email button do nothing.
        val pinValue = this.arguments?.getString("lock_pin_value")
        val shareEmail = this.arguments?.getString("lock_pin_share_email")
        val newLockPin = Pin()
        newLockPin.id = this.arguments?.getString("lock_pin_id")
        newLockPin.name = this.arguments?.getString("lock_pin_name")
        newLockPin.status = this.arguments?.getString("lock_pin_status")
        newLockPin.access = this.arguments?.getString("lock_pin_access")
        // The paragraph format string takes three arguments, so the PIN name is passed twice after
        // the PIN value.
        val paragraph = this.getString(R.string.lock_create_pin_email_notification_paragraph, pinValue, newLockPin.name, newLockPin.name)
        // The send button captures the pinValue and shareEmail read above. The done button pops
        // back to the PIN list.
        val paragraphText = this.requireView().findViewById<View>(ViewIds.pinEmailParagraph) as TextView
        paragraphText.text = paragraph
        (this.requireView().findViewById<View>(ViewIds.sendPinEmailButton) as MaterialButton).setOnClickListener { LockPinShareFragment.sendPinViaEmail(pinValue, this, shareEmail, it) }
        (this.requireView().findViewById<View>(ViewIds.pinEmailDoneButton) as MaterialButton).setOnClickListener { LockPinShareFragment.closeToPinList(this, it) }
    }

    companion object {
        /**
         * Null lockId, shareEmail and Pin fields are stored as empty strings. pinValue is stored
         * as given.
         */
        fun newInstance(lockId: String?, lockPin: Pin, pinValue: String, shareEmail: String?): LockPinShareFragment {
            val fragment = LockPinShareFragment()
            val args = Bundle()
            args.putString("lock_id", lockId.orEmpty())
            args.putString("lock_pin_id", lockPin.id.orEmpty())
            args.putString("lock_pin_name", lockPin.name.orEmpty())
            args.putString("lock_pin_status", lockPin.status.orEmpty())
            args.putString("lock_pin_access", lockPin.access.orEmpty())
            args.putString("lock_pin_value", pinValue)
            args.putString("lock_pin_share_email", shareEmail.orEmpty())
            fragment.arguments = args
            return fragment
        }

        /**
         * Does nothing when no PIN value was passed. Otherwise it logs the event and hands a
         * mailto URI to an email app. The URI has the shape
         * "mailto:<email>?subject=<subject>&body=<body>", with the subject and body URI-encoded
         * before String.format inserts them.
         */
        private fun sendPinViaEmail(pinValue: String?, fragment: LockPinShareFragment, shareEmail: String?, it: View) {
            pinValue ?: return
            fragment.analyticsTracker.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.LOCK_PINS, AnalyticsEvents.AnalyticsAction.SEND_PIN_VIA_EMAIL)
            // SENDTO with mailto data limits the chooser to apps that handle mailto URIs.
            val emailIntent = Intent("android.intent.action.SENDTO")
            emailIntent.setType("message/rfc822")
            val subject = fragment.context?.getString(R.string.lock_create_pin_email_notification_subject).orEmpty()
            val userFirstName = fragment.userFirstName
            val body = fragment.buildEmailBody(pinValue, userFirstName)
            val uriTemplate = "mailto:%s?subject=%s&body=%s"
            // shareEmail is inserted without encoding. For example, an empty address gives
            // "mailto:?subject=...&body=...", which leaves the recipient blank in the mail app.
            val uriString = String.format(uriTemplate, shareEmail, Uri.encode(subject), Uri.encode(body))
            val mailto = Uri.parse(uriString)
            emailIntent.setData(mailto)
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // intent.
            fragment.startActivity(emailIntent)
        }

        /**
         * Logs CREATE_PIN_DONE, then pops every back stack entry above the one named
         * "lock_pins_list". With flags 0, that named entry itself stays and becomes the top.
         */
        private fun closeToPinList(fragment: LockPinShareFragment, it: View) {
            fragment.analyticsTracker.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.LOCK_PINS, AnalyticsEvents.AnalyticsAction.CREATE_PIN_DONE)
            val parentActivity = fragment.activity
            parentActivity.getSupportFragmentManager().popBackStack("lock_pins_list", 0)
        }
    }
}
