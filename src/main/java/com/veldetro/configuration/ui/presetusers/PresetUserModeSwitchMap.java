/*
 * Declares an empty final class with no members or behavior.
 */
package com.veldetro.configuration.ui.presetusers;

public final class PresetUserModeSwitchMap {
}
