/*
 * Names the sections of a debug menu as fixed enum constants.
 */
package com.veldetro.configuration;

public enum DebugMenuSection {
    ENVIRONMENT,
    FEATURE_FLAGS,
    ACCOUNTS,
    REMOTE_CONFIG_SCREENS,
    TEALIUM_TRACE,
    UI_GALLERY
}
