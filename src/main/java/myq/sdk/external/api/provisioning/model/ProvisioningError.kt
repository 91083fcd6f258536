/*
 * Pairs a failure's throwable with optional data of any type T.
 */
package myq.sdk.external.api.provisioning.model

data class ProvisioningError<T>(val throwable: Throwable, val data: T?)
