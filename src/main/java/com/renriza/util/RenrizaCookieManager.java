/*
 * Manages WebView cookies through android.webkit.CookieManager. It turns on cookie acceptance from
 * the main thread with retries, and checks whether the current server session id appears in a
 * URL's cookies. It can also clear all cookies, or write a session cookie for the REST API host or
 * for a given base URL.
 */
package com.renriza.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import com.renriza.im.ServerManager;

public class RenrizaCookieManager {
    public static void enableCookieForWebView() {
        setAcceptCookie(true, 0);
    }

    /**
     * True only when the session id is non-empty and appears as a substring of the cookie string
     * stored for url.
     */
    public static boolean isCookieEnabled(String url) {
        boolean ret = false;
        String cookie = CookieManager.getInstance().getCookie(url);
        String session_id = ServerManager.getSessionId();
        if(session_id != null && session_id.length() != 0 &&
                cookie!=null  && cookie.contains(session_id))
            ret = true;
        return ret;
    }

    public static void removeAllCookiesFromWebView(){
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Retries a second later on failure, giving up once tryCount exceeds 3
    private static void setAcceptCookie(final boolean enabled, final int tryCount) {
        if (tryCount > 3)
            return;
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = () -> {
            try {
                CookieManager.getInstance().setAcceptCookie(enabled);
            }catch (Exception ex){
                ex.printStackTrace();
                setAcceptCookie(enabled, tryCount + 1);
            }
        };
        // The first attempt is posted without delay, and each retry (tryCount 1 to 3) waits 1000
        // ms, so at most four attempts run.
        handler.postDelayed(runnable, tryCount == 0 ? 0 : 1000);
    }

    public static void setSessionCookieForWebView() {
        setSessionCookieForWebView(null);
    }

    public static void setSessionCookieForWebView(String base_url) {
        String host = null;
        try {
            String session_id = ServerManager.getSessionId();
            if(base_url == null)
                base_url = ServerManager.getRestAPIBaseUrl();

            Uri uri = Uri.parse(base_url);
            host = uri.getHost();
            // The cookie is stored against the host part of the base URL, not the full URL, and a
            // domain attribute with that same host is set.
            CookieManager.getInstance().setCookie(host, "RenrizaSession=" + session_id + "; domain=" + host + "; version=1; path=\"/\"; isSecure=TRUE");
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
