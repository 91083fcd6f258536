/*
 * Shows removal confirmation dialogs for the selected device, hub or lock, then drives removal
 * through one of three callback chains chosen in startDeviceRemoval. VKP gateways are unlinked
 * through the lock service, then a bluetooth removal poll leads to unpairing and local removal.
 * FHSS or all-type devices are woken, polled by status, removed on the server, then confirmed by a
 * bluetooth removal poll. Everything else is removed on the server, after which door devices tied
 * to it have their status subscribed. The confirm methods set the shared dialogHelper and
 * onComplete fields, so one of them must run before a removal path uses them. Each successful
 * chain ends in removeDeviceFromManager, which drops the device locally and, when onComplete is
 * set, runs it 1500 ms later.
 */
package com.veldetro.myq.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.bluetooth.framework.FailureReason;
import com.veldetro.myq.features.places.devices.CameraSettingsViewModel;
import com.veldetro.myq.features.places.devices.DeviceIdViewModelFactory;

import kotlin.Unit;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.MyQUtils;
import myq.sdk.common.misc.communication.bluetooth.TimeoutConfig;
import myq.sdk.common.misc.helpers.DialogHelper2;
import myq.sdk.common.misc.poller.DeviceRemovalPoller;
import myq.sdk.common.misc.tend.PropertyState;
import myq.sdk.common.misc.tend.TendErrorResponse;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.data.model.communication.Communication;
import myq.sdk.data.model.devices.DoorDevice;
import myq.sdk.data.model.devices.EthernetGateway;
import myq.sdk.data.model.devices.LockDevice;
import myq.sdk.data.model.devices.property.DeviceProperties;
import myq.sdk.external.api.device.poller.DeviceStatusPoller;
import myq.sdk.external.api.device.poller.DeviceStatusPollerFactory;

/**
 * Entry point for device removal.  Supports showing dialogs with various device removal types,
 * and then sending commands to perform required server, app, bluetooth activity - depending on the type of 
 * device being removed.
 */
public class DeviceRemover {

	/**
	 * Set by each confirm method; may be null, in which case finishAfterDelay only dismisses
	 * dialogs.
	 */
	private Runnable onComplete;
	/**
	 * Replaced with a helper for the current activity by each confirm method; most paths below use
	 * it without a null check.
	 */
	private DialogHelper2 dialogHelper;
	/**
	 * Retry policy for the bluetooth removal polls that follow a successful unlink or server
	 * removal.
	 */
	private final TimeoutConfig connectRetryPolicy = new TimeoutConfig(1000L, 10000L, 0, 30000L);
	/**
	 * Retry policy for the status poll started after a successful wake-up.
	 */
	private final TimeoutConfig wakeRetryPolicy = new TimeoutConfig(2000L, 10000L, 0, 10000L);

	/**
	 * Created lazily by selectDevice on first use, then reused for every later serial.
	 */
	CameraSettingsViewModel viewModel = null;

	private void onRemoveDeviceConfirmed(Activity activity, DialogInterface dialog, int id) {
		removeDevice(activity);
	}

	private void onRemoveGatewayConfirmed(Activity activity, DialogInterface dialog, int id) {
		removeGateway(activity);
	}

	private void onRemoveLockConfirmed(Activity activity, DialogInterface dialog, int id) {
		removeDevice(activity);
	}

	/**
	 * Runs the caller's callback before dismissing dialogs; reached only through finishAfterDelay,
	 * which has already checked onComplete for null.
	 */
	private void finishRemoval() {
		onComplete.run();
		dialogHelper.dismissAllDialogs();
	}

	/**
	 * Check handed to the status poller; a null device counts as unavailable instead of throwing.
	 */
	private static Boolean isDeviceAvailable(Device2 device) {
		return device != null && device.isOnline();
	}

	/**
	 * True runs the next removal step, false replaces open dialogs with the device-offline notice;
	 * Unit is returned for the Kotlin-typed callback.
	 */
	private Unit onCommandResult(Runnable onSuccess, Activity activity, Boolean isSuccess) {
		if (isSuccess) {
			onSuccess.run();
		} else {
			showOfflineError(activity);
		}
		return Unit.INSTANCE;
	}

