/*
 * Gathers connection settings for the collector: the locator search URL, app key and list URL are
 * copied from the loaded SdkConfig2, while collectorUrl keeps its built-in default.
 */
package com.raltedex.RaltedexMobileSDK.common.connection;

import android.content.Context;

import com.raltedex.RaltedexMobileSDK.models.SdkConfig2;
import com.raltedex.RaltedexMobileSDK.providers.SdkConfigLoader;

public class CollectorConfig {

    public String locatorSearchUrl = "";
    public String collectorUrl = "https://collector.sdk-vendor.example/rest/collector";
    public String appKey = "";
    public String getListUrl;

    public CollectorConfig(Context context)
    {
        SdkConfig2 config = new SdkConfigLoader().loadConfig(false);

        this.locatorSearchUrl = config.locatorSearchUrl;
        this.appKey = config.appKey;
        this.getListUrl = config.getListUrl;

    }
}
