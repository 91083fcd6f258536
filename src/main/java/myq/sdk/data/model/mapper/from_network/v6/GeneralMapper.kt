/*
 * Converts country DTOs into user-service Country objects by setting the code, name and EEA flag
 * on a new instance. toUserServiceList does this for each entry and returns an empty list when the
 * response has no countries.
 */
package myq.sdk.data.model.mapper.from_network.v6

import com.veldetro.network.framework.model.userservice.Country
import com.veldetro.network.framework.model.v6.general.CountryV6Dto
import com.veldetro.network.framework.model.v6.general.GetCountriesV6Dto

internal class GeneralMapper {

    fun toUserService(networkModel: CountryV6Dto): Country =
        Country().apply {
            code = networkModel.code
            name = networkModel.name
            isEEACountry = networkModel.isEEACountry
        }

    fun toUserServiceList(networkModel: GetCountriesV6Dto): List<Country> =
        networkModel.countries?.map { toUserService(it) } ?: emptyList()
}