	/**
	 * Handles the result of a server-side removal request.
	 */
	private void onRemoveCompleted(Device2 deviceInfo, String serialNumber, Activity activity, Communication.ApiResult result) {
		if (result.isEmptyError()) {
			// On success, subscribe attached devices before dropping the device locally.
			if (deviceInfo != null && DeviceProperties.isGateway(deviceInfo)) {
				// A gateway that is not an EthernetGateway is treated as non-Falcon.
				if (!(deviceInfo instanceof EthernetGateway) || !((EthernetGateway) deviceInfo).isFalcon()) {
					// Only non-Falcon gateways reach here; each child of the gateway serial is
					// checked for a door device serial.
					for (Device2 device : MyQTools.getDeviceManager().getChildDevices(serialNumber)) {
						selectOwnedDevice(device, activity);
					}
				}
			} else if (deviceInfo != null) {
				selectOwnedDevice(deviceInfo, activity);
			}
			// Reached for every successful result, including one where deviceInfo was null.
			removeDeviceFromManager(serialNumber);
		} else {
			// On error the device stays in the manager; the server's description appears as a
			// toast and all dialogs close.
			if (dialogHelper != null) {
				dialogHelper.showToast(result.getDescription());
				dialogHelper.dismissAllDialogs();
			}
		}
	}

	/** Unpairs over bluetooth after the device was unlinked from the lock service. */
	private void onUnpairDeviceDone(String serialNumber, String deviceId) {
		dialogHelper.dismissAllDialogs();
		// A serial missing from the manager yields an empty broadcast id, which is still passed on
		// to unpairDevice.
		LockDevice device = (LockDevice) MyQTools.getDeviceManager().findDevice(serialNumber);
		String broadcastId = device != null ? device.getBroadcastId() : "";

		// Bluetooth pairing is cleared first, then the device is dropped locally and completion is
		// scheduled.
		unpairDevice(serialNumber, deviceId, broadcastId);
		removeDeviceFromManager(serialNumber);
	}

	private void onUnlinkResponse(String serialNumber, String deviceId, boolean success, String message) {
		if (success) {
			// The poller is built unstarted, so start() is needed; a removal leads to unpairing, a
			// timeout to the failure toast.
			startBluetoothPoll(connectRetryPolicy, serialNumber, () -> onUnpairDeviceDone(serialNumber, deviceId)).start();
		} else {
			// The lock service's message is not shown; the generic removal failure toast is used
			// instead.
			showRemoveFailure();
		}
	}

	private void onDeviceRemoved(String serialNumber) {
		dialogHelper.dismissAllDialogs();
		removeDeviceFromManager(serialNumber);
	}

	private void onRemoveRequestResult(String serialNumber, Communication.ApiResult response) {
		if (response.isEmptyError()) {
			// After the server accepts removal, completion waits for the bluetooth removal poll
			// rather than finishing immediately.
			startBluetoothPoll(connectRetryPolicy, serialNumber, () -> onDeviceRemoved(serialNumber)).start();
		} else {
			showRemoveFailure();
		}
	}

	private void onDeviceRemovalRequested(Device2 device) {
		String serialNumber = device.getSerialNumber();
		// The serial is captured so the result handler polls for the same device.
		MyQTools.getNetworkClient().removeDevice(serialNumber, response -> onRemoveRequestResult(serialNumber, response));
	}

	/**
	 * Logs the error code, then replaces all open dialogs with a retry prompt that shows the same
	 * code.
	 */
	private Unit onWakeUpFailed(Activity activity, TendErrorResponse response) {
		logWakeUpFailure(response);
		showWakeUpRetryDialog(response, activity);
		return Unit.INSTANCE;
	}

	private Unit onWakeUpSucceeded(Activity activity, Device2 device, Runnable onSuccess, PropertyState propertyState) {
		logWakeUpSuccess();
		// Polls by device id, not serial, with isDeviceAvailable as the check; the outcome reaches
		// onCommandResult.
		startDevicePoll(activity, device.getDeviceId(), onSuccess).start();
		return Unit.INSTANCE;
	}

