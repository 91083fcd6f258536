package com.veldetro.myq.features.multiuser.access_details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.MyQBaseActivity
import com.veldetro.myq.main.HomeTabsActivity
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleIfTrue
import myq.sdk.ApiRegistry

/**
 * A guest's own access (the home screen's "My access" tab, nav_guest for a guest): who they are,
 * when they may use the home, and ending that access.
 */
class AccessDetailsFragment : Fragment() {

    private val viewModel: AccessDetailsViewModel by lazy {
        val factory = AccessDetailsViewModelFactory(
            ApiRegistry.guestApi,
            ApiRegistry.accountApi,
            ApiRegistry.accountChangesObservable,
            ApiRegistry.profileApiAlias
        )
        ViewModelProviders.of(this, factory).get(AccessDetailsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_access_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.access_details_txt_home).text = viewModel.accountName
        view.findViewById<View>(R.id.access_details_btn_end_access).setOnSafeClickListener { confirmEndAccess() }
        with(viewLifecycleOwner) {
            viewModel.profile.observe(this) {
                view.findViewById<TextView>(R.id.access_details_txt_name).text = it.name
                view.findViewById<TextView>(R.id.access_details_txt_email).text = it.email
            }
            viewModel.accessTime.observe(this) {
                view.findViewById<TextView>(R.id.access_details_txt_period).text =
                    "${it.startDate} - ${it.endDate} (${it.timeZoneString})"
            }
            viewModel.alerts.observe(this) { days ->
                view.findViewById<TextView>(R.id.access_details_txt_days).text =
                    days.sortedBy { it.order }.joinToString { getString(it.resourceName) }
            }
            viewModel.removing.observe(this) { removing ->
                view.findViewById<View>(R.id.access_details_progress).setVisibleIfTrue(removing)
                // The access is gone: the home screen moves on to the accounts left.
                if (!removing) (activity as? HomeTabsActivity)?.onOwnAccessEnded()
            }
        }
        viewModel.refreshAccessDetails()
    }

    private fun confirmEndAccess() {
        (requireActivity() as MyQBaseActivity).messageHelper.showTextDialog(
            getString(R.string.guest_access_details_end_my_access_dialog_title),
            getString(R.string.guest_access_details_end_my_access_dialog_body, viewModel.accountName),
            getString(R.string.Cancel),
            getString(R.string.guest_access_details_end_my_access_dialog_button),
            { _, _ -> },
            { _, _ -> viewModel.removeGuest() },
        )
    }
}
