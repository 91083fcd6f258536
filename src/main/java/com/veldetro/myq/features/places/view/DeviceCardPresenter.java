/*
 * Presents one device card in a pager. It binds the device's current state into a view holder:
 * cameras get one of several layouts (offline, firmware updating, update required, idle, live
 * stream, finalizing, preview), and other devices get status text, an icon, a spinner and a ring
 * drawable. A tap enters through refreshOnResume or performDefaultAction. That path can pass
 * through firmware dialogs or a security login before refreshDeviceState marks a command as
 * pending and either asks the device API for status or starts CommandPoller, whose callback
 * onSessionReady clears the mark. The device is looked up again by deviceId in bindView,
 * refreshOnResume and startLiveStream, while doorStateOwner and lastUpdateTime hold the state and
 * timestamp the card shows between binds.
 */
package com.veldetro.myq.features.places.view;

import myq.sdk.data.model.devices.property.DeviceKindPredicatesKt;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veldetro.android.liftmaster.myq.AppState;
import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseActivity;
import com.veldetro.myq.common.SessionActivity;
import com.veldetro.myq.features.live_stream.StreamConfigProvider;
import com.veldetro.myq.features.places.devices.camera_firmware_update.CameraFirmwareUpdateActivity;
import com.veldetro.myq.main.HomeTabsActivity;
import com.veldetro.myq.view.ViewUtils;
import com.veldetro.network.framework.model.tendservices.TendSession;
import com.veldetro.utility.helpers.Logger;

import java.io.File;

import kotlin.Unit;
import myq.sdk.ApiRegistry;
import myq.sdk.common.DoorState;
import myq.sdk.common.misc.AccountManager;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.MyQUtils;
import myq.sdk.common.misc.UserPreferences;
import myq.sdk.common.misc.helpers.DeviceStatusManager;
import myq.sdk.common.misc.helpers.DialogHelper2;
import myq.sdk.common.misc.helpers.NetworkHelper;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.data.model.devices.BluetoothDevice2;
import myq.sdk.data.model.devices.CameraDevice;
import myq.sdk.data.model.devices.DeviceType3;
import myq.sdk.data.model.devices.property.DeviceProperties;
import myq.sdk.external.api.device.model.DeviceModelPlaceholder;
import myq.sdk.external.api.device.model.ErrorInfo;
import myq.sdk.external.api.model.ApiResult;
import myq.sdk.external.api.AnalyticsApi;
import myq.sdk.internal.api.device.datasource.DeviceStateHolder;
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker;

/**
 * Implements LoginResultListener so that the security login started in performDefaultAction calls
 * back into onResult.
 */
public class DeviceCardPresenter implements SessionActivity.LoginResultListener {
	/**
	 * Replaced by updateActivity. Some paths cast it to SessionActivity, HomeTabsActivity or
	 * BaseActivity, so those paths need an activity of that type.
	 */
	private Activity activity;
	/**
	 * Started by refreshDeviceState only when the advanced polling feature is off; it keeps the
	 * activity given to the constructor even after updateActivity.
	 */
	private final CommandPoller refreshScheduler;

	private DialogHelper2 dialogHelper;
	private final AnalyticsApi sdkApi;
	/**
	 * The constructor assigns the same object as sdkApi. logTransition, getDeviceTypeById and
	 * logSimpleEvent go through this name, while trackDeviceInteraction goes through sdkApi.
	 */
	private final AnalyticsApi analyticsTracker;
	/**
	 * Key for every fresh Device2.findById lookup and for the per-device alert preferences.
	 */
	public final String deviceId;
	/**
	 * The constructor stores the lookup result here, not the passed object, so it can be null.
	 * bindView, refreshOnResume and startLiveStream replace it with a new lookup and stop when
	 * that returns null.
	 */
	private Device2 device;
	/**
	 * Taken once from the constructor's device and never updated.
	 */
	final DeviceType3 deviceStatus;
	/**
	 * Timestamp passed to getPollInterval and getStatusText. bindView copies it from the device
	 * when not polling. It is set to the current time for garage doors in refreshDeviceState, and
	 * on the first failed network check in isReachable.
	 */
	private long lastUpdateTime;
	/**
	 * State the card displays. bindView overwrites it with OFFLINE for offline devices, and
	 * refreshDeviceState resets it from the device before a command.
	 */
	private DoorState doorStateOwner;
	private final AccountManager configuration;
	/**
	 * Owner name captured before the security login, compared in onResult.
	 */
	private String lastOwnerName = "";

	/**
	 * Only read by isPolling when the advanced polling feature is off.
	 */
	private boolean pendingRefresh = false;

	/**
	 * With the lifecycle feature on, polling is asked of the device API. Otherwise this reports
	 * pendingRefresh, which refreshDeviceState sets and onSessionReady clears, so it is true while
	 * a command awaits its result.
	 */
	public boolean isPolling() {
		if (MyQTools.getFeatures().isAdvancedPollingEnabled()) {
			return ApiRegistry.getDeviceApi().isPolling(device);
		} else {
			return pendingRefresh;
		}
	}

	private final PlaceDeviceStatusHandler mediaHelper;

	/**
	 * Lets isReachable stamp lastUpdateTime only once per stretch without network; any reachable
	 * check sets it back to true.
	 */
	private boolean graceActive = true;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that built
	 * this presenter; that thread must have a looper.
	 */
	private final Handler handler;
	private final UserPreferences settings;
	/**
	 * Makes loadCachedSnapshot request a network snapshot at most once per presenter.
	 */
	private boolean frameRequested;
	/**
	 * Static, so it is shared by every presenter. Within this class it is only ever set to true,
	 * so after the first non-preview call of showPreview, every card takes that method's
	 * play-button branch.
	 */
	public static boolean streamStarted;

	/**
	 * Filled from the cached file or from Glide; while it is non-null, loadSnapshot makes no
	 * network request.
	 */
	private Bitmap cachedFrame;

	/**
	 * Must run on a thread with a looper because of the Handler. Registers the lifecycle observer
	 * only when the feature is on and the activity is a LifecycleOwner.
	 */
	public DeviceCardPresenter(Device2 device, Activity activity, AccountManager userConfig) {
		this.sdkApi = ApiRegistry.trackerApi;
		this.pendingRefresh = false;
		this.graceActive = true;
		this.handler = new Handler();
		this.settings = MyQTools.getPreferenceHelper();
		this.frameRequested = false;
		this.lastOwnerName = "";
		this.analyticsTracker = sdkApi;
		this.deviceId = device.getDeviceId();
		// The device is looked up again here, while deviceStatus, lastUpdateTime and
		// doorStateOwner come from the passed object.
		this.device = Device2.findById(this.deviceId);
		this.deviceStatus = device.getDeviceType2();
		this.lastUpdateTime = device.getLastUpdated();
		this.doorStateOwner = device.getState2();
		this.activity = activity;
		this.refreshScheduler = new CommandPoller(activity);
		this.dialogHelper = new DialogHelper2(this.activity);
		this.mediaHelper = new PlaceDeviceStatusHandler(this.activity);
		this.configuration = userConfig;

		if (MyQTools.getFeatures().isAdvancedPollingEnabled() && this.activity instanceof LifecycleOwner) {
			ApiRegistry.getDeviceApi().observeLifecycle((LifecycleOwner) this.activity, Lifecycle.Event.ON_PAUSE);
		}
	}

