/*
 * Exposes the device PIN operations of PinRequestApi by passing every call and its callbacks
 * unchanged to another PinRequestApi, which defaults to a new PinRemoteApi. This class adds no
 * logic of its own, so results, errors and retry handling all come from that delegate.
 */
package myq.sdk.external.api.pin

import myq.sdk.data.model.PinInfo
import myq.sdk.external.api.PinRequestApi
import myq.sdk.external.api.model.ApiResult
import myq.sdk.external.api.pin.model.PinError
import myq.sdk.external.api.pin.remote.PinRemoteApi

/**
 * API for PIN operations on a device, delegating to a remote implementation.
 */
class PinApi(private val userDevicePinRemoteApi: PinRequestApi = PinRemoteApi()) : PinRequestApi {

	/**
	 * Reports the sync status through a single callback that carries either a PinError or a
	 * SyncStatus.
	 */
	override fun verifyPin(
			accountId: String,
			serialNumber: String,
			retries: Int,
			callback: (ApiResult<PinError, PinInfo.SyncStatus>) -> Unit
	) {
		userDevicePinRemoteApi.verifyPin(accountId, serialNumber, retries, callback)
	}

	override fun getPins(
			accountId: String,
			serialNumber: String,
			callback: (ApiResult<PinError, List<PinInfo>>) -> Unit
	) {
		userDevicePinRemoteApi.getPins(accountId, serialNumber, callback)
	}

	/**
	 * Unlike the query calls, this call and the ones below report their outcome through separate
	 * onSuccess and onFailure callbacks.
	 */
	override fun sendPin(
			accountId: String,
			serialNumber: String,
			retries: Int,
			onSuccess: () -> Unit,
			onFailure: (PinError) -> Unit
	) {
		userDevicePinRemoteApi.sendPin(accountId, serialNumber, retries, onSuccess, onFailure)
	}

	override fun resetPin(
			accountId: String,
			retries: Int,
			pin: String,
			serialNumber: String,
			onSuccess: () -> Unit,
			onFailure: (PinError) -> Unit
	) {
		userDevicePinRemoteApi.resetPin(accountId, retries, pin, serialNumber, onSuccess, onFailure)
	}

	/**
	 * The argument order differs between resetPin and changePin; each call passes its arguments to
	 * the delegate in the order declared here.
	 */
	override fun changePin(
			accountUserId: String,
			accountId: String,
			serialNumber: String,
			pin: String,
			onSuccess: () -> Unit,
			onFailure: (PinError) -> Unit
	) {
		userDevicePinRemoteApi.changePin(accountUserId, accountId, serialNumber, pin, onSuccess, onFailure)
	}
}
