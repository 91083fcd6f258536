/*
 * Models one page of an account's activity history. Each entry pairs an id, a timestamp and the
 * actor with exactly one activity. A nullable continuation token marks whether further pages
 * exist. Activities form a sealed hierarchy of schedule, invitation and account-user changes, each
 * with its own event enum, so a `when` over them can be exhaustive.
 */
package myq.sdk.data.model.v6.history

import java.util.Date

data class AccountHistoryItem(
        val accountId: String,
        val data: List<Data>,
        val continuationToken: String?
) {
    /**
     * Fixed at construction and declared in the body, so it is left out of equals, hashCode and
     * toString, while copy recomputes it from the new token.
     */
    val hasContinuationToken: Boolean = continuationToken != null

    data class Data(
            val id: String,
            val eventTimestamp: Date,
            val event:AccountActivity,
            val eventBy: EventBy
    )

    sealed class AccountActivity {
        data class ScheduleActivity(
                val id: String,
                val name: String,
                val event: ScheduleActivityEvent
        ):AccountActivity(){
            enum class ScheduleActivityEvent{
                Created, Updated, Deleted
            }
        }
        data class InvitationActivity(
                val id: String,
                val name: String,
                val event: InvitationActivityEvent
        ):AccountActivity(){
            enum class InvitationActivityEvent{
                Created, Accepted, Declined, Extended, Deleted
            }
        }
        data class AccountUserActivity(
                val id: String,
                val name: String,
                val event: AccountUserActivityEvent
        ):AccountActivity(){
            enum class AccountUserActivityEvent{
                Deleted
            }
        }
    }

    /**
     * Every field defaults to an empty string, so an unknown actor appears as blanks rather than
     * nulls.
     */
    data class EventBy(
            val name: String = "",
            val userId: String = "",
            val source: String = "",
            val partnerName: String = ""
    )

}
