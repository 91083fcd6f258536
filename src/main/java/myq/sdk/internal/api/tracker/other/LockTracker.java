/*
 * Contract for lock setup analytics that extends SetupEventTracker. The enums hold lock types,
 * parameter keys, event names and error codes as strings. The track methods take a lock serial and
 * a hub serial; discovery adds a lock type, and the pairing calls add status, lock type and hub
 * type. LockTrackerDefaults offers static helpers that set chosen arguments to null based on a bit
 * mask and then call the matching interface method on the given instance.
 */
package myq.sdk.internal.api.tracker.other;

public interface LockTracker extends SetupEventTracker {

    /**
     * Each helper first throws UnsupportedOperationException if $marker is non-null, then nulls
     * each parameter whose mask bit is set, and finally delegates to thiz. Bit 2 maps to
     * hubSerialNumber and bit 4 maps to type.
     */
    final class LockTrackerDefaults {

        public static void trackLockAddedLocallyDefaults(LockTracker thiz, String lockSerialNumber, String hubSerialNumber, int $mask, Object $marker) {
            if ($marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: trackLockAddedLocally");
            }
            // For example, mask 2 or 3 sets hubSerialNumber to null, while mask 1 leaves both
            // arguments unchanged because only bit 2 is checked.
            if ($mask != 0 && ($mask & 2) != 0) {
                hubSerialNumber = null;
            }
            thiz.trackLockAddedLocally(lockSerialNumber, hubSerialNumber);
        }

        public static void trackLockDiscoveredDefaults(LockTracker thiz, String lockSerialNumber, String hubSerialNumber, String type, int $mask, Object $marker) {
            if ($marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: trackLockDiscovered");
            }
            // Only bit 4 is checked, so this helper never clears the hub serial: mask 4 or 6 nulls
            // type, while mask 2 passes all three arguments through.
            if ($mask != 0) {
                if (($mask & 4) != 0) {
                    type = null;
                }
            }
            thiz.trackLockDiscovered(lockSerialNumber, hubSerialNumber, type);
        }

        /**
         * Same pattern as the added-locally helper: bit 2 nulls hubSerialNumber before
         * trackUnableToAddLock is called, and lockSerialNumber passes through as given.
         */
        public static void trackUnableToAddLockDefaults(LockTracker thiz, String lockSerialNumber, String hubSerialNumber, int $mask, Object $marker) {
            if ($marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: trackUnableToAddLock");
            }
            if ($mask != 0) {
                if (($mask & 2) != 0) {
                    hubSerialNumber = null;
                }
            }
            thiz.trackUnableToAddLock(lockSerialNumber, hubSerialNumber);
        }

        /**
         * Mirrors the helper above for trackUnableToDiscoverLock; with mask 0, both serials reach
         * the interface method unchanged.
         */
        public static void trackUnableToDiscoverLockDefaults(LockTracker thiz, String lockSerialNumber, String hubSerialNumber, int $mask, Object $marker) {
            if ($marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: trackUnableToDiscoverLock");
            }
            if ($mask != 0) {
                if (($mask & 2) != 0) {
                    hubSerialNumber = null;
                }
            }
            thiz.trackUnableToDiscoverLock(lockSerialNumber, hubSerialNumber);
        }
    }

    enum LockType {
        BHUB("bhub"),
        CHUB("chub"),
        YALE("yale"),
        LOCKITRON("lockitron"),
        LEVER("lever"),
        DEADBOLT("deadbolt"),
        PHOENIX_WGDO("phoenix_wgdo");

        private final String value;

        LockType(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    enum LockParam {
        /**
         * The hub serial uses the key parent_serial_number and the lock serial uses
         * device_serial_number, the same keys CameraParam uses for parent and device.
         */
        KEY_HUB_SERIAL_NUMBER("parent_serial_number"),
        KEY_LOCK_SERIAL_NUMBER("device_serial_number"),
        KEY_LOCK_TYPE("lock_type"),
        KEY_LOCK_MODEL("lock_model"),
        KEY_HUB_TYPE("hub_type");

        private final String value;

        LockParam(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * The three failure calls pair with the LockError strings, one for each step: discover, add
     * and pair.
     */
    enum LockEvent {
        LOCK_SETUP_STARTED("lock_setup_started"),
        LOCK_DISCOVERED("lock_discovered"),
        LOCK_ADDED_LOCALLY("lock_added_locally"),
        LOCK_PAIRED_TO_HUB("lock_paired_to_hub");

        private final String value;

        LockEvent(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    enum LockError {
        UNABLE_TO_DISCOVER_LOCK("unable_to_discover_lock"),
        UNABLE_TO_ADD_LOCK("unable_to_add_lock"),
        UNABLE_TO_PAIR_LOCK("unable_to_pair_lock");

        private final String value;

        LockError(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    void trackUnableToDiscoverLock(String lockSerialNumber, String hubSerialNumber);

    void trackUnableToAddLock(String lockSerialNumber, String hubSerialNumber);

    void trackLockAddedLocally(String lockSerialNumber, String hubSerialNumber);

    void trackLockDiscovered(String lockSerialNumber, String hubSerialNumber, String lockType);

    /**
     * The success and failure pairing calls share the same five parameters, including a status
     * string and lock and hub type strings.
     */
    void trackLockPairedToHub(String lockSerialNumber, String hubSerialNumber, String status, String lockType, String hubType);

    void trackUnableToPairLock(String lockSerialNumber, String hubSerialNumber, String status,  String lockType, String hubType);
}
