package com.veldetro.myq.features.devicehealth

/**
 * Health Report Flow State
 */
abstract class HealthReportState
