/*
 * Models a camera whose firmware-update status lives in the DeviceStatus that DeviceStatusManager
 * returns for its device id. refresh asks the events API for device info while that status is
 * muted or not yet shown. applyTendStatus records whether an upgrade is pending and may call
 * getUpdateImportanceLevel, whose reply, handled in applyCameraStatus, stores the upgrade's
 * importance level. Status and poll texts depend on the online setting, the mute flag and how
 * recently the state's updatedDate was set. The companion maps serial numbers, type codes and
 * DeviceType3 values to camera type names and builds the authorized recent-image URL.
 */
package myq.sdk.data.model.devices

import android.content.Context
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.veldetro.network.framework.model.tendservices.TendDeviceInfo
import com.veldetro.network.framework.model.tendservices.TendSession
import com.veldetro.network.framework.model.tendservices.TendVersionInfo
import com.veldetro.utility.helpers.Logger
import myq.sdk.common.DoorState
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.SdkSettings
import myq.sdk.common.misc.communication.method.DeviceMethods
import myq.sdk.common.misc.helpers.DeviceStatusManager
import myq.sdk.common.misc.helpers.DeviceStatusManager.DeviceStatus
import myq.sdk.data.model.Device2
import myq.sdk.res.SdkResources
import myq.sdk.res.SdkResources.SdkStrings
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

open class CameraDevice : Device2()
{
	interface StatusCallback {
		fun onStatusReceived(status: TendVersionInfo.ImportanceLevel)
	}

	override val defaultNameRes: Int
		get() = SdkResources.SdkStrings.cameraNameRes()

	override val isOnline: Boolean
		get() = getBooleanSetting("online", false)

	override fun formatDuration(seconds: Long, context: Context): String
	{
		val secondsInDay = 24 * 60 * 60
		val secondsInHour = 60 * 60
		val secondsInMinute = 60
		// Picks the largest unit with a whole count of at least one and truncates the rest. For
		// example, 7500 seconds gives 7500/86400 = 0, then 7500/3600 = 2, so "2 hours"; 90000
		// seconds gives 1 and the singular day text.
		return when {
			seconds / secondsInDay > 0 -> {
			if (seconds / secondsInDay == 1L) {
				context.getString(SdkStrings.durationFormatRes(), (seconds / secondsInDay).toInt().toString() + " " + context.getString(
					SdkStrings.dayRes()))
			} else context.getString(SdkStrings.durationFormatRes(), (seconds / secondsInDay).toInt().toString() + " " + context.getString(
				SdkStrings.daysRes()))
		}
			seconds / secondsInHour > 0 -> {
				if (seconds / secondsInHour == 1L) {
				context.getString(SdkStrings.durationFormatRes(), (seconds / secondsInHour).toInt().toString() + " " + context.getString(
					SdkStrings.hourRes()))
			} else context.getString(SdkStrings.durationFormatRes(), (seconds / secondsInHour).toInt().toString() + " " + context.getString(
				SdkStrings.hoursRes()))
		}
			seconds / secondsInMinute > 0 -> {
				if (seconds / secondsInMinute == 1L) {
				context.getString(SdkStrings.durationFormatRes(), (seconds / secondsInMinute).toInt().toString() + " " + context.getString(
					SdkStrings.minuteRes()))
			} else context.getString(SdkStrings.durationFormatRes(), (seconds / secondsInMinute).toInt().toString() + " " + context.getString(
				SdkStrings.minutesRes()))
		}
			else -> if (seconds == 1L) {
				context.getString(SdkStrings.durationFormatRes(), seconds.toInt().toString() + " " + context.getString(
					SdkStrings.secondRes()))
			} else context.getString(SdkStrings.durationFormatRes(), seconds.toInt().toString() + " " + context.getString(
				SdkStrings.secondsRes()))
		}
	}

