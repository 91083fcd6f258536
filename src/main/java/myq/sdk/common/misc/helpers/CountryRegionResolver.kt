/*
 * Sorts country codes into regions by matching the upper-cased code against fixed sets, and offers
 * one boolean check per region.
 */
package myq.sdk.common.misc.helpers

import java.util.Locale

class CountryRegionResolver
{

	private enum class Region
	{
		USA_CAN,
		ANZ,
		USA_TERRITORY,
		LATIN_AMERICA,
		EUROPEAN,
		MIDDLE_EAST
	}

	// The code is upper-cased with Locale.ENGLISH so the lookup does not depend on the device
	// locale; "aus" becomes "AUS" and matches ANZ. The sets share no code, so at most one branch
	// before else can match. Any unlisted code falls through to USA_CAN.
	private fun resolveRegion(countryCode: String): Region
	{
		val code = countryCode.toUpperCase(Locale.ENGLISH)
		return when
		{
			usaCanadaCodes.contains(code) -> Region.USA_CAN
			anzCodes.contains(code) -> Region.ANZ
			usaTerritoryCodes.contains(code) -> Region.USA_TERRITORY
			europeanCodes.contains(code) -> Region.EUROPEAN
			latinAmericaCodes.contains(code) -> Region.LATIN_AMERICA
			middleEastCountryCodes.contains(code) -> Region.MIDDLE_EAST
			else -> Region.USA_CAN
		}
	}

	fun isAnz(countryCode: String) = resolveRegion(countryCode) == Region.ANZ

	// This compares the code directly, ignoring case, instead of going through resolveRegion. As a
	// result isCanada("XYZ") is false, while isUsaOrCanada("XYZ") is true because of the USA_CAN
	// default.
	fun isCanada(countryCode: String) = "CAN".equals(countryCode, true)

	fun isEuropean(countryCode: String) = resolveRegion(countryCode) == Region.EUROPEAN

	// True for ANZ, EUROPEAN and MIDDLE_EAST. False for USA_CAN, USA_TERRITORY, LATIN_AMERICA and
	// for unknown codes.
	fun isOutsideAmericas(countryCode: String) = resolveRegion(countryCode).let{ it == Region.ANZ || it == Region.EUROPEAN || it == Region.MIDDLE_EAST }

	fun isLatinAmerica(countryCode: String) = resolveRegion(countryCode) == Region.LATIN_AMERICA

	fun isMiddleEast(countryCode: String) = resolveRegion(countryCode) == Region.MIDDLE_EAST

	fun isUsa(countryCode: String) = "USA".equals(countryCode, true)

	fun isUsaOrCanada(countryCode: String) = resolveRegion(countryCode) == Region.USA_CAN

	fun isUsaTerritory(countryCode: String) = resolveRegion(countryCode) == Region.USA_TERRITORY

	private companion object
	{

		private val anzCodes = setOf("AUS", "NZL")
		private val europeanCodes = setOf("002", "BEL", "DEU", "ESP", "FIN", "FRA", "GBR", "ITA", "NGA", "NLD", "NOR", "POL", "SEN", "SGP", "VNM")
		private val latinAmericaCodes = setOf("003", "BRB", "COL", "CRI", "ECU", "GTM", "HND", "MEX", "NIC", "PAN", "PER", "SLV")
		private val middleEastCountryCodes = setOf("MER")
		private val usaCanadaCodes = setOf("CAN", "USA")
		private val usaTerritoryCodes = setOf("001", "JAM", "PRI", "TTO", "VIR")

	}

}
