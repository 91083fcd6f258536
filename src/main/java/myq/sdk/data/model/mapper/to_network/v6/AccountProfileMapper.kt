package myq.sdk.data.model.mapper.to_network.v6

import com.veldetro.network.framework.model.v6.myprofile.CreateAccountV6Dto
import myq.sdk.data.model.UserRegistration

class AccountProfileMapper() {

    fun toNetworkProfile(model: UserRegistration): CreateAccountV6Dto {
        // The address carries only the postal code and the country code.
        val address = CreateAccountV6Dto.Address(
            postalCode = model.address.streetPostalCode,
            country = CreateAccountV6Dto.Country(model.address.country.code)
        )

        // Brand and application id come from the registration's config; accepted_terms is left
        // out (null).
        return CreateAccountV6Dto(
            email = model.email,
            password = model.password,
            firstName = model.firstName,
            lastName = model.lastName,
            cultureCode = model.culture,
            timezone = model.timeZoneIdWithoutDst,
            diagnosticsOptIn = model.isOptInDiagnosticData,
            brand = model.config.brand,
            applicationId = model.config.applicationId,
            acceptedTerms = null,
            address = address
        )
    }
}
