/*
 * Groups permission sets for seven areas of an account. Every area defaults to an empty set, so a
 * default-built value holds no access level anywhere. The whole tree is Serializable, so it can
 * travel inside AccountRole.
 */
package myq.sdk.data.model

import java.io.Serializable

data class AccountPermissions(
    val history: PermissionLevel.HistoryPermission = PermissionLevel.HistoryPermission(),
    val devices: PermissionLevel.DevicePermission = PermissionLevel.DevicePermission(),
    val alerts: PermissionLevel.AlertPermission = PermissionLevel.AlertPermission(),
    val schedules: PermissionLevel.SchedulePermission = PermissionLevel.SchedulePermission(),
    val account: PermissionLevel.AccountPermission = PermissionLevel.AccountPermission(),
    val guests: PermissionLevel.GuestPermission = PermissionLevel.GuestPermission(),
    val partners: PermissionLevel.PartnerPermission = PermissionLevel.PartnerPermission()
) : Serializable {

    /**
     * Sealed, so the seven subclasses below are the only kinds; they add nothing but their type,
     * which ties each field above to one area.
     */
    sealed class PermissionLevel(private val permissionLevels: Set<AccessLevel>) : Serializable {

        class HistoryPermission(permissionLevels: Set<AccessLevel> = emptySet()) :
            PermissionLevel(permissionLevels)

        class DevicePermission(permissionLevels: Set<AccessLevel> = emptySet()) :
            PermissionLevel(permissionLevels)

        class AlertPermission(permissionLevels: Set<AccessLevel> = emptySet()) :
            PermissionLevel(permissionLevels)

        class SchedulePermission(permissionLevels: Set<AccessLevel> = emptySet()) :
            PermissionLevel(permissionLevels)

        class AccountPermission(permissionLevels: Set<AccessLevel> = emptySet()) :
            PermissionLevel(permissionLevels)

        class GuestPermission(permissionLevels: Set<AccessLevel> = emptySet()) :
            PermissionLevel(permissionLevels)

        class PartnerPermission(permissionLevels: Set<AccessLevel> = emptySet()) :
            PermissionLevel(permissionLevels)
    }

    /**
     * These are plain values with no ordering; nothing in this code treats All as including the
     * others.
     */
    enum class AccessLevel {All, Manage, View, Control, Delete}
}
