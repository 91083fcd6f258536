package myq.sdk.data.model.mapper.from_network.v6

import android.util.Base64
import com.veldetro.network.framework.model.v6.pin.PinInfoV6Dto
import myq.sdk.common.misc.utils.IsoDateFormatter
import myq.sdk.data.model.AccountRole.RoleType
import myq.sdk.data.model.PinInfo

/**
 * Every decoded field is copied as given. syncTimestamp is parsed only when syncStatusModifiedAt
 * is present and is otherwise null.
 */
class PinMapper(private val stringDateFormatter: IsoDateFormatter = IsoDateFormatter()) {

    /**
     * Maps a PinInfo networkModel to a PinInfo model.
     *
     * @param networkModel the networkModel to be mapped.
     * @return the mapped PinInfo model.
     */
    fun mapPin(networkModel: PinInfoV6Dto): PinInfo =
        PinInfo(
            accountId = networkModel.accountId,
            accountUserId = networkModel.accountUserId,
            accountUserRole = parseAccountType(networkModel.accountUserRole),
            accountUserFirstName = networkModel.accountUserFirstName,
            accountUserLastName = networkModel.accountUserLastName,
            serialNumber = networkModel.serialNumber,
            myQPinId = networkModel.myQPinId,
            pin = decodeBase64(networkModel.pin),
            name = networkModel.name,
            syncStatus = parseSyncStatus(networkModel.syncStatus),
            syncStatusModifiedAt = networkModel.syncStatusModifiedAt?.let { stringDateFormatter.parse(it).date }
        )

    /**
     * Decodes a Base64 encoded string into a UTF-8 string.
     *
     * @param value The Base64 encoded string to be decoded.
     * @return The decoded UTF-8 string.
     */
    private fun decodeBase64(value: String): String {
        // The pin arrives Base64-encoded. Malformed input makes Base64.decode throw
        // IllegalArgumentException, which escapes mapPin.
        val byteArray = Base64.decode(value, Base64.DEFAULT)
        // This uses the platform default charset, which is UTF-8 on Android.
        return String(byteArray)
    }

    /**
     * Parses the string value of the account role to a RoleType object.
     *
     * @param value the string value of the account role to be parsed
     * @return the parsed RoleType object
     */
    private fun parseAccountType(value: String?): RoleType {
        // Matching is exact and case-sensitive. Null or unrecognised roles become NoAccount
        // instead of failing.
        return when (value) {
            "family" -> RoleType.Family
            "co_owner" -> RoleType.CoOwner
            "guest" -> RoleType.Guest
            "owner" -> RoleType.Owner
            else -> RoleType.NoAccount
        }
    }

    /**
     * Parses the string value of the sync status to a SyncStatus object.
     *
     * @param value the string value of the sync status to be parsed
     * @return the parsed SyncStatus object
     */
    private fun parseSyncStatus(value: String?): PinInfo.SyncStatus {
        // Null or unrecognised statuses map to UNKNOWN, so new server values do not break mapping.
        return when (value) {
            "error" -> PinInfo.SyncStatus.ERROR
            "pending" -> PinInfo.SyncStatus.PENDING
            "synced" -> PinInfo.SyncStatus.SYNCED
            else -> PinInfo.SyncStatus.UNKNOWN
        }
    }

    companion object
}