	override fun refresh()
	{
		super.refresh()
		// This same status object is handed to the reply callback, which updates it only after the
		// request returns.
		val status = DeviceStatusManager.getDeviceStatus(deviceId)
		// applyTendStatus sets isShown to true on a successful reply, so later refreshes send a
		// request only while the camera stays muted.
		if (status.isMuted || !status.isShown)
		{
			val tendCreds = MyQTools.networkClient.cameraLegacyApi.createTendLocationRequest()
			// With an empty session id no request is sent and the status stays as it was.
			if (tendCreds.sessionId.isNotEmpty())
			{
				MyQTools.networkClient.eventsLegacyApi.getDeviceInfo(
					getSerialSuffix(
						deviceId
					), DeviceMethods.createAuthHeaders(tendCreds.sessionId)
				) { success, tendInfo -> applyTendStatus(status, tendCreds, success, tendInfo) }
			}
		}
	}

	override fun getPollInterval(state: DoorState, pollTime: Long, mode: Boolean): Int {
		// Returns a string resource chosen by state rather than a duration. It is online when the
		// setting is true, updating when the state changed within the last minute, and offline
		// otherwise.
		return if(isOnline) SdkStrings.onlineRes()
		else if (isRecentlyUpdated()) SdkStrings.updatingRes() else SdkStrings.offlineRes()
	}

	override fun getDescription(context: Context): String
	{
		return context.getString(SdkStrings.bluetoothCameraRes())
	}

	open fun findPairedDeviceId(): String?
	{
		// Every camera searches the account's garage doors (the list Device Linking offers). A
		// match is a door whose deviceSerial (its attached camera) equals this camera's deviceId.
		val devices = MyQTools.deviceManager.gdosDevices
		// Each entry is cast to DoorDevice, so an entry of any other type throws
		// ClassCastException; the loop returns the first door whose deviceSerial matches.
		for (d in devices)
		{
			val e = d as DoorDevice
			if (e.deviceSerial == deviceId)
			{
				return e.deviceId
			}
		}

		return null
	}

	override fun getTypeResIdForMode(simpleMode: Boolean): Int
	{
		return SdkResources.SdkDrawables.cameraIconRes()
	}

	/**
	 * Requests the camera's version info and stores its importance level in the device status
	 *
	 * @param sessionToken The Tend session
	 * @param statusCallback Receives the importance level on success
	 */
	fun getUpdateImportanceLevel(
		sessionToken: TendSession?,
		statusCallback: StatusCallback? = null
	) {
		val status = DeviceStatusManager.getDeviceStatus(deviceId)
		MyQTools.networkClient.eventsLegacyApi
			.getFirmwareInfo(getSerialSuffix(deviceId),  DeviceMethods.createAuthHeaders(sessionToken?.sessionId)) {success, info -> applyCameraStatus(status, statusCallback, success, info)}
	}


	private fun applyCameraStatus(
		status: DeviceStatus,
		statusCallback: StatusCallback?,
		success: Boolean,
		info: TendVersionInfo?,
	) {
		// On failure (no info) the stored status is left unchanged and the callback is not invoked.
		if (success && info != null) {
			status.status = info.upgradeAvailable.importanceLevel
			statusCallback?.onStatusReceived(info.upgradeAvailable.importanceLevel)
		}
	}

	private fun applyTendStatus(
		status: DeviceStatus,
		tendCreds: TendSession,
		success: Boolean,
		tendInfo: TendDeviceInfo?
	) {
		// A failed request gives no info.
		if (success && tendInfo != null) {
			// Pending means the installed firmware version is known and differs from the available
			// upgrade version; an empty installed version always gives false.
			status.isReminderPending = tendInfo.hardwareInfo.firmwareVersion != tendInfo.hardwareInfo.firmwareUpgradeAvail && tendInfo.hardwareInfo.firmwareVersion.isNotEmpty()

			// While an upgrade runs, no importance level is requested. A muted camera is first
			// hidden and given the available version as its message.
			if (!tendInfo.status.isUpgradeInProgress) {
				if (status.isMuted) {
					status.isHidden = true
					status.message = tendInfo.hardwareInfo.firmwareUpgradeAvail
					getUpdateImportanceLevel(tendCreds)
				} else if (status.isReminderPending) {
					getUpdateImportanceLevel(tendCreds)
				}
			}

			// The mute flag is reset from the upgrade flag on every successful reply, so muting
			// lasts only as long as an upgrade is reported in progress.
			status.isMuted = tendInfo.status.isUpgradeInProgress
			status.isShown = true
		}
	}

