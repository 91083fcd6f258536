package com.veldetro.bluetooth.framework.firmware

import android.net.Uri

/**
 * Represents a firmware file with its URI and path.
 *
 * @property fileStreamUri The URI of the firmware file stream.
 * @property filePath The path of the firmware file.
 */
open class FirmwareFile(
    val fileStreamUri: Uri,
    val filePath: String,
)
