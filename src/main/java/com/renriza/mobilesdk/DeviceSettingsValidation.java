/*
 * Checks proposed device settings against the capabilities the device reports. areSettingsValid
 * runs the camera, mic and speaker checks in that order. Each failure goes through generateError,
 * which wraps one message in a new ErrorResponse and stores it for getErrorResponse. A null
 * settings group always passes. A passing run does not reset the stored error, so an instance used
 * for several calls can still report an older message.
 */
package com.renriza.mobilesdk;

import java.util.ArrayList;
import java.util.List;

public class DeviceSettingsValidation {

    private static final String TAG = DeviceSettingsValidation.class.getSimpleName();


    private final static String DEVICE_SETTINGS_UNVAILABLE = "Device capabilities and settings are unavailable";

    private final static String NO_CAM_SETTINGS = "Device does not support the changing of camera settings";
    private final static String NO_MIC_SETTINGS = "Device does not support the changing of mic settings";
    private final static String NO_SPEAKER_SETTINGS = "Device does not support the changing of speaker settings";
    private final static String INVALID_QUALITY_INPUT = "Quality must be from %1$s to %2$s";
    private final static String INVALID_MOTION_SENSITIVITY_INPUT = "Motion sensitivity must be from %1$s to %2$s";
    private final static String INVALID_EVENT_SENSITIVITY_INPUT = "Mic event sensitivity must be from %1$s to %2$s";
    private final static String INVALID_VOLUME_INPUT = "Speaker volume must be from %1$s to %2$s";
    private final static String INVALID_FPS_INPUT = " is not a valid value for FPS. Check fpsList for valid values.";
    private final static String INVALID_PLAYBACK_INPUT = " is not a valid value for playback position input.";

    private boolean isValidInput = false;
    private ErrorResponse mErrorResponse;


    /*
     * CAM SETTINGS     **********************************************
     */

    private boolean areCamSettingsValid(CamCapabilities camCapabilities, CamSettings camSettings) {

        // Returns true when the settings are null or every value present fits the capabilities. A
        // null capabilities object falls through to the shared error at the end and returns false.
        // FPS is checked against fpsList when that list is non-empty and otherwise against the
        // min-max range; quality is always checked against its range; motion sensitivity is
        // checked only when motion is supported.
        boolean valid = false;

        String error;
        if (camSettings == null) return true;

        if (camCapabilities == null) {
            error = NO_CAM_SETTINGS;

        } else {
            double maxFps = camCapabilities.getFpsMax();
            double minFps = camCapabilities.getFpsMin();
            List<Double> fpsList = camCapabilities.getFpsList();
            Double fps = camSettings.getFps();



            if (fps != null){
                if(fpsList!=null && !fpsList.isEmpty()) {
                    // List.contains compares Doubles with equals, so the value must match an entry
                    // exactly. With fpsList [15.0, 30.0], 30.0 passes and 20.0 fails with "20.0 is
                    // not a valid value for FPS. Check fpsList for valid values."
                    if (fpsList.contains(fps)) {
                        valid = true;
                    }

                    else {
                        error = fps + INVALID_FPS_INPUT;
                        generateError(error);
                        return valid;
                    }
                }
                else {
                    // Inclusive range, used only when there is no non-empty list.
                    if (fps >= minFps && fps <= maxFps) {
                        valid = true;
                    } else {
                        error = fps + INVALID_FPS_INPUT;
                        generateError(error);
                        return false;
                    }
                }
            }
            int maxQuality = camCapabilities.getQualityMax();
            int minQuality = camCapabilities.getQualityMin();
            Integer quality = camSettings.getQuality();
            if (quality != null) {
                if (quality >= minQuality && quality <= maxQuality) {
                    valid = true;
                } else {
                    // Example: with a quality range of 1 to 5, a quality of 6 records "Quality
                    // must be from 1 to 5".
                    error = String.format(INVALID_QUALITY_INPUT, minQuality, maxQuality);
                    generateError(error);
                    return false;
                }
            }


            // Without motion support, sensitivity is not checked, even when it is out of range.
            if(!camCapabilities.isMotionSupported()){
                return true;
            }


            int maxMotionSensitivity = camCapabilities.getMotionSensitivityMax();
            int minMotionSensitivity = camCapabilities.getMotionSensitivityMin();

            Integer sensitivity = camSettings.getMotionSensitivity();
            if (sensitivity != null) {
                if (sensitivity >= minMotionSensitivity && sensitivity <= maxMotionSensitivity) {
                    valid = true;
                } else {
                    error = String.format(INVALID_MOTION_SENSITIVITY_INPUT, minMotionSensitivity,
                            maxMotionSensitivity);
                    generateError(error);
                    return false;
                }
            }

            return true;

        }

        // Reached only when camCapabilities is null; valid is still false here.
        generateError(error);

        return valid;
    }