	/**
	 * Called once per presenter, from loadCachedSnapshot. A null session URL means no snapshot is
	 * fetched.
	 */
	private void requestSnapshot(ViewPagerDeviceView.DeviceViewHolder holder) {
		DeviceCardPresenter presenter = this;
		resolveSessionUrl(sessionUrl -> presenter.loadSnapshotIfAvailable(holder, sessionUrl));
	}

	/**
	 * Does nothing for holders without a camera background. showUpdateRequired builds on this
	 * layout and then replaces its texts and click listeners.
	 */
	private void showOfflineState(ViewPagerDeviceView.DeviceViewHolder holder) {
		if(isViewMissing(holder)) return;
		holder.cameraBackground.setImageDrawable(activity.getDrawable(R.drawable.devices_camera_placeholder));
        if (holder.glSurfaceView != null) {
            holder.glSurfaceView.setVisibility(View.INVISIBLE);
        }
		holder.cameraPlayButton.setVisibility(View.GONE);
		holder.cameraBackground.setVisibility(View.VISIBLE);
		DeviceCardPresenter presenter = this;
		// Tapping the placeholder goes through onCommandClick to sendOpenCloseCommand.
		holder.cameraBackground.setOnClickListener(view -> presenter.onCommandClick(view));
		holder.deviceLabel.setVisibility(View.VISIBLE);
		holder.streamLiveIcon.setVisibility(View.INVISIBLE);
		holder.liveStreamLogo.setVisibility(View.INVISIBLE);
		holder.tapToStartText.setVisibility(View.GONE);
		holder.progressIndicator.setVisibility(View.INVISIBLE);
		holder.kebabIcon.setVisibility(View.VISIBLE);
		holder.finalizingText.setVisibility(View.INVISIBLE);
		holder.troubleshootButton.setText(R.string.troubleshoot);
		holder.cameraOfflineText.setText(R.string.camera_is_offline);
		// setRowVisibility still hides the troubleshoot button when the device is in low-battery
		// mode.
		setRowVisibility(holder, View.VISIBLE);
	}

	/**
	 * Primary action by device kind. For a camera, a muted status shows the updating dialog. An
	 * available update on an online camera shows the update dialog, whose Not Now path ends in
	 * sending the command. Otherwise the command is sent directly. Other devices first go through
	 * the status handler: one it handles (an offline opener shows its offline help) sends nothing.
	 */
	private void performDefaultAction() {
		if (DeviceKindPredicatesKt.isCamera(device)) {
			if (DeviceStatusManager.getDeviceStatus(device.getDeviceId()).isMuted()) {
				showUpdatingDialog(device.getName());
			} else if (DeviceStatusManager.INSTANCE.resetReminderIfDue(device.getDeviceId()) && device.isOnline()) {
				DeviceCardPresenter presenter = this;
				showFirmwareAvailableDialog((dialog, which) -> presenter.sendDefaultCommand(dialog, which));
			} else {
				AppState.getApplication().openCameraStream(device.getSerialNumber(), device.getDeviceType2(), device.getName(), this.configuration.getSelectedAccountId(), "");
			}
		} else if (DeviceProperties.hidesSettings(device)) {
			if (device.isOnline()) {
				AppState.getApplication().openCameraStream(device.getSerialNumber(), device.getDeviceType2(), device.getName(), this.configuration.getSelectedAccountId(), "");
			} else {
				AppState.getApplication().sendDeviceCommand(device.getSerialNumber());
			}
		} else if (!this.mediaHelper.handleDeviceStatus(device)) {
			// Refreshed before the check so that the CLOSED test uses the device's current state,
			// not the last bound one.
			doorStateOwner = device.getState2();
			// Login is asked only when the login-door preference is on and a garage door is
			// currently CLOSED. An open door goes straight to startFirmwareOrOpen.
			if (MyQTools.getPreferenceHelper().isLoginDoor() && DeviceKindPredicatesKt.isGarageDoor(device) && doorStateOwner == DoorState.CLOSED) {
				// The home's name is saved before the login prompt (request code 3), so onResult
				// acts only if the same home is still selected afterwards.
				this.lastOwnerName = ApiRegistry.accountApi.getOwnerName();
                ((SessionActivity)this.activity).showSecurityLoginForResult(this, this.activity.getString(R.string.ControlLogin, getDeviceName()), 3);
			} else {
				startFirmwareOrOpen();
			}
		}

	}

	/**
	 * Used as the OK listener of the update-later dialog; both dialog arguments are ignored.
	 */
	private void sendDefaultCommand(DialogInterface dialog, int which) {
		AppState.getApplication().openCameraStream(device.getSerialNumber(), device.getDeviceType2(), device.getName(), this.configuration.getSelectedAccountId(), "");
	}

