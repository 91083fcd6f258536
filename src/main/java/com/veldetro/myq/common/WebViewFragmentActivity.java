/*
 * Shows a web page in a fragment, configured from intent extras for the URL, the title and whether
 * to send the session token. onCreate builds the WebViewFragment, optionally gives it a Bearer
 * Authorization header, and installs it as the initial fragment.
 */
package com.veldetro.myq.common;

import android.os.Bundle;
import android.text.TextUtils;

import com.veldetro.android.liftmaster.myq.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import myq.sdk.common.misc.MyQTools;

/**
 * Basic web view
 */
public class WebViewFragmentActivity extends BaseActivity {

	//--------------------------------------------------------------------------
	// Members

	private WebViewFragment webViewFragment;

	//--------------------------------------------------------------------------
	// Activity Lifecycle

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super so the closing screen slides out downward.
		overridePendingTransition(R.anim.non_move, R.anim.slide_out_bottom);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String url = getIntent().getStringExtra("web_view_url");
		String title = getIntent().getStringExtra("web_view_title");
		boolean shouldAddToken = getIntent().getBooleanExtra("should_add_token", false);

		setupActionBar();
		// A null or empty title falls back to R.string.MyQ.
		setCustomTitle(TextUtils.isEmpty(title) ? getString(R.string.MyQ) : title);
		// Throws if no action bar is present, so setupActionBar must come first.
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

		webViewFragment = new WebViewFragment();
		webViewFragment.setUrl(url);

		if (shouldAddToken) {
			String headerValue = "Bearer " + MyQTools.getNetworkFramework().getToken();

			Map<String, String> headers = new HashMap<>();
			headers.put("Authorization", headerValue);
			webViewFragment.setHeaders(headers);
		}

		setInitialFragment(webViewFragment, "web_view_fragment");
	}
}
