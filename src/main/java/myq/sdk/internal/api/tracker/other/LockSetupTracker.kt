/*
 * Reports lock setup steps to analytics through the BaseTracker it extends. Each instance gets a
 * fresh random group id when it is constructed, and init sets the LOCK_SETUP event, the
 * setup-started name and the serial-number key. Success steps build a bundle named after the step
 * and send it with sendEvent. Failure steps build a bundle with no name and pass it, with a
 * LockError code, to reportErrorWithBundle. Optional lock, hub and model details are added only
 * when non-null.
 */
package myq.sdk.internal.api.tracker.other

import android.os.Bundle
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsEvent
import myq.sdk.internal.api.analytics.AnalyticsTracker
import java.util.UUID
import myq.sdk.internal.api.tracker.other.LockTracker.LockError
import myq.sdk.internal.api.tracker.other.LockTracker.LockEvent
import myq.sdk.internal.api.tracker.other.LockTracker.LockParam

internal class LockSetupTracker(tracker: AnalyticsTracker) : BaseTracker(tracker), LockTracker {

    /**
     * Key strings copied once from LockParam in init and reused by every event bundle.
     */
    private val KEY_LOCK_TYPE: String
    private val KEY_LOCK_MODEL: String
    private val KEY_HUB_TYPE: String
    private val KEY_HUB_SERIAL_NUMBER: String

    init {
        // A new random group id per tracker instance, set before any event is sent.
        setGroupId(UUID.randomUUID())
        analyticsEvent = AnalyticsEvent.LOCK_SETUP
        setupStartedName = LockEvent.LOCK_SETUP_STARTED.value
        serialNumParamName = LockParam.KEY_LOCK_SERIAL_NUMBER.value

        KEY_HUB_SERIAL_NUMBER = LockParam.KEY_HUB_SERIAL_NUMBER.value
        KEY_LOCK_TYPE = LockParam.KEY_LOCK_TYPE.value
        KEY_LOCK_MODEL = LockParam.KEY_LOCK_MODEL.value
        KEY_HUB_TYPE = LockParam.KEY_HUB_TYPE.value
    }

    /**
     * reset runs before the base completion logic on every call to complete.
     */
    override fun complete() {
        reset()
        super.complete()
    }

    override fun trackLockDiscovered(lockSerialNumber: String, lockType: String, lockModel: String?) {
        // The serial is recorded through setSerialNumber2 before the event bundle is built.
        setSerialNumber2(lockSerialNumber)
        val bundle = Bundle()
        bundle.putString(SetupEventTracker.BundleKey.KEY_NAME.value, LockEvent.LOCK_DISCOVERED.value)
        bundle.putString(KEY_LOCK_TYPE, lockType)
        // A null model is left out of the bundle, not stored as null.
        if (lockModel != null) {
            bundle.putString(KEY_LOCK_MODEL, lockModel)
        }
        sendEvent(bundle)
    }

    override fun trackUnableToDiscoverLock(lockType: String, lockModel: String?) {
        // No name key is set here; the bundle carries only lock details, and reportErrorWithBundle
        // receives the error code separately.
        val bundle = Bundle()
        bundle.putString(KEY_LOCK_TYPE, lockType)
        if (lockModel != null) {
            bundle.putString(KEY_LOCK_MODEL, lockModel)
        }
        reportErrorWithBundle(LockError.UNABLE_TO_DISCOVER_LOCK.value, bundle)
    }

    override fun trackLockAddedLocally(lockType: String, lockModel: String?) {
        val bundle = Bundle()
        bundle.putString(SetupEventTracker.BundleKey.KEY_NAME.value, LockEvent.LOCK_ADDED_LOCALLY.value)
        bundle.putString(KEY_LOCK_TYPE, lockType)
        if (lockModel != null) {
            bundle.putString(KEY_LOCK_MODEL, lockModel)
        }
        sendEvent(bundle)
    }

    override fun trackUnableToAddLock(lockType: String, lockModel: String?) {
        val bundle = Bundle()
        bundle.putString(KEY_LOCK_TYPE, lockType)
        if (lockModel != null) {
            bundle.putString(KEY_LOCK_MODEL, lockModel)
        }
        reportErrorWithBundle(LockError.UNABLE_TO_ADD_LOCK.value, bundle)
    }

    override fun trackLockPairedToHub(
        lockType: String?,
        lockModel: String?,
        hubType: String?,
        lockSerialNumber: String?,
        hubSerialNumber: String?
    ) {
        // The lock serial goes to setSerialNumber2 even when null, while the hub serial is only
        // put in the bundle.
        setSerialNumber2(lockSerialNumber)
        val bundle = Bundle()
        bundle.putString(SetupEventTracker.BundleKey.KEY_NAME.value, LockEvent.LOCK_PAIRED_TO_HUB.value)
        // Each of the four optional details is written only when non-null, so a call with all
        // nulls sends just the event name.
        if (lockType != null) {
            bundle.putString(KEY_LOCK_TYPE, lockType)
        }
        if (lockModel != null) {
            bundle.putString(KEY_LOCK_MODEL, lockModel)
        }
        if (hubType != null) {
            bundle.putString(KEY_HUB_TYPE, hubType)
        }
        if (hubSerialNumber != null) {
            bundle.putString(KEY_HUB_SERIAL_NUMBER, hubSerialNumber)
        }
        sendEvent(bundle)
    }

    override fun trackUnableToPairLock(
        lockType: String?,
        lockModel: String?,
        hubType: String?,
        lockSerialNumber: String?,
        hubSerialNumber: String?
    ) {
        // Handles the nullable details the same way as trackLockPairedToHub, but reports them as
        // the UNABLE_TO_PAIR_LOCK error with no name key.
        setSerialNumber2(lockSerialNumber)
        val bundle = Bundle()
        if (lockType != null) {
            bundle.putString(KEY_LOCK_TYPE, lockType)
        }
        if (lockModel != null) {
            bundle.putString(KEY_LOCK_MODEL, lockModel)
        }
        if (hubType != null) {
            bundle.putString(KEY_HUB_TYPE, hubType)
        }
        if (hubSerialNumber != null) {
            bundle.putString(KEY_HUB_SERIAL_NUMBER, hubSerialNumber)
        }
        reportErrorWithBundle(LockError.UNABLE_TO_PAIR_LOCK.value, bundle)
    }
}
