package com.veldetro.myq.features.devicehealth

/**
 * Health Report Flow State
 */
sealed class HealthReportState
