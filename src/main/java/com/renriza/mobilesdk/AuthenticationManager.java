package com.renriza.mobilesdk;

import com.google.gson.JsonObject;
import com.renriza.im.ConnectionManager;
import com.renriza.im.ServerManager;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * AuthenticationManager provides login, logout, sign up and related account operations.
 */
public class AuthenticationManager extends RequestTracker {

    public final static String TAG = "AuthenticationManager";

    /**
     * Set once by init; getInstance returns null until then.
     */
    private static AuthenticationManager mAuthenticationManager;
    /**
     * Starts as a user with no properties, and logout replaces it the same way, so getCurrentUser
     * is non-null unless setCurrentUser is given null.
     */
    private RenrizaUser mCurrentUser = new RenrizaUser(null);
    private ConnectionChangeListener connectionChangeListener;
    private ReconnectionListener reconnectionListener;
    private OnLogoutFinishedListener onLogoutFinishedListener;
    private Auth mAuthRestApi;
    /**
     * UNKNOWN until checkNetworkRtpSupport runs; logout resets it.
     */
    private RtpSupport networkSupportsRtp = RtpSupport.UNKNOWN;
    private boolean rtpEchoSocketClosedOnPurpose = false;

    private enum CheckNetworkRtpSupportLogType {
        SUCCESS,
        FAILED,
        TIMEOUT
    }


    /**
     * Callback notified about changes of the connection.
     */
    public interface ConnectionChangeListener {
        /**
         * This is called following a successful reconnection.
         */
        void onReconnected();


        /**
         * This is called following a failed reconnection.
         * @param responseCode The response code of the failure.
         */
        void onReconnectionFailed(int responseCode);

        /**
         * This is called following an SSL Certificate pinning error.
         * @param errorResponse The error object containing details of the error
         */
        void onSslPinningFailed(ErrorResponse errorResponse);

        /**
         * This is called when the connection has been lost.
         */
        void onConnectionLost();
    }

    /**
     * Listener for login result
     */
    public interface OnLoginFinishedListener extends RestApiResponseListener {
        /**
         * This is called following a successful login.
         */
        void onLoginSucceeded();


        /**
         * This is called following a failed login.
         * @param responseCode The response code of the failed login.
         */
        void onLoginFailed(int responseCode);
    }

    /**
     * The chosen reason is passed unchanged to onLogoutSucceeded.
     */
    public enum LogoutReason {
        UNKNOWN, NORMAL, KICK_OUT, CONNECTION_LOST, CUSTOM1
    }

    public interface  OnLogoutFinishedListener extends RestApiResponseListener {
        void onLogoutSucceeded(LogoutReason reason);

        void onLogoutFailed();

        void onLogoutFailed(LogoutFailureReason reason);
    }

    public interface OnSignupFinishedListener extends RestApiResponseListener {

        void onSignupSucceeded();

        void onSignupFailed(int responseCode, ErrorResponse errorResponse);
    }

    public interface ForgotPasswordListener extends RestApiResponseListener {
        void onInitiationSucceeded();

        void onInitiationFailed();
    }

    public interface ForgotUsernameListener extends RestApiResponseListener {
        void onInitiateForgotUsernameSucceeded();

        void onInitiateForgotUsernameFailed();
    }

    public interface ChangePasswordListener extends RestApiResponseListener {
        void onChangePasswordSucceeded();

        void onChangePasswordFailed(int responseCode, ErrorResponse errorResponse);
    }

    public interface ReconnectionListener {

        /**
         * This is called following a successful reconnection.
         */
        void onReconnectionSucceeded();

        /**
         * This is called following a failed reconnection.
         */
        void onReconnectionFailed();
    }

    public interface CodeGrantListener extends RestApiResponseListener {
        void onCodeGrantSucceeded(String authCode);

        void onCodeGrantFailed(int responseCode);
    }

    public interface CheckNetworkRtpSupportSupportListener {
        void onCheckNetworkRtpSupport(RtpSupport rtpSupport);
    }

    /**
     * The first init also initialises ConnectionManager.
     */
    private AuthenticationManager(){
        mAuthRestApi = new Auth();
        ConnectionManager.init();
    }

