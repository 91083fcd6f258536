/*
 * Shows a four-field PIN entry screen and reports the outcome to its host activity through
 * PasscodeLoginListener. onViewCreated builds the input controller against the freshly inflated
 * view, and each reported input runs checkPin, which compares the entered PIN with the stored
 * passcode. A match hides the keyboard and calls onPinSuccess. A mismatch shows an error until the
 * failure counter reaches four, when onPinLockedOut is called instead. The version text is hidden
 * while the soft keyboard is up, and one SDK environment gets a branded logo and field colors.
 */
package com.veldetro.myq.features.login

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.view.PasscodeEditText
import com.veldetro.myq.view.ViewUtils
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.SdkSettings
import myq.sdk.data.model.analytics.AnalyticsEvents

class PasscodeLoginFragment : BaseFragment(), ViewUtils.KeyboardListener {

  /**
   * Set in onAttach only when the host context implements the interface; otherwise success,
   * lockout and forgot-PIN events are dropped by the safe calls.
   */
  private var listener: PasscodeLoginListener? = null
  /**
   * Built again in setupPasscodeForm on each onViewCreated, so init gets the current inflated
   * view. The callback runs checkPin each time the controller reports input.
   */
  private lateinit var pinHandler: PasscodeInputController

  private fun createPinHandler(): PasscodeInputController =
    PasscodeInputController().apply {
      // Receives the fragment's activity and current view, which is already set because this runs
      // from onViewCreated.
      init(this@PasscodeLoginFragment.activity, this@PasscodeLoginFragment.view) { checkPin() }
      setHeader(getString(R.string.PinLogin))
    }
  /**
   * Counts wrong PINs for this fragment instance and is not reset in onViewCreated, so a rebuilt
   * view keeps the earlier count.
   */
  private var failedAttempts = 0

  override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen = AnalyticsEvents.AnalyticsScreen.PASSCODE

  override fun onAttach(context: Context) {
    super.onAttach(context)
    if (context is PasscodeLoginListener) {
      listener = context
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View = inflater.inflate(R.layout.fragment_passcode_login, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    setupPasscodeForm(view)
    bindClickListeners()
  }

  private fun setupPasscodeForm(view: View) {
    pinHandler = createPinHandler()
    pinHandler.clear()
    pinHandler.enableInput()
    ViewUtils.observeKeyboard(view, this)
    if (SdkSettings.environment.isSBDCraftsman()) {
      setupBrandedLogo(view)
    }
    requireView().findViewById<RelativeLayout>(ViewIds.passcodeForm).visibility = View.VISIBLE
  }

  private fun checkPin() {
    if (isPinCorrect()) {
      ViewUtils.hideKeyboard(activity, view)
      listener?.onPinSuccess()
    } else {
      handleIncorrectPin()
    }
  }

  private fun isPinCorrect(): Boolean = pinHandler.getEnteredPin() == MyQTools.preferenceHelper.getPasscode()

  private fun handleIncorrectPin() {
    if (isMaxAttemptsReached()) {
      handleLockout()
    } else {
      pinHandler.showError(getString(R.string.InvalidPin))
    }
  }

  private fun handleLockout() {
    ViewUtils.hideKeyboard(activity, view)
    listener?.onPinLockedOut()
  }

  /**
   * Pre-increments before comparing, so each call counts the current failure: the first three
   * wrong PINs give 1, 2 and 3 and show an error, and the fourth gives 4 and locks out.
   */
  private fun isMaxAttemptsReached(): Boolean = ++failedAttempts == 4

  private fun bindClickListeners() {
    requireView().findViewById<ImageView>(ViewIds.backButton).setOnClickListener { onBackClicked(it) }
    requireView().findViewById<LinearLayout>(ViewIds.forgotPinButton).setOnClickListener { onForgotPinClicked(it) }
  }

  private fun setupBrandedLogo(view: View) {
    view.findViewById<ImageView>(com.veldetro.android.liftmaster.myq.R.id.image_login_brand).apply {
      visibility = View.VISIBLE
      setImageResource(com.veldetro.android.liftmaster.myq.R.drawable.login_liftmaster_brand)
    }

    view.findViewById<View>(com.veldetro.android.liftmaster.myq.R.id.image_login_myq_logo).visibility = View.GONE

    // Each of the four passcode fields is looked up by id and must be a PasscodeEditText to be
    // accepted by applyBrandedTextStyle.
    applyBrandedTextStyle(view.findViewById(com.veldetro.android.liftmaster.myq.R.id.passcode1))
    applyBrandedTextStyle(view.findViewById(com.veldetro.android.liftmaster.myq.R.id.passcode2))
    applyBrandedTextStyle(view.findViewById(com.veldetro.android.liftmaster.myq.R.id.passcode3))
    applyBrandedTextStyle(view.findViewById(com.veldetro.android.liftmaster.myq.R.id.passcode4))
  }

  private fun applyBrandedTextStyle(editText: PasscodeEditText) {
    editText.setTextColor(resources.getColor(com.veldetro.android.liftmaster.myq.R.color.text_color_branded))
    editText.setHintTextColor(resources.getColor(com.veldetro.android.liftmaster.myq.R.color.text_hint_color_branded))
    // The underline tint uses the same branded color as the digits.
    editText.backgroundTintList = ColorStateList.valueOf(resources.getColor(com.veldetro.android.liftmaster.myq.R.color.text_color_branded))
  }

  private fun onForgotPinClicked(view: View) = listener?.onForgotPin()

  private fun onBackClicked(view: View) = baseActivity?.onBackPressed()

  interface PasscodeLoginListener {
    fun onPinSuccess()
    fun onForgotPin()
    fun onPinLockedOut()
  }

  /**
   * Called through ViewUtils.observeKeyboard, registered in setupPasscodeForm; view can be null
   * once the view is destroyed, hence the safe calls.
   */
  override fun onKeyboardShown() {
    view?.findViewById<TextView>(ViewIds.versionText)?.visibility = View.GONE
  }

  override fun onKeyboardHidden() {
    val versionTextView = view?.findViewById<TextView>(ViewIds.versionText)
    versionTextView?.visibility = View.VISIBLE
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

}
