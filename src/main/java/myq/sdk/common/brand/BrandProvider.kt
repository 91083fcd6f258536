package myq.sdk.common.brand

/**
 * What a brand build supplies to the SDK: its ids, names, web hosts and the notification hub
 * endpoints. BrandSettings copies these when the app's config is installed.
 */
interface BrandProvider {
    val brandId: Int
    val notificationIconRes: Int
    val brandColorRes: Int
    val brandName: String
    val brandKey: String
    val appId: String
    val testAppId: String
    val developmentAppId: String
    val productionAppId: String
    val devWebHost: String
    val preProdWebHost: String
    val webHost: String
    val brandPathKey: String
    val notificationAppName: String
    val prodAndroidServiceBusEndpoint: String
    val devAndroidServiceBusEndpoint: String
    val prodServiceBusEndpoint: String
    val devServiceBusEndpoint: String
}
