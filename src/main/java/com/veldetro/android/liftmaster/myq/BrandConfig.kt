/*
 * Supplies fixed brand values through the BrandProvider contract: an id, keys and a name,
 * notification icon and colour resource ids, app ids, web hosts for each environment, and Service
 * Bus connection strings. Every member is a constant, so the class holds no state and each
 * instance returns the same values.
 */
package com.veldetro.android.liftmaster.myq

import com.veldetro.myq.brand.BrandConstants
import myq.sdk.common.brand.BrandProvider

class BrandConfig : BrandProvider {

    override val brandId: Int = 1

    /**
     * Resource ids come from the app's generated R class.
     */
    override val notificationIconRes = R.drawable.myq_notification
    override val brandColorRes = R.color.brand_color

    override val brandName = "Northgate"

    override val brandKey = "northgate"

    /**
     * The test id is the app id with a "-test" suffix.
     */
    override val appId = "YOUR_APP_ID"
    override val testAppId = "YOUR_APP_ID-test"

    /**
     * These two come from BrandConstants, unlike the literal app ids above.
     */
    override val developmentAppId: String = BrandConstants.DEVELOPMENT_APP_ID
    override val productionAppId: String = BrandConstants.PRODUCTION_APP_ID

    /**
     * There is one host per environment: dev, pre-production and production.
     */
    override val devWebHost = "dev.brand-site.example"
    override val preProdWebHost = "preprod.brand-site.example"
    override val webHost = "www.brand-site.example"

    /**
     * Holds the same value as brandKey but is exposed as a separate property.
     */
    override val brandPathKey = "northgate"

    override val notificationAppName = "northgate-android"

    // Azure Notification Hub endpoints
    override val prodAndroidServiceBusEndpoint =
        "Endpoint=sb://prod-android.servicebus.example/;" +
                "SharedAccessKeyName=DefaultListenSharedAccessSignature;" +
                "SharedAccessKey=YOUR_SHARED_ACCESS_KEY"

    override val devAndroidServiceBusEndpoint =
        "Endpoint=sb://android-dev.servicebus.example/;" +
                "SharedAccessKeyName=DefaultListenSharedAccessSignature;" +
                "SharedAccessKey=YOUR_SHARED_ACCESS_KEY"

    override val prodServiceBusEndpoint =
        "Endpoint = sb://prod.servicebus.example/;" +
                "SharedAccessKeyName=DefaultListenSharedAccessSignature;" +
                "SharedAccessKey=YOUR_SHARED_ACCESS_KEY"

    override val devServiceBusEndpoint =
        "Endpoint=sb://dev.servicebus.example/;" +
                "SharedAccessKeyName=DefaultListenSharedAccessSignature;" +
                "SharedAccessKey=YOUR_SHARED_ACCESS_KEY"
}
