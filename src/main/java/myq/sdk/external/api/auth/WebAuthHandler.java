package myq.sdk.external.api.auth;

import android.webkit.WebView;

import com.veldetro.network.framework.Session;

public interface WebAuthHandler {
   boolean isLoggedIn();

   String getAccessToken();

   void signOut();

   String getUserId();

   /**
    * The sign-in page is loaded into the WebView the caller supplies.
    */
   void loadSignIn(WebView webView, String url);

   boolean isTokenValid();

   /**
    * The outcome is reported to the listener rather than returned.
    */
   void refreshSession(Session.SessionListener listener);
}
