/*
 * Shows the email-sent confirmation for a given username. newInstance stores the name in the
 * arguments bundle and onCreate reads it back. onCreateView inflates the data-bound layout.
 * onViewCreated then writes the name into the binding's email field and makes the done button go
 * back.
 */
package com.veldetro.myq.features.alerts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.EmailSentBaseBinding
import com.veldetro.myq.common.BaseFragment
import myq.sdk.data.model.analytics.AnalyticsEvents

class ChangeEmailFragment : BaseFragment() {

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen {
            return AnalyticsEvents.AnalyticsScreen.EMAIL_SENT
        }
    /**
     * Set in onCreate; it falls back to "Unknown User" when the arguments lack the username key,
     * as with a fragment built without newInstance.
     */
    private lateinit var username: String
    /**
     * Assigned in onCreateView, so onViewCreated can use it only because that call comes later.
     */
    private  lateinit var binding: EmailSentBaseBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        username = arguments?.getString("username") ?: "Unknown User"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_alert_change_email, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(username: String): ChangeEmailFragment {
            val fragment = ChangeEmailFragment()
            val args = Bundle()
            args.putString("username", username)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.email = username
        binding.doneButton.setOnClickListener(this::onBackButtonClicked)
    }

    /**
     * Delegates to the activity's back handling and does nothing when the fragment is detached.
     */
    private fun onBackButtonClicked(view: View?) {
        activity?.onBackPressed()
    }
}
