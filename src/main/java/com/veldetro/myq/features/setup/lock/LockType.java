package com.veldetro.myq.features.setup.lock;

/**
 * Enumerates the various lock types used during the myQ setup process.
 */
public enum LockType {
    /**
     * Declaration order sets ordinal() and the order of values().
     */
    LOCKITRON,
    YALE_DEADBOLT,
    YALE_LEVER
}