	/**
	 * Does nothing for holders without a camera background. loadCachedSnapshot may fill
	 * cachedFrame first; a frame is shown on black at alpha 128 of 255, about half opacity.
	 */
	private void showPreview(ViewPagerDeviceView.DeviceViewHolder holder, boolean isPreview) {
		if(isViewMissing(holder)) return;
		loadCachedSnapshot(holder);
		if (cachedFrame != null) {
			holder.cameraBackground.setImageDrawable((Drawable)null);
			holder.cameraBackground.setBackgroundColor(Color.BLACK);
			holder.cameraBackground.setImageBitmap(cachedFrame);
			holder.cameraBackground.setImageAlpha(128);
			holder.tapToStartText.setVisibility(View.INVISIBLE);
			if (holder.glSurfaceView != null) {
				holder.glSurfaceView.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.cameraBackground.setImageDrawable(activity.getDrawable(R.drawable.devices_camera_placeholder));
			holder.cameraBackground.setBackgroundColor(Color.green(20));
			holder.tapToStartText.setVisibility(View.VISIBLE);
			if (holder.glSurfaceView != null) {
				holder.glSurfaceView.setVisibility(View.VISIBLE);
			}
		}

		// Only the first non-preview call across all presenters takes this branch, because
		// streamStarted is static. Calls with isPreview true, such as from onDeviceToggled, always
		// show the play button. Both branches remove the background click listener.
		if (!streamStarted && !isPreview) {
			streamStarted = true;
			holder.visible = false;
			holder.liveStreamLogo.setVisibility(View.VISIBLE);
			holder.cameraBackground.setOnClickListener((View.OnClickListener)null);
		} else {
			holder.cameraPlayButton.setVisibility(View.VISIBLE);
			holder.cameraBackground.setOnClickListener((View.OnClickListener)null);
			holder.cameraBackground.setVisibility(View.VISIBLE);
			holder.deviceLabel.setVisibility(View.VISIBLE);
			holder.streamLiveIcon.setVisibility(View.INVISIBLE);
			holder.progressIndicator.setVisibility(View.INVISIBLE);
			holder.liveStreamLogo.setVisibility(View.VISIBLE);
			holder.finalizingText.setVisibility(View.INVISIBLE);
			holder.kebabIcon.setVisibility(View.VISIBLE);
		}

		setRowVisibility(holder, View.GONE);
	}

	/**
	 * Description comes from the device manager by deviceId, not from the device's name field.
	 */
	private String getDeviceName() {
		return MyQTools.getDeviceManager().getDeviceDescription(deviceId, activity);
	}

	/**
	 * Spinner layout while a stream starts. bindView uses it when this camera is the selected
	 * device, and showOfflineInstructions uses it before starting the stream flow.
	 */
	private void showIdleCamera(ViewPagerDeviceView.DeviceViewHolder holder) {
		if(isViewMissing(holder)) return;
		holder.progressIndicator.setVisibility(View.VISIBLE);
		holder.tapToStartText.setVisibility(View.INVISIBLE);
		holder.cameraPlayButton.setVisibility(View.INVISIBLE);
		holder.finalizingText.setVisibility(View.INVISIBLE);
		holder.streamLiveIcon.setVisibility(View.INVISIBLE);
		holder.cameraBackground.setVisibility(View.VISIBLE);
		holder.cameraBackground.setOnClickListener(null);

        if (holder.glSurfaceView != null) {
            holder.glSurfaceView.setVisibility(View.INVISIBLE);
        }

		holder.liveStreamLogo.setVisibility(View.VISIBLE);
		holder.kebabIcon.setVisibility(View.VISIBLE);
		setRowVisibility(holder, View.GONE);
	}

	/**
	 * Stops when the lookup finds no device or the device is excluded from cards. A camera outside
	 * grid view gets one layout, chosen in order: muted, offline, critical update, selected,
	 * current primary stream, recently updated, muted again, and otherwise preview. Every other
	 * device, and cameras in grid view, get the status text, icon, spinner and ring.
	 */
	public void bindView(ViewPagerDeviceView.DeviceViewHolder holder) {
		this.device = Device2.findById(this.deviceId);
		if (this.device == null) return;
		if (!DeviceProperties.isExcludedFromCard(this.device)) {
			// Hidden for devices that hide settings; otherwise shown only for co-owners or when
			// the profile account is selected.
			holder.kebabIcon.setVisibility(
					DeviceProperties.hidesSettings(this.device) ? View.GONE :
					(configuration.isCoOwner() || configuration.isProfileAccountSelected())
							? View.VISIBLE : View.GONE
			);
			holder.deviceLabel.setText(getDeviceName());
			holder.cameraUrl = this.device.getSerialNumber();
            holder.kebabIcon.setContentDescription(String.format(activity.getString(R.string.view_settings), device.getSerialNumber()));
			// In grid view a camera falls through to the generic status branch below.
			if (DeviceKindPredicatesKt.isCamera(this.device) && !this.settings.isGridView()) {
				// Shows the "updated" dialog at most once for each time the status is flagged
				// hidden.
				showFirmwareUpdatedDialog();
				if (DeviceStatusManager.isDeviceMuted(holder.cameraUrl)) {
					showFirmwareUpdating(holder);
				} else {
					if (!this.device.isOnline()) {
						showOfflineState(holder);
					} else {
						if (DeviceStatusManager.isCritical(this.deviceId)) {
							showUpdateRequired(holder);
						} else if (MyQTools.getDeviceManager().getSelectedDeviceId().equalsIgnoreCase(this.device.getSerialNumber())) {
							showIdleCamera(holder);
						} else if (MyQTools.getDeviceManager().getPrimaryView() != null && this.device.getSerialNumber().equalsIgnoreCase(MyQTools.getDeviceManager().getPrimaryView().getTitle())) {
							showLiveStream(holder);
						} else if (((CameraDevice)this.device).isRecentlyUpdated()) {
							showFinalizing(holder);
						} else if (DeviceStatusManager.isDeviceMuted(holder.cameraUrl)) {
							showFirmwareUpdating(holder);
						} else {
							showPreview(holder, false);
						}
					}
				}
			} else {
				// With sensor alerts on, a closed VGDO still inside the five-minute cooldown has
				// its stored alert date cleared.
				if (MyQTools.getFeatures().isSensorAlertEnabled() && DeviceKindPredicatesKt.isVgdo(this.device) && this.device.getState2() == DoorState.CLOSED && !this.isCooldownExpired(this.deviceId)) {
					MyQTools.getPreferenceHelper().clearNotRespondingAlert(this.deviceId);
				}

				// isReachable can change lastUpdateTime. While a command is polling, the state
				// from before the command stays displayed; lamps still take the new timestamp.
				if (isReachable()) {
					if (!isPolling()) {
						doorStateOwner = this.device.getState2();
						this.lastUpdateTime = this.device.getLastUpdated();
					} else if (DeviceKindPredicatesKt.isLamp(this.device)) {
						this.lastUpdateTime = this.device.getLastUpdated();
					}
				}

				// Offline devices always display OFFLINE, whatever state was kept.
				this.doorStateOwner = this.device.isOnline() ? this.doorStateOwner : DoorState.OFFLINE;

				holder.errorLayout.setVisibility(View.GONE);
				if (this.device.getHasActiveFaultCodes()) {
					holder.errorLayout.setVisibility(View.VISIBLE);
				}

				// The spinner update runs after this bind returns. For a Bluetooth device that is
				// not polling, removeCallbacks below cancels it if it has not run yet, so the
				// Bluetooth branch alone decides the spinner.
				Runnable runnable = () -> onRingTick(holder);
				this.handler.post(runnable);

				if (this.device.isBluetoothConnection() && !isPolling()) {
					BluetoothDevice2 bluetoothDevice = (BluetoothDevice2)this.device;
					// an offline card still shows the progress for the device's last known state
					if (this.doorStateOwner == DoorState.OFFLINE) {
						this.doorStateOwner = this.device.getState2();
					}
					// The spinner shows when the state is a Bluetooth active state or a command is
					// pending, and only if the network check passes.
					boolean hasStableState = bluetoothDevice.isBluetoothActiveState(this.doorStateOwner) || bluetoothDevice.getHasPendingCommand();
					if (hasStableState && isReachable()) {
						holder.progressIndicator.setVisibility(View.VISIBLE);
						holder.deviceIcon.setVisibility(View.INVISIBLE);
					} else {
						holder.progressIndicator.setVisibility(View.GONE);
						holder.deviceIcon.setVisibility(View.VISIBLE);
					}
					this.handler.removeCallbacks(runnable);
				}

				// getPollInterval returns a string resource id, which is why it goes through
				// getString.
				String statusText = this.activity.getString(this.device.getPollInterval(this.doorStateOwner, this.lastUpdateTime, this.isPolling()));
				String stateMessage = this.device.getStatusText(this.doorStateOwner, this.lastUpdateTime, this.isPolling(), this.activity);
				// Starts from the mode's icon. Reachable devices that are online, or locks, switch
				// to the error icon in a special state; all others use the plain type icon.
				int resId = this.device.getTypeResIdForMode(this.isPolling());
				if ((this.device.isOnline() || DeviceKindPredicatesKt.isLock(this.device)) && isReachable()) {
					if (isSpecialState(this.device)) {
						resId = DeviceProperties.getErrorIconRes(this.device);
					}
				} else {
					resId = this.device.getTypeResId();
				}

				// Tint is white for an online device and dark cerulean for an offline one; it is
				// only set in low-battery mode.
				if (this.device.isLowBatteryMode()) {
					holder.deviceIcon.setColorFilter(ContextCompat.getColor(this.activity, (this.device.isOnline() ? R.color.white : R.color.dark_cerulean)));
				}

				// A VGDO whose state is unknown keeps whatever text and icon the holder already
				// had.
				if (!DeviceKindPredicatesKt.isVgdo(this.device) || !this.device.isStateUnknown()) {
					holder.deviceState.setText(statusText);
					holder.deviceInfo.setText(stateMessage);
					if (holder.deviceIcon != null) {
						holder.deviceIcon.setImageResourceId(resId);
					}
				}

				// Without network, the state text becomes "Unknown" in gray, replacing what was
				// set above.
				if (!isReachable()) {
					holder.deviceState.setTextColor(this.activity.getResources().getColor(R.color.gray_dark));
					holder.deviceState.setText(this.activity.getString(R.string.Unknown));
					holder.deviceIcon.setImageResourceId(resId);
					holder.deviceInfo.setText(stateMessage);
				} else {
					holder.deviceState.setTextColor(this.activity.getResources().getColor(R.color.dark_cerulean));
				}

				if (DeviceKindPredicatesKt.isCamera(this.device)) {
					if (this.device.isOnline()) {
						holder.deviceInfo.setVisibility(View.VISIBLE);
						// Only the part before the first ':' of the message is styled.
						holder.deviceInfo.setText(ViewUtils.createStyledText(stateMessage, 0, stateMessage.indexOf(':'), 1));
						holder.progressIndicator.setVisibility(View.GONE);
					} else if (((CameraDevice)this.device).isRecentlyUpdated()) {
						holder.progressIndicator.setVisibility(View.VISIBLE);
						holder.deviceInfo.setVisibility(View.GONE);
					} else {
						holder.deviceInfo.setVisibility(View.GONE);
						holder.progressIndicator.setVisibility(View.GONE);
					}

					showFirmwareUpdatedDialog();
				}

				if (DeviceProperties.hidesSettings(this.device)) {
					holder.deviceInfo.setVisibility(View.GONE);
				}

				// Ring errors are logged rather than thrown, so a failing ring leaves the rest of
				// the bind in place.
				try {
					updateDeviceRing(holder);
				} catch (Exception e) {
					Logger.errorObject(this, e.toString());
				}
			}

		}
	}

	/**
	 * Each camera layout method returns early when this is true.
	 */
	private boolean isViewMissing(ViewPagerDeviceView.DeviceViewHolder holder) {
		return holder.cameraBackground == null;
	}

	/**
	 * Null-safe wrapper; updateRing and bindView use it to pick error icons and rings.
	 */
	private boolean isSpecialState(Device2 device) {
		return (device != null) && mediaHelper.hasDeviceError(device);
	}

	/**
	 * With no-network detection off, this always returns true. With it on and no network it
	 * returns false, and only the first such call stamps lastUpdateTime with the current time.
	 * bindView and updateRing call it several times per bind.
	 */
	private boolean isReachable() {
		if (MyQTools.getFeatures().isNoNetworkDetectionEnabled() && !NetworkHelper.getInstance().isNetworkAvailable(activity)) {
			if (this.graceActive) {
				this.graceActive = false;
				this.lastUpdateTime = System.currentTimeMillis();
			}

			return false;
		} else {
			this.graceActive = true;
			return true;
		}
	}

	/**
	 * The stored value 0 means no alert was recorded. Minutes come from integer division. For
	 * example, a difference of 360000 ms gives 6, which is above 5, so the record is cleared and
	 * true returned; a difference of 359999 ms gives 5 and returns false.
	 */
	private Boolean isCooldownExpired(String key) {
		int lastAlertShown = MyQTools.getPreferenceHelper().getNotRespondingAlertShownDate(key);
		if (lastAlertShown == 0) {
			return true;
		} else {
			long diff = System.currentTimeMillis() - (long)lastAlertShown;
			long minutes = diff / 60000L;
			if (minutes > 5L) {
				MyQTools.getPreferenceHelper().clearNotRespondingAlert(key);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Called after the security login. It proceeds only if the home's name still equals the one
	 * saved before the prompt.
	 */
	@Override
	public void onResult() {
		if (this.lastOwnerName.equals(ApiRegistry.accountApi.getOwnerName())) {
			this.startFirmwareOrOpen();
		}

	}

	/**
	 * Both the placeholder and the troubleshoot button call handleFirmwareStatus(false, null),
	 * which shows the critical dialog with the card's message for a critical online camera.
	 */
	private void showUpdateRequired(ViewPagerDeviceView.DeviceViewHolder holder) {
		this.showOfflineState(holder);
		holder.tapToSeeMotionsText.setVisibility(View.GONE);
		DeviceCardPresenter presenter = this;
		holder.cameraBackground.setOnClickListener(view -> presenter.onPlaceholderClick(view));
		holder.troubleshootButton.setOnClickListener(view -> presenter.onOfflineHelpClick(view));
		holder.troubleshootButton.setText(R.string.update_required);
		holder.cameraOfflineText.setText(R.string.fw_critical_update_available_title);
	}

	/**
	 * Like showFirmwareUpdating but with the finalizing text; it hides the settings icon and
	 * removes the background's click listener.
	 */
	private void showFinalizing(ViewPagerDeviceView.DeviceViewHolder holder) {
		if(isViewMissing(holder)) return;
		holder.deviceLabel.setVisibility(View.VISIBLE);
		holder.progressIndicator.setVisibility(View.VISIBLE);
		holder.finalizingText.setText(R.string.finalizing_with_ellipsis);
		holder.finalizingText.setVisibility(View.VISIBLE);
		holder.tapToSeeMotionsText.setVisibility(View.INVISIBLE);
		holder.cameraBackground.setImageDrawable(activity.getDrawable(R.drawable.devices_camera_placeholder));
		holder.cameraBackground.setOnClickListener(null);

        if (holder.glSurfaceView != null) {
            holder.glSurfaceView.setVisibility(View.INVISIBLE);
        }
		holder.cameraPlayButton.setVisibility(View.GONE);
		holder.cameraBackground.setVisibility(View.VISIBLE);
		holder.streamLiveIcon.setVisibility(View.INVISIBLE);
		holder.liveStreamLogo.setVisibility(View.INVISIBLE);
		holder.tapToStartText.setVisibility(View.GONE);
		holder.troubleshootButton.setVisibility(View.INVISIBLE);
		holder.cameraOfflineText.setVisibility(View.INVISIBLE);
		holder.kebabIcon.setVisibility(View.INVISIBLE);
	}

	/**
	 * The GL surface is shown and the background hidden, so the stream draws in place of the
	 * placeholder.
	 */
	private void showLiveStream(ViewPagerDeviceView.DeviceViewHolder holder) {
		if(isViewMissing(holder)) return;
		holder.cameraBackground.setVisibility(View.INVISIBLE);
		holder.liveStreamLogo.setVisibility(View.VISIBLE);

        if (holder.glSurfaceView != null) {
            holder.glSurfaceView.setVisibility(View.VISIBLE);
        }
		holder.streamLiveIcon.setVisibility(View.VISIBLE);
		holder.cameraPlayButton.setVisibility(View.INVISIBLE);
		holder.tapToStartText.setVisibility(View.INVISIBLE);
		holder.progressIndicator.setVisibility(View.GONE);
		holder.deviceLabel.setVisibility(View.GONE);
		setRowVisibility(holder, View.GONE);
		holder.kebabIcon.setVisibility(View.VISIBLE);
		holder.finalizingText.setVisibility(View.INVISIBLE);
		holder.cameraBackground.setImageDrawable(activity.getDrawable(R.drawable.devices_camera_placeholder));
	}

	/**
	 * Runs only when no command awaits its result (per isPolling) and the network check passes.
	 */
	private void startFirmwareOrOpen() {
		// Nothing happens when a command is still awaiting its result or the network check fails.
		if (!this.isPolling() && NetworkHelper.getInstance().checkNetworkAndPrompt(this.activity, true)) {
			clearPendingRefresh();
			this.refreshDeviceState();
		}
	}

	/**
	 * Public so callers outside this class can drop a pending command mark.
	 */
	public void clearPendingRefresh() {
		setPendingRefresh(false);
	}

	/**
	 * Used by the offline layout's tap. It makes the same openCameraStream call as the camera path
	 * of performDefaultAction.
	 */
	public void sendOpenCloseCommand() {
		AppState.getApplication().openCameraStream(device.getSerialNumber(), device.getDeviceType2(), device.getName(), this.configuration.getSelectedAccountId(), "");
	}

	/**
	 * Passes this presenter's deviceId under the extra key "deviceId".
	 */
	private void openFirmwareUpdateScreen() {
		Intent intent = new Intent(this.activity, CameraFirmwareUpdateActivity.class);
		intent.putExtra("deviceId", this.deviceId);
		this.activity.startActivity(intent);
	}

	/**
	 * A hidden status marks an "updated" message that is waiting to be shown. Clearing the flag
	 * after showing it keeps the second call in bindView from showing it again.
	 */
	private void showFirmwareUpdatedDialog() {
		DeviceStatusManager.DeviceStatus status = DeviceStatusManager.getDeviceStatus(this.device.getDeviceId());
		if (status.isHidden()) {
			dialogHelper.showTextPositive(this.activity.getString(R.string.fw_updated_title), this.activity.getString(R.string.fw_updated_message, this.device.getName(), status.getMessage()), R.string.Close, null);
			status.setHidden(false);
		}

	}

	/**
	 * Acts only when this card's serial is the selected device id. It builds the stream from the
	 * session URL, registers the controller as primary view (which bindView then matches to show
	 * the live layout) and resumes the stream.
	 */
	private void startLiveStream(ViewPagerDeviceView.DeviceViewHolder holder, String sessionUrl) {
		if (MyQTools.getDeviceManager().getSelectedDeviceId().equalsIgnoreCase(this.device.getSerialNumber())) {
			this.device = Device2.findById(this.deviceId);
			if (this.device == null) return;
			StreamConfigProvider provider = new StreamConfigProvider(this.activity, "myQ", "", sessionUrl);
			// Stored so that the layout methods can show or hide the surface later.
			holder.glSurfaceView = (GLSurfaceView)holder.surfaceView;
			CameraStreamController controller = new CameraStreamController((HomeTabsActivity)this.activity, provider, this.device.getName(), this.device.getSerialNumber(), holder, new DeviceViewListener() {
				@Override
				public void onDeviceSelected(ViewPagerDeviceView.DeviceViewHolder holderReference) {
					MyQTools.getDeviceManager().setSelectedDeviceId("");
					MyQTools.getDeviceManager().setPrimaryView(null);
					if (holderReference.cameraUrl.equalsIgnoreCase(device.getSerialNumber())) {
						showLiveStream(holderReference);
					}

				}

				@Override
				public void onDeviceToggled(ViewPagerDeviceView.DeviceViewHolder holderReference, boolean failed) {
					if (MyQTools.getDeviceManager().getSelectedDeviceId().equalsIgnoreCase(device.getSerialNumber())) {
						MyQTools.getDeviceManager().setSelectedDeviceId("");
						MyQTools.getDeviceManager().setPrimaryView(null);
					}

					if (failed) {
						dialogHelper.showContextToast(activity, activity.getString(R.string.camera_failed_to_stream, device.getName()));
					}

					showPreview(holderReference, true);
					DeviceCardPresenter.streamStarted = true;
				}
			});
            holder.streamStarted = true;
			MyQTools.getDeviceManager().setPrimaryView(controller);
			controller.resumeStream();
		}
	}

	/**
	 * Low-battery mode always hides the troubleshoot button, whatever visibility is asked for.
	 */
	private void setRowVisibility(ViewPagerDeviceView.DeviceViewHolder holder, int visible) {
		if (this.device != null && this.device.isLowBatteryMode()) {
			holder.troubleshootButton.setVisibility(View.GONE);
		} else {
			holder.troubleshootButton.setVisibility(visible);
		}

		holder.cameraOfflineText.setVisibility(visible);
		holder.tapToSeeMotionsText.setVisibility(visible);
	}

	/**
	 * Not Now opens the update-later dialog, whose OK runs okListener (null from one
	 * handleFirmwareStatus path); Update opens the firmware update screen.
	 */
	private void showFirmwareAvailableDialog(final DialogInterface.OnClickListener okListener) {
		DeviceCardPresenter presenter = this;
		dialogHelper.showCancelableDialog(this.activity.getString(R.string.fw_update_available_title), this.activity.getString(R.string.fw_update_available_message), R.string.NotNow, R.string.update, (thisDialog, whichButton) -> presenter.showUpdateLaterDialog(okListener, thisDialog, whichButton), (thisDialogx, whichButton) -> presenter.onUpdateNow(thisDialogx, whichButton), true);
	}

	private void showUpdateLaterDialog(final DialogInterface.OnClickListener okListener, DialogInterface thisDialog, int whichButton) {
		dialogHelper.showPositiveDialogWithFormat(R.string.update_later_title, R.string.update_later_message, R.string.OK, okListener);
	}

	private void onUpdateNow(DialogInterface thisDialogx, int whichButton) {
		openFirmwareUpdateScreen();
	}

	/**
	 * The flag only picks the message text. Not Now has a null listener, and Update opens the
	 * firmware screen.
	 */
	private void showCriticalUpdateDialog(boolean shownFromSettings) {
		int messageResource = 0;
		if (shownFromSettings) {
			messageResource = R.string.fw_critical_update_available_message_settings;
		} else {
			messageResource = R.string.fw_critical_update_available_message;
		}

		DeviceCardPresenter presenter = this;
		dialogHelper.showDialogWithButtons(R.string.fw_critical_update_available_title, messageResource, R.string.NotNow, R.string.update, null, (thisDialog, whickButton) -> presenter.onCriticalUpdateNow(thisDialog, whickButton));
	}

	private void onCriticalUpdateNow(DialogInterface thisDialog, int whickButton) {
		openFirmwareUpdateScreen();
	}

	private void showUpdatingDialog(String deviceName) {
		dialogHelper.showTextPositive(this.activity.getString(R.string.fw_updating_title), String.format(this.activity.getString(R.string.fw_updating_message), deviceName), R.string.Close, null);
	}

	/**
	 * Does nothing for holders without a camera background; it hides the settings icon and
	 * troubleshoot row while the update runs.
	 */
	private void showFirmwareUpdating(ViewPagerDeviceView.DeviceViewHolder holder) {
		if(isViewMissing(holder)) return;
		holder.deviceLabel.setVisibility(View.VISIBLE);
		holder.progressIndicator.setVisibility(View.VISIBLE);
		holder.finalizingText.setText(R.string.fw_updating);
		holder.finalizingText.setVisibility(View.VISIBLE);
		holder.tapToSeeMotionsText.setVisibility(View.INVISIBLE);
		holder.cameraBackground.setImageDrawable(activity.getDrawable(R.drawable.devices_camera_placeholder));
		holder.cameraBackground.setOnClickListener((View.OnClickListener)null);

        if (holder.glSurfaceView != null) {
            holder.glSurfaceView.setVisibility(View.INVISIBLE);
        }
		holder.cameraPlayButton.setVisibility(View.GONE);
		holder.cameraBackground.setVisibility(View.VISIBLE);
		holder.streamLiveIcon.setVisibility(View.INVISIBLE);
		holder.liveStreamLogo.setVisibility(View.INVISIBLE);
		holder.tapToStartText.setVisibility(View.GONE);
		holder.troubleshootButton.setVisibility(View.INVISIBLE);
		holder.cameraOfflineText.setVisibility(View.INVISIBLE);
		holder.kebabIcon.setVisibility(View.INVISIBLE);
	}

	/**
	 * The banner call's boolean result becomes updateRing's isMonitorOnlySetup flag.
	 */
	private void updateDeviceRing(ViewPagerDeviceView.DeviceViewHolder holder) {
		updateRing(holder, mediaHelper.showDeviceStatusBanner(this.device, holder, this.doorStateOwner));
	}

	/**
	 * Continue runs performDefaultAction and Cancel does nothing.
	 */
	private void showVgdoAlert() {
		DeviceCardPresenter presenter = this;
		dialogHelper.showThreeButtonDialog(this.activity.getString(R.string.vgdo_alert_message), this.activity.getString(R.string.vgdo_alert_title), this.activity.getString(R.string.Continue), (thisDialog, whickButton) ->
				presenter.onVgdoContinue(thisDialog, whickButton), null, this.activity.getString(R.string.Cancel), (thisDialog, whickButton) ->
				ignoreClick(thisDialog, whickButton));
	}

	private void onVgdoContinue(DialogInterface thisDialog, int whickButton) {
		performDefaultAction();
	}

	/**
	 * No-op listener for the Cancel button.
	 */
	private static void ignoreClick(DialogInterface thisDialog, int whickButton) {
	}

	/**
	 * For a VGDO whose initial state is CLOSED with sensor alerts on, it shows the
	 * door-not-responding popup and saves the time, which starts the cooldown that
	 * isCooldownExpired checks. Every other device gets the generic no-response popup.
	 */
	private void showNoResponseDialog() {
		if (MyQTools.getFeatures().isSensorAlertEnabled() && DeviceKindPredicatesKt.isVgdo(this.device) && this.device.getInitialState() == DoorState.CLOSED) {
			dialogHelper.showInfoPopup(this.activity.getString(R.string.door_not_responding_message), this.activity.getString(R.string.door_not_responding_title));
			MyQTools.getPreferenceHelper().saveNotRespondingAlertShownDate(this.deviceId, System.currentTimeMillis());
		} else {
			dialogHelper.showInfoPopup(this.activity.getString(R.string.NoDeviceResponseMessage, getDeviceName()), this.activity.getString(R.string.NoResponseTitle));
		}

	}

	/**
	 * Marks the command as pending, records the pre-command state, and vibrates. It then starts
	 * either API polling or CommandPoller, and logs the expected transition and the interaction.
	 */
	private void refreshDeviceState() {
		this.setPendingRefresh(true);
		// For garage doors, the status time counts from the moment of the tap.
		if (DeviceKindPredicatesKt.isGarageDoor(this.device)) {
			this.lastUpdateTime = System.currentTimeMillis();
		}
		this.doorStateOwner = this.device.getState2();
		MyQUtils.vibrate(this.activity);
		int sessionTimeout;
		// isPolling asks the device API in this mode, so pendingRefresh plays no part. Only errors
		// reach handleSessionResult, through registerStatusListener.
		if (MyQTools.getFeatures().isAdvancedPollingEnabled()) {
			Device2 freshDevice = Device2.findById(deviceId);
			if (freshDevice != null) {
				DeviceCardPresenter presenter = this;
				Consumer<ApiResult<ErrorInfo, DeviceModelPlaceholder>> checkStatus = result -> presenter.registerStatusListener(result);

				freshDevice.setDataSource(new DeviceStateHolder(checkStatus));
				ApiRegistry.getDeviceApi().fetchDeviceStatus(freshDevice, checkStatus);
			}
		} else {
			// Timeout is 30 by default, 60 for minute-timeout devices or accessories, 90 for a
			// VGDO and 120 for long-timeout ones. The minute-timeout check comes first, so a VGDO
			// that is also minute-timeout gets 60.
			sessionTimeout = 30;
			if (!DeviceProperties.isMinuteTimeoutDevice(this.device) && !DeviceProperties.isMinuteTimeoutAccessory(this.device)) {
				if (DeviceKindPredicatesKt.isVgdo(this.device)) {
					sessionTimeout = 90;
				} else if (DeviceProperties.isLongTimeoutDevice(this.device) || DeviceProperties.isLongTimeoutAccessory(this.device)) {
					sessionTimeout = 120;
				}
			} else {
				sessionTimeout = 60;
			}

			DeviceCardPresenter presenter = this;
			this.refreshScheduler.start(this.deviceId, sessionTimeout, (restartSession, errorMessage) -> presenter.onSessionReady(restartSession, errorMessage));
		}

		// Each branch logs the current state and its opposite as the expected transition; for
		// example, a lamp that is on logs ON to OFF.
		if (DeviceKindPredicatesKt.isLamp(this.device)) {
			AnalyticsEvents.DeviceState openCloseState = (DeviceKindPredicatesKt.isOn(this.device)) ? AnalyticsEvents.DeviceState.ON : AnalyticsEvents.DeviceState.OFF;
			AnalyticsEvents.DeviceState nextState = (DeviceKindPredicatesKt.isOn(this.device)) ? AnalyticsEvents.DeviceState.OFF : AnalyticsEvents.DeviceState.ON;
			this.analyticsTracker.logTransition(AnalyticsEvents.DeviceType.LIGHT, openCloseState, nextState, this.device.getSerialNumber(), this.device.getAccountId());
		} else if (DeviceKindPredicatesKt.isGarageDoor(this.device)) {
			AnalyticsEvents.DeviceState openCloseState = (DeviceKindPredicatesKt.isOpenOrTiltedOpen(this.device)) ? AnalyticsEvents.DeviceState.OPEN : AnalyticsEvents.DeviceState.CLOSE;
			AnalyticsEvents.DeviceState nextState = (DeviceKindPredicatesKt.isOpenOrTiltedOpen(this.device)) ? AnalyticsEvents.DeviceState.CLOSE : AnalyticsEvents.DeviceState.OPEN;
			AnalyticsEvents.DeviceType deviceType = this.analyticsTracker.getDeviceTypeById(this.device.getTypeId());
			this.analyticsTracker.logTransition(deviceType, openCloseState, nextState, this.device.getSerialNumber(), this.device.getAccountId());
		} else if (DeviceKindPredicatesKt.isLock(this.device)) {
			AnalyticsEvents.DeviceState openCloseState = (DeviceKindPredicatesKt.isUnlocked(this.device)) ? AnalyticsEvents.DeviceState.UNLOCKED : AnalyticsEvents.DeviceState.LOCKED;
			AnalyticsEvents.DeviceState nextState = (DeviceKindPredicatesKt.isUnlocked(this.device)) ? AnalyticsEvents.DeviceState.LOCKED : AnalyticsEvents.DeviceState.UNLOCKED;
			AnalyticsEvents.DeviceType deviceType = this.analyticsTracker.getDeviceTypeById(this.device.getTypeId());
			this.analyticsTracker.logTransition(deviceType, openCloseState, nextState, this.device.getSerialNumber(), this.device.getAccountId());
		}

		// Devices whose control is blocked are not tracked as interactions.
		if (!this.device.isControlBlocked()) {
			DeviceAnalyticsTracker.DeviceInteractionAnalyticsDto data = new DeviceAnalyticsTracker.DeviceInteractionAnalyticsDto(this.device.getDeviceType(), this.device.getSerialNumber(), this.device.getAccountId(), this.device.getState2(), this.device.getInitialState());
			this.sdkApi.getDeviceAnalyticsTracker().trackDeviceInteraction(data);
		}

	}

	/**
	 * Always resets the home tabs and clears the pending mark. When restartSession is false, an
	 * empty message shows the no-response dialog and any other message is toasted; when it is true
	 * nothing more happens.
	 */
	private void onSessionReady(boolean restartSession, String errorMessage) {
		HomeTabsActivity.resetHomeTabs();
		this.clearPendingRefresh();
		if (!restartSession) {
			if (TextUtils.isEmpty(errorMessage)) {
				showNoResponseDialog();
			} else {
				this.dialogHelper.showToast(errorMessage);
			}
		}
	}

	/**
	 * Returns Unit so it can serve as a Kotlin function passed to onError.
	 */
	private Unit handleSessionResult(ErrorInfo err) {
		if (TextUtils.isEmpty(err.getErrorMessage())) {
			this.showNoResponseDialog();
		} else {
			this.dialogHelper.showToast(err.getErrorMessage());
		}

		return Unit.INSTANCE;
	}

	/**
	 * Only the error side of the result is handled; success needs nothing here.
	 */
	private void registerStatusListener(ApiResult<ErrorInfo, DeviceModelPlaceholder> apiResult) {
		DeviceCardPresenter presenter = this;
		apiResult.onError(err -> presenter.handleSessionResult(err));
	}

	private void scheduleStreamStart(ViewPagerDeviceView.DeviceViewHolder holder) {
		this.startStreamFlow(holder);
	}

	/**
	 * Posted from bindView, so the spinner follows isPolling once the bind has finished.
	 */
	private void onRingTick(ViewPagerDeviceView.DeviceViewHolder holder) {
		this.applyRingVisibility(holder);
	}

	/**
	 * The placeholder tap below leads to the same handleFirmwareStatus call.
	 */
	private void onOfflineHelpClick(View view) {
		this.handleFirmwareStatus(false, null);
	}

	private void onPlaceholderClick(View view) {
		this.handleFirmwareStatus(false, null);
	}

	private void onCommandClick(View view) {
		this.sendOpenCloseCommand();
	}

	/**
	 * The new activity must be a BaseActivity, since the dialog helper is taken from it. The
	 * handler and refreshScheduler keep what they were built with.
	 */
	public void updateActivity(Activity activity) {
		this.activity = activity;
		this.mediaHelper.attachActivity(activity);
		this.dialogHelper = ((BaseActivity) this.activity).getMessageHelper();
	}

	/**
	 * The spinner shows while isPolling is true, which includes a command in flight when the
	 * lifecycle feature is off.
	 */
	private void applyRingVisibility(ViewPagerDeviceView.DeviceViewHolder holder) {
		boolean isPreview = isPolling();
		holder.progressIndicator.setVisibility(isPreview ? View.VISIBLE : View.GONE);
	}

	public void setPendingRefresh(boolean refresh) {
		this.pendingRefresh = refresh;
	}

	/**
	 * Adapts the dialog listener signature to the callback; the dialog arguments are ignored.
	 */
	private static void notifyDelay(DeviceStatusManager.DeviceStatusCallback delayListener, DialogInterface dialog, int which) {
		delayListener.onComplete();
	}

	/**
	 * Returns true when a dialog was shown, and false for non-cameras or when none applies. In
	 * order: muted shows the updating dialog; online and critical shows the critical dialog;
	 * online with a due reminder shows the available dialog, whose Not Now then OK calls
	 * delayListener.onComplete if one was given.
	 */
	public boolean handleFirmwareStatus(final boolean critical, final DeviceStatusManager.DeviceStatusCallback delayListener) {
		if (DeviceKindPredicatesKt.isCamera(this.device)) {
			if (DeviceStatusManager.getDeviceStatus(this.device.getDeviceId()).isMuted()) {
				this.showUpdatingDialog(this.device.getName());
				return true;
			}
			if (this.device.isOnline()) {
				if (DeviceStatusManager.isCritical(this.device.getDeviceId())) {
					this.showCriticalUpdateDialog(critical);
					return true;
				}
				if (DeviceStatusManager.INSTANCE.resetReminderIfDue(this.device.getDeviceId())) {
					if (delayListener != null) {
						this.showFirmwareAvailableDialog((thisDialog, whichButton) -> notifyDelay(delayListener, thisDialog, whichButton));
						return true;
					}
					this.showFirmwareAvailableDialog(null);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when the status handler reports a device error; refreshOnResume then ignores the tap.
	 */
	public boolean isUnsupported() {
		return this.mediaHelper.hasDeviceError(this.device);
	}

	/**
	 * Only offline cameras log the offline-icon event and get the instructions.
	 */
	void reportOfflineIcon() {
		if (DeviceKindPredicatesKt.isCamera(this.device) && !this.device.isOnline()) {
			this.analyticsTracker.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_LIST, AnalyticsEvents.AnalyticsAction.OFFLINE_ICON);
			this.mediaHelper.showOfflineInstructions(this.device);
		}
	}

	/**
	 * Shows the idle spinner. If a primary or secondary view exists, it clears them and starts the
	 * stream flow 850 ms later; otherwise it starts the flow at once.
	 */
	public void showOfflineInstructions(ViewPagerDeviceView.DeviceViewHolder holder) {
		this.showIdleCamera(holder);
		if (MyQTools.getDeviceManager().getPrimaryView() != null || MyQTools.getDeviceManager().getSecondaryView() != null) {
			MyQTools.getDeviceManager().clearViews();
			DeviceCardPresenter presenter = this;
			this.handler.postDelayed(() -> presenter.scheduleStreamStart(holder), 850L);
		} else {
			this.startStreamFlow(holder);
		}

	}

	/**
	 * Uses the network framework host when it is set. Otherwise it requests a session and uses its
	 * id when non-empty, and passes null when neither yields a value. The callback runs before
	 * this method returns.
	 */
	private void resolveSessionUrl(DeviceCardPresenter.SessionUrlCallback onResolved) {
		String sessionUrl = null;
		if (MyQTools.getNetworkFramework().getHost() != null) {
			sessionUrl = MyQTools.getNetworkFramework().getHost();
		} else {
			TendSession tendSession = MyQTools.getNetworkClient().getCameraLegacyApi().createTendLocationRequest();
			if (!tendSession.getSessionId().isEmpty()) {
				sessionUrl = tendSession.getSessionId();
			}
		}

		onResolved.accept(sessionUrl);
	}

	/**
	 * A null URL means no stream is started.
	 */
	private void startStreamIfAvailable(ViewPagerDeviceView.DeviceViewHolder holder, String sessionUrl) {
		if (sessionUrl != null) {
			this.startLiveStream(holder, sessionUrl);
		}

	}

	/**
	 * A null URL means no snapshot is fetched.
	 */
	private void loadSnapshotIfAvailable(ViewPagerDeviceView.DeviceViewHolder holder, String sessionUrl) {
		if (sessionUrl != null) {
			this.loadSnapshot(holder, sessionUrl);

		}
	}

	private void startStreamFlow(ViewPagerDeviceView.DeviceViewHolder holder) {
		DeviceCardPresenter presenter = this;
		this.resolveSessionUrl(sessionUrl -> presenter.startStreamIfAvailable(holder, sessionUrl));
	}

	/**
	 * Does nothing while polling, for missing or unsupported devices, or when the state is
	 * unknown. A closed VGDO inside the alert cooldown first gets an alert whose Continue runs
	 * performDefaultAction.
	 */
	public void refreshOnResume() {
		this.device = Device2.findById(this.deviceId);
		if (!this.isPolling() && this.device != null && !this.isUnsupported()) {
			if (device.isStateUnknown()) return;
			if (MyQTools.getFeatures().isSensorAlertEnabled() && DeviceKindPredicatesKt.isVgdo(this.device) && this.device.getInitialState() == DoorState.CLOSED && !this.isCooldownExpired(this.deviceId)) {
				showVgdoAlert();
			} else {
				performDefaultAction();
			}
		}
	}

	/**
	 * True in any open, on, unlocked or active state; updateRing then picks the open-state centre
	 * circle.
	 */
	private boolean hasExtraControls() {
		return DeviceProperties.isInOpenState(device) || DeviceKindPredicatesKt.isOn(device) || DeviceKindPredicatesKt.isUnlocked(device) || DeviceProperties.isInActiveState(device);
	}

	/**
	 * Skipped once a frame is cached. Glide loads without disk or memory cache and with a 6000 ms
	 * timeout. On success the bitmap is kept, saved to the cache directory and darkened. Returning
	 * false lets Glide still put the image into the view.
	 */
	private void loadSnapshot(ViewPagerDeviceView.DeviceViewHolder holder, String sessionUrl) {
		if (this.cachedFrame == null) {
			Drawable placeholder = activity.getDrawable(R.drawable.devices_camera_placeholder);
			GlideUrl glideUrl = CameraDevice.buildImageUrl(sessionUrl, this.deviceId);
			Log.v(this.getClass().getName(), "updateCameraFrame called");
			Glide.with(activity)
					.load(glideUrl)
					.diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(placeholder)
					.skipMemoryCache(true).timeout(6000)
					.listener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
							Log.v(this.getClass().getName(), "onLoadFailed for Glide");
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							Log.v(this.getClass().getName(), "onResourceReady for Glide");
							DeviceCardPresenter.this.cachedFrame = ((BitmapDrawable) resource).getBitmap();
							CameraStreamController.saveCameraFrame(null, ((BitmapDrawable) resource).getBitmap(), DeviceCardPresenter.this.device.getSerialNumber(), activity.getCacheDir());
							holder.cameraBackground.setBackgroundColor(Color.BLACK);
							holder.cameraBackground.setImageAlpha(128);
							return false;
						}
					})
					.into(holder.cameraBackground);
		}
	}

	/**
	 * Reads the file cacheDir/camera-<deviceId>.png, but only when the device manager flags it and
	 * it exists. The flag is then cleared, so each flagged file is decoded once; the network
	 * snapshot is then requested once per presenter.
	 */
	private void loadCachedSnapshot(ViewPagerDeviceView.DeviceViewHolder holder) {
		String frameFile = this.activity.getCacheDir() + File.separator + "camera-" + this.device.getDeviceId() + ".png";
		if (MyQTools.getDeviceManager().hasCachedFrame(frameFile) && (new File(frameFile)).exists()) {
			this.cachedFrame = BitmapFactory.decodeFile(frameFile);
			MyQTools.getDeviceManager().setCachedFrameFlag(frameFile, false);
		}

		if (!this.frameRequested) {
			this.frameRequested = true;
			this.requestSnapshot(holder);
		}

	}

	/**
	 * Nothing is drawn when the device is null. Without network the outer ring is the unknown
	 * ring; otherwise the monitor-only flag, network reachability, monitor-only mode and unknown
	 * state pick it in that order.
	 */
	private void updateRing(ViewPagerDeviceView.DeviceViewHolder holder, boolean isMonitorOnlySetup) {
		if (this.device != null) {
			LayerDrawable ringDrawable = (LayerDrawable)this.activity.getResources().getDrawable(R.drawable.device_ring);
			Drawable outer;
			if (isReachable()) {
				if (isMonitorOnlySetup) {
					if (this.device.isMonitorOnlyMode()) {
						outer = this.activity.getDrawable(R.drawable.monitor_ring);
					} else if (isSpecialState(this.device) && this.device.isOnline()) {
						outer = this.activity.getDrawable(R.drawable.diagnostics_error_ring);
					} else {
						outer = this.activity.getDrawable(R.drawable.error_ring);
					}
				} else if (this.device.isReachableViaNetwork()) {
					outer = this.activity.getDrawable(R.drawable.monitor_ring);
				} else if (this.device.isMonitorOnlyMode()) {
					// In monitor-only mode the diagnostics ring appears only if setup can be
					// attempted and the profile account is selected.
					outer = this.settings.canAttemptMonitorOnlySetup(this.deviceId) && configuration.isProfileAccountSelected() ? this.activity.getDrawable(R.drawable.diagnostics_error_ring) : this.activity.getDrawable(R.drawable.monitor_ring);
				} else if (this.device.isStateUnknown()) {
					outer = this.activity.getDrawable(R.drawable.unknown_ring);
				} else {
					outer = this.activity.getDrawable(R.drawable.normal_ring);
				}
			} else {
				outer = this.activity.getDrawable(R.drawable.unknown_ring);
			}

			ringDrawable.setDrawableByLayerId(R.id.outer_ring, outer);

			Drawable centerCircleDrawable;
			// Since && binds tighter than ||, the centre is white when the network check fails, no
			// open-like state holds, the device is offline and not a lock, or a command is
			// pending. Only when none of these holds does it use the open-state circle.
			if (!isReachable() || !this.hasExtraControls() || !this.device.isOnline() && !DeviceKindPredicatesKt.isLock(this.device) || this.device.getHasPendingCommand()) {
				centerCircleDrawable = this.activity.getDrawable(R.drawable.circle_white);
			} else {
				centerCircleDrawable = this.activity.getDrawable(R.drawable.circle_open_state);
			}

			// A special state always forces the white centre, overriding the choice above.
			ringDrawable.setDrawableByLayerId(R.id.inner_ring, this.isSpecialState(this.device) ? this.activity.getDrawable(R.drawable.circle_white) : centerCircleDrawable);
			holder.iconLayout.setBackground(ringDrawable);
		}
	}

	/**
	 * Receives null when resolveSessionUrl found no URL; both implementations here then do
	 * nothing.
	 */
	interface SessionUrlCallback {
		void accept(String sessionUrl);
	}
}
