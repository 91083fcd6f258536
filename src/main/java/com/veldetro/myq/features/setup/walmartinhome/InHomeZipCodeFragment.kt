/*
 * Lets the user check and change the zip code used for the in-home offer, then moves the setup
 * flow to the promo or ineligible screen. onCreateView reads the group ID and deep-link flag from
 * the arguments, shows a blocking loader and asks the view model for the stored zip code.
 * onViewCreated sets up the toolbar, input filter and submit button, then subscribes to the view
 * model. Submitting a length-checked code asks for confirmation, and confirming sends the trimmed
 * code to the view model. The availability result replaces the host's initial fragment.
 */
package com.veldetro.myq.features.setup.walmartinhome

import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.UpdateZipCodeBinding
import com.veldetro.myq.common.SessionActivity
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.view.ViewUtils
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.helpers.DialogHelper2
import java.util.UUID

class InHomeZipCodeFragment : SetupBaseFragment() {
    companion object {
        /**
         * Stores the group ID and deep-link flag in the arguments; onCreateView needs a non-null
         * group ID there, since its cast to UUID fails on null.
         */
        fun newInstance(
            groupId: UUID?,
            isFromDeepLink: Boolean
        ): InHomeZipCodeFragment {
            val fragment = InHomeZipCodeFragment()
            val args = Bundle()
            args.putSerializable("group_id", groupId)
            args.putBoolean("is_from_deep_link", isFromDeepLink)
            fragment.arguments = args
            return fragment
        }
    }

    private var binding: UpdateZipCodeBinding? = null
    private val viewModel: UpdateZipCodeViewModel by lazy { ViewModelProvider(this).get(UpdateZipCodeViewModel::class.java) }
    private lateinit var groupID: UUID
    private var fromDeepLink: Boolean = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = UpdateZipCodeBinding.inflate(layoutInflater, container, false)

        groupID = arguments?.getSerializable("group_id") as UUID
        // Missing arguments or a missing flag both read as false.
        fromDeepLink = arguments?.getBoolean("is_from_deep_link", false) ?: false

        // Stays up until the zip code or availability observer dismisses it.
        getMessageHelper()?.showBlockingLoading()

        viewModel.loadZipCode()

        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitleResource(R.string.in_home_screen_title)
        setMenuVisibility(false)
        setHomeUpButtonVisible(true)
        setHasOptionsMenu(false)

        // Keeps emoji out of the zip code field.
        getBinding().editZipCode.filters = arrayOf<InputFilter>(MyQUtils.EMOJI_FILTER)
        getBinding().updateButton.setOnClickListener { onSubmitClick(it) }

        observeViewModel()
    }

    /**
     * Valid only between onCreateView and onDestroyView, since onDestroyView clears the binding.
     */
    private fun getBinding(): UpdateZipCodeBinding {
        return binding!!
    }

    private fun getHostActivity(): SessionActivity? {
        return activity as? SessionActivity
    }

    private fun getMessageHelper(): DialogHelper2? {
        val act = getHostActivity()
        return act?.messageHelper
    }

    //region ViewModel
    private fun observeViewModel() {
        // Tied to the view lifecycle, so updates stop once the view is destroyed; the field is
        // refilled with the view model's zip code.
        viewModel.zipCode.observe(viewLifecycleOwner) { zipCode ->
            getMessageHelper()?.dismissAllDialogs()
            getBinding().editZipCode.setText(zipCode)
        }

        // True opens the promo screen and false the ineligible screen, each replacing the host's
        // initial fragment under its own tag; nothing happens if the host is not a
        // SessionActivity.
        viewModel.walmartScreenAvailable.observe(viewLifecycleOwner) { zipCodeUpdateEvent ->
            getMessageHelper()?.dismissAllDialogs()
            getHostActivity()?.let { host ->
                val frag: SetupBaseFragment
                val tag: String
                if (zipCodeUpdateEvent) {
                    // The promo screen receives the inverse of the deep-link flag, while the
                    // ineligible screen receives it unchanged.
                    frag = WalmartInHomeFragment.newInstance(groupID, !fromDeepLink)
                    tag = "tag_in_home_promo_screen"
                } else {
                    frag = WalmartIneligibleFragment.create(groupID, fromDeepLink)
                    tag = "tag_in_home_ineligible_zipcode"
                }
                host.setInitialFragment(frag, tag)
            }
        }
    }
    //endregion

    //region UI Handling
    private fun onSubmitClick(view: View) {
        val zipCode = ViewUtils.getTrimmedText(getBinding().editZipCode)
        val length = zipCode.length
        // Only the trimmed length is checked, from 1 to 50 characters; a field holding only spaces
        // trims to empty and shows the prompt toast instead of the dialog.
        if (length < 1 || length > 50) {
            getMessageHelper()?.showToast(getString(R.string.EnterZipcode))
        } else {
            showConfirmDialog()
        }
    }

    private fun showConfirmDialog() {
        val confirmListener = DialogInterface.OnClickListener { dialog, _ -> onConfirmClick(dialog) }
        val cancelListener = DialogInterface.OnClickListener { dialog, _ -> onCancelClick(dialog) }
        val dismissListener = DialogInterface.OnDismissListener { dialog: DialogInterface -> onDismissed(dialog) }

        // Uses the base fragment's activity rather than getHostActivity; without one, or without
        // its message helper, no dialog appears.
        val baseActivity = baseActivity
        if (baseActivity != null) {
            val messageHelper = baseActivity.messageHelper
            // The message shows the field text untrimmed, while confirming sends the trimmed text.
            messageHelper?.showThreeButtonDialog(
                getString(R.string.update_zip_code_dialog_message, getBinding().editZipCode.text.toString()),
                "",
                getString(R.string.Yes),
                confirmListener, dismissListener,
                getString(R.string.No),
                cancelListener
            )
        }
    }

    private fun onConfirmClick(dialog: DialogInterface) {
        // The screen stays blocked until an observer dismisses the loader; the dialog argument is
        // unused.
        getMessageHelper()?.showBlockingLoading()
        // Update the user's zip code
        viewModel.updateZipCode(ViewUtils.getTrimmedText(getBinding().editZipCode))
    }

    private fun onCancelClick(dialog: DialogInterface) {
        // Declining the change goes straight to the ineligible screen with the same group ID and
        // deep-link flag.
        getHostActivity()?.setInitialFragment(WalmartIneligibleFragment.create(groupID, fromDeepLink), "tag_in_home_ineligible_zipcode")
    }

    private fun onDismissed(dialog: DialogInterface) {
        // No-op
    }
    //endregion
}
