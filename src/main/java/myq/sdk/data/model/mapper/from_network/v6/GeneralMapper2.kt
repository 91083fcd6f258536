/*
 * Converts a timezone-list response into TimeZoneInfo models, and treats a missing list as empty.
 */
package myq.sdk.data.model.mapper.from_network.v6

import com.veldetro.network.framework.model.v6.general.GetTimezonesV6Dto
import com.veldetro.network.framework.model.v6.general.TimezoneV6Dto
import myq.sdk.data.model.TimeZoneInfo

internal class GeneralMapper2 {
    fun mapList(networkModel: GetTimezonesV6Dto): List<TimeZoneInfo> =
        networkModel.timezones?.map { mapItem(it) } ?: emptyList()

    /**
     * The id fills both the first and third arguments, and the second argument is always 0.
     */
    fun mapItem(networkModel: TimezoneV6Dto): TimeZoneInfo =
        TimeZoneInfo(
            networkModel.id,
            0,
            networkModel.id
        )
}
