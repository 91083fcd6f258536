/*
 * Shows a one-time guest pass summary with the selected device names, the start and end of the
 * access window and the PASS_CODE value, and lets the user share it through the system chooser.
 * Tapping share creates an icon URI through SharePassIntentIconFileProvider, builds the message
 * from the account's full name and PASS_URL, and launches a chooser through an activity-result
 * launcher. A RESULT_OK from the chooser shows a success dialog, and confirming that dialog asks
 * sequenceHost to close the screen. The access data and the guest's first name come from the
 * invite view model shared through sequenceHost.
 */
package com.veldetro.myq.features.multiuser.invitation.one_time_pass

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.dialog.SuccessDialogFragment
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment.ExitConfirmable
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsViewModel
import com.veldetro.utils.file_provider.SharePassIntentIconFileProvider
import com.veldetro.utils.showDialogSafely
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import java.text.SimpleDateFormat
import java.util.Locale
import myq.sdk.ApiRegistry
import myq.sdk.data.model.invitation.access_type.AccessWindow
import myq.sdk.external.api.AccountApi

/**
 * Because accountApi has a default value, Kotlin also generates a no-argument constructor, which
 * the platform needs when it recreates the fragment.
 */
class OneTimePassFragment(private val accountApi: AccountApi = ApiRegistry.accountApi) :
  BaseHeaderSequenceFragment<GuestDetailsViewModel>(), ExitConfirmable {

  override val viewModel: GuestDetailsViewModel by lazy {
    sequenceHost.inviteGuestViewModel
  }

  override fun setupViewModel() {
    viewModel.step = GuestDetailsViewModel.Step.CREATE_ONE_TIME_PASS
  }

  private fun buildShareText(): String {
    val userName = accountApi.userProfile.getFullName()
    // The user's full name and PASS_URL fill the placeholders of the create_one_time_pass_url
    // string.
    return getString(R.string.create_one_time_pass_url, userName, PASS_URL)
  }

  /**
   * The launcher is registered in a property initializer, so registration happens before the
   * fragment is created, as registerForActivityResult requires.
   */
  private val shareLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
    onShareResult(result = it)
  }

  /**
   * The guest's first name from the shared view model fills the subtitle format string.
   */
  override fun getSubtitleText(subtitleResId: Int): String =
    getString(subtitleResId, viewModel.firstName)

  override fun getExitPrompt(): ExitPrompt = ExitPrompt.InviteGuestQuitPrompt()

  private fun shareOneTimePass(text: String, uri: Uri?) {
    val sendIntent: Intent = Intent().apply {
      action = Intent.ACTION_SEND
      type = "text/plain"
      putExtra(Intent.EXTRA_TEXT, text)
      putExtra(Intent.EXTRA_TITLE, getString(R.string.create_one_time_pass_guess_pass_title))
      putExtra(Intent.EXTRA_SUBJECT, getString(R.string.create_one_time_pass_subject))
      // With a URI, the icon is attached as ClipData so that the read-permission flag below covers
      // it for the app the user picks. Without a URI, only the text is sent.
      if (uri != null) {
        clipData = ClipData.newRawUri("Guest Pass", uri)
      }
      flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
    }

    val shareIntent = Intent.createChooser(sendIntent, getString(R.string.share))
    shareLauncher.launch(shareIntent)
  }

  private fun bindViews() {
    // Using Locale.US keeps English month names on every device; an example result is "March 5,
    // 02:30 PM".
    val dateFormat = SimpleDateFormat("MMMM d, hh:mm a", Locale.US)
    // This requires a date-range access type; any other AccessWindow subtype throws
    // ClassCastException here.
    val accessType = viewModel.accessType as AccessWindow.DateRangeAccess
    val start = dateFormat.format(accessType.startDate)
    val end = dateFormat.format(accessType.endDate)

    requireView().findViewById<MaterialTextView>(ViewIds.create_one_time_pass_txt_devices)
      .text = viewModel.selectedDeviceNames.joinToString(", ")
    requireView().findViewById<MaterialTextView>(ViewIds.create_one_time_pass_txt_access_start)
      .text = getString(R.string.create_one_time_pass_access_period_start, start)
    requireView().findViewById<MaterialTextView>(ViewIds.create_one_time_pass_txt_access_end)
      .text = getString(R.string.create_one_time_pass_access_period_end, end)
    requireView().findViewById<MaterialTextView>(ViewIds.create_one_time_pass_txt_code).text = PASS_CODE
    requireView().findViewById<MaterialButton>(ViewIds.create_one_time_pass_btn_share).setOnClickListener {
      sharePass()
    }
  }

  private fun sharePass() {
    val uri = SharePassIntentIconFileProvider.createIconUri(
      requireContext(),
      "share_pass_intent_icon.png",
      R.raw.myq_pass
    )
    shareOneTimePass(buildShareText(), uri)
  }

  private fun showSuccessDialog() {
    // When the fragment is no longer attached to an activity, no dialog is shown.
    activity?.run {
      SuccessDialogFragment(
          titleRes = R.string.success_message,
          onConfirm = {
            sequenceHost.closeScreen(2)
          }).showDialogSafely(
        supportFragmentManager,
        KEY_DIALOG_ARG
      )
    }
  }

  /**
   * Only RESULT_OK leads to the success dialog; any other result code leaves the screen as it is.
   */
  private fun onShareResult(result: ActivityResult) {
    if (result.resultCode == Activity.RESULT_OK) {
      showSuccessDialog()
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View =
    inflater.inflate(R.layout.fragment_create_one_time_pass, container, false)

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    bindViews()
  }

  companion object {
    private const val PASS_URL = "https://pass.example"
    private const val PASS_CODE = "1234"
    private const val KEY_DIALOG_ARG = "success"
  }
}
