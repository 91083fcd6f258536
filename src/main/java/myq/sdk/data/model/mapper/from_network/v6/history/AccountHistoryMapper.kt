/*
 * Converts a page of account history from the network into an AccountHistoryItem that holds the
 * account id, the recognised entries and the continuation token. mapHistory passes each raw entry
 * to mapAccountHistory. That method reads eventType to pick one of three activity kinds, then
 * reads the matching event field to pick the action, comparing both against the nested enums'
 * strings without regard to case. An entry with an unrecognised category or action maps to null
 * and is dropped by mapNotNull, so the list can be shorter than the input. Missing text becomes
 * empty strings.
 */
package myq.sdk.data.model.mapper.from_network.v6.history

import com.veldetro.network.framework.model.v6.history.account.AccountHistoryListV6Dto
import java.util.Date
import myq.sdk.common.misc.utils.IsoDateFormatter
import myq.sdk.data.model.v6.history.AccountHistoryItem
import myq.sdk.data.model.v6.history.AccountHistoryItem.AccountActivity.AccountUserActivity
import myq.sdk.data.model.v6.history.AccountHistoryItem.AccountActivity.InvitationActivity
import myq.sdk.data.model.v6.history.AccountHistoryItem.AccountActivity.ScheduleActivity
import myq.sdk.data.model.v6.history.AccountHistoryItem.Data as AccountHistoryData
import myq.sdk.data.model.v6.history.AccountHistoryItem.EventBy as AccountHistoryEventBy

class AccountHistoryMapper(private val stringDateFormatter: IsoDateFormatter = IsoDateFormatter()) {

    /**
     * Maps the input [networkModel] of type [AccountHistoryListV6Dto] to an [AccountHistoryItem].
     * @param accountId The accountId of the account
     * @param networkModel The [AccountHistoryListV6Dto] to be mapped.
     * @return The mapped [AccountHistoryItem].
     */
    fun mapHistory(
        accountId: String,
        networkModel: AccountHistoryListV6Dto
    ): AccountHistoryItem =
        AccountHistoryItem(
            accountId,
            networkModel.accountHistory?.mapNotNull { mapAccountHistory(it) } ?: emptyList(),
            networkModel.continuationToken
        )

