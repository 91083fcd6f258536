package myq.sdk

/**
 * The SDK's entry point under the name some screens use: the same object as [ApiRegistry].
 */
typealias MyQSdk = ApiRegistry
