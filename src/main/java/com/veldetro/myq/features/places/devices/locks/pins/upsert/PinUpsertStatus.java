/*
 * Three status values for a pin upsert: default, duplicate pin, or duplicate name.
 */
package com.veldetro.myq.features.places.devices.locks.pins.upsert;

public enum PinUpsertStatus {
    DEFAULT,
    DUPLICATE_PIN,
    DUPLICATE_NAME
}
