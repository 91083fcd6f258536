package com.renriza.mobilesdk;

/**
 * Feature status of the FDFR service.
 */

public class FdfrServiceFeatureStatus extends ServiceFeatureStatus {

}
