/*
 * Describes the current version and an available upgrade, both parsed by Gson with private setters
 * so callers can only read them. The nested UpgradeAvailable carries the upgrade's version,
 * importance and plain-text notes, while its release date and notes URL stay private.
 */
package com.veldetro.network.framework.model.tendservices

import com.google.gson.annotations.SerializedName

class TendVersionInfo {
    @get:JvmName("getCurrentVersion")
    @SerializedName("currentVersion")
    var currentVersion: String = ""
        private set

    @get:JvmName("getUpgradeAvailable")
    @SerializedName("upgradeAvailable")
    var upgradeAvailable: UpgradeAvailable = UpgradeAvailable()
        private set

    class UpgradeAvailable {
        @get:JvmName("getVersion")
        @SerializedName("version")
        var version: String = ""
            private set
        @SerializedName("releaseDttm")
        private var releaseDttm: String = ""
        @get:JvmName("getImportanceLevel")
        @SerializedName("importanceLevel")
        var importanceLevel: ImportanceLevel = ImportanceLevel.NORMAL
            private set
        @SerializedName("releaseNotesUrl")
        private var releaseNotesUrl: String = ""
        @get:JvmName("getReleaseNotesPlainText")
        @SerializedName("releaseNotesPlainText")
        var releaseNotesPlainText: String = ""
            private set
    }

    enum class ImportanceLevel(var value: String) {
        @SerializedName("N")
        NORMAL("N"),
        @SerializedName("I")
        IMPORTANT("I"),
        @SerializedName("C")
        CRITICAL("C")
    }

    companion object
}
