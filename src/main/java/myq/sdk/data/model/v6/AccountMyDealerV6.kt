/*
 * A dealer record in which only dealerId is required; every other field defaults to empty.
 */
package myq.sdk.data.model.v6

data class AccountMyDealerV6(
    val dealerId: String,
    val name: String = "",
    val phone: String = "",
    val altDealerId: String = "",
    val extDealerId: String = "",
    val techId: String = ""
)
