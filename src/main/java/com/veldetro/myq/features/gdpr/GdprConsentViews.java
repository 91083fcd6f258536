/*
 * Binds and fills the shared GDPR consent layout for the consent fragments. A caller builds it on
 * a container and calls setupForPath, which looks up the bullet headers and, for paths 1 and 3,
 * the checkbox texts. The caller then adds bullet rows and reads isConsentChecked. The chosen path
 * is kept so a later privacy-link tap can pick its URL. Static helpers use the account profile and
 * stored preferences to decide whether consent is required or a reminder is due.
 */
package com.veldetro.myq.features.gdpr;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.features.help.HelpLinks;

import com.veldetro.utility.helpers.Logger;
import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.external.api.ClientApi;

public class GdprConsentViews {
	/**
	 * Last path given to setupForPath; 1 makes the privacy link open the sign-up privacy URL, and
	 * any other value opens the privacy statement.
	 */
	private int bulletPath;
	private final BaseActivity host;
	private final ViewGroup container;
	/**
	 * Set only by the three-argument constructor; setContainersVisible shows or hides it opposite
	 * to container.
	 */
	private ViewGroup altContainer;

	private TextView bulletHeader1;
	private TextView bulletHeader2;

	/**
	 * Bound by bindCheckboxViews, which only paths 1 and 3 call.
	 */
	private CheckBox checkBox1;
	private CheckBox checkBox2;

	public GdprConsentViews(@NonNull final Activity host, @NonNull ViewGroup layoutContainer) {
		this.host = (BaseActivity) host;
		container = layoutContainer;
	}

	public GdprConsentViews(@NonNull final Activity host, @NonNull ViewGroup layoutContainer,
	                        @NonNull ViewGroup altLayoutContainer) {
		this.host = (BaseActivity) host;
		container = layoutContainer;
		altContainer = altLayoutContainer;
	}

	/**
	 * Whole hours since the stored dismissal time, truncated by integer division; e.g. 90,000,000
	 * ms elapsed gives 25.
	 */
	private static long hoursSinceLastPrompt() {
		return (System.currentTimeMillis() - MyQTools.getPreferenceHelper().getGdprLastDismissed()) / 3600000L;
	}

	private void setDefaultBullets() {
		setRequestBullets();
	}

	private void setRequirementBullets() {
		bulletHeader1.setText(R.string.gdpr_requirement_bullet_header1_new);
		bulletHeader2.setText(R.string.gdpr_requirement_bullet_header2_new);
	}

	private void setRequestBullets() {
		bulletHeader1.setText(R.string.gdpr_request_bullet_header1_new);
		bulletHeader2.setText(R.string.gdpr_request_bullet_header2);
	}

	public static boolean isConsentRequired() {
		return hasActiveAccount();
	}

	/**
	 * The && short-circuits, so getUserProfile is read only once isProfileInitialized returns
	 * true.
	 */
	private static boolean hasActiveAccount() {
		ClientApi api = ApiRegistry.accountApi;
		// Consent is required only for an initialized profile that also asks for it.
		return api.isProfileInitialized() && api.getUserProfile().getGdprCountry();
	}

	private void onPrivacyClick(View v) {
		openPolicyLink();
	}

	private void onTosClick(View v) {
		HelpLinks.openLicenseAndTerms(host);
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden container gives up its layout space.
	 */
	private void setVisible(View container, boolean visible) {
		container.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void bindBulletViews() {
		bulletHeader1 = container.findViewById(R.id.text_bullet_list_header1);
		bulletHeader2 = container.findViewById(R.id.text_bullet_list_header2);
	}

	/**
	 * Shows and fills the checkbox header texts and makes both link texts clickable: privacy goes
	 * through openPolicyLink, terms through HelpLinks.openLicenseAndTerms.
	 */
	private void bindCheckboxViews() {
		TextView text = container.findViewById(R.id.text_checkboxview_header);
		TextView text2 = container.findViewById(R.id.text_checkboxview_header2);
		checkBox1 = container.findViewById(R.id.check_box1);
		checkBox2 = container.findViewById(R.id.check_box2);
		TextView text_box1 = container.findViewById(R.id.text_box1);
		TextView text_box2 = container.findViewById(R.id.text_box2);
		text.setVisibility(View.VISIBLE);
		text_box1.setText(host.getString(R.string.gdpr_signup_insert_privacy_text));
		text_box1.setOnClickListener(this::onPrivacyClick);
		text_box2.setText(host.getString(R.string.gdpr_signup_insert_tos_text));
		text_box2.setOnClickListener(this::onTosClick);
		text.setText(R.string.gdpr_consentbox_text);
		text2.setText(R.string.gdpr_consentbox_listheader);
	}

	/**
	 * Due only when no consent is stored and at least 24 hours have passed since the last
	 * dismissal; e.g. 23 hours elapsed gives false.
	 */
	public static boolean isConsentReminderDue() {
		return (MyQTools.getPreferenceHelper().isGdprConsented() ? false : hoursSinceLastPrompt() >= 24);
	}

	private void openPolicyLink() {
		if (bulletPath == 1) {
			HelpLinks.openWebViewUrl(host, host.getString(R.string.PrivacyPolicySignUpScreenURL));
		} else {
			HelpLinks.openPrivacyStatement(host);
		}
	}

	/**
	 * True only when both boxes are ticked; a single unticked box counts as no consent.
	 */
	public boolean isConsentChecked() {
		return checkBox1.isChecked() && checkBox2.isChecked();
	}

	/**
	 * Stores the path before binding so that later privacy clicks know which link to open; an
	 * unknown path is only logged and binds no views.
	 */
	public void setupForPath(int path) {
		bulletPath = path;
		switch (path) {
			case 1: // request
				bindBulletViews();
				bindCheckboxViews();
				setRequestBullets();
				break;
			case 2: // requirement
				bindBulletViews();
				setRequirementBullets();
				break;
			case 3: // default
				bindBulletViews();
				bindCheckboxViews();
				setDefaultBullets();
				break;
			default:
				Logger.errorMessage("Unexpected path");
				break;
		}
	}

	/**
	 * Inflates one row per string into container_bullet_list, hiding the point marker and showing
	 * the circle marker. Rows are appended after any already present, so a second call duplicates
	 * them; an empty array adds nothing.
	 */
	public void addBulletItems(View parent, LayoutInflater inflater, String[] items) {
		LinearLayout layoutListContainer = parent.findViewById(R.id.container_bullet_list);

		for (String item_bullet : items) {
			View v = inflater.inflate(R.layout.item_bullet_pointed_listitem,
					layoutListContainer, false);
			TextView itemText = v.findViewById(R.id.text_bullet_item);
			itemText.setText(item_bullet);

			TextView bullet_point = v.findViewById(R.id.text_bullet_point);
			TextView bullet_circle = v.findViewById(R.id.text_bullet_circle);
			bullet_point.setVisibility(View.GONE);
			bullet_circle.setVisibility(View.VISIBLE);

			layoutListContainer.addView(v);
		}
	}

	/**
	 * true shows the main container and hides the alternate one; false does the reverse.
	 */
	public void setContainersVisible(boolean visible) {
		setVisible(container, visible);
		setVisible(altContainer, !visible);
	}
}
