package com.renriza.mobilesdk;

import java.util.ArrayList;
import java.util.List;

/*
 * This class manages RenrizaUser data on the SDK side.
 */
public class UsersManager extends RequestTracker {

    /**
     * Created eagerly, but init can replace it, so callers should not keep a reference across
     * init.
     */
    private static UsersManager usersManager = new UsersManager();

    private Users usersRestApi;
    private List<EmailSubscription> emailSubscriptionList;


    /*
     * This constructor is private in order to implement UsersManager as a singleton.
     */
    private UsersManager() {
        usersRestApi = new Users();
        // Starts empty so that getEmailSubscriptionList returns a list, not null, before any
        // retrieval.
        emailSubscriptionList = new ArrayList<>();
    }


    /*
     * This method is used to get the singleton UsersManager instance.
     */
    public static UsersManager getInstance() {
        return usersManager;
    }


    /**
     * Replaces the singleton with a newly created UsersManager object.
     */
    public static void init() {
        // The cached subscription list and the Users instance are discarded. The previous manager
        // keeps working for anyone still holding it.
        usersManager = new UsersManager();
    }

    void addEmailSubscription(EmailSubscription e) {
        emailSubscriptionList.add(e);
    }

    void clearEmailSubscriptionList() {
        emailSubscriptionList.clear();
    }

    /**
     * Returns null when no AuthenticationManager instance exists, and otherwise whatever user it
     * holds, which may also be null.
     */
    public RenrizaUser getCurrentUser() {
        AuthenticationManager authenticationManager = AuthenticationManager.getInstance();

        if(authenticationManager == null) {
            return null;
        }

        return authenticationManager.getCurrentUser();
    }

    /**
     * Retrieves the current user's email subscription settings.
     * This is accessible once the EmailSubscriptionList is retrieved from the server.
     *
     * @return Current user's EmailSubscriptionList
     */
    public List<EmailSubscription> getEmailSubscriptionList() {
        // Returns the cached list itself, not a copy, so caller changes alter the cache. It stays
        // empty until a retrieval with items succeeds; that retrieval replaces it with a new list.
        return emailSubscriptionList;
    }


    /**
     * Resend email verification request to current user.
     *
     * @param listener Listener that is notified when request is done running.
     */
    public void resendEmailVerification(final EmailVerificationListener listener) {
        String requestKey = generateKey();

        usersRestApi.resendEmailVerification(requestKey, listener);
    }


    /**
     * Retrieves the current user.
     * @param callback  Listener that is notified when this operation is done.
     */
    public void retrieveCurrentUser(OnUserRetrievalFinishedListener callback) {
        String requestKey = generateKey();

        usersRestApi.retrieveCurrentUser(requestKey, callback);
    }


    /**
     * Package-private variant that takes a token and an auth error and chooses whether the
     * AuthenticationManager user is updated.
     */
    void retrieveCurrentUser(String token, String authError, boolean updateCurrentUser,
                             OnUserRetrievalFinishedListener callback) {
        String requestKey = generateKey();

        usersRestApi.retrieveCurrentUser(requestKey, token, authError, updateCurrentUser, callback);
    }


    /**
     * This method retrieves the most up to date version of the current user's email subscription
     * list from the server.  This is useful for getting the current user's email subscription settings.
     *
     * @param callback A listener to notify when the background retrieval operation is done.
     */
    public void retrieveCurrentUserEmailSubscriptionList(EmailSubscriptionListListener callback) {
        String requestKey = generateKey();

        usersRestApi.retrieveCurrentUserEmailSubscriptionList(requestKey, callback);
    }


    /**
     * Sends the email verification token of a user to the server.
     *
     * @param userName                 id of the user whose email is being verified.
     * @param emailVerificationToken   the email verification token.
     * @param listener                 Listener to notify when request completes.
     */
    public void sendEmailVerification(String userName, String emailVerificationToken,
                                      final EmailVerificationListener listener) {
        String requestKey = generateKey();

        // userName is sent to the server as the userId field.
        usersRestApi.sendEmailVerification(requestKey, userName, emailVerificationToken, listener);
    }


    void setCurrentUser(RenrizaUser user) {
        AuthenticationManager authenticationManager = AuthenticationManager.getInstance();

        // Without an AuthenticationManager, the user is silently not stored.
        if(authenticationManager == null) {
            return;
        }

        authenticationManager.setCurrentUser(user);
    }

    /**
     * Replaces the list reference rather than copying into the existing list.
     */
    void setEmailSubscriptionList(List<EmailSubscription> list) {
        this.emailSubscriptionList = list;
    }


    /**
     * Updates the backend with the current user object on the SDK.
     *
     * @param callback Listener to notify when update completes.
     */
    public void updateCurrentUser(final OnUserUpdateListener callback) {
        String requestKey = generateKey();

        usersRestApi.updateCurrentUser(requestKey, callback);
    }


    /**
     * Updates the backend with the current user's email subscription settings.
     *
     * @param emailSubscription   The EmailSubscription object holding the updated email subscription
     *                            settings.
     * @param callback            Listener to notify when the operation completes.
     */
    public void updateCurrentUserEmailSubscription(final EmailSubscription emailSubscription,
                                                   final EmailSubscriptionUpdateListener callback) {
        String requestKey = generateKey();

        usersRestApi.updateCurrentUserEmailSubscription(requestKey, emailSubscription, callback);
    }


    /**
     * Interface class notifies the application of results from email subscription update requests.
     */
    public interface EmailSubscriptionUpdateListener extends RestApiResponseListener {
        public void onEmailSubscriptionUpdateSucceeded();
        /**
         * errorResponse is null when the failure response had no JSON body.
         */
        public void onEmailSubscriptionUpdateFailed(int httpResponseCode, ErrorResponse errorResponse);
    }

    /**
     * Interface class notifies the application of results from email verification requests.
     */
    public interface EmailVerificationListener extends RestApiResponseListener {
        public void onEmailVerificationSucceeded();

        public void onEmailVerificationFailed(int httpResponseCode, ErrorResponse errorResponse);
    }


    /**
     * Interface class notifies the application of results from email subscription list get requests.
     */
    public interface EmailSubscriptionListListener extends RestApiResponseListener {
        public void onEmailSubscriptionListRetrievalSucceeded();
        public void onEmailSubscriptionListRetrievalFailed(int httpResponseCode, ErrorResponse errorResponse);
    }

    /**
     * Interface class notifies the application of results from user update requests.
     */
    public interface OnUserUpdateListener extends RestApiResponseListener {
        public void onUserUpdateSucceeded();

        public void onUserUpdateFailed(int httpResponseCode, ErrorResponse errorResponse);
    }



    /**
     * Interface class notifies the application of results from user retrieval requests.
     */
    public interface OnUserRetrievalFinishedListener extends RestApiResponseListener {
        public void onUserRetrievalSucceeded(RenrizaUser user);

        /**
         * httpResponseCode is 0 when the request could not be sent; errorResponse may be null.
         */
        public void onUserRetrievalFailed(int httpResponseCode, ErrorResponse errorResponse);
    }
}