	override fun getStatusText(state: DoorState, pollTime: Long, noFades: Boolean, context: Context): String {
		var statusString = ""
		// Online and unmuted shows the time elapsed since pollTime; muted shows the muted text
		// whether online or not; offline and unmuted shows the offline text.
		if (isOnline) {
			if (!DeviceStatusManager.getDeviceStatus(deviceId).isMuted)
			{
				val currentTime = System.currentTimeMillis()
				// identityTime returns its argument unchanged, so pollTime is taken directly as
				// epoch milliseconds.
				val updateTime = identityTime(pollTime)
				// A poll time of zero or below leaves the text empty. Otherwise, a poll 90 seconds
				// ago gives 90/60 = 1, so "1 minute".
				if (updateTime > 0)
				{
					val seconds = (currentTime - updateTime) / 1000
					statusString = formatDuration(seconds, context)
				}
			}
			else
				statusString = context.getString(SdkStrings.mutedRes())
		}
		else
			statusString = context.getString(if (DeviceStatusManager.getDeviceStatus(deviceId).isMuted) SdkStrings.mutedRes() else SdkStrings.offlineRes())

		return statusString
	}

	fun isRecentlyUpdated(): Boolean
	{
		val lastUpdated = state?.updatedDate
		var time = 0L
		if (lastUpdated != null)
			// Tries the pattern with fractional seconds first, then the one without; if both fail,
			// time stays 0.
			try {
				time = parseCreatedDateToMillis(lastUpdated)
			} catch (e: Exception) {
				try {
					time = parseCreatedDateToMillis(lastUpdated, true)
				} catch (ignored: Exception) {
				}
			}

		val currentTime = System.currentTimeMillis()

		// True only when the update is 0 to 60 seconds old. A future timestamp gives a negative
		// gap and false, and a missing or unparsable date leaves time at 0, which also gives
		// false.
		return ((currentTime - time) in 0..60000)
	}

	private fun parseCreatedDateToMillis(date: String, noFractionSeconds: Boolean = false): Long
	{
		// timestamps may come with or without fractional seconds
		val simpleDateFormat = if (noFractionSeconds) SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()) else SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS", Locale.getDefault())
		// Both patterns read the timestamp as UTC, whatever the device's zone.
		simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
		val d = simpleDateFormat.parse(date)

