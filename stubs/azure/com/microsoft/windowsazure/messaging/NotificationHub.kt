// Stand-in for Azure Notification Hubs' NotificationHub (com.microsoft.azure:notification-hubs-android-sdk),
// which no registry serves. The hub service cannot be reached from here: registrations are made
// and kept on the phone (SharedPreferences, one file per hub path), each with its own id, and
// unregisterAll drops them.
package com.microsoft.windowsazure.messaging

import android.content.Context
import java.util.UUID

class NotificationHub(notificationHubPath: String, connectionString: String, context: Context) {

    val notificationHubPath: String
    val connectionString: String
    private val preferences = context.applicationContext.getSharedPreferences("__NH_$notificationHubPath", Context.MODE_PRIVATE)

    init {
        require(notificationHubPath.isNotBlank()) { "notificationHubPath" }
        require(connectionString.isNotBlank()) { "connectionString" }
        this.notificationHubPath = notificationHubPath
        this.connectionString = connectionString
    }

    /**
     * Registers [pnsHandle] (the FCM token) for pushes made from [template], with [tags]; the
     * registration of the same template name is replaced.
     */
    @Throws(Exception::class)
    fun registerTemplate(pnsHandle: String?, templateName: String, template: String, vararg tags: String): TemplateRegistration {
        require(!pnsHandle.isNullOrBlank()) { "pnsHandle" }
        require(templateName.isNotBlank()) { "templateName" }
        require(template.isNotBlank()) { "template" }
        val registration = TemplateRegistration(
            UUID.randomUUID().toString(), pnsHandle, notificationHubPath, tags.toSet(), templateName, template,
        )
        preferences.edit().putString(REGISTRATION_PREFIX + templateName, registration.registrationId).apply()
        return registration
    }

    /** Drops every registration of this hub. */
    @Throws(Exception::class)
    fun unregisterAll(pnsHandle: String?) {
        require(!pnsHandle.isNullOrBlank()) { "pnsHandle" }
        preferences.edit().clear().apply()
    }

    private companion object {
        const val REGISTRATION_PREFIX = "reg-"
    }
}
