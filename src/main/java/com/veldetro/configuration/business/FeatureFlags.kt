package com.veldetro.configuration.business

/**
 * Feature Flags
 *
 * @property features Array<String>
 */
class FeatureFlags(val features: Array<String>) {
    // Keep track of all features explicitly set to be enabled
    private val enabledFlags = HashSet<String>()
    /**
     * Features explicitly set to be disabled. Nothing here clears them except a non-empty
     * parseDisabledFlags call.
     */
    private val disabledFlags = HashSet<String>()

    fun clearEnabledFlags() {
        enabledFlags.clear()
    }

    /**
     * Convenience function to check a given flag setting.
     *
     * @param flag String - The name of the feature to check for.
     * @return boolean - true if the feature is explicitly set to be enabled.
     */
    fun isEnabled(flag: String): Boolean {
        return enabledFlags.contains(flag)
    }

    fun isDisabled(flag: String): Boolean {
        return disabledFlags.contains(flag)
    }

    /**
     * Convenience method for setting multiple comma delimited features as enabled.
     *
     * @param flags String - A list of flags in the format: "FLAG1, FLAG2".
     */
    fun setEnabledFlags(flags: String?) {
        // The clear comes first so that a null or empty list empties the set. parseEnabledFlags
        // alone would keep the old flags.
        clearEnabledFlags()
        parseEnabledFlags(flags)
    }

    fun parseEnabledFlags(flags: String?) {
        if (flags == null || flags.isEmpty()) {
            return
        } else {
            clearEnabledFlags()
        }
        // For example, "A, B" yields {"A", "B"}. An empty segment, as in "A,,B", adds an empty
        // string.
        val strings = flags.split(",")
        val trimmedStrings = strings.map { it.trim() }
        enabledFlags.addAll(trimmedStrings)
    }

    fun parseDisabledFlags(flags: String?) {
        if (flags == null || flags.isEmpty()) {
            return
        }
        // A null or empty input returns before this point, so the previous disabled flags stay in
        // place.
        disabledFlags.clear()
        val strings = flags.split(",")
        val trimmedStrings = strings.map { it.trim() }
        disabledFlags.addAll(trimmedStrings)
    }
}
