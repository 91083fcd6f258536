/*
 * Shows a setup promotion screen filled either from a remote promo config or from bundled
 * resources, and sends its buttons into linking or terms flows. onViewCreated reads the arguments,
 * asks the view model to load the config, shows a blocking loader and starts observing. Each
 * config emission fills the views, sets the click listeners and dismisses the loader. Taps log an
 * analytics event and then either ask the view model to start linking or open SetupDeviceActivity
 * with a request tag. The binding exists only between onCreateView and onDestroyView.
 */
package com.veldetro.myq.features.setup.walmartinhome

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.View.VISIBLE
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.InHomePromoBinding
import com.veldetro.myq.features.firebase_remote_config.RemoteConfigViewUtils
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.view.ImageLoader
import com.veldetro.myq.view.Visibility

import java.util.UUID

import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.firebase_remote_config.SetupPromptConfig
import myq.sdk.external.api.AnalyticsApi

class WalmartInHomeFragment : SetupBaseFragment() {

	companion object {
		@JvmStatic
		fun newInstance(groupId: UUID?, showBackButton: Boolean = true): WalmartInHomeFragment {

			val fragment = WalmartInHomeFragment()
			// The keys written here are read back in onViewCreated; groupId may be null, and
			// showBackButton defaults to true.
			fragment.arguments = Bundle().apply {
				putSerializable("group_id", groupId)
				putBoolean("show_back_button", showBackButton)
			}
			return fragment
		}
	}

	/**
	 * Non-null only from onCreateView until onDestroyView; getBinding() forces it, so it must only
	 * be called inside that window.
	 */
	private var binding: InHomePromoBinding? = null
	private var messageHelper: DialogHelper2? = null
	private var groupId: UUID? = null
	/**
	 * Terms URL, set only by showRemotePromo; under the default promo it stays null and the terms
	 * intent carries no URL extra.
	 */
	private var linkUrl: String? = null

	private val analytics: AnalyticsApi = ApiRegistry.trackerApi

	private fun setupClickListeners() {
		getBinding().promoButton.setOnClickListener { onFreeTrialClick(it) }
		getBinding().alreadyInHomeText.setOnClickListener { onAlreadyInHomeClick(it) }
		getBinding().disclaimerText.setOnClickListener { onTermsClick(it) }
	}

	private fun onTermsClick(view: View) {
		// A null groupId is logged as the string "null", since Kotlin's toString on a nullable
		// value returns that.
		analytics.logCheckoutEvent(AnalyticsCategory.WAL_PROMO_V2, AnalyticsAction.WAL_LEGAL_TERMS, groupId.toString())
		val intent = Intent(MyQTools.application, SetupDeviceActivity::class.java)
		intent.putExtra("request_tag", "in_home_terms_and_conditions")
		linkUrl?.let {
			intent.putExtra("in_home_terms_url", it)
		}
		startActivity(intent)
	}

	private fun onFreeTrialClick(view: View) {
		analytics.logCheckoutEvent(AnalyticsCategory.WAL_PROMO_V2, AnalyticsAction.CTA, groupId.toString())
		// Only hands a linking tag to the view model; navigation happens in onLinkingTypeChanged
		// whenever getLinkingType emits.
		viewModel.startLinking("in_home_free_trial")
	}

	private fun onAlreadyInHomeClick(view: View) {
		analytics.logCheckoutEvent(AnalyticsCategory.WAL_PROMO_V2, AnalyticsAction.WAL_ALREADY_IN_HOME_USER, groupId.toString())
		viewModel.startLinking("in_home_already_subscriber")
	}

	/**
	 * Scoped to this fragment and created on first use, which is the loadPromoConfig call in
	 * onViewCreated.
	 */
	private val viewModel: SetupInHomeViewModel by lazy {
		ViewModelProvider(this).get(SetupInHomeViewModel::class.java)
	}

	private fun getBinding() = binding!!

	private fun observeViewModel() {
		// Observing with viewLifecycleOwner stops delivery once the view is destroyed, so these
		// callbacks don't reach getBinding() without a binding.
		viewModel.getPromoConfig().observe(viewLifecycleOwner, { onRemoteConfigChanged(it) })
		viewModel.getLinkingType().observe(viewLifecycleOwner) { onLinkingTypeChanged(it) }
		viewModel.getLinkingError().observe(viewLifecycleOwner) { onLinkingError(it) }
	}

	private fun onRemoteConfigChanged(promoConfig: SetupPromptConfig?) {

		// A null config or one with enabled false falls back to the bundled promo.
		if (promoConfig != null && promoConfig.enabled) {
			showRemotePromo(promoConfig)
		} else {
			showDefaultPromo()
		}

		// Runs after either branch; setOnClickListener replaces earlier listeners, so repeated
		// emissions don't stack handlers.
		setupClickListeners()
		// Closes the blocking loader shown in onViewCreated, so the loader stays up until the
		// first config emission.
		messageHelper?.dismissAllDialogs()
	}

