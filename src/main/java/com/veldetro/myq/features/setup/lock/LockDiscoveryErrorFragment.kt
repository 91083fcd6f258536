/*
 * Displays a setup error screen whose title and message are passed in as fragment arguments by
 * newInstance and read back when the view is built. onCreateView inflates the layout, copies the
 * two strings into fields, sets the title, forces the error views visible and the success views
 * hidden, and fills the message text. Clicks on the action button and the setup link both go to
 * this fragment's onClick, which tells them apart by view id and either goes back through the
 * hosting setup activity or opens the help FAQ.
 */
package com.veldetro.myq.features.setup.lock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.help.HelpLinks
import com.veldetro.myq.features.setup.SetupBaseFragment

/**
 * Screen that shows an error message when discovering a lock fails.
 */
class LockDiscoveryErrorFragment : SetupBaseFragment() {

    /**
     * Both fields start empty and keep that value when arguments are null, so the screen then
     * shows a blank title and message.
     */
    private var title = ""
    private var errorMessage = ""

    companion object {
        fun newInstance(title: String, errorMessage: String): LockDiscoveryErrorFragment {
            return LockDiscoveryErrorFragment().apply {
                // The keys written here must match the ones read in onCreateView; the capacity of
                // 2 fits the two entries.
                arguments = Bundle(2).apply {
                    putString("titleKey", title)
                    putString("errorMessageKey", errorMessage)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.setup_lock_discovery_error, container, false)
        setActionBarVisible(true)
        setHomeUpButtonVisible(true)

        arguments?.let {
            // A missing key falls back to the empty string rather than null, so the text
            // assignments below never receive null.
            title = it.getString("titleKey", "")
            errorMessage = it.getString("errorMessageKey", "")
        }

        setCustomTitle(title)

        showErrorViews(rootView)

        val contactCustomerService = rootView.findViewById<Button>(ViewIds.button_action)
        // Both clickable views share this fragment as their listener, and the dispatch happens by
        // id in onClick.
        contactCustomerService.setOnClickListener(this)

        rootView.findViewById<TextView>(ViewIds.text_setup_link).setOnClickListener(this)

        // Populate the error message text view with whatever error message was given.
        val errorMessageView = rootView.findViewById<TextView>(ViewIds.txt_error_message)
        errorMessageView.text = errorMessage

        return rootView
    }

    /**
     * Forces every error view visible and hides the success views, whatever visibility the
     * layout declares for them.
     */
    private fun showErrorViews(rootView: View) {
        rootView.findViewById<ImageView>(ViewIds.image_error).visibility = View.VISIBLE
        rootView.findViewById<TextView>(ViewIds.text_error_title).visibility = View.VISIBLE
        rootView.findViewById<ImageView>(ViewIds.image_error_bullet1).visibility = View.VISIBLE
        rootView.findViewById<TextView>(ViewIds.text_error_bullet1).visibility = View.VISIBLE
        rootView.findViewById<ImageView>(ViewIds.image_error_bullet2).visibility = View.VISIBLE
        rootView.findViewById<TextView>(ViewIds.text_error_bullet2).visibility = View.VISIBLE
        rootView.findViewById<ImageView>(ViewIds.image_check).visibility = View.GONE
        rootView.findViewById<TextView>(ViewIds.text_success).visibility = View.GONE
    }

    /**
     * Ids not matched by either branch are ignored.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Leaves this error screen the same way a system back press would.
            R.id.button_action -> setupActivity.onBackPressed()
            R.id.text_setup_link -> HelpLinks.openFaq(setupActivity)
        }
    }
}