    private void sendCheckNetworkRtpSupportLog(
            CheckNetworkRtpSupportLogType type,
            double responseTime, String domain, int port, String errorMsg) {

        LogItem logItem = new LogItem();
        System.out.println("AAA - sendCheckNetworkRtpSupportLog");
        
        logItem.setCategory("live_stream");
        logItem.setAction("rtp_echo");

        JsonObject descrInfo = new JsonObject();
        System.out.println("AAA - descriptionInfo = " + descrInfo);
        descrInfo.addProperty("step", "CoAPMessage");
        descrInfo.addProperty("domain", domain);
        descrInfo.addProperty("port", port);
        logItem.setData1((int) Math.round(responseTime/1000));
        switch (type) {
            case SUCCESS:
                logItem.setLogType(LogItem.LogType.INFO);
                logItem.setCode("action_result_success");
                descrInfo.addProperty("responseTime", responseTime);
                break;

            case FAILED:
                logItem.setLogType(LogItem.LogType.ISSUE);
                logItem.setCode("action_result_failed");
                logItem.setCode("wrongToken");
                descrInfo.addProperty("responseTime", responseTime);
                if (errorMsg != null) {
                    descrInfo.addProperty("error", errorMsg);
                }
                break;

            case TIMEOUT:
                logItem.setLogType(LogItem.LogType.ISSUE);
                logItem.setCode("action_result_failed");
                logItem.setCode("echoTimedOut");
                descrInfo.addProperty("timeOut", responseTime);
                descrInfo.addProperty("error", "Waiting for echo timed out");
                break;
        }
        logItem.setDescr(descrInfo.toString());

        ActivityLogManager.sendLog(logItem, null);
    }

    private void sendHubInfoErrorLog(HashMap<String, Object> hubInfo,
                                     int responseCode, ErrorResponse errorResponse) {

        LogItem logItem = new LogItem();

        logItem.setLogType(LogItem.LogType.ISSUE);
        logItem.setCategory("live_stream");
        logItem.setAction("rtp_echo");
        logItem.setCode("action_result_failed");
        logItem.setData1(0);

        JsonObject descrInfo = new JsonObject();

        descrInfo.addProperty("step", "HubInfo");
        if (errorResponse != null) {
            descrInfo.addProperty("statusCode", responseCode);
            List<Error> errorList = errorResponse.getErrors();
            if (errorList != null && !errorList.isEmpty()) {
                Error firstError = errorList.get(0);
                String errMessage = firstError.getDescription();
                if (errMessage != null) {
                    descrInfo.addProperty("error", errMessage);
                }
                String field = firstError.getField();
                if (field != null) {
                    logItem.setData2(field);
                }
            }
        }
        if (hubInfo != null) {
            Object echoInfoObj = hubInfo.get("echoInfo");
            if (echoInfoObj instanceof HashMap) {
                HashMap echoInfo = (HashMap)echoInfoObj;
                if (!(echoInfo.get("domain") instanceof String)) {
                    descrInfo.addProperty("missingField", "domain");
                    logItem.setCode("hubInfoNoDomain");
                }
                else if (!(echoInfo.get("port") instanceof Integer)) {
                    descrInfo.addProperty("missingField", "port");
                    logItem.setCode("hubInfoNoPort");
                }
            }
            else {
                descrInfo.addProperty("missingField", "echoInfo");
                logItem.setCode("hubInfoNoEchoInfo");
            }
        }
        else {
            descrInfo.addProperty("missingField", "hubInfo");
            logItem.setCode("hubInfoFailed");
        }
        logItem.setDescr(descrInfo.toString());

        ActivityLogManager.sendLog(logItem, null);
    }

    /**
     * Replaced rather than set to null, so callers of getCurrentUser keep getting an object.
     */
    private void clearCurrentUser() {
        mCurrentUser = new RenrizaUser(null);
    }

    /**
     * Get instance of the AuthenticationManager. Use this instance to call various authentication
     * functions.
     * @return An instance of the AuthenticationManager, or null before {@link #init()} was called.
     */
    public static AuthenticationManager getInstance(){
        return mAuthenticationManager;
    }

    /**
     * Creates the instance of AuthenticationManager if it does not exist yet.
     */
    public static void init(){

        //If the instance is not yet created, create a new instance
        if (mAuthenticationManager == null) {
            // Later calls keep the first instance, so the constructor runs only once.
            mAuthenticationManager = new AuthenticationManager();
        }
    }

    /**
     * This registers a callback which gets notified about connection changes.
     */
    public ConnectionChangeListener getConnectionChangeListener() {
        return connectionChangeListener;
    }