	private fun onLinkingTypeChanged(type: String?) {
		val intent = Intent(MyQTools.application, SetupDeviceActivity::class.java)
		intent.putExtra("request_tag", "in_home_linking")
		intent.putExtra("in_home_linking_type", type)
		startActivity(intent)
	}

	private fun onLinkingError(error: String?) {
		// The error text is not shown; the user always sees the generic failure title and text.
		messageHelper?.showInfoPopup(
				getString(R.string.generic_failed_text),
				getString(R.string.generic_failed_title))
	}

	private fun showDefaultPromo() {
		getBinding().apply {
			logoImage.setImageDrawable(resources.getDrawable(R.drawable.in_home_promo_logo, requireContext().theme))
			// with(ImageLoader) makes ImageLoader the receiver, so its roundCorners(8) can be
			// called on the Glide request.
			with(ImageLoader) { Glide.with(requireContext()).load(R.drawable.in_home_promo_screen_img).fitCenter().roundCorners(8) }.into(promoImage)

			headlineText.setText(getString(R.string.in_home_promo_header))
			descText1.setText(getString(R.string.in_home_prompt_1))
			descText2.setText(getString(R.string.in_home_prompt_2))
			descText3.setText(getString(R.string.in_home_prompt_3))

			promoButton.setText(getString(R.string.in_home_prompt_button_text))
			promoButton.visibility = VISIBLE
			scrollView.visibility = VISIBLE
			alreadyInHomeText.visibility = VISIBLE
			disclaimerText.visibility = VISIBLE
		}
	}

	private fun showRemotePromo(promoConfig: SetupPromptConfig) {
		promoConfig.media?.let {
			// Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException
			// on a string it can't parse.
			getBinding().promoLayout.setBackgroundColor(Color.parseColor(it))
		}

		getBinding().logoImage.isVisible = promoConfig.dismissible
		getBinding().promoImage.isVisible = promoConfig.skippable

		// title is loaded as the logo image, with the bundled logo shown as placeholder while it
		// loads.
		Glide.with(requireContext()).load(promoConfig.title).fitCenter().placeholder(R.drawable.in_home_promo_logo).into(getBinding().logoImage)
		with(ImageLoader) {
				Glide.with(requireContext()).load(promoConfig.subtitle).fitCenter().placeholder(R.drawable.in_home_promo_screen_img)
				.roundCorners(8) }.into(getBinding().promoImage)
		RemoteConfigViewUtils.applyTextConfig(getBinding().headlineText, promoConfig.header, false, null)

		// Pairs config items with the three text views by index: with 2 items, descText1 and
		// descText2 get config text and descText3 keeps its layout text. Items past the third are
		// ignored.
		listOf(
				getBinding().descText1,
				getBinding().descText2,
				getBinding().descText3
		).forEachIndexed { index, textView ->
			if (index < promoConfig.items.size)
				RemoteConfigViewUtils.applyTextConfig(textView, promoConfig.items[index], false, null)
		}

		RemoteConfigViewUtils.applyButtonConfig(getBinding().promoButton, promoConfig.button)

		getBinding().scrollView.visibility = VISIBLE

		val footer = promoConfig.footer
		RemoteConfigViewUtils.applyTextConfig(getBinding().alreadyInHomeText, footer, false, null, Visibility.GONE)
		RemoteConfigViewUtils.applyTextConfig(getBinding().disclaimerText, promoConfig.footerButton, true, null, Visibility.GONE)

		// Kept for onTermsClick, which passes it to SetupDeviceActivity as the terms URL.
		linkUrl = promoConfig.footerButton.stylizedTextClickUrl
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		super.onCreateOptionsMenu(menu, inflater)
		// Clearing first drops items added by the activity, so only the exit menu shows.
		menu.clear()
		inflater.inflate(R.menu.menu_exit, menu)
	}

	override fun onCreateView(
			inflater: LayoutInflater,
			container: ViewGroup?,
			savedInstanceState: Bundle?
	): View {
		// attachToRoot is false because the fragment manager adds the returned view itself.
		binding = InHomePromoBinding.inflate(layoutInflater, container, false)
		return getBinding().root
	}

	override fun onDestroyView() {
		super.onDestroyView()
		binding = null
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		//Get arguments passed to fragment
		groupId = requireArguments().getSerializable("group_id") as UUID?

		//Set crash tracker info
		val crashTracker = analytics.inHomeLinkingTracker
		// Tags the linking tracker with serial and group id before loading starts, so later
		// reports carry both.
		crashTracker.setSerialNumber2(MyQTools.state.first)
		crashTracker.setGroupId(groupId)

		//Initiate ViewModel activity(Get promotion data)
		viewModel.loadPromoConfig()

		messageHelper = baseActivity?.getMessageHelper()
		messageHelper?.showBlockingLoading()

		observeViewModel()

		// Defaults to false if the key is missing, though newInstance always writes it.
		setHomeUpButtonVisible(requireArguments().getBoolean("show_back_button"))

		// Without this call, onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true)

		analytics.logViewItemEvent(AnalyticsCategory.WAL_PROMO_V2, AnalyticsAction.WAL_PROMO_V2, groupId.toString(), null)
	}
}
