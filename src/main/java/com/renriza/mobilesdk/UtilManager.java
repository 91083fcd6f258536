package com.renriza.mobilesdk;

import java.util.HashMap;
import java.util.Locale;

// UtilManager exposes utility API calls such as app version support and hub info retrieval.
public class UtilManager extends RequestTracker {

    // Locking singleton mechanism
    private static volatile UtilManager sInstance;      // Single instance
    /**
     * Guards only the creation of sInstance.
     */
    private static final Object LOCK = new Object();

    private Util mUtil;

    // Constructor
    private UtilManager() {
        super();

        // Start instances of all worker classes here
        mUtil = new Util();
    }

    // Public singleton "getInstance" method defined for the class
    public static UtilManager getInstance() {
        // The lock is taken only while no instance exists; the second null check stops two threads
        // that both passed the first from creating two instances.
        if (UtilManager.sInstance == null) {
            synchronized (LOCK) {
                if (UtilManager.sInstance == null) {
                    UtilManager.sInstance = new UtilManager();
                }
            }
        }
        return UtilManager.sInstance;
    }

    public void retrieveAppVersionSupport(Locale locale, final OnAppVersionSupportRetrievalFinishedListener onAppVersionSupportRetrievalFinishedListener) {
        // Each call gets a fresh key. Util uses it as the tag that matches the HTTP response to
        // this call's listener.
        String key = generateKey();
        // Util always receives a non-null locale from here.
        if (locale == null) {
            locale = Locale.getDefault();
        }
        mUtil.retrieveAppVersionSupport(locale, key, onAppVersionSupportRetrievalFinishedListener);
    }

    /**
     * Retrieve information about the hub.
     *
     * @param onHubInfoRetrievalFinishedListener A callback to get notified when the call finishes.
     */
    public void retrieveHubInfo(final OnHubInfoRetrievalFinishedListener onHubInfoRetrievalFinishedListener) {
        String key = generateKey();
        mUtil.retrieveHubInfo(key, onHubInfoRetrievalFinishedListener);
    }

    // Listeners for the public APIs

    public interface OnAppVersionSupportRetrievalFinishedListener extends RestApiResponseListener {
        void onAppVersionSupportRetrievalSucceeded(AppVersionSupportInfo appVersionSupportInfo);
        /**
         * resultCode is the HTTP status, or 0 with a null errorResponse when the request could not
         * be sent.
         */
        void onAppVersionSupportRetrievalFailed(int resultCode, ErrorResponse errorResponse);
    }

    public interface OnHubInfoRetrievalFinishedListener extends RestApiResponseListener {
        void onHubInfoRetrievalSucceeded(HashMap<String, Object> hubInfo);
        /**
         * Same convention: HTTP status on a server failure, 0 and null when the request was never
         * issued.
         */
        void onHubInfoRetrievalFailed(int resultCode, ErrorResponse errorResponse);
    }

}