    /**
     * The capabilities object is checked only for presence. The event sensitivity must lie in the
     * fixed range 0 to 5 inclusive, whatever the capabilities report. Null capabilities record
     * NO_MIC_SETTINGS and return false.
     */
    private boolean areMicSettingsValid(MicCapabilities micCapabilities, MicSettings micSettings) {

        boolean valid = false;
        String error;

        if (micSettings == null) return true;

        if (micCapabilities == null) {
            error = NO_MIC_SETTINGS;
            generateError(error);

        } else {

            int eventSensitivity = micSettings.getEventSensitivity();
            int max = 5;
            int min = 0;
            if (eventSensitivity >= min && eventSensitivity <= max) {
                valid = true;
            } else {
                error = String.format(INVALID_EVENT_SENSITIVITY_INPUT, min, max);
                generateError(error);
                return false;
            }
        }

        return valid;
    }


    /*
     * SPEAKER SETTINGS     ***********************************************
     */

    private boolean areSpeakerSettingsValid(SpkCapabilities spkCapabilities, SpkSettings spkSettings) {

        // Same pattern as the camera check: the volume must be within the inclusive capability
        // range and the playback position must be zero or greater. Missing values are skipped, and
        // null capabilities reach the error at the end and return false.
        boolean valid = false;
        String error;


        if (spkSettings == null) return true;

        if (spkCapabilities == null) {
            error = NO_SPEAKER_SETTINGS;

        } else {

            int maxVolume = spkCapabilities.getVolumeMax();
            int minVolume = spkCapabilities.getVolumeMin();
            Integer volume = spkSettings.getVolume();
            if (volume != null) {
                if (volume >= minVolume && volume <= maxVolume) {
                    valid = true;
                } else {
                    error = String.format(INVALID_VOLUME_INPUT, minVolume, maxVolume);
                    generateError(error);
                    return false;
                }
            }

            Integer positionSec = spkSettings.getPlaybackPositionSec();
            if(positionSec!=null){
                if(positionSec>=0){
                    valid = true;
                }
                else{
                    // Example: -3 records "-3 is not a valid value for playback position input."
                    error = positionSec + INVALID_PLAYBACK_INPUT;
                    generateError(error);
                    return false;
                }

            }

            return true;
        }

        generateError(error);

        return valid;
    }



    /************************************************************
     * Generation of error
     */

    private void generateError(String errorString) {
        // Each call builds a fresh one-entry error list and replaces any earlier stored response,
        // so only the latest message is kept.
        ErrorResponse errorResponse = new ErrorResponse();

        List<Error> errorList = new ArrayList<>();
        Error error = new Error();
        error.setDescription(errorString);
        errorList.add(error);

        errorResponse.setErrors(errorList);

        setErrorResponse(errorResponse);
    }

    private void setErrorResponse(ErrorResponse errorResponse) {
        mErrorResponse = errorResponse;
    }

    /*************************************************************
     * Calls for Validation
     */

    boolean areSettingsValid(Device device, DeviceSettings deviceSettings) {

        // A missing device, capabilities or settings object is reported as one generic unavailable
        // error before any group check runs.
        boolean valid = false;
        if (device == null || device.getCapabilities() == null || deviceSettings == null) {
            String error = DEVICE_SETTINGS_UNVAILABLE;
            generateError(error);
            return valid;
        }

        // stop at the first failing check so its error is the one reported
        boolean validCam = areCamSettingsValid(device.getCapabilities().getCamCapabilities(),
                deviceSettings.getCamSettings());
        boolean validMic = validCam && areMicSettingsValid(device.getCapabilities().getMicCapabilities(),
                deviceSettings.getMicSettings());
        boolean validSpk = validMic && areSpeakerSettingsValid(device.getCapabilities().getSpeakerCapabilities(),
                deviceSettings.getSpeakerSettings());


        // validMic already requires validCam and validSpk requires validMic, so this condition
        // amounts to validSpk alone.
        if (validCam && validMic && validSpk)
            valid = true;


        return valid;
    }

    boolean areSettingsValid(String deviceId, DeviceSettings deviceSettings) {

        // The device comes from the DevicesManager singleton; a null result goes to the
        // unavailable branch of the other overload.
        Device device = DevicesManager.getInstance().getDeviceById(deviceId);
        return areSettingsValid(device, deviceSettings);

    }

    public ErrorResponse getErrorResponse() {
        return mErrorResponse;
    }

    public boolean isValidInput() {
        return isValidInput;
    }


}
