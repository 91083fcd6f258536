/*
 * Converts a UserProfile into the UpdateMyProfileV6Dto request body field by field, with no
 * validation or defaults. ProfileMapper fills the top-level fields, hands the address to
 * AddressMapper, and AddressMapper hands the country to CountryMapper.
 */
package myq.sdk.data.model.mapper.to_network.v6

import com.veldetro.network.framework.model.v6.myprofile.UpdateMyProfileV6Dto
import myq.sdk.data.model.UserProfile

/**
 * Each mapper gets its inner mapper as a constructor default, so a caller or test can pass a
 * replacement while normal use builds the whole chain itself.
 */
internal class ProfileMapper(
    private val addressMapper: AddressMapper = AddressMapper()
) {
    // The two opt-ins travel as mailing_list_opt_in and diagnostics_opt_in, the fields the
    // profile read fills them from.
    fun mapProfile(profile: UserProfile) = UpdateMyProfileV6Dto(
        firstName = profile.firstName,
        lastName = profile.lastName,
        timezone = profile.timeZoneObject.zoneId,
        phoneNumber = profile.primaryPhone,
        cultureCode = profile.culture,
        address = addressMapper.mapAddress(profile.address),
        mailingListOptIn = profile.isEmailOptedIn,
        diagnosticsOptIn = profile.isPushOptedIn
    )

    /**
     * Renames the profile's street, city, state and postal fields to the DTO's address lines, and
     * leaves country conversion to CountryMapper.
     */
    class AddressMapper(private val countryMapper: CountryMapper = CountryMapper()) {

        fun mapAddress(address: UserProfile.Address) = UpdateMyProfileV6Dto.Address(
            addressLine1 = address.streetName,
            addressLine2 = address.street2Name,
            city = address.cityName,
            state = address.stateCode,
            postalCode = address.streetPostalCode,
            country = countryMapper.mapCountry(address.country)
        )

        class CountryMapper {

            // Sends the country code in the name slot and carries the GDPR flag over as the EEA
            // flag.
            fun mapCountry(country: UserProfile.Address.Country) = UpdateMyProfileV6Dto.Address.Country(
                // The profile read takes this name as the country's code.
                name = country.code,
                isEeaCountry = country.isGdprCountry
            )
        }
    }
}
