package com.veldetro.network.framework;

/**
 * Listeners added here get open and failure callbacks, plus change callbacks carrying a
 * LoginError.
 */
public interface Session {
   void addListener(SessionListener listener);

   void connect();

   boolean isConnected();

   boolean isAuthenticated();

   String getToken();

   boolean isExpired();

   String getUserId();

   String getHost();

   String getRegion();

   /**
    * The redirect URI sent with a token refresh. Blank means the framework default.
    */
   default String getRedirectUri() {
      return "";
   }

   void refresh();

   void logout();

   void clearSession();

   void reset();

   public interface SessionListener {
      void onSessionOpened();

      void onSessionFailed();

      void onSessionChanged(LoginError error);
   }
}
