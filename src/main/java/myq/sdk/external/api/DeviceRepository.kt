package myq.sdk.external.api

/**
 * The device lookups of [DeviceApi], under the name some screens use.
 */
typealias DeviceRepository = DeviceApi
