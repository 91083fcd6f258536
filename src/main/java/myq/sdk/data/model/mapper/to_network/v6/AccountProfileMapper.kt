package myq.sdk.data.model.mapper.to_network.v6

import com.veldetro.network.framework.model.v6.myprofile.CreateAccountV6Dto
import myq.sdk.data.model.UserRegistration

class AccountProfileMapper() {

    fun toNetworkProfile(model: UserRegistration): CreateAccountV6Dto {
        // The address carries only the state and the country code.
        val address = CreateAccountV6Dto.Address2(
            state = model.address.state,
            country = CreateAccountV6Dto.Country(model.address.country.code)
        )

        // The three unnamed arguments after optInDiagnosticData fill the next constructor
        // parameters by position. Reordering CreateAccountV6Dto's parameters would silently move
        // language, time zone and null into other fields.
        return CreateAccountV6Dto(
            userName = model.email,
            password = model.password,
            firstName = model.firstName,
            lastName = model.lastName,
            culture = model.culture,
            timeZoneId = model.timeZoneIdWithoutDst,
            optInDiagnosticData = model.isOptInDiagnosticData,
            model.config.language,
            model.config.timeZone,
            null,
            address = address
        )
    }
}
