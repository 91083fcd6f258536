/*
 * Watches one device after a command and reports through a Callback whether its state reached the
 * expected value before a deadline. start records the states to compare against, arms a timeout
 * message and registers itself with the device. The device's command or state callback then
 * switches polling on, or ends the run with a failure. While polling, a tick message repeatedly
 * asks the device manager to refresh the account's devices, and each result is checked against
 * startState. stopPolling clears both handler messages, so whichever of success, error or timeout
 * comes first ends the run.
 */
package com.veldetro.myq.features.places.view;

import android.app.Activity;
import android.os.Message;

import com.veldetro.myq.helpers.WeakHandler;
import com.veldetro.utility.helpers.Logger;

import java.util.List;

import myq.sdk.common.DoorState;
import myq.sdk.common.misc.LogKt;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.communication.method.CommandRequest;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.communication.Communication;
import myq.sdk.data.model.devices.property.DeviceProperties;

public class CommandPoller implements Device2.DeviceListener, WeakHandler.MessageListener {

	private final Activity activity;
	private final WeakHandler<CommandPoller> handler;
	/**
	 * State read from the device at start; a garage door that moves off it to STOPPED counts as
	 * halted mid-cycle.
	 */
	private DoorState lastState;
	private String deviceId;
	private boolean polling = false;
	private Callback listener;
	/**
	 * Target of the run: a refreshed state equal to this value ends polling as a success.
	 */
	private DoorState startState;
	/**
	 * Counts failed refreshes while the network is unavailable; it resets on each refresh that
	 * reports no error and is otherwise only logged.
	 */
	private int staleCount;

	public CommandPoller(Activity a) {
		activity = a;
		handler = new WeakHandler<>(this);
		staleCount = 0;
	}

	private boolean isPolling() {
		return polling;
	}

	public void start(String deviceId, int timeoutInSeconds, Callback listener) {
		this.deviceId = deviceId;
		this.listener = listener;
		Device2 door = Device2.findById(this.deviceId);
		if (door != null) {
			this.lastState = door.getState2();
			this.startState = door.getInitialState();
			// The timeout is armed before polling starts, so it also bounds the wait for the
			// device's command or state callback. If the device is not found, nothing is armed and
			// the callback is never called.
			scheduleTimeout(timeoutInSeconds);
			door.setUpServices(this, new CommandRequest(MyQTools.getNetworkClient().getNetworkFramework()));
		}
	}

	private void startPolling() {
		this.polling = true;
		schedulePoll();
	}

	// message 1: poll timeout, message 2: poll tick
	private void stopPolling() {
		this.polling = false;
		handler.removeMessages(1);
		handler.removeMessages(2);
	}

	/**
	 * Requests status now, then queues the next tick: 500 ms for a lock device,
	 * otherwise 1200 ms.
	 */
	private void schedulePoll() {
		if (isPolling()) {
			requestDeviceUpdate();

			Device2 device = Device2.findById(deviceId);
			if (device != null && DeviceProperties.isLockDevice(device)) {
				handler.sendEmptyMessageDelayed(2, (long) 500);

			} else {
				handler.sendEmptyMessageDelayed(2, (long) 1200);
			}
		}
	}

	private void scheduleTimeout(int timeoutInSeconds) {
		// Widening to long before multiplying keeps large timeouts from overflowing int; 30
		// seconds gives 30000 ms.
		long delayTime = (long) 1000 * timeoutInSeconds;
		handler.sendEmptyMessageDelayed(1, delayTime);
	}

	private void requestDeviceUpdate() {
		Device2 door = Device2.findById(deviceId);
		if (door != null) {
			MyQTools.getDeviceManager().refreshDevicesFor(door.getAccountId(), this::onDeviceStatusResult);
		}
	}

	private void onDeviceStatusResult(Communication.ApiResult result, List<Device2> changedDevices) {
		// Refresh results that arrive after the run has ended are dropped.
		if (!isPolling()) {
			return;
		}
		Device2 door = Device2.findById(deviceId);

		if (result.isEmptyError()) {
			staleCount = 0;

			PollResult pass = checkState(door);

			switch (pass) {
				case PASS:
					stopPolling();
					listener.onPollFinished(true, null);
					break;

				case MID_STOP:
					break;

				case FAIL:
				default:
					break;

			}

		} else if (result.getErrorCode().equals("404.401")) {
			stopPolling();
			listener.onPollFinished(false, null);
			return;

		} else {
			// count failed polls while offline
			boolean isNetworkConnected = NetworkHelper.getInstance().isNetworkAvailable(activity);
			if (!isNetworkConnected) {
				staleCount++;
			}

			Logger.infoMessage("StaleState Ctrl:" + staleCount + " " + (isNetworkConnected ? "true" : "false"));
		}
	}

	private PollResult checkState(Device2 door) {
		if (door != null) {

			DoorState state = door.getState2();
			if (state == startState) {
				return PollResult.PASS;
			}

			// A garage door whose state has moved off lastState and is now STOPPED.
			if (DeviceProperties.isGarageDoor(door) && state != lastState && state == DoorState.STOPPED) {
				// Handle case where device gets halted mid-cycle
				return PollResult.MID_STOP;
			}
		}

		return PollResult.FAIL;
	}

	/*---------------------------------------------------------*/
	/* Device Listener Methods
	/*---------------------------------------------------------*/

	@Override
	public void onStateChanged(boolean b, String s) {
		// true starts polling; false ends the run and passes the device's text to the callback.
		if (b) {
			startPolling();
		} else {
			stopPolling();
			listener.onPollFinished(false, s);
		}
	}

	@Override
	public void onCommandResult(Communication.ApiResult result) {
		if (result.isEmptyError()) {
			startPolling();
		} else {
			stopPolling();
			listener.onPollFinished(false, result.getDescription());
		}
	}

	/*---------------------------------------------------------*/
	/* Handler Operations
	/*---------------------------------------------------------*/

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 2:
				if (isPolling()) {
					schedulePoll();
				}
				break;

			// On timeout, failure is reported first. Exceptions from the callback are logged so
			// that stopPolling still runs and the pending tick is cancelled.
			case 1:
				Logger.debugObject(this, "Poll timed out.");
				try {
					if (listener != null) {
						listener.onPollFinished(false, null);
					}
				} catch (Exception ex) {
					LogKt.logException(ex);
				}
				stopPolling();
				break;
		}

	}

	public interface Callback {
		void onPollFinished(boolean isSuccess, String message);
	}

	private enum PollResult {
		PASS, FAIL, ERROR, MID_STOP
	}

}
