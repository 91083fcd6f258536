/*
 * Shows a URL in a WebView when the fragment starts, with optional request headers set beforehand.
 * setUrl must be called before onStart, and without it the fragment only logs an error. The
 * WebView client hands PDF and tel: links to other apps, shows a spinner and progress bar while
 * pages load, and returns result 101 with an authorised flag when an oauthredirect page carries a
 * code. It also cancels loads on SSL errors and ends a MotionEventsActivity when its main frame
 * fails. The back key steps back through web history except in motion-events or home-tab hosts.
 */
package com.veldetro.myq.common;

import android.Manifest;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.motion_events.MotionEventsActivity;
import com.veldetro.myq.main.HomeTabsActivity;
import com.veldetro.utility.helpers.Logger;

import java.util.Map;

import myq.sdk.common.misc.LogKt;

/**
 * WebViewFragment provides a basic web view for simple fragment usage
 */
public class WebViewFragment extends BaseHeaderFragment {
    protected String url;
    protected ProgressBar progressBar;
    protected ProgressBar spinner;
    protected WebView webView;
    /**
     * Null means loadUrl is called without extra headers.
     */
    protected Map<String, String> headers = null;
    /**
     * When this is false, onStart neither inflates the layout nor loads the URL.
     */
    protected boolean autoLoad = true;


    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setUrl(String urlString) {
        this.url = urlString;
    }

    /**
     * Consumes only the ACTION_DOWN of the back key, and only when the WebView has history.
     * Returning false lets the activity handle back as usual.
     */
    private boolean onWebKeyBack(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (!(getActivity() instanceof MotionEventsActivity ||
                        getActivity() instanceof HomeTabsActivity) &&
                        webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Dials only on PERMISSION_GRANTED. ACTION_DIAL opens the dialer with the number filled in,
     * and the user still places the call.
     */
    private void dialPhone(String url, int permissionResult) {
        if (permissionResult == PackageManager.PERMISSION_GRANTED) {
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            dialIntent.setData(Uri.parse(url));
            startActivity(dialIntent);
        }
    }

    /**
     * Returning true stops the WebView from loading the URL itself. The .pdf test checks the end
     * of the full string, so a URL like file.pdf?x=1 stays in the WebView.
     */
    private boolean handleUrlOverride(String url, Uri uri) {
        if (url.endsWith(".pdf")) {
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(pdfIntent);
            return true;
        } else if (url.startsWith("tel:")) {
             // The dialer opens in the permission callback, after the user answers the permission
             // request.
             getBaseActivity().checkAppPermission(
                     new String[]{Manifest.permission.CALL_PHONE},
                     id -> dialPhone(url, id));
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs each time the fragment becomes visible, so with autoLoad set, loadUrl runs
        // again on every start.
        if (url == null) {
            Logger.logObject(Logger.LogLevel.ERROR, this, "URL string is null! Set the URLString first!");
            return;
        }

        //Inflate the content view into our container view
        if (autoLoad) {
            setContentLayout(R.layout.fragment_webview);
            progressBar = contentView.findViewById(R.id.fragment_webview_progressbar_bar);
            spinner = contentView.findViewById(R.id.fragment_webview_progressbar_spinner);
            webView = contentView.findViewById(R.id.fragment_webview_webview);
            webView.setWebViewClient(new WebViewClient() {
                //API 24 and above
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String tempUrl = request.getUrl().toString();
                    return handleUrlOverride(tempUrl, request.getUrl());
                }

                //Below API 24
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String tempUrl) {
                    return handleUrlOverride(tempUrl, Uri.parse(tempUrl));
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    // Both indicators are hidden for every finished page, including pages that
                    // failed.
                    progressBar.setVisibility(View.GONE);
                    spinner.setVisibility(View.GONE);
                    // Only a non-empty code query parameter counts as authorised. The activity
                    // then gets result 101 with LINK_AUTHORIZED added to its own intent and closes
                    // through onBackPressed.
                    if (url.contains("oauthredirect")) {
                        final String uri = Uri.parse(url).getQueryParameter("code");
                        if (uri != null && !uri.isEmpty()) {
                            if (getActivity() != null) {
                                Intent intent = getActivity().getIntent();
                                intent.putExtra("LINK_AUTHORIZED", true);
                                getActivity().setResult(101, intent);
                                getActivity().onBackPressed();
                            }
                        }
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    if(error!=null) {
                        LogKt.log(Log.INFO, error.getUrl(), error.toString());
                    }
                    // cancel stops the load instead of proceeding past the certificate error, and
                    // the error is only logged.
                    handler.cancel();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // This callback fires for any failed resource, not just the main page, so only
                    // a main-frame failure ends a MotionEventsActivity.
                    if (request.isForMainFrame() && getActivity() instanceof MotionEventsActivity) {
                        ((MotionEventsActivity)getActivity()).finishWithResult();
                    }
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                //Update our progress bar
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);
                    // progress runs from 0 to 100 and goes straight to the bar.
                    progressBar.setProgress(progress);
                }
            });
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setDomStorageEnabled(true);
            // Attached after loading is set up, so back presses reach onWebKeyBack only while the
            // WebView has focus.
            webView.setOnKeyListener(this::onWebKeyBack);

            if (headers != null) {
                webView.loadUrl(url, headers);
            } else {
                webView.loadUrl(url);
            }
        }
    }
}
