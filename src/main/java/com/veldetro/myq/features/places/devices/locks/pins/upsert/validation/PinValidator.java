package com.veldetro.myq.features.places.devices.locks.pins.upsert.validation;

/**
 * Format and duplicate checks are separate calls, so a caller must run each one it needs.
 */
public interface PinValidator {
    /**
     * Should the value be considered a valid name?
     * @return true if valid
     */
    boolean isValidName(String name);

    /**
     * Should the value be considered a valid pin?
     * @return true if valid
     */
    boolean isValidPin(String pin);

    /**
     * Should the value be considered a duplicate pin?
     * @return true if duplicate
     */
    boolean isDuplicatePin(String pin);

    /**
     * Should the value be considered a duplicate name?
     * @return true if duplicate
     */
    boolean isDuplicateName(String name);
}
