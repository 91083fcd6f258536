package myq.sdk.data.model.devices

/**
 * Radio type
 */
enum class RadioType(val mwString: String) {
	ALL("All"),

	BLUETOOTH("Bluetooth"),

	FHSS("Fhss"),

	OOK("Ook"),

	NONE("None");

	companion object {

		/**
		 * Iterates through the values of RadioType and returns the first found result equal to mwString. Returns NONE if nothing is found.
		 */
		fun fromMwString(value: String?): RadioType {
			// Null or empty input returns NONE without scanning, and matching is case-sensitive,
			// so "bluetooth" also gives NONE.
			if (value == null || value.isEmpty()) {
				return NONE
			}

			val values = RadioType.values()

			for (rt in values) {
				if (rt.mwString == value) {
					return rt
				}
			}

			return NONE
		}
	}
}