    /**
     * Maps the input [networkModel] of type [AccountHistoryListV6Dto.AccountHistory] to an [AccountHistoryData].
     * @param networkModel The [AccountHistoryListV6Dto.AccountHistory] to be mapped.
     * @return The mapped [AccountHistoryData].
     */
    private fun mapAccountHistory(networkModel: AccountHistoryListV6Dto.AccountHistory): AccountHistoryData? {
        val id = networkModel.id.orEmpty()

        // A null timestamp is passed to the formatter as an empty string; whenever the formatter
        // returns a null date, epochDate (time 0) is used, so entries never carry a null time.
        val eventTimestamp =
            stringDateFormatter.parse(networkModel.eventTimestamp.orEmpty()).date ?: epochDate

        // eventBy is always built, even when the network field is null; in that case all four
        // parts are empty strings.
        val eventBy =
            AccountHistoryEventBy(
                networkModel.eventBy?.name.orEmpty(),
                networkModel.eventBy?.userId.orEmpty(),
                networkModel.eventBy?.source.orEmpty(),
                networkModel.eventBy?.partnerName.orEmpty()
            )

        val eventType = networkModel.eventType
        val event = networkModel.event
        val activity =
            when {
                // Categories are matched without regard to case, so "Schedule_Activity" selects
                // this branch just as "schedule_activity" does; a null eventType matches no branch
                // and falls to the else.
                ActivityCategory.ScheduleActivity.value.equals(eventType, ignoreCase = true) -> {
                    val scheduleEvent =
                        when {
                            // The action is matched the same case-insensitive way: an event of
                            // "UPDATED" gives Updated, while a null event or an unknown action
                            // gives null.
                            ScheduleAction.Created.value.equals(
                                event?.scheduleEvent,
                                ignoreCase = true
                            ) -> ScheduleActivity.ScheduleActivityEvent.Created

                            ScheduleAction.Updated.value.equals(
                                event?.scheduleEvent,
                                ignoreCase = true
                            ) -> ScheduleActivity.ScheduleActivityEvent.Updated

                            ScheduleAction.Deleted.value.equals(
                                event?.scheduleEvent,
                                ignoreCase = true
                            ) -> ScheduleActivity.ScheduleActivityEvent.Deleted

                            else -> null
                        }
                    // A schedule entry with no recognised action yields no activity, so the whole
                    // entry is discarded.
                    scheduleEvent?.let {
                        ScheduleActivity(
                            event?.scheduleId.orEmpty(),
                            event?.scheduleName.orEmpty(),
                            it
                        )
                    }
                }

                // Invitations recognise five actions read from invitationEvent; any other value
                // discards the entry.
                ActivityCategory.InvitationActivity.value.equals(eventType, ignoreCase = true) -> {
                    val invitationEvent =
                        when {
                            InvitationAction.Created.value.equals(
                                event?.invitationEvent,
                                ignoreCase = true
                            ) -> InvitationActivity.InvitationActivityEvent.Created

                            InvitationAction.Accepted.value.equals(
                                event?.invitationEvent,
                                ignoreCase = true
                            ) -> InvitationActivity.InvitationActivityEvent.Accepted

                            InvitationAction.Declined.value.equals(
                                event?.invitationEvent,
                                ignoreCase = true
                            ) -> InvitationActivity.InvitationActivityEvent.Declined

                            InvitationAction.Extended.value.equals(
                                event?.invitationEvent,
                                ignoreCase = true
                            ) -> InvitationActivity.InvitationActivityEvent.Extended

                            InvitationAction.Deleted.value.equals(
                                event?.invitationEvent,
                                ignoreCase = true
                            ) -> InvitationActivity.InvitationActivityEvent.Deleted

                            else -> null
                        }
                    invitationEvent?.let {
                        InvitationActivity(
                            event?.invitationId.orEmpty(),
                            event?.inviteeName.orEmpty(),
                            it
                        )
                    }
                }

                // For account users only a deletion is recognised, read from accountEvent; any
                // other action drops the entry.
                ActivityCategory.AccountUserActivity.value.equals(eventType, ignoreCase = true) -> {
                    val accountUserEvent =
                        when {
                            AccountUserAction.Deleted.value.equals(
                                event?.accountEvent,
                                ignoreCase = true
                            ) -> AccountUserActivity.AccountUserActivityEvent.Deleted

                            else -> null
                        }
                    accountUserEvent?.let {
                        AccountUserActivity(
                            event?.accountUserId.orEmpty(),
                            event?.accountUserName.orEmpty(),
                            it
                        )
                    }
                }

                else -> {
                    // An unknown category is not an error; the entry is simply left out of the
                    // result.
                    null
                }
            }

        // Missing ids and times were already replaced by fallbacks, so only an unrecognised
        // activity makes this return null.
        return activity?.let { AccountHistoryData(id, eventTimestamp, it, eventBy) }
    }

    /**
     * The value strings are the names compared against eventType; changing one stops the mapper
     * from matching entries that use the old name.
     */
    enum class ActivityCategory(val value: String) {
        ScheduleActivity("schedule_activity"),
        InvitationActivity("invitation_activity"),
        AccountUserActivity("account_user_activity"),
    }

    enum class ScheduleAction(val value: String) {
        Created("created"),
        Updated("updated"),
        Deleted("deleted"),
    }

    /**
     * Created and Deleted share their strings with ScheduleAction, but they do not clash because
     * each enum is checked only inside its own category branch.
     */
    enum class InvitationAction(val value: String) {
        Created("created"),
        Accepted("accepted"),
        Declined("declined"),
        Extended("extended"),
        Deleted("deleted"),
    }

    enum class AccountUserAction(val value: String) {
        Deleted("deleted"),
    }

    companion object {
        /**
         * Shared fallback time for entries whose parsed date is null.
         */
        private val epochDate = Date(0)
    }
}
