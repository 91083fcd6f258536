/*
 * Turns a profile response, which may be null, into a MyProfileV6 whose string and flag fields are
 * never null. Missing strings become empty, the two opt-in flags default to false, and the two
 * allow-change flags default to true. The nested address and its country are converted by
 * AddressMapper and its nested CountryMapper, and the timezone by the injected NetworkModelMapper.
 * Each dependency has a default instance, so the mapper can be built without arguments.
 */
package myq.sdk.data.model.mapper.from_network.v6

import com.veldetro.network.framework.model.v6.myprofile.MyProfileV6Dto
import myq.sdk.data.model.UserProfile
import myq.sdk.data.model.v6.MyProfileV6

internal class MyProfileMapper(
    private val addressMapper: AddressMapper = AddressMapper(),
    private val timeZoneV6Mapper: NetworkModelMapper = NetworkModelMapper()
) {

    /**
     * When the whole response is null, the result is a MyProfileV6() built from its own defaults,
     * so the per-field fallbacks below only apply when a response exists.
     */
    fun mapModel(networkModel: MyProfileV6Dto?): MyProfileV6 {
        return networkModel?.let { net ->
            MyProfileV6(
                userId = net.userId ?: "",
                email = net.email ?: "",
                firstName = net.firstName ?: "",
                lastName = net.lastName ?: "",
                timezone = timeZoneV6Mapper.mapToModel(net.timezone),
                phoneNumber = net.phoneNumber ?: "",
                cultureCode = net.cultureCode ?: "",
                address = addressMapper.mapModel(net.address),
                mailingListOptIn = net.mailingListOptIn ?: false,
                diagnosticsOptIn = net.diagnosticsOptIn ?: false,
                analyticsId = net.analyticsId ?: "",
                allowEmailChange = net.allowEmailChange ?: true,
                allowPasswordChange = net.allowPasswordChange ?: true,
                currentIdentityProvider = mapProvider(net.currentIdentity)
            )
        } ?: MyProfileV6()
    }

    /**
     * Only AMAZON, APPLE and GOOGLE keep their own value; a null provider or any other provider
     * becomes MYQ.
     */
    private fun mapProvider(provider: MyProfileV6Dto.IdentityProvider?): UserProfile.IdentityProvider =
        when (provider) {
            MyProfileV6Dto.IdentityProvider.AMAZON -> UserProfile.IdentityProvider.AMAZON
            MyProfileV6Dto.IdentityProvider.APPLE -> UserProfile.IdentityProvider.APPLE
            MyProfileV6Dto.IdentityProvider.GOOGLE -> UserProfile.IdentityProvider.GOOGLE
            else -> UserProfile.IdentityProvider.MYQ
        }

    /**
     * Holds no state of its own besides the CountryMapper it delegates to, so reusing one instance
     * does not carry data from one call to the next.
     */
    internal class AddressMapper(
        private val countryMapper: CountryMapper = CountryMapper()
    ) {
        /**
         * A null address yields a default Address, so the profile never holds a null address.
         */
        fun mapModel(networkModel: MyProfileV6Dto.Address?): UserProfile.Address {
            return networkModel?.let { net ->
                UserProfile.Address(
                    streetName = net.addressLine1 ?: "",
                    street2Name = net.addressLine2 ?: "",
                    streetPostalCode = net.postalCode ?: "",
                    stateCode = net.state ?: "",
                    cityName = net.city ?: "",
                    country = countryMapper.mapModel(net.country)
                )
            } ?: UserProfile.Address()
        }

        internal class CountryMapper {
            /**
             * A null country yields a default Country. Here code and name are both taken from
             * net.name, and isGdprCountry defaults to false.
             */
            fun mapModel(networkModel: MyProfileV6Dto.Address.Country?): UserProfile.Address.Country =
                networkModel?.let { net ->
                    UserProfile.Address.Country(
                        code = net.name ?: "",
                        name = net.name ?: "",
                        isGdprCountry = net.isEeaCountry ?: false
                    )
                }
                    ?: UserProfile.Address.Country()
        }
    }
}