    public void setConnectionChangeListener(ConnectionChangeListener connectionChangeListener){
        this.connectionChangeListener = connectionChangeListener;
    }

    /**
     * This registers a callback which gets notified about reconnection results.
     */
    public void setReconnectionListener(ReconnectionListener reconnectionListener) {
        this.reconnectionListener = reconnectionListener;
    }

    public void setLogoutListener(OnLogoutFinishedListener onLogoutFinishedListener){
        this.onLogoutFinishedListener = onLogoutFinishedListener;
    }

    /**
     * Checks the current connection status.
     * @return true if connected, false otherwise
     */
    public boolean isLoggedIn(){

        // This reflects the ConnectionManager connection, not any REST session, and is false when
        // no ConnectionManager exists.
        ConnectionManager connectionManager = ConnectionManager.getInstance();
        if (connectionManager == null){
            return false;
        }else{
            return connectionManager.isConnected();
        }
    }

    /**
     * Start a login process/request using credentials
     * @param username The username
     * @param password The password
     * @param token A token passed along with the credentials
     * @param onLoginFinishedListener Callback used to notify the result
     */
    public void login(String username, String password, String token, OnLoginFinishedListener onLoginFinishedListener){

        // With no ConnectionManager this returns silently and the listener is never called.
        ConnectionManager connectionManager = ConnectionManager.getInstance();
        if (connectionManager == null){
            return;
        }

        //Call the sign in
        connectionManager.signIn(username, password, token, onLoginFinishedListener);
    }

    public void loginWithOAuth2Token(String accessToken, String refreshToken,
                                     OnLoginFinishedListener onLoginFinishedListener) {

        ConnectionManager connectionManager = ConnectionManager.getInstance();
        if (connectionManager == null){
            return;
        }

        //Call the sign in
        connectionManager.signIn(accessToken, "", refreshToken,
                onLoginFinishedListener);
    }

    /**
     * Log out of the service
     */
    public void logout(){
        // With a null listener, logout falls back to the one set by setLogoutListener.
        logout(null);
    }

    public void logout(OnLogoutFinishedListener logoutListener) {
        logout(logoutListener, LogoutReason.NORMAL);
    }

    public void logout(OnLogoutFinishedListener logoutListener, LogoutReason logoutReason) {
        // Reset before the ConnectionManager check, so it is cleared even when the early return
        // below skips everything else.
        networkSupportsRtp = RtpSupport.UNKNOWN;

        ConnectionManager connectionManager = ConnectionManager.getInstance();
        if (connectionManager == null){
            // No ConnectionManager means no data is cleared and no listener is notified.
            return;
        } else {
            connectionManager.signOut();
        }

        // clear all data (events, devices, friends)
        try {
            // An exception part-way stops the remaining clears; it is only printed.
            SdkConfig.getInstance().getEventsMasterService().clearItems();
            SdkConfig.getInstance().getFacesService().clearItems();

            DevicesManager devicesManager = DevicesManager.getInstance();
            if (devicesManager != null) {
                devicesManager.clear();
            }

            clearCurrentUser();

            FriendsManager friendsManager = FriendsManager.getInstance();
            if (friendsManager != null) {
                friendsManager.clear();
            }

            SdkConfig.getInstance().getMediaConnectionsService().clearLookups();

            ServerManager.reset();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Runs whenever signOut was reached, so success is reported even if clearing failed.
            // The explicit listener takes precedence, and only one listener is notified.
            if (logoutListener != null) {
                logoutListener.onLogoutSucceeded(logoutReason);
            }
            else if (onLogoutFinishedListener != null) {
                onLogoutFinishedListener.onLogoutSucceeded(logoutReason);
            }
        }
    }

    public RtpSupport networkSupportsRtp() {
        return networkSupportsRtp;
    }

    void setCurrentUser(RenrizaUser renrizaUser) {
        this.mCurrentUser = renrizaUser;
    }

    public RenrizaUser getCurrentUser(){
        return mCurrentUser;
    }

    /**
     * The listener is called at once on the calling thread.
     */
    public void checkNetworkRtpSupport(CheckNetworkRtpSupportSupportListener checkNetworkRtpSupportSupportListener) {

        // Always reports RTP as supported
        RtpSupport rtpSupport = networkSupportsRtp = RtpSupport.YES;
        if (checkNetworkRtpSupportSupportListener != null) {
            checkNetworkRtpSupportSupportListener.onCheckNetworkRtpSupport(rtpSupport);
        }
    }

