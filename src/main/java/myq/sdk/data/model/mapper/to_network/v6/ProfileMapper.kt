package myq.sdk.data.model.mapper.to_network.v6

import com.veldetro.network.framework.model.v6.myprofile.UpdateMyProfileV6Dto
import myq.sdk.data.model.UserProfile

/**
 * Only the time zone's id is sent, not the whole object. The address mapper defaults to a new
 * AddressMapper when none is passed.
 */
internal class ProfileMapper(
    private val addressMapper: AddressMapper = AddressMapper()
) {
    fun mapProfile(profile: UserProfile) = UpdateMyProfileV6Dto(
        firstName = profile.firstName,
        lastName = profile.lastName,
        timeZoneId = profile.timeZoneObject.id,
        primaryPhone = profile.primaryPhone,
        culture = profile.culture,
        address = addressMapper.mapAddress(profile.address),
        userEmailOptInSetting = profile.isEmailOptedIn,
        userPushOptInSetting = profile.isPushOptedIn
    )

    class AddressMapper(private val countryMapper: CountryMapper = CountryMapper()) {

        // Every address field is copied as is. The country goes through its own mapper so its GDPR
        // flag carries over.
        fun mapAddress(address: UserProfile.Address2) = UpdateMyProfileV6Dto.Address2(
            streetName = address.streetName,
            street2Name = address.street2Name,
            cityName = address.cityName,
            stateCode = address.stateCode,
            streetPostalCode = address.streetPostalCode,
            country = countryMapper.mapCountry(address.country)
        )

        class CountryMapper {

            fun mapCountry(country: UserProfile.Address2.Country) = UpdateMyProfileV6Dto.Address2.Country(
                name = country.name,
                isGdprCountry = country.isGdprCountry
            )
        }
    }
}
