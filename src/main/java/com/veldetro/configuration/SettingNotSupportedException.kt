/*
 * Thrown by SettingsRegistry when a section has no registered setting.
 */
package com.veldetro.configuration

class SettingNotSupportedException(message: String) : Exception(message)
