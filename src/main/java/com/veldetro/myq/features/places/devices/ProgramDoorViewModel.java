/*
 * Runs a door open or close through ProgramDoorApi and reports the results through LiveEvent
 * fields for observers. setDoorId, and setPin for opening, must be called first. A successful open
 * or close request starts status polling. Each progress report updates the door name and progress,
 * and the final status sets running. Failed open and close requests go to openErrors and
 * closeErrors and start no polling.
 */
package com.veldetro.myq.features.places.devices;

import android.arch.lifecycle.ViewModel;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.myq.base.LiveEvent;
import com.veldetro.myq.logging.AppLogger;
import com.veldetro.myq.model.Device;
import com.veldetro.sdk.api.ProgramDoorApi;
import com.veldetro.sdk.model.CameraInfo;

public class ProgramDoorViewModel extends ViewModel {
    private String doorId;
    private final LiveEvent<CameraInfo> openErrors = new LiveEvent<>();
    private final LiveEvent<CameraInfo> closeStatus = new LiveEvent<>();
    private final LiveEvent<CameraInfo> closeErrors = new LiveEvent<>();
    private final LiveEvent<Integer> progress = new LiveEvent<>();
    private final LiveEvent<Boolean> running = new LiveEvent<>();
    private final ProgramDoorApi doorApi;
    /**
     * Sent only by openDoor; closeDoor passes the door id alone.
     */
    private String pin;
    private String currentDoorName;

    public ProgramDoorViewModel() {
        this.doorApi = AppServices.getApiManager().getProgramDoorApi();
    }

    private void setCurrentDoorName(String currentDoorName) {
        this.currentDoorName = currentDoorName;
    }

    /**
     * Each progress callback starts another status request, so polling goes on until onComplete or
     * onError. onError logs, emits running as false and ends polling.
     */
    private void pollDoorState() {
        doorApi.getDoorStatus(doorId, new ProgramDoorApi.StatusCallback() {
            @Override
            public void onComplete(CameraInfo camerInfo, boolean done) {

                // Only a successful and finished status marks the local device inactive and emits
                // true. Any other completion emits false, and polling stops because no new request
                // is made.
                if (camerInfo.isSuccessful() && done) {
                    clearDoorActive();
                    running.setValue(true);
                } else {
                    running.setValue(false);
                }
            }

            @Override
            public void onProgress(String name, float totalSeconds) {
                // Each progress report restarts the session timer, as openDoor also does before
                // its request.
                AppServices.getSessionTimer().reset();

                setCurrentDoorName(name);
                // The multiply applies before the cast: 2.7 seconds gives 270.
                progress.setValue((int) (totalSeconds * 100));
                pollDoorState();
            }

            @Override
            public void onError(String func, String error) {
                AppLogger.log(this, func);
                AppLogger.log(this, error);
                running.setValue(false);
            }
        });
    }

    private void clearDoorActive() {
        // A door id with no matching device leaves nothing to update.
        Device doorDev = Device.findById(doorId);
        if (doorDev != null) {
            doorDev.setActive(false);
        }
    }

    public String getDoorId() {
        return doorId;
    }

    public void setDoorId(String doorId) {
        this.doorId = doorId;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void openDoor() {
        AppServices.getSessionTimer().reset();
        // Success moves straight to polling. A failure is emitted as is to openErrors.
        doorApi.openDoor(doorId, pin, camerInfo -> {
            if (camerInfo.isSuccessful()) {
                pollDoorState();
                return;
            }
            openErrors.setValue(camerInfo);
        });
    }

    public void closeDoor() {
        // The cast sets the lambda's target type to CloseCallback. Results are handled as in
        // openDoor, except that failures go to closeErrors.
        doorApi.closeDoor(doorId, (ProgramDoorApi.CloseCallback) camerInfo -> {
            if (camerInfo.isSuccessful()) {
                pollDoorState();
                return;
            }
            closeErrors.setValue(camerInfo);
        });
    }

    public LiveEvent<CameraInfo> getOpenErrors() {
        return openErrors;
    }

    public LiveEvent<CameraInfo> getCloseStatus() {
        return closeStatus;
    }

    public LiveEvent<CameraInfo> getCloseErrors() {
        return closeErrors;
    }

    public LiveEvent<Integer> getProgress() {
        return progress;
    }

    public LiveEvent<Boolean> getRunning() {
        return running;
    }

    public String getCurrentDoorName() {
        return currentDoorName;
    }


}