	/**
	 * Subscribes to status updates of the device serial held by a door device, if it has one.
	 */
	private void selectOwnedDevice(Device2 device, Activity activity) {
		if (device instanceof DoorDevice) {
			String serial = ((DoorDevice) device).getDeviceSerial();
			// A null or empty serial means there is nothing to subscribe.
			if (serial != null && !serial.isEmpty()) {
				selectDevice(serial, activity);
			}
		}
	}

	private void selectDevice(String serialNumber, Activity activity) {
		// The factory only receives the first serial seen; later calls reuse the view model and
		// just subscribe the new serial. The activity must be a FragmentActivity or the cast
		// fails.
		if (viewModel == null) {
			viewModel = ViewModelProviders
					.of((FragmentActivity) activity, new DeviceIdViewModelFactory(serialNumber))
					.get(CameraSettingsViewModel.class);
		}
		viewModel.subscribeDeviceStatus(serialNumber);
	}

	private void removeDeviceFromManager(String serialNumber) {
		MyQTools.getDeviceManager().removeDevice(serialNumber);
		finishAfterDelay();
	}

	private void removeDeviceFallback(String serialNumber, Activity activity) {
		// Fetched before the request, so onRemoveCompleted sees the device as it was before
		// removal.
		final Device2 deviceInfo = ApiRegistry.getDeviceApi().findDeviceBySerial(serialNumber);
		// One callback serves every branch below and carries the pre-removal device snapshot.
		Communication.ResultCallback result = response -> onRemoveCompleted(deviceInfo, serialNumber, activity, response);
		// Garage doors and lamps use their own APIs. Anything else, including an unknown serial,
		// falls back to removal by serial.
		if (deviceInfo != null && DeviceProperties.isGarageDoor(deviceInfo)) {
			MyQTools.getNetworkClient().removeDevice(serialNumber, result);
		} else if (deviceInfo != null && DeviceProperties.isLamp(deviceInfo)) {
			MyQTools.getNetworkClient().removeDevice(serialNumber, result);
		} else {
			MyQTools.getNetworkClient().removeDevice(serialNumber, result);
		}
	}

	private void removeDeviceWithPermission(String deviceId, String serialNumber) {
		// Renaming the lock with a null name is the unlink step; the callback's success flag
		// decides whether the bluetooth poll starts.
		MyQTools.getLockServiceHelper().renameLock(deviceId, null, (success, errorMessage) -> onUnlinkResponse(serialNumber, deviceId, success, errorMessage));
	}

	private void wakeDeviceThenRemove(Device2 device, Activity activity) {
		// The wake step gates the server removal: onDeviceRemovalRequested only runs after a
		// successful status poll.
		wakeDeviceThenRemoveInternal(device, activity, () -> onDeviceRemovalRequested(device));
	}

	private void showConfirmDialog(
			Activity activity,
			int titleResId,
			int messageResId,
			int yesResId,
			int noResId,
			DialogInterface.OnClickListener onYes,
			DialogInterface.OnClickListener onNo,
			Object... args) {
		// args fill format placeholders in the message, such as the device name passed by the
		// confirm methods.
		dialogHelper.showTextDialog(
				activity.getString(titleResId),
				activity.getString(messageResId, args),
				activity.getString(yesResId),
				activity.getString(noResId),
				onYes,
				onNo);
	}

	private void showRemoveFailure() {
		dialogHelper.dismissAllDialogs();
		dialogHelper.showToastRes(R.string.remove_device_fail);
	}

	private void showOfflineError(Activity activity) {
		dialogHelper.dismissAllDialogs();
		dialogHelper.showTextPositive(
				activity.getString(R.string.vkp_device_offline_dialog_title),
				activity.getString(R.string.vkp_device_offline_while_removing_dialog_message),
				R.string.OK,
				null);
	}

	private void showWakeUpRetryDialog(TendErrorResponse response, Activity activity) {
		dialogHelper.dismissAllDialogs();
		dialogHelper.showTextPositive(
				activity.getString(R.string.vkp_wakeup_try_again_dialog_title),
				activity.getString(R.string.vkp_wakeup_try_again_dialog_message, response.resolveErrorCode()),
				R.string.OK,
				null);
	}

