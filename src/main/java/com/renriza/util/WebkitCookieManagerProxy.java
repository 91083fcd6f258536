package com.renriza.util;

import android.os.Build;
import android.webkit.CookieSyncManager;

import com.renriza.mobilesdk.SdkConfig;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebkitCookieManagerProxy extends CookieManager {

    private android.webkit.CookieManager webkitCookieManager = android.webkit.CookieManager.getInstance();

    private WebkitCookieManagerProxy() {
        this(null, null);
    }

    private WebkitCookieManagerProxy(CookieStore store, CookiePolicy cookiePolicy) {
        super(null, cookiePolicy);
    }

    /**
     * This enables cookies in the Android WebView and sets this CookieManager as
     * the system CookieHandler.
     */
    public static void enableCookies() {
        // enable cookies
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && SdkConfig.getAppContext()!=null)
            CookieSyncManager.createInstance(SdkConfig.getAppContext());
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);

        // default policy
        CookieHandler.setDefault(new WebkitCookieManagerProxy(null, CookiePolicy.ACCEPT_ALL));
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
        // make sure our args are valid
        if (uri == null || requestHeaders == null) {
            throw new IllegalArgumentException("Argument is null");
        }

        String url = uri.toString();

        // collect the WebView cookies for this url
        Map<String, List<String>> cookieMap = new HashMap<String, List<String>>();
        String cookie = webkitCookieManager.getCookie(url);
        if (cookie != null) {
            cookieMap.put("Cookie", Arrays.asList(cookie));
        }
        return cookieMap;
    }

    @Override
    public CookieStore getCookieStore() {
        // the cookie store is not exposed
        throw new UnsupportedOperationException();
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) {
        // make sure our args are valid
        if ((uri == null) || (responseHeaders == null)) return;

        // save our url once
        String url = uri.toString();

        // go over the headers 
        for (String headerKey : responseHeaders.keySet()) {
            // ignore headers which aren't cookie related 
            if ((headerKey == null) || !(headerKey.equalsIgnoreCase("Set-Cookie2") || headerKey.equalsIgnoreCase("Set-Cookie"))) continue;

            // process each of the headers
            for (String headerValue : responseHeaders.get(headerKey)) {
                webkitCookieManager.setCookie(url, headerValue);
            }
        }
    }
}
