/*
 * Runs a chain of checks before adding a lock. First Bluetooth must be enabled and permitted, then
 * coarse location must be granted, and then, optionally, the lock's local state must be known,
 * with a reconnect attempt if it is not. Each stage moves on only after the previous one succeeds.
 * Every ending, success or failure, goes through complete, which hands the result to the caller's
 * ResultCallback and then releases the connector listener and the device's encrypted-pipe request.
 * The device is cast to LockDevice wherever it is used, so it must be a LockDevice or null.
 */
package com.veldetro.communication.bluetooth;

import android.app.Activity;
import android.content.DialogInterface;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.bluetooth.framework.FailureReason;
import com.veldetro.bluetooth.utils.BluetoothUtils;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.features.places.AddDeviceActivity;
import com.veldetro.utility.helpers.Logger;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory;
import myq.sdk.data.model.devices.LockDevice;
import myq.sdk.external.api.AnalyticsApi;

public class AddDeviceFlow {

    private final Device2 device;
    private final AddDeviceActivity activity;
    /**
     * Used only as the message argument of the location dialog shown from checkLocation.
     */
    private final int rangeTimeout;
    private final DeviceConnector connectionManager;
    private final AnalyticsApi analytics = ApiRegistry.analyticsApi;

    private void onBluetoothPermissionResult(BaseActivity activity, BluetoothCallback callback, int resultCode) {
        // Open dialogs are dismissed first. Any result other than RESULT_OK, including a cancel,
        // counts as refusal and fails the Bluetooth stage.
        activity.getMessageHelper().dismissAllDialogs();
        if (resultCode == Activity.RESULT_OK) {
            analytics.logSimpleEvent(AnalyticsCategory.INFO, AnalyticsAction.BLUETOOTH_PERMISSION_ALLOWED);
            callback.onSuccess();
        } else {
            analytics.logSimpleEvent(AnalyticsCategory.INFO, AnalyticsAction.BLUETOOTH_PERMISSION_DENIED);
            callback.onFailure();
        }
    }

    /**
     * Bound to the location dialog's No button. It logs the denial and fails the location stage.
     */
    private void onLocationDeclined(LocationCallback callback, DialogInterface dialog, int __) {
        analytics.logSimpleEvent(AnalyticsCategory.INFO, AnalyticsAction.CUSTOM_LOCATION_PERMISSION_DENIED);
        callback.onFailure();
    }

    private static void onLocationResult(BaseActivity activity, LocationCallback callback, int resultCode) {
        activity.getMessageHelper().dismissAllDialogs();
        // A result code of 0 is treated as success and any other value as failure.
        if (resultCode == 0) callback.onSuccess();
        else callback.onFailure();
    }

    /**
     * Bound to the Yes button. It logs the acceptance and passes the activity's location-request
     * result code on to onLocationResult.
     */
    private void onLocationRequested(BaseActivity activity, LocationCallback callback, DialogInterface __, int ___) {
        analytics.logSimpleEvent(AnalyticsCategory.INFO, AnalyticsAction.CUSTOM_LOCATION_PERMISSION_ALLOWED);
        activity.requestLocationService(AnalyticsCategory.INFO, result -> onLocationResult(activity, callback, result));
    }

    private interface BluetoothCallback {
        void onSuccess();

        void onFailure();
    }

    private interface LocationCallback {
        void onSuccess();

        void onFailure();
    }

    public AddDeviceFlow(AddDeviceActivity activity, Device2 device, int rangeTimeout) {
        this.activity = activity;
        this.device = device;
        this.rangeTimeout = rangeTimeout;
        this.connectionManager = new DeviceConnector();
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }

    /**
     * Entry point, with a fixed order: Bluetooth, then location, then the optional state check.
     * onComplete is called from complete at whichever stage ends the chain. After a failed
     * reconnect, it waits until the activity runs the confirm action of the error screen.
     */
    public void checkBluetoothAndLocation(boolean checkForInRange, boolean addBtnWasPressed, int messageToUser, ResultCallback onComplete) {
        checkBluetooth(new BluetoothCallback() {
            @Override
            public void onSuccess() {
                Logger.debugObject(this, "Bluetooth is enabled, check for location permission");
                checkLocationEnabled(checkForInRange, addBtnWasPressed, messageToUser, onComplete);
            }

            @Override
            public void onFailure() {
                Logger.debugObject(this, "onBluetoothEnableFailure");
                complete(onComplete, false);
            }
        });
    }

    private void releaseConnection() {
        // Called from complete after each result, so the connector listener and the device's
        // pending encrypted request are cleared whether the flow succeeded or failed.
        connectionManager.removeListener();
        LockDevice info = (LockDevice) device;
        // With a null device, only the listener is removed.
        if (info != null) {
            MyQTools.getEncryptedPipeManager().cancelRequest(info.getDeviceId(), info.getBroadcastId(), FailureReason.REASON_ENCRYPTED_COMMAND_USER_CANCELLED.value());
        }
    }