	private void logWakeUpFailure(TendErrorResponse response) {
		ApiRegistry.trackerApi.logEventWithLabel(
				AnalyticsEvents.AnalyticsCategory.DEVICE_WAKE_UP,
				AnalyticsEvents.AnalyticsAction.WAKE_UP_ERROR_FOR_DELETE_DEVICE,
				response.resolveErrorCode());
	}

	private void logWakeUpSuccess() {
		ApiRegistry.trackerApi.logSimpleEvent(
				AnalyticsEvents.AnalyticsCategory.DEVICE_WAKE_UP,
				AnalyticsEvents.AnalyticsAction.WAKE_UP_SUCCESS_FOR_DELETE_DEVICE);
	}

	/**
	 * Wakes up device, then calls onSuccess, or on error, displays notice.
	 *
	 * @param onSuccess called when device has been woken.
	 */
	private void wakeDeviceThenRemoveInternal(Device2 device, Activity activity, Runnable onSuccess) {
		// The device's service name selects what to wake; the two callbacks split error and
		// success into separate handlers.
		ApiRegistry.getDeviceApi().wakeUpAsync(
				DeviceProperties.getServiceName(device),
				(error) -> onWakeUpFailed(activity, error),
				(success) -> onWakeUpSucceeded(activity, device, onSuccess, success));
	}

	/**
	 * Static helper so the anonymous poll listener can report a timeout on its enclosing instance.
	 */
	static void onPollingFailed(DeviceRemover remover) {
		remover.showRemoveFailure();
	}

	private void confirmRemoval(Activity activity, Runnable onComplete, int textId) {
		dialogHelper = new DialogHelper2(activity);
		this.onComplete = onComplete;
		// Here the Cancel label takes the positive slot with no listener, and the remove label
		// takes the negative slot, whose listener starts removal.
		showConfirmDialog(
				activity,
				R.string.AreYouSure,
				textId,
				R.string.Cancel,
				R.string.remove,
				null,
				(dialog, id) -> onRemoveLockConfirmed(activity, dialog, id));
	}

	private void removeDevice(Activity activity) {
		// Progress stays up until a later step dismisses all dialogs.
		dialogHelper.showProgressRes(activity, 0, R.string.RemoveDeviceInProgressTitle);
		// Reads the second element of the app state, the same value confirmRemoveDevice used for
		// the device name.
		String serial = MyQTools.getState().getSecond();
		startDeviceRemoval(serial, activity);
	}

	private void removeGateway(Activity activity) {
		dialogHelper.showMessageRes(0, R.string.removing_gateway);
		// Reads the first element of the app state, the same value confirmRemoveHub used to look
		// up the hub.
		String selected = MyQTools.getState().getFirst();

		startDeviceRemoval(selected, activity);
	}

	private void unpairDevice(String serialNumber, String deviceId, String broadcastId) {
		// Cancels any pending encrypted request for this device with the user-cancelled reason
		// before its bluetooth record is cleared.
		MyQTools.getEncryptedPipeManager().cancelRequest(serialNumber, broadcastId, FailureReason.REASON_ENCRYPTED_COMMAND_USER_CANCELLED.value());
		MyQTools.getBluetoothDeviceManager().clearDevice(broadcastId);
	}

	/**
	 * Handler() binds to the looper of the constructing thread, so DeviceRemover must be created
	 * on a thread that has one.
	 */
	private final Handler handler = new Handler();

	/** Finishes removal after a brief delay, or only dismisses dialogs if there is no completion callback. */
	private void finishAfterDelay() {
		if (onComplete != null) {
			Runnable remove = this::finishRemoval;
			// onComplete runs and dialogs close 1500 ms after the local removal.
			handler.postDelayed(remove, 1500L);
		} else {
			dialogHelper.dismissAllDialogs();
		}
	}

	private DeviceRemovalPoller startBluetoothPoll(TimeoutConfig config, String serialNumber, Runnable onSuccess) {
		// Returns the poller unstarted; every caller calls start() itself.
		return MyQTools.getPollers().createDevicePoller(config, MyQTools.getDeviceManager(), serialNumber, new DeviceRemovalPoller.DeviceRemovalListener() {
			@Override
			public void onDeviceRemoved() {
				onSuccess.run();
			}

			@Override
			public void onTimeout() {
				// Timeout shows the generic removal failure toast.
				onPollingFailed(DeviceRemover.this);
			}
		});
	}

