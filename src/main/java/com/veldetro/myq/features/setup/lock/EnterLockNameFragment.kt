/*
 * Collects a custom lock name typed by the user and moves setup on to provisioning. The field is
 * read only when Next is tapped. The trimmed text is stored on the hosting SetupLockActivity
 * through setInputSerialNumber, then ProvisionLockFragment is swapped in. An empty entry stops
 * with an error message instead.
 */
package com.veldetro.myq.features.setup.lock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

class EnterLockNameFragment : SetupBaseFragment(), View.OnClickListener {

    /**
     * Set in onCreate, so onClick relies on the fragment being hosted by a SetupLockActivity; any
     * other host fails the cast.
     */
    private lateinit var parentActivity: SetupLockActivity

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.LOCK_SETUP_CUSTOM_NAME
    }

    override fun onClick(v: View) {
        if (v.id == R.id.button_setup_next) {
            // The trim drops leading and trailing characters at or below a space, so "  Porch "
            // becomes "Porch" and a field of only blanks becomes empty.
            val name = requireView().findViewById<EditText>(ViewIds.edit_lock_name).text.toString().trim { it <= ' ' }
            if (name.isEmpty()) {
                baseActivity.messageHelper.showMessage(getString(R.string.please_enter_a_name), getString(R.string.error))
                return
            }
            parentActivity.setInputSerialNumber(name)
            changeFragment(ProvisionLockFragment(), "setup_lock_direction")
            return
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parentActivity = getActivity() as SetupLockActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.setup_lock_enter_name, container, false)
        setActionBarVisible(true)
        setTitleResource(R.string.Name)
        setHomeUpButtonVisible(true)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Wired here rather than in onCreateView because requireView only has a view to return
        // once onCreateView has returned one.
        requireView().findViewById<Button>(ViewIds.button_setup_next).setOnClickListener(this)
    }
}
