/*
 * Two constants for scan-related actions: a missing category, or scanning a QR code.
 */
package com.veldetro.myq.model.utils;

public enum ScanAction {
    CATEGORY_NOT_PRESENT,
    SCAN_QR_CODE,
}
