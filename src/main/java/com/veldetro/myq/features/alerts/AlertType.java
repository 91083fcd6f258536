/*
 * Five alert kinds the alerts feature tells apart.
 */
package com.veldetro.myq.features.alerts;

public enum AlertType
{
      OPENED
    , CLOSED
    , STOPPED
    , MOTION_DETECTED
    , KEY_DELIVERY
}
