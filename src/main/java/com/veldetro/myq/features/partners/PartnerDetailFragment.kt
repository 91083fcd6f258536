/*
 * Shows one partner's details and drives a single action button that gets, launches, links or
 * unlinks that partner's app. onViewCreated reads the partner from the hosting activity's intent,
 * bindActionButton picks a label and an action from the partner's flags, and onActionClick runs
 * whichever action was stored last. Linking opens a web view for a result whose LINK_AUTHORIZED
 * flag makes the next onResume poll the partner list through verifyLink and updatePartnerState
 * until the partner shows as paired or the retry limit is reached. thisPartner, openInBrowser,
 * retryCount and linkAuthorized are shared state that these callbacks read and rewrite.
 */
package com.veldetro.myq.features.partners

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseHeaderFragment
import com.veldetro.myq.common.MyQBaseFragmentActivity
import com.veldetro.myq.common.WebViewFragmentActivity
import com.veldetro.myq.features.help.HelpLinks
import com.veldetro.myq.view.ImageLoader
import com.veldetro.myq.view.setVisibleOrGone
import com.veldetro.network.framework.model.partnerservice.PartnerDetails as PartnerVO
import com.veldetro.utility.helpers.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.helpers.PartnerServiceRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsParam
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.PartnerApi

class PartnerDetailFragment : BaseHeaderFragment() {
    /**
     * Set in onCreateView by casting the host activity, so this fragment must be hosted by a
     * MyQBaseFragmentActivity.
     */
    private lateinit var mActivity: MyQBaseFragmentActivity
    /**
     * The partner on screen; read from the intent in onViewCreated and replaced by the matching
     * entry (by partnerId) whenever updatePartnerState gets a fresh list.
     */
    private lateinit var thisPartner: PartnerVO
    /**
     * Holds the partner chosen in confirmUnlink so the dialog's positive callback, which receives
     * no partner, can use its id.
     */
    private lateinit var mDeletedPartner: PartnerVO
    private lateinit var holder: PartnerViewHolder
    private val analyticsTracker: AnalyticsApi = ApiRegistry.trackerApi
    /**
     * The action the button runs on click, read by onActionClick at click time rather than when
     * the listener was bound, so each rebind changes what a click does.
     */
    private lateinit var clickedPartnerAppAction: PartnerAppAction
    private var partnerApi: PartnerApi = ApiRegistry.createPartnerApi()
    /**
     * True when the partner's store URI does not start with the store details prefix and the
     * partner is not paired; it then turns Link into LaunchPartnerApp and makes launchPartnerApp
     * open that URI.
     */
    private var openInBrowser = false
    /**
     * Counts verifyLink fetches; updatePartnerState retries while it is below 4, so a link that
     * never shows as paired gets four delayed fetches before the doubt dialog.
     */
    private var retryCount = 0
    /**
     * Skips the refresh on the first resume, since onViewCreated has just bound the partner from
     * the intent.
     */
    private var isFirstResume = true
    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.WORKS_WITH_MYQ_PARTNER_DETAILS
    }

    /**
     * The content layout must be set here, before onViewCreated, because PartnerViewHolder looks
     * its views up in it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setContentLayout(R.layout.fragment_partner_constraint_view)
        mActivity = activity as MyQBaseFragmentActivity
        setHomeUpButtonVisible(true)
        retryCount = 0
        return view
    }

    /**
     * Looks up the detail screen's views once by id so later rebinds can reuse them.
     */
    class PartnerViewHolder(baseView: View) {
        val partnerImage: ImageView = baseView.findViewById(R.id.partner_large_image)
        val statusBar: TextView = baseView.findViewById(R.id.colored_status_bar)
        val description: TextView = baseView.findViewById(R.id.text_acctpartners_description)
        val progressBar: ProgressBar = baseView.findViewById(R.id.progress_indicator2)
        val learnMore: TextView = baseView.findViewById(R.id.learnMore)
        val leftAction: TextView = baseView.findViewById(R.id.leftAction)
    }

    private enum class PartnerAppAction {
        LaunchPartnerApp,
        GetPartnerApp,
        LinkPartnerApp,
        UnlinkPartnerApp
    }

    /**
     * Partners whose names match one of these, ignoring case, get the "See how it works" label and
     * a hidden learn-more link in bindActionButton.
     */
    private enum class PartnerBrand(val partnerName: String) {
        TESLA("Tesla"),
        TESLA_DEV("Tesla Dev (Testing)"),
        MERCEDES("Mercedes-Benz");

        /**
         * Returns the display name, which bindActionButton compares with partnerName.
         */
        override fun toString(): String {
            return partnerName
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Every resume after the first refetches the partner. If a link was just authorized, it polls
     * through verifyLink; otherwise it does one fetch, and on failure passes an empty list so the
     * current partner is rebound unchanged.
     */
    override fun onResume() {
        super.onResume()

        if (isFirstResume.not()) {
            Logger.debugObject(this, "ONRESUME Detail Fragment")

            holder.progressBar.visibility = View.VISIBLE

            if (linkAuthorized) {
                verifyLink()

            } else {
                partnerApi.getPartners { result ->
                    result.fold({
                        updatePartnerState(it.partnerList)
                    }, {
                        updatePartnerState(ArrayList())
                    })
                }
            }
        }
        isFirstResume = false
    }

    /**
     * Set from the web view's result and cleared in updatePartnerState once the partner is paired.
     * Android delivers onActivityResult before onResume, so the flag is already set when onResume
     * checks it.
     */
    private var linkAuthorized = false

    /**
     * Only request code 101 with result code 101 and non-null data changes linkAuthorized; a
     * missing extra reads as false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
            super.onActivityResult(requestCode, resultCode, data).also {
                when (requestCode) {
                    101 -> {
                        if (resultCode == 101) {
                            if (data != null) {
                                linkAuthorized = data.getBooleanExtra("LINK_AUTHORIZED", false)
                            }
                        }
                    }
                }
            }


    /**
     * Every later method reads thisPartner, so the activity's intent must carry the partner as a
     * serializable extra under "thisPartner"; with no extras nothing is bound.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        holder = PartnerViewHolder(view)

        val bundle = mActivity.intent.extras
        if (bundle != null) {
            thisPartner = mActivity.intent.getSerializableExtra("thisPartner") as PartnerVO
            val googlePlayUrl = "https://play.google.com/store/apps/details?id="
            // Same rule as in updatePartnerState, computed here before bindActionButton because
            // canLinkPartner and the Link case read it.
            openInBrowser = !thisPartner.googlePlayAppUri.startsWith(googlePlayUrl) && !isLinked(thisPartner)
            mActivity.title = thisPartner.partnerName

            ImageLoader.loadImageFromFragment(this, holder.partnerImage, thisPartner.largeImagePath)

            showLinkedStatus(thisPartner)
            bindActionButton(thisPartner)

            holder.description.text = formatDescription(thisPartner.longDescription)

            holder.learnMore.setOnClickListener(::onLearnMoreClick)

        }
    }

    /**
     * Puts each sentence in its own paragraph. The lookahead lets the split consume only the
     * punctuation mark, so "Ready? Go now." becomes "Ready" and " Go now.", which are joined as
     * "Ready.\n\n Go now."
     */
    private fun formatDescription(rawDescription: String): String {
        // Splits on sentence-ending punctuation followed by whitespace and an upper-case letter
        val descSplitRegex = Regex(
                """(?=[.?!]\s+[A-ZßÄÖÜẞÀÂÔÉÈËÊÏÎŸÇÙÛÆŒÁÍÑÓÚ])[.?!]"""
        )
        // The trim drops spaces and control characters at both ends, and dropLastWhile removes
        // trailing empty pieces before joining.
        return rawDescription.trim { it <= ' ' }.split(descSplitRegex).dropLastWhile { it.isEmpty() }.toTypedArray().let { sentences ->
            StringBuilder().let {
                sentences.forEach { sentence ->
                    it.append(sentence)
                    // The separator is skipped for any piece whose text equals the last piece.
                    if (sentence != sentences[sentences.size - 1]) it.append(".\n\n")
                }
                it.toString()
            }
        }
    }

    private fun isLinked(thisPartner: PartnerVO): Boolean {
        return thisPartner.isPairedWithCurrentUser

    }

    /**
     * A store URI containing the details prefix is replaced by a market: URI built from the
     * package name; any other URI is opened as given. If no activity handles it, the web store
     * page for the package is opened instead.
     */
    private fun openPartnerStore(thisPartner: PartnerVO) {
        val playStorePrefix = "https://play.google.com/store/apps/details?id="
        val uri = when (thisPartner.googlePlayAppUri.contains(playStorePrefix)) {
            false -> thisPartner.googlePlayAppUri
            else -> "market://details?id=" + thisPartner.androidAppUri
        }
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(playStorePrefix + thisPartner.androidAppUri)))
        }
    }

    /**
     * False when the package has no launch intent; otherwise true only if some activity resolves
     * that intent.
     */
    private fun isAppInstalled(thisPartner: PartnerVO): Boolean {
        return mActivity.applicationContext.packageManager.getLaunchIntentForPackage(thisPartner.androidAppUri)?.let {
            mActivity.applicationContext.packageManager.queryIntentActivities(it, 0).isNotEmpty()
        } ?: false
    }

    /**
     * The first matching case wins: an explicit launch link (webUri, or androidAppUri when webUri
     * is empty), then the hard-coded deep link with a referrer parameter in a new task, then the
     * store URI when openInBrowser is set, then the package's own launch intent. That last intent
     * is null when the app is not installed, and then nothing starts.
     */
    private fun launchPartnerApp(partnerDetail: PartnerVO) {

        val intent = when {
            partnerDetail.hasLaunchLink -> Intent(Intent.ACTION_VIEW, Uri.parse(partnerDetail.webUri.takeUnless { it.isEmpty() }
                    ?: partnerDetail.androidAppUri))
            partnerDetail.partnerName.contains("Amazon Key") -> {
                val uriString = "com.amazon.mobile.alpa://home"
                val amazonUri = Uri.parse(uriString)
                        .buildUpon()
                        .appendQueryParameter("referrer", "Veldetro")
                        .build()
                Intent().apply {
                    action = Intent.ACTION_VIEW
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    data = amazonUri
                }
            }
            openInBrowser -> Intent(Intent.ACTION_VIEW, Uri.parse(partnerDetail.googlePlayAppUri))
            else -> mActivity.applicationContext.packageManager.getLaunchIntentForPackage(partnerDetail.androidAppUri)
        }
        intent?.let { startActivity(it) }
    }


    /**
     * Fetches a token for the partner and opens the link web view with it; on failure the web view
     * is opened with an empty token.
     */
    private fun linkPartner(thisPartner: PartnerVO) {
        partnerApi.getPartnerInfo("${thisPartner.partnerId}") { result ->
            result.fold({
                openLinkWebView(it.token.orEmpty())
            }, {
                openLinkWebView("")
            })
        }
    }

    /**
     * Shows progress, then rebinds from a fresh partner list. retryCount is reset right after the
     * request starts.
     */
    private fun refreshPartnerStatus() {

        holder.progressBar.visibility = View.VISIBLE

        partnerApi.getPartners { result ->
            result.fold({
                updatePartnerState(it.partnerList)
            }, {
                updatePartnerState(ArrayList())
            })
        }
        retryCount = 0


    }

    /**
     * Keeps thisPartner unchanged when the list is empty or has no entry with its id. When a link
     * was authorized and the partner is now paired, it rebinds, calls unlinkPartners and clears
     * the flag. When it is not yet paired, it polls again or, after four tries, shows the
     * status-in-doubt dialog and resets the count.
     */
    private fun updatePartnerState(partners: ArrayList<PartnerVO>) {
        for (partner in partners) {
            if (thisPartner.partnerId == partner.partnerId) {
                thisPartner = partner
            }
        }

        openInBrowser = !(thisPartner.googlePlayAppUri.startsWith("https://play.google.com/store/apps/details?id=")) && !(thisPartner.isPairedWithCurrentUser)

        if (linkAuthorized) {
            if (isLinked(thisPartner)) {
                bindActionButton(thisPartner)
                showLinkedStatus(thisPartner)
                holder.progressBar.visibility = View.GONE
                partnerApi.unlinkPartners()
                linkAuthorized = false

            } else {
                if (retryCount < 4) {
                    verifyLink()
                } else {
                    holder.progressBar.visibility = View.GONE
                    mActivity.messageHelper.showPositiveDialogWithFormat(
                            R.string.PartnerLinkStatusInDoubtTitle,
                            R.string.PartnerLinkStatusInDoubtMsg,
                            R.string.OK, null
                    )
                    retryCount = 0
                    partnerApi.unlinkPartners()
                }
            }
        } else {
            bindActionButton(thisPartner)
            showLinkedStatus(thisPartner)
            holder.progressBar.visibility = View.GONE
        }
    }

    /**
     * Request code 101 must match the code onActivityResult checks, or the authorization flag is
     * never read.
     */
    private fun openLinkWebView(token: String) {
        val intent = Intent(mActivity.applicationContext, WebViewFragmentActivity::class.java)
        intent.putExtra("web_view_url", token)
        startActivityForResult(intent, 101)
        mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.non_move)
    }

    /**
     * Logs the partner id, then opens the partner's learn-more key from PartnerServiceRegistry,
     * falling back to the generic "LearnMorePartnerURL" key when the name is not registered.
     */
    private fun onLearnMoreClick(view: View?) {
        val params = Bundle()
        params.putInt(AnalyticsParam.VALUE.value, thisPartner.partnerId)
        analyticsTracker.logEventWithBundle(
                AnalyticsCategory.WORKS_WITH_MYQ,
                AnalyticsAction.LEARN_MORE,
                params
        )
        val partnerInfo = PartnerServiceRegistry.findPartner(thisPartner.partnerName)
        val partnerActionString = partnerInfo?.learnMoreUrlInsightKey ?: "LearnMorePartnerURL"
        HelpLinks.openActionUrl(mActivity, partnerActionString)
    }

    /**
     * Picks the first branch that matches, so order matters. For example, an unpaired connect
     * provider with no launch link gets "Link" and LinkPartnerApp, or LaunchPartnerApp if
     * openInBrowser is set. When no branch matches, the button is hidden and the previous action
     * is kept.
     */
    private fun bindActionButton(thisPartner: PartnerVO) {
        val action = if (thisPartner.partnerName.contains("Amazon Key")) {
            holder.leftAction.setText(R.string.delivery_preferences)
            if (!isAppInstalled(thisPartner)) PartnerAppAction.GetPartnerApp else PartnerAppAction.LaunchPartnerApp
        } else if (PartnerBrand.values().find { it.toString().compareTo(thisPartner.partnerName, ignoreCase = true) == 0 } != null) {
            holder.learnMore.visibility = View.GONE
            holder.leftAction.setText(R.string.SeeHowItWorks)
            PartnerAppAction.LaunchPartnerApp
        } else if (thisPartner.hasLaunchLink) {
            holder.leftAction.setText(R.string.LaunchButton)
            PartnerAppAction.LaunchPartnerApp
        } else if (isLinkedAndActive(thisPartner)) {
            holder.leftAction.setText(R.string.Unlink)
            PartnerAppAction.UnlinkPartnerApp
        } else if (canLinkPartner(thisPartner)) {
            holder.leftAction.setText(R.string.Link)
            if (openInBrowser) PartnerAppAction.LaunchPartnerApp else PartnerAppAction.LinkPartnerApp
        } else if (isAppInstalled(thisPartner)) {
            holder.leftAction.setText(R.string.LaunchButton)
            PartnerAppAction.LaunchPartnerApp
        } else if (hasStoreUrl(thisPartner)) {
            holder.leftAction.setText(R.string.GetAppButton)
            PartnerAppAction.GetPartnerApp
        } else {
            holder.leftAction.visibility = View.INVISIBLE
            null
        }
        if (action != null) {
            clickedPartnerAppAction = action
        }
        // The listener is rebound on every call and captures the partner passed in, so clicks act
        // on the latest refreshed partner.
        holder.leftAction.setOnClickListener { onActionClick(thisPartner, it) }
    }

    private fun onActionClick(partnerDetail: PartnerVO, view: View) {
        trackPartnerAction(clickedPartnerAppAction)
        when (clickedPartnerAppAction) {
            PartnerAppAction.GetPartnerApp -> openPartnerStore(partnerDetail)
            PartnerAppAction.UnlinkPartnerApp -> confirmUnlink(partnerDetail)
            PartnerAppAction.LinkPartnerApp -> linkPartner(partnerDetail)
            PartnerAppAction.LaunchPartnerApp -> launchPartnerApp(partnerDetail)
        }
    }

    private fun showLinkedStatus(thisPartner: PartnerVO) {
        holder.statusBar.setVisibleOrGone(thisPartner.isPairedWithCurrentUser)
    }

    private fun hasStoreUrl(thisPartner: PartnerVO): Boolean {
        return !TextUtils.isEmpty(thisPartner.googlePlayAppUri)
    }

    private fun canLinkPartner(thisPartner: PartnerVO): Boolean {
        // Linkable when unpaired and a connect provider, or when openInBrowser is set and the app
        // is installed.
        return (!thisPartner.isPairedWithCurrentUser && thisPartner.isConnectProvider) || (openInBrowser && isAppInstalled(thisPartner))
    }

    private fun isLinkedAndActive(thisPartner: PartnerVO): Boolean {
        return thisPartner.isPairedWithCurrentUser && thisPartner.isConnectProvider
    }

    /**
     * Maps each button action to the analytics action that trackPartnerAction logs with the
     * partner id.
     */
    private val analyticsActionMap: Map<PartnerAppAction, AnalyticsEvents.AnalyticsAction> = mapOf(
            PartnerAppAction.LaunchPartnerApp to AnalyticsEvents.AnalyticsAction.LAUNCH_PARTNER_APP,
            PartnerAppAction.GetPartnerApp to AnalyticsEvents.AnalyticsAction.GET_PARTNER_APP,
            PartnerAppAction.LinkPartnerApp to AnalyticsEvents.AnalyticsAction.LINK_PARTNER,
            PartnerAppAction.UnlinkPartnerApp to AnalyticsEvents.AnalyticsAction.UNLINK_PARTNER)

    private fun trackPartnerAction(action: PartnerAppAction) {
        analyticsActionMap[action]?.let {

            val params = Bundle()
            params.putInt(AnalyticsParam.VALUE.value, thisPartner.partnerId)

            analyticsTracker.logEventWithBundle(
                    AnalyticsCategory.WORKS_WITH_MYQ,
                    it,
                    params
            )

        }
    }

    /**
     * Cancel does nothing; only the Unlink button continues to onUnlinkConfirmed.
     */
    private fun confirmUnlink(partnerDetail: PartnerVO) {
        mDeletedPartner = partnerDetail
        mActivity.messageHelper.showDialogWithButtons(
                R.string.PartnerUnlinkTitle,
                R.string.PartnerUnlinkConfirmation,
                R.string.Cancel,
                R.string.Unlink,
                DialogInterface.OnClickListener(::ignoreDialogClick),
                DialogInterface.OnClickListener(::onUnlinkConfirmed)
        )
    }

    private fun ignoreDialogClick(dialog: DialogInterface, whichButton: Int) {}


    /**
     * Sends the stored partner's id through partnerApi.linkPartner and refreshes the partner state
     * whatever the result.
     */
    private fun onUnlinkConfirmed(dialogInterface: DialogInterface, i: Int) {

        partnerApi.linkPartner("${mDeletedPartner.partnerId}") { _ ->
            refreshPartnerStatus()
        }
    }

    /**
     * Waits 250 ms on the main dispatcher, counts the attempt, then fetches partners.
     * updatePartnerState may call this again, which forms the polling loop; the count goes up
     * before the fetch so the fourth call stops it.
     */
    private fun verifyLink() {
        CoroutineScope(Dispatchers.Main).launch() {
            delay(250)
            retryCount++
            partnerApi.getPartners { result ->
                result.fold({

                    updatePartnerState(it.partnerList)

                }, {
                    updatePartnerState(ArrayList())
                })
            }
        }
    }
}