		return d.time
	}

	fun needsPhysicalPairing(): Boolean
	{
		// All five checks must hold: online, not updated in the last minute, not critical, at
		// least one paired door with a physical camera, and a full-access role.
		return (isOnline && !isRecentlyUpdated() && !DeviceStatusManager.isCritical(deviceId) && MyQTools.deviceManager.pairedHawkeyeGdosWithPhysicalCameras.isNotEmpty() && MyQTools.accountManager.isFullAccessRole())
	}


	private fun identityTime(time: Long) : Long
	{
		return time;
	}

	companion object {
		private const val Falcon = "0005"
		private const val Vkp = "0006"

		private const val GdoCameraTypeName = "gdo_camera"
		private const val FalconCameraTypeName = "gdo_falcon_camera"
		private const val VkpCameraTypeName = "vkp_camera"
		private const val SgcCameraTypeName = "sgc_camera"

		/**
		 * Returns the text between the first and last hyphen, so "AB-0005-123" gives "0005". A
		 * blank serial gives "". With fewer than two hyphens the indices cross and substring
		 * throws; the exception is caught, logged and reported, and the method returns "".
		 */
		private fun getSerialTypeCode(serialNumber: String) : String
		{
			try
			{
				if (!serialNumber.isBlank())
				{
					val firstHyphen = serialNumber.indexOf('-')
					val lastHyphen = serialNumber.lastIndexOf('-')
					return serialNumber.substring(startIndex = firstHyphen + 1, endIndex = lastHyphen)
				}
			}
			catch (ex: Exception)
			{
				Logger.errorObject(this, ex.toString())
				MyQTools.crashlytics.onErrorCode(2, "getDeviceTypeBasedOnSerialNumber", "invalid camera serial number")
				MyQTools.crashlytics.onException(ex)
			}

			return ""
		}

		/**
		 * Any code other than the four listed, including null, gives an empty name.
		 */
		fun getTypeNameFromCode(typeCode: Int?): String = when (typeCode) {
			21 -> GdoCameraTypeName
			20 -> SgcCameraTypeName
			22 -> FalconCameraTypeName
			23 -> VkpCameraTypeName
			else -> ""
		}

		@JvmStatic
		fun getTypeNameFromType(type: DeviceType3?): String = when (type) {
			DeviceType3.CAMERA_HAWKEYE -> GdoCameraTypeName
			DeviceType3.CAMERA_BLUETOOTH -> SgcCameraTypeName
			DeviceType3.CAMERA_FALCON -> FalconCameraTypeName
			DeviceType3.CAMERA_VKP -> VkpCameraTypeName
			else -> ""
		}

		fun getTypeNameFromSerial(serialNumber: String?): String {
			val serialTypeCode = getSerialTypeCode(serialNumber ?: "")
				// A serial whose middle segment is not one of the listed codes, or a null or
				// malformed serial, gives an empty name.
				return when (serialTypeCode) {
					"0001" -> SgcCameraTypeName
					"0003" -> GdoCameraTypeName
					"0005" -> FalconCameraTypeName
					"0006" -> VkpCameraTypeName
					"2003" -> "gdo_camera_two"
					else -> ""
				}
			}

		@JvmStatic
		fun getSerialSuffix(serialNumber: String): String
		{
			// Keeps the text after the last hyphen, so "AB-0005-123" gives "123"; with no hyphen
			// lastIndexOf is -1 and the whole string is returned.
			val lastDash = serialNumber.lastIndexOf('-')
			return serialNumber.substring(lastDash + 1)
		}
		/**
		 * Drops everything up to and including the first colon; with no colon indexOf is -1 so the
		 * id comes back whole, and null gives an empty string.
		 */
		fun stripPrefix(cameraId: String?): String = cameraId?.substring((cameraId.indexOf(':') + 1)) ?: ""

		@JvmStatic
		fun buildImageUrl(sessionId: String, deviceId: String): GlideUrl
		{
			// Only the serial suffix of the device id goes into the path, and the session id is
			// sent after the token type in the Authorization header.
			val deviceSerial: String = getSerialSuffix(deviceId)
			val imageUrl: String = String.format(
				"%s/cxs/api/devices/%s/cam/recentImage.jpg?size=FHD&forceUseExisting=true",
				SdkSettings.environment.tendCloudUrl,
				deviceSerial
			)
			val glideHeaders = LazyHeaders.Builder()
				.addHeader("Authorization",  DeviceMethods.getTokenType() + " " + sessionId)
				.addHeader("AntiCSRF", "AntiCSRF")
				.build()
			return GlideUrl(imageUrl, glideHeaders)
		}

		fun isFalconSerial(serialNumber: String): Boolean
		{
			// Compares only the middle serial segment, so a malformed serial yields "" and false.
			return Falcon == getSerialTypeCode(serialNumber)
		}

		fun isVkpSerial(serialNumber: String): Boolean
		{
			return Vkp == getSerialTypeCode(serialNumber)
		}
	}

}