    private void checkBluetooth(BluetoothCallback callback) {
        // A disabled adapter and a missing permission both lead to the same system request. The
        // chain continues without a prompt only when both are fine.
        if (!BluetoothUtils.isBluetoothEnabled(activity) || !BluetoothUtils.hasAllPermissions(activity)) {
            requestBluetoothPermission(activity, callback);
        } else {
            callback.onSuccess();
        }
    }

    private void checkLocation(LocationCallback callback) {
        // Coarse location is checked on every platform level, unlike
        // BluetoothUtils.hasLocationPermission, which counts it as granted from Android 12.
        if (!BluetoothUtils.hasCoarseLocationPermission(activity)) {
            requestLocationPermission(activity, rangeTimeout, callback);
        } else {
            callback.onSuccess();
        }

    }

    private void complete(ResultCallback callback, boolean isSuccess) {
        // The result is delivered before the connection is released, so the caller's handler runs
        // while the connector listener is still attached.
        callback.onResult(isSuccess);
        releaseConnection();
    }

    private void checkConnection(boolean addBtnWasPressed, int messageResId, ResultCallback onComplete) {
        LockDevice info = (LockDevice) device;
        // A null device counts as being in a known state, so the flow completes with success.
        boolean isStateNotKnown = info != null && info.isStateNotRecognized();

        if (isStateNotKnown) {
            Logger.debugObject(this, "Local device state is unknown.");
            // A reconnect is tried only when the add button was pressed. Otherwise an unknown
            // state still yields success without contacting the lock.
            if (addBtnWasPressed) {
                // The progress message is shown before connecting. It is skipped when a dialog is
                // already showing or the resource id is 0.
                showMessage(messageResId);
                connectionManager.connectAndAuthenticate(info, new DeviceConnector.ConnectionCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.debugObject(this, "Attempt to re-connect success");
                        complete(onComplete, true);
                    }

                    @Override
                    public void onFailure() {
                        // Clears the progress message, then shows the connection error. The
                        // failure result is delivered only when the activity runs the confirm
                        // action given to showConnectionError.
                        activity.getMessageHelper().dismissAllDialogs();
                        Logger.debugObject(this, "Attempt to re-connect failed");
                        showStep(activity, () -> notifyFailure(onComplete));
                    }

                    private void notifyFailure(ResultCallback onComplete) {
                        complete(onComplete, false);
                    }
                });
                return;
            }
            Logger.debugObject(this, "Need not attempt re-connect: return success");
            complete(onComplete, true);
        } else {
            Logger.debugObject(this, "Lock is in a known state.");
            complete(onComplete, true);
        }
    }

    private void checkOutOfRange(boolean checkForInRange, boolean addBtnWasPressed, int messageResId, ResultCallback onComplete) {
        // When false, the state check and reconnect are skipped entirely and the flow reports
        // success.
        if (checkForInRange) {
            checkConnection(addBtnWasPressed, messageResId, onComplete);
        } else {
            Logger.debugObject(this, "Need not check for out of range, return success.");
            complete(onComplete, true);
        }
    }

    private void checkLocationEnabled(boolean checkForInRange, boolean addBtnWasPressed, int messageResId, ResultCallback onComplete) {
        checkLocation(new LocationCallback() {
            @Override
            public void onSuccess() {
                Logger.debugObject(this, "Location is enabled, handle out of range errors.");
                checkOutOfRange(checkForInRange, addBtnWasPressed, messageResId, onComplete);
            }

            @Override
            public void onFailure() {
                Logger.debugObject(this, "onLocationEnableFailure");
                complete(onComplete, false);
            }
        });
    }

    private void requestBluetoothPermission(BaseActivity activity, BluetoothCallback callback) {
        activity.getMessageHelper().dismissAllDialogs();

        analytics.logStartEvent(AnalyticsCategory.INFO, AnalyticsAction.BLUETOOTH_PERMISSION_MODAL);
        // The activity reports a result code, and onBluetoothPermissionResult maps it to success
        // or failure.
        activity.requestBluetoothService(result -> onBluetoothPermissionResult(activity, callback, result));
    }

    private void requestLocationPermission(BaseActivity activity, int messageResId, LocationCallback callback) {
        activity.getMessageHelper().dismissAllDialogs();

        analytics.logStartEvent(AnalyticsCategory.INFO, AnalyticsAction.CUSTOM_LOCATION_PERMISSION_MODAL);
        // Title, message, a negative No button and a positive Yes button. messageResId is the
        // rangeTimeout value passed in from checkLocation.
        activity.getMessageHelper().showDialogWithButtons(R.string.turn_on_location, messageResId, R.string.No, R.string.Yes,
                (d, w) -> onLocationDeclined(callback, d, w),
                (d, w) -> onLocationRequested(activity, callback, d, w));
    }

    private void showStep(AddDeviceActivity activity, AddDeviceActivity.ConfirmAction confirmAction) {
        activity.showConnectionError(confirmAction);
    }

    private void showMessage(int resourceId) {
        // A resource id of 0 means no message. A dialog that is already showing is left in place
        // rather than stacked.
        if (!activity.getMessageHelper().isDialogShowing() && resourceId != 0) {
            activity.getMessageHelper().showMessageCancelable("", activity.getString(resourceId), false);
        }
    }

}