    /**
     * Sign up a new account with required properties.
     * @param baseUrl The API base url to use; ignored if null or empty.
     * @param username You must provide a username.
     * @param password You must provide a password.
     * @param email You must provide an email address.
     * @param properties Other properties can also be provided using the properties object.
     * @param onSignupFinishedListener A listener callback to get notified when the sign up process is finished.
     */
    public void signup(String baseUrl, String username, String password, String email, java.util.Properties properties, OnSignupFinishedListener onSignupFinishedListener){
        // Set custom api base url if provided
        if (baseUrl != null && !(baseUrl.length() <= 0)) {
            // A non-empty baseUrl changes RestApi's default base URL before the request is built;
            // null or empty leaves it unchanged.
            RestApi.setDefaultBaseUrl(baseUrl);
        }

        // Auth files the listener under this key and looks it up again when the reply arrives.
        String requestKey = this.generateKey();
        mAuthRestApi.signup(requestKey, username, password, email, properties, onSignupFinishedListener);
    }

    /**
     * Sign up a new account with required properties, using the current API base url.
     * @param username You must provide a username.
     * @param password You must provide a password.
     * @param email You must provide an email address.
     * @param properties Other properties can also be provided using the properties object.
     * @param onSignupFinishedListener A listener callback to get notified when the sign up process is finished.
     */
    public void signup(String username, String password, String email, Properties properties,
                       OnSignupFinishedListener onSignupFinishedListener) {
        signup(null, username, password, email, properties, onSignupFinishedListener);
    }

    public void initiateForgotPassword(String username, String email, ForgotPasswordListener onForgotPasswordListener) {
        initiateForgotPassword(null, username, email, onForgotPasswordListener);
    }

    public void initiateForgotPassword(String baseUrl, String username, String email, ForgotPasswordListener onForgotPasswordListener) {

        // Set custom api base url if provided
        if (baseUrl != null && !(baseUrl.length() <= 0)) {
            RestApi.setDefaultBaseUrl(baseUrl);
        }

        String requestKey = this.generateKey();
        mAuthRestApi.initiateForgotPassword(requestKey, username, email, onForgotPasswordListener);
    }

    public void changePassword(String oldPassword, String newPassword, ChangePasswordListener changePwdListener) {
        String requestKey = this.generateKey();
        mAuthRestApi.changePassword(requestKey, oldPassword, newPassword, changePwdListener);
    }

    public void codeGrant(String clientId, String responseType, String redirectUri,
                          CodeGrantListener codeGrantListener) {
        String requestKey = this.generateKey();
        mAuthRestApi.codeGrant(requestKey, clientId, responseType, redirectUri, codeGrantListener);
    }

    /**
     * Null or empty arguments are skipped, except fullName: an empty fullName is still stored.
     */
    public void parseCurrentUser(String userId, String userName, String password,
                                 String alias, String fullName){
        Properties props = new Properties();
        if (userId != null && !userId.isEmpty()) {
            props.setProperty("id", userId);
        }
        if (userName != null && !userName.isEmpty()) {
            props.setProperty("username", userName);
        }
        if (password != null && !password.isEmpty()) {
            props.setProperty("password", password);
        }
        if (alias != null && !alias.isEmpty()) {
            props.setProperty("alias", alias);
        }
        if (fullName != null)
            props.setProperty("fullName", fullName);

        // A null user can only come from setCurrentUser(null); otherwise the existing user is
        // updated in place.
        if (mCurrentUser == null) {
            mCurrentUser = new RenrizaUser(props);
        }


        else {
            mCurrentUser.updateWithProperties(props);
        }

    }

    public void initiateForgotUsername(String email, ForgotUsernameListener onForgotUsernameListener) {
        initiateForgotUsername(null, email, onForgotUsernameListener);
    }

    public void initiateForgotUsername(String baseUrl, String email, ForgotUsernameListener onForgotUsernameListener) {
        // Set custom api base url if provided
        if (baseUrl != null && !(baseUrl.length() <= 0)) {
            RestApi.setDefaultBaseUrl(baseUrl);
        }

        String requestKey = this.generateKey();
        mAuthRestApi.initiateForgotUsername(requestKey, email, onForgotUsernameListener);
    }

    public static enum LogoutFailureReason {
        UNKNOWN,
        INVALID_REQUEST,
        TIMEOUT,
    }
}
