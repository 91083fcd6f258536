/*
 * Singleton that stores mobile page URL definitions, keyed by the names in the server's JSON
 * response. The retrieve methods create a request key and pass the call to a single MobilePageUrls
 * client. That client's response handler fills the table through addMobilePageUrls before it
 * notifies the listener. Callers then read single entries with getMobilePageUrl using the KEY_
 * constants.
 */
package com.renriza.mobilesdk;

import java.util.Hashtable;

public class MobilePageUrlsManager extends RequestTracker {

    /**
     * These constants match the top-level names in the page URLs response and are used as lookup
     * keys for getMobilePageUrl.
     */
    public static final String KEY_BIOMETRIC = "biometric";
    public static final String KEY_EULA = "eula";
    public static final String KEY_FLEXI_PRODUCT_SUPPORT = "flexiProductSupport";
    public static final String KEY_FLEXI_SETUP_VIDEO = "flexiSetupVideo";
    public static final String KEY_LYNX_INDOOR_PRODUCT_SUPPORT = "lynxIndoorProductSupport";
    public static final String KEY_LYNX_INDOOR_SETUP_VIDEO = "lynxIndoorSetupVideo";
    public static final String KEY_LYNX_INDOOR2_PRODUCT_SUPPORT = "lynxIndoor2ProductSupport";
    public static final String KEY_LYNX_INDOOR2_SETUP_VIDEO = "lynxIndoor2SetupVideo";
    public static final String KEY_LYNX_PRO_PRODUCT_SUPPORT = "lynxProProductSupport";
    public static final String KEY_LYNX_PRO_SETUP_VIDEO = "lynxProSetupVideo";
    public static final String KEY_LYNX_SOLAR_PRODUCT_SUPPORT = "lynxSolarProductSupport";
    public static final String KEY_LYNX_SOLAR_SETUP_VIDEO = "lynxSolarSetupVideo";
    public static final String KEY_MINION_PRODUCT_SUPPORT = "minionProductSupport";
    public static final String KEY_MINION_SETUP_VIDEO = "minionSetupVideo";
    public static final String KEY_MOBILE_DVR = "mobileDvr";
    public static final String KEY_MOBILE_DVR_EVENTS = "mobileDvrEvents";
    public static final String KEY_MOBILE_DVR_PLAY_EVENT = "mobileDvrPlayEvent";
    public static final String KEY_MOBILE_SERVICES = "mobileServices";
    public static final String KEY_PRIVACY = "privacy";
    public static final String KEY_RELEASE_NOTES = "releaseNotes";
    public static final String KEY_SOFTWARE = "software";
    public static final String KEY_STUART_PRODUCT_SUPPORT = "stuartProductSupport";
    public static final String KEY_STUART_SETUP_VIDEO = "stuartSetupVideo";
    public static final String KEY_TEND_SUPPORT = "tendSupport";
    public static final String KEY_TERMS = "terms";
    public static final String KEY_VUE_EVENT_FILTERS = "vueEventFilters";
    public static final String KEY_VUE_MOBILE_EVENTS = "vueMobileEvents";
    public static final String KEY_VUE_MOBILE_SHOW_EVENT = "vueMobileShowEvent";
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static MobilePageUrlsManager mMobilePageUrlsManager;
    /**
     * The table is null until the first entry is added. Hashtable rejects null keys and values,
     * and its methods are synchronized.
     */
    private Hashtable<String, MobilePageUrl> mobilePageUrls;
    /**
     * One client serves every request, with responses told apart by request key.
     */
    private MobilePageUrls mobilePageUrlsApi = new MobilePageUrls();

    public static MobilePageUrlsManager getInstance() {
        if (mMobilePageUrlsManager == null) {
            mMobilePageUrlsManager = new MobilePageUrlsManager();
        }
        return mMobilePageUrlsManager;
    }


    /**
     * Adding an entry with an existing key replaces the earlier URL definition.
     */
    void addMobilePageUrls(String key, MobilePageUrl mobilePageUrl) {
        if (this.mobilePageUrls == null) {
            this.mobilePageUrls = new Hashtable<>();
        }

        mobilePageUrls.put(key, mobilePageUrl);
    }

    /**
     * Returns null both before any successful retrieval and for keys the server did not send.
     */
    public MobilePageUrl getMobilePageUrl(String key) {
        if (mobilePageUrls == null) {
            return null;
        }
        return mobilePageUrls.get(key);
    }

    /**
     * Makes a rest api request to retrieve mobile CoAP info.
     */
    public void retrieveMobileCoapInfo(MobilePageUrlsListener listener) {
        // The generated key links the callback registered in MobilePageUrls to the later response.
        String key = RequestTracker.generateKey();
        mobilePageUrlsApi.retrieveMobileCoapInfo(key, listener);
    }

    /**
     * Makes an rest api request to retrieve mobile page urls. The call will be to call back,
     * MobilePageUrlsListener.onMobilePageUrlsRetrievalSucceeded on success and
     * MobilePageUrlsListener.onMobilePageUrlsRetrievalFailed on failure.
     *
     * <p/>
     * Mobile page urls can be obtained by calling MobilePageUrlsManager.getInstance().
     * getMobilePageUrl(key);
     */
    public void retrieveMobilePageUrls(MobilePageUrlsListener listener) {
        String key = RequestTracker.generateKey();
        mobilePageUrlsApi.retrieveMobilePageUrls(key, listener);
    }

    /**
     * Api that notifies a listener of the success or failure of an api request.
     */
    public interface MobilePageUrlsListener extends RestApiResponseListener {

        /**
         * responseCode is the HTTP status, and MobilePageUrls always passes errorResponse as null.
         */
        void onMobilePageUrlsRetrievalFailed(int responseCode, ErrorResponse errorResponse);

        /**
         * This is called after the parsed entries are stored, so getMobilePageUrl already returns
         * them inside the callback.
         */
        void onMobilePageUrlsRetrievalSucceeded();
    }
}
