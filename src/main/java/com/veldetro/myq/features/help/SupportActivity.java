/*
 * Support screen with call and email buttons. A tap sets the pending channel, shows a cancellable
 * loading message and asks generalApi.getServiceToken to resolve a support resource string. Phone
 * and email results both reach onContactResolved, which dials after a CALL_PHONE permission check
 * or opens an email composer. The requestPending flag blocks a second tap while a lookup runs and
 * drops results or errors that arrive after a cancel. Each pause records the last-active time.
 */
package com.veldetro.myq.features.help;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.SessionActivity;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.helpers.DialogHelper;
import myq.sdk.common.misc.helpers.DialogHelper2;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.external.api.model.ApiResult;

import com.veldetro.utility.helpers.Logger;

public class SupportActivity extends SessionActivity
		implements View.OnClickListener {
	private Button call;
	private Button email;
	private DialogHelper2 loadingDialog;
	/**
	 * Which button started the current lookup, phone or email; onContactResolved reads it.
	 */
	private String pendingChannel = "";
	/**
	 * True from a tap until the result, an error or a cancel; each handler clears it before
	 * acting, so a repeated callback is ignored.
	 */
	private boolean requestPending = false;

	/* ---------------- Listener Callbacks ---------------- */

	private void onCallPermissionResult(String phoneNumber, int result) {
		if (result == PackageManager.PERMISSION_GRANTED) {
			dialPhone(phoneNumber);
		}
	}

	/**
	 * Clearing the flag turns the cancelled lookup's later result or error into a no-op.
	 */
	private void onLoadingCancelled() {
		loadingDialog.dismissAllDialogs();
		requestPending = false;
	}

	private void onPhoneRequestFailed(ApiError apiError) {
		showSupportError(apiError.getMessage());
	}

	private void requestPhoneNumber(ApiResult<ApiError, String> phoneResponse) {
		phoneResponse.dispatch(this::onContactResolved,
				this::onPhoneRequestFailed);
	}

	private void onEmailRequestFailed(ApiError apiError) {
		showSupportError(apiError.getMessage());
	}

	private void requestEmailAddress(ApiResult<ApiError, String> emailResponse) {
		emailResponse.dispatch(this::onContactResolved, this::onEmailRequestFailed);
	}

	//This method handles both email and phone callbacks since they retrieve the same values
	private void onContactResolved(String response) {
		if (!requestPending) {
			return;
		}
		loadingDialog.dismissAllDialogs();
		requestPending = false;
		if (pendingChannel.equals("phone")) {
			checkAppPermission(new String[]{Manifest.permission.CALL_PHONE},
					result -> onCallPermissionResult(response, result));
			return;
		}
		if (pendingChannel.equals("email")) {
			sendSupportEmail(response);
		}
	}

	/* ---------------- Supporting Methods --------------------------------- */

	private void showSupportError(@Nullable String message) {
		// The error came after a cancel, so it is ignored.
		if (!requestPending) {
			return;
		}
		loadingDialog.dismissAllDialogs();
		requestPending = false;
		// Uses the API message when present, otherwise the no-network string; null and empty both
		// give NoNetworkError.
		String errorMessage = message != null && !message.isEmpty() ? message :
				getString(R.string.NoNetworkError);
		DialogHelper.getInstance().showErrorMessage(this, errorMessage);
	}

	/**
	 * Sends a plain-text ACTION_SEND with the resolved address as the only recipient. From API 23
	 * the query uses MATCH_ALL, otherwise only default-category matches. More than one match opens
	 * a chooser; otherwise the intent starts only if resolveActivity finds a handler, else nothing
	 * happens.
	 */
	private void sendSupportEmail(@NonNull String emailToken) {
		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailToken});
		intent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.liftmaster_SupportEmailSubject));
		PackageManager pm = getPackageManager();
		int filter;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			filter = PackageManager.MATCH_ALL;
		} else {
			filter = PackageManager.MATCH_DEFAULT_ONLY;
		}
		List<ResolveInfo> matches = pm.queryIntentActivities(intent, filter);
		if (matches.size() > 1) {
			startActivity(Intent.createChooser(intent,
					getString(R.string.gdpr_app_chooser)));
		} else if (intent.resolveActivity(pm) != null) {
			startActivity(intent);
		}
	}

	/**
	 * Prefixes tel: to the resolved token; a failed launch is logged instead of crashing.
	 */
	private void dialPhone(@NonNull String phoneToken) {
		try {
			startActivity(new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + phoneToken)));
		} catch (Exception e) {
			Logger.errorObject(this, e.toString());
		}
	}

	/* ---------------- Overrides ---------------- */

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.non_move, R.anim.slide_out_bottom);
	}

	@Override
	public void onClick(View v) {
		// Ignores taps while a lookup is pending, so only one request runs at a time.
		if (requestPending) {
			return;
		}

		if (v == call) {
			pendingChannel = "phone";
			requestPending = true;
			// The cancel callback resets the pending flag; the support resource string is sent as
			// the lookup token with the liftmaster type.
			loadingDialog.showMessageResWithCallback(0, R.string.loading,
					this::onLoadingCancelled);
			ApiRegistry.generalApi.getServiceToken(
					getString(R.string.ReadableSupportPhoneNumber),
					"liftmaster",
					this::requestPhoneNumber);
		} else if (v == email) {
			pendingChannel = "email";
			requestPending = true;
			loadingDialog.showMessageResWithCallback(0, R.string.loading,
					this::onLoadingCancelled);
			ApiRegistry.generalApi.getServiceToken(
					getString(R.string.SupportEmailAddress),
					"liftmaster",
					this::requestEmailAddress);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.support);

		loadingDialog = new DialogHelper2(this);

		call = findViewById(R.id.call_tech_support);
		call.setOnClickListener(this);

		email = findViewById(R.id.email_liftmaster);
		email.setText(R.string.liftmaster_Email);
		email.setOnClickListener(this);

		ActionBar actionBar = getSupportActionBar();
		// Throws if the theme supplies no action bar.
		Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);

		setTitle(R.string.liftmaster_Support);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MyQTools.getPreferenceHelper()
				.setLastActive(new Date().getTime());
	}
}
