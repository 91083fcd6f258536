/*
 * Holds the SDK's configuration: URLs, branding, image paths, icon and logo maps, and nested
 * locator, get-list and geotracking settings. The constructor sets defaults, and parseConfig
 * overwrites them from the "config" object of a JSON document. Other code reads the fields
 * directly: StoreLocation builds image and marker URLs from the image paths and the icons map, and
 * CollectorConfig copies the locator URL, app key and list URL.
 */
package com.raltedex.RaltedexMobileSDK.models;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class SdkConfig2 {

    public String appKey;
    public String accountName;
    public String brandName;
    public String getListUrl;
    public String igniteLiteUrl;
    public String locatorSearchUrl;
    public String netConfig;
    public String autoStart;

    public LocatorConfig locatorConfig;
    public GetListConfig getListConfig;

    /**
     * Maps icon names to URLs; StoreLocation looks up a location's icon name here and falls back
     * to the key "default".
     */
    public HashMap<String, String> icons;
    public HashMap<String, String> logos;

    public String baseStoreImagePathUrl;
    public String defaultStoreImagePathUrl;
    public String sendToEmailImagePathUrl;
    public String sendToPhoneImagePathUrl;

    /**
     * Starts at 0, but parseConfig sets it to NaN when the key is missing, because optDouble
     * returns NaN in that case.
     */
    public Double panMilesBeforeRefresh;
    public GeoTrackingConfig geotrackingConfig;

    public SdkConfig2() {
        this.appKey = "";
        this.accountName = "";
        this.brandName = "";
        this.getListUrl = "";
        this.igniteLiteUrl = "";
        this.locatorSearchUrl = "https://api.sdk-vendor.example/locatorsearch";
        this.netConfig = "";
        this.autoStart = "";

        this.locatorConfig = new LocatorConfig();
        this.getListConfig = new GetListConfig();

        this.icons = new HashMap<String, String>();
        this.logos = new HashMap<String, String>();

        this.baseStoreImagePathUrl = "";
        this.defaultStoreImagePathUrl = "";
        this.sendToEmailImagePathUrl = "";
        this.sendToPhoneImagePathUrl = "";

        this.panMilesBeforeRefresh = 0d;
        this.geotrackingConfig = new GeoTrackingConfig();
    }

    /**
     * Any exception is caught and logged, so fields assigned before the failing step keep their
     * new values and the rest keep what they had; a missing "config" object changes nothing.
     */
    public void parseConfig(JSONObject jsonObject) {
        try {

            JSONObject config = jsonObject.getJSONObject("config");

            // optString returns "" for a missing key, so absent keys overwrite the defaults. The
            // exception is locatorSearchUrl, which keeps its current value if "locatorSearchRestURL" is missing.
            this.appKey = config.optString("appkey");
            this.accountName = config.optString("accountName");
            this.brandName = config.optString("brandName");

            this.getListUrl = config.optString("getListURL");
            this.igniteLiteUrl = config.optString("igniteLiteURL");

            this.locatorSearchUrl = config.optString("locatorSearchRestURL", this.locatorSearchUrl);
            this.netConfig = config.optString("netconfig");
            this.autoStart = config.optString("autoStart");

            JSONObject iconsString = config.optJSONObject("icons");
            if (iconsString != null) {
                // Entries are added to the existing maps rather than replacing them, so calling
                // parseConfig twice keeps keys from both documents unless a key is overwritten.
                Iterator<String> iter = iconsString.keys();
                while (iter.hasNext()) {
                    String key = iter.next();

                    String value = iconsString.getString(key);
                    this.icons.put(key, value);
                }
            }

            JSONObject logosString = config.optJSONObject("logos");
            if (logosString != null) {
                Iterator<String> iter = logosString.keys();
                while (iter.hasNext()) {
                    String key = iter.next();

                    String value = logosString.optString(key);
                    this.logos.put(key, value);
                }
            }

            this.baseStoreImagePathUrl = config.optString("baseStoreImagePathURL");
            this.defaultStoreImagePathUrl = config.optString("defaultStoreImagePathURL");
            this.sendToEmailImagePathUrl = config.optString("sendToEmailImagePathURL");
            this.sendToPhoneImagePathUrl = config.optString("sendToPhoneImagePathURL");

            this.panMilesBeforeRefresh = config.optDouble("panMilesBeforeRefresh");

            // The "locator" object feeds locatorConfig, "getlist" feeds getListConfig and
            // "geotrackingConfig" feeds geotrackingConfig. optJSONObject yields null when a key is
            // missing or is not an object, and the nested parseJson receives that null.
            JSONObject getListConfig = config.optJSONObject("locator");
            this.locatorConfig.parseJson(getListConfig);

            JSONObject getListInnerConfig = config.optJSONObject("getlist");
            this.getListConfig.parseJson(getListInnerConfig);

            JSONObject geotrackingConfig = config.optJSONObject("geotrackingConfig");
            this.geotrackingConfig.parseJson(geotrackingConfig);
        }
        catch (Exception ex) {
            Log.e("Error", "Error getting config: " + ex.getMessage());
        }
    }
}
