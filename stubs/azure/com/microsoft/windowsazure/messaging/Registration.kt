// Stand-in for Azure Notification Hubs' Registration and TemplateRegistration
// (com.microsoft.azure:notification-hubs-android-sdk), which no registry serves: one registration
// of a phone's push handle with a hub.
package com.microsoft.windowsazure.messaging

open class Registration internal constructor(
    val registrationId: String,
    val pnsHandle: String,
    val notificationHubPath: String,
    val tags: Set<String>,
)

class TemplateRegistration internal constructor(
    registrationId: String,
    pnsHandle: String,
    notificationHubPath: String,
    tags: Set<String>,
    val templateName: String,
    val bodyTemplate: String,
) : Registration(registrationId, pnsHandle, notificationHubPath, tags)
