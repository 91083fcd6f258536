package com.veldetro.bluetooth.framework.firmware.nordic

import android.net.Uri
import com.veldetro.bluetooth.framework.firmware.FirmwareFile
import no.nordicsemi.android.dfu.DfuBaseService

/**
 * Configuration for a firmware update, including the file's URI,
 * file path, the service class for DFU operations, and whether notifications are enabled.
 *
 * @property fileStreamUri The URI of the firmware file stream.
 * @property filePath The path of the firmware file.
 * @property dfuBaseService The class of the DFU service used for firmware updates.
 * @property notificationsEnabled A flag indicating whether notifications are enabled for the firmware update.
 */
class FirmwareConfig(
    fileStreamUri: Uri,
    filePath: String,
    val dfuBaseService: Class<out DfuBaseService>,
    val notificationsEnabled: Boolean,
) : FirmwareFile(fileStreamUri, filePath)
