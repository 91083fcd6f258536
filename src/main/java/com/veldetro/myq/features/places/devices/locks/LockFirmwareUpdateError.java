/*
 * Twelve lock firmware update failure codes, each carrying a title and a message string resource
 * id for showing the failure to the user. Codes 3_1 through 3_4 use the almost-there title. Every
 * other code, including 3_5, uses the sorry title.
 */
package com.veldetro.myq.features.places.devices.locks;

import com.veldetro.android.liftmaster.myq.R;

public enum LockFirmwareUpdateError {
    ERROR_1_1(R.string.sorry, R.string.lock_firmware_update_failed_1_1_message),
    ERROR_1_2(R.string.sorry, R.string.lock_firmware_update_failed_1_2_message),
    ERROR_1_3(R.string.sorry, R.string.lock_firmware_update_failed_1_3_message),
    ERROR_1_4(R.string.sorry, R.string.lock_firmware_update_failed_1_4_message),
    ERROR_1_5(R.string.sorry, R.string.lock_firmware_update_failed_1_5_message),
    ERROR_1_6(R.string.sorry, R.string.lock_firmware_update_failed_1_6_message),
    ERROR_2_1(R.string.sorry, R.string.lock_firmware_update_failed_2_1_message),
    ERROR_3_1(R.string.almost_there, R.string.lock_firmware_update_failed_3_1_message),
    ERROR_3_2(R.string.almost_there, R.string.lock_firmware_update_failed_3_2_message),
    ERROR_3_3(R.string.almost_there, R.string.lock_firmware_update_failed_3_3_message),
    ERROR_3_4(R.string.almost_there, R.string.lock_firmware_update_failed_3_4_message),
    ERROR_3_5(R.string.sorry, R.string.lock_firmware_update_failed_3_5_message);

    /**
     * Both values are Android string resource ids fixed per constant; callers resolve them to
     * text.
     */
    private final int titleId;
    private final int messageId;

    /**
     * Enum constructors run once per constant when the enum class loads.
     */
    LockFirmwareUpdateError(int titleId, int messageId) {
        this.titleId = titleId;
        this.messageId = messageId;
    }

    /**
     * @return the messageId
     */
    public final int getMessageId() {
        return messageId;
    }

    /**
     * @return the titleId
     */
    public final int getTitleId() {
        return titleId;
    }
}