	private DeviceStatusPoller startDevicePoll(Activity activity, String deviceId, Runnable onSuccess) {
		// The selected account id is read when the poller is created, not when it fires.
		return new DeviceStatusPollerFactory().create(
				wakeRetryPolicy,
				MyQTools.getNetworkClient(),
				MyQTools.getAccountManager().getSelectedAccountId(),
				deviceId,
				DeviceRemover::isDeviceAvailable,
				isSuccess -> onCommandResult(onSuccess, activity, isSuccess)
		);
	}

	/**
	 * Workflow for initiating device removal.
	 */
	public void startDeviceRemoval(String serialNumber, Activity activity) {
		// The check order matters: VKP gateways unlink through the lock service, FHSS or all-type
		// devices are woken first, and everything else, including a null device, takes the
		// fallback.
		final Device2 device = ApiRegistry.getDeviceApi().findDeviceBySerial(serialNumber);
		if (device != null && DeviceProperties.isGatewayVkp(device)) {
			// The lock service takes the device id; the serial is kept for the later bluetooth
			// poll and local removal.
			removeDeviceWithPermission(device.getDeviceId(), serialNumber);
		} else if (device != null && DeviceProperties.isFhssOrAllType(device)) {
			wakeDeviceThenRemove(device, activity);
		} else {
			removeDeviceFallback(serialNumber, activity);
		}
	}

	/**
	 * Displays confirmation dialog, onConfirm starts device removal.
	 *
	 * @param messageResId - if -1, uses a default message.
	 */
	public void confirmRemoveDevice(Activity activity, Runnable onComplete, int messageResId) {
		dialogHelper = new DialogHelper2(activity);
		this.onComplete = onComplete;

		// -1 selects the default partner message; any other value is used as given.
		if (messageResId == -1) {
			messageResId = R.string.PartnerRemoveDeviceDialogMessage;
		}

		String selectedDeviceId = MyQTools.getState().getSecond();
		// Supplies the format argument for the message placeholder.
		String deviceName = MyQTools.getDeviceManager().getDeviceName(selectedDeviceId);

		showConfirmDialog(
				activity,
				R.string.RemoveDeviceDialogTitle,
				messageResId,
				R.string.Cancel,
				R.string.RemoveDeviceDialogConfirmButton,
				null,
				(dialog, id) -> onRemoveDeviceConfirmed(activity, dialog, id),
				deviceName);
	}

	/**
	 * Displays confirmation dialog, onConfirm removes the selected gateway.
	 */
	public void confirmRemoveHub(Activity activity, Runnable onComplete) {
		dialogHelper = new DialogHelper2(activity);
		this.onComplete = onComplete;

		String selectedHubId = MyQTools.getState().getFirst();
		Device2 device = MyQTools.getDeviceManager().findDevice(selectedHubId);
		// A missing hub or one that is not an EthernetGateway counts as non-Falcon, which picks
		// the associated-cameras message.
		boolean isFalcon = device instanceof EthernetGateway
				? ((EthernetGateway) device).isFalcon()
				: false;

		int messageResId = MyQUtils.identity(isFalcon ? R.string.remove_falcon_confirmation_message :  R.string.RemoveHubAssociatedCamerasConfirmMessage);

		String deviceName = MyQTools.getDeviceManager().getDeviceName(selectedHubId);

		showConfirmDialog(
				activity,
				R.string.AreYouSure,
				messageResId,
				R.string.Cancel,
				R.string.Delete,
				null,
				(dialog, id) -> onRemoveGatewayConfirmed(activity, dialog, id),
				deviceName);
	}

	public void confirmRemoveLock(Activity activity, Runnable onComplete) {
		// Confirming leads to removeDevice, the same path as confirmRemoveDevice; only the message
		// differs from confirmRemoveLockAndModule.
		confirmRemoval(activity, onComplete, R.string.this_will_remove_your_lock);
	}

	public void confirmRemoveLockAndModule(Activity activity, Runnable onComplete) {
		confirmRemoval(activity, onComplete, R.string.this_will_remove_your_lock_and_remove_module);
	}
}
