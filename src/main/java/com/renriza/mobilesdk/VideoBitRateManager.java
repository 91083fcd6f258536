/*
 * Tunes a remote camera's video quality, frame rate and resolution to match what the viewer
 * actually receives. Callers feed received frame sizes through updateReceivedDataSize. A Timer
 * task started by startAutoAdjust turns each 5-second window into a received frame rate and
 * bitrate. Every second or third window it compares these with the camera's generated frame rate
 * and a per-model expected bitrate. Chosen values pass through modifyCameraWithSettings, which
 * clamps them to the device capabilities, tells the listener, sends a modify command and logs how
 * long the previous settings lasted. setInitialValues must run first, because it stores the
 * connection type and starting values that every later step reads.
 */
package com.renriza.mobilesdk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renriza.im.CameraInfoUtils;
import com.renriza.im.ContactManager;
import com.renriza.util.MyStaticObject;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Work happens on two kinds of thread: the TimerTask runs on the Timer's own thread, while the
 * update and network-condition methods run on their callers' threads. mUpdateDataLock guards the
 * received counters and the current width and height.
 */
class VideoBitRateManager {
    static final String TAG = VideoBitRateManager.class.getSimpleName();

    private static final long BIT_RATE_CALCULATION_INTERVAL_IN_SECONDS = 5;
    /**
     * 5000 ms, used both as the first delay and as the period of the calculation timer.
     */
    private static final long BIT_RATE_CALCULATION_INTERVAL = (BIT_RATE_CALCULATION_INTERVAL_IN_SECONDS * 1000);
    private static final long AUTO_ADJUST_INTERVAL_IN_SECONDS = 10;
    /**
     * 10 / 5 = 2, so non-RTP connections evaluate an adjustment on every second tick, using 10
     * seconds of accumulated data.
     */
    private static final long AUTO_ADJUST_RUNNING_TIMER_COUNT = (AUTO_ADJUST_INTERVAL_IN_SECONDS / BIT_RATE_CALCULATION_INTERVAL_IN_SECONDS);

    // rtp auto adjust
    private static final long RTP_AUTO_ADJUST_INTERVAL_IN_SECONDS = 15;
    /**
     * 15 / 5 = 3, so RTP connections evaluate on every third tick over 15 seconds of data, which
     * matches the 1920 divisor in the timer task.
     */
    private static final long RTP_AUTO_ADJUST_RUNNING_TIMER_COUNT = (RTP_AUTO_ADJUST_INTERVAL_IN_SECONDS / BIT_RATE_CALCULATION_INTERVAL_IN_SECONDS);

    private static final int MID_FPS = 10;
    /**
     * Frame-rate floor for the second stage of adjustDownValues. It is also the threshold for the
     * decoder check: a platform whose 720p limit is below 12 fps gets 640-wide initial settings.
     */
    private static final int MIN_FPS = 12;
    private static final int MAX_FPS = 20;
    private static final int PREFER_QUALITY = 2;
    /**
     * Used for the VGA branch of the generic HD initial values and as the middle tier in the
     * network-quality frame-rate stepping.
     */
    private static final int PREFER_FPS = 15;

    /**
     * Caps how many one-fps steps adjustUpValues tries. It is also the fps increase used when no
     * step's expected bitrate exceeds the measurement.
     */
    private static final int FPS_UP_STEP_LIMIT = 3;

    private static final int MIN_QUALITY = 1;
    private static final int MAX_QUALITY = 5;
    /**
     * Highest quality adjustUpValues steps to at 1280 wide; at 640 wide MAX_VGA_QUALITY is the cap
     * instead.
     */
    private static final int MAX_720P_QUALITY = 4;
    private static final int MAX_VGA_QUALITY = 5;
    /**
     * Lowest frame rate any path here picks: the last resort of adjustDownValues and the bottom of
     * the network-quality stepping.
     */
    private static final int FALCON_MIN_FPS = 5;

    /**
     * Overwritten in the constructor with platform limits. They are compared with MIN_FPS to
     * choose 720p or VGA, and they act as frame-rate ceilings in adjustUpValues.
     */
    private int mMaxVideoDecoder720PFPS = 20;
    private int mMaxVideoDecoderVGAFPS = 30;

    private Device mDevice;
    private VideoBitRateListener mListener;
    /**
     * Last frame rate and quality sent to, or reported for, the camera. The adjust algorithms
     * start from these, and modifyCameraWithSettings rewrites them.
     */
    private double mCurrentFPS = 0.0;
    private int mCurrentQuality = 0;
    private int mCurrentWidth;
    private int mCurrentHeight;
    /**
     * Outputs of the adjust methods. A value of 0 or less makes modifyCameraWithSettings leave
     * that setting out of the command.
     */
    private double mCalculatedFPS = 0.0;
    private int mCalculatedQuality = 0;
    private Object mUpdateDataLock = new Object();
    /**
     * Bytes and frames received in the current 5-second window; the timer task reads and zeroes
     * them under mUpdateDataLock.
     */
    private long mReceivedDataSize = 0;
    private long mReceivedFrameCount = 0;
    /**
     * Window byte totals summed until the next adjust tick, giving a 10- or 15-second sample for
     * mAdjustBitrate.
     */
    private long mAdjustReceivedDataSize = 0;
    private int mCalculateTimerCount = 0;
    private Timer mCalcBitrateTimer = null;
    private double mReceivedFPS;
    /**
     * Frame rate the camera reports generating, set through setCameraGenFPS; the timer task
     * divides by it to get fpsJitter.
     */
    private double mCameraFPS;
    private double mReceivedBitrate;
    /**
     * Received bitrate over the whole adjust period in kbit/s. The per-model calculations compare
     * it with their expected bitrate.
     */
    private double mAdjustBitrate;
    private MediaConnectionManager.MediaConnType mConnectionType;

    /**
     * Wall-clock milliseconds at which the last modify command was sent. 0 means no settings
     * report is pending.
     */
    private long settingsSetTime = 0;

    // Alpha camera implementation
    int mNetworkQtyUpDownCounter;
    /**
     * Up and down counts from the previous didReceiveNetworkCondition call, handed back to
     * LinearBitrateTableUtility.networkCondition along with the new counts.
     */
    int mNetworkQtyIncrement;
    int mNetworkQtyDecrement;
    /**
     * Resolution object the camera was last set to. Adjustments resend it so the SIZE field stays
     * in the command.
     */
    private Resolution currentResolution;

    VideoBitRateManager(VideoBitRateListener listener, Device device) {
        mListener = listener;
        mDevice = device;

        // the decoder limits depend on the platform
        mMaxVideoDecoder720PFPS = MyStaticObject.getMax720PFPS();
        mMaxVideoDecoderVGAFPS = MyStaticObject.getMaxVGAFPS();
    }

    /**
     * Must be called before startAutoAdjust and before any report is sent, because mConnectionType
     * is read by the timer task and by the report's switch.
     */
    void setInitialValues(MediaConnectionManager.MediaConnType connectionType) {
        mConnectionType = connectionType;

        // get default settings
        mCurrentFPS = (mDevice.getSettings().getCamSettings().getFps() == null) ? 0 : mDevice.getSettings().getCamSettings().getFps();
        // A null frame rate or quality in the stored settings becomes 0, which is what the
        // listener is told when auto adjust is off.
        mCurrentQuality = (mDevice.getSettings().getCamSettings().getQuality() == null) ? 0 : mDevice.getSettings().getCamSettings().getQuality();
        String resID = mDevice.getSettings().getCamSettings().getResolutionId();
        // If no resolution matches the id and null comes back, width and height keep their
        // previous values, which are 0 on first use.
        currentResolution = mDevice.getCapabilities().getCamCapabilities().getResolutionById(resID);
        if (currentResolution != null) {
            mCurrentWidth = currentResolution.getWidth();
            mCurrentHeight = currentResolution.getHeight();
        }

        if (mDevice.getSettings().getCamSettings().isVideoAutoAdjustEnabled()) {
            String modelName = mDevice.getModelName();
            // Imogen-I only echoes the stored settings to the listener. The other named branches
            // compute new values and send them to the camera.
            if (modelName.equals("Imogen-I")) {
                setA100InitialValues();
            } else if (modelName.equals("Imogen-II")) {
                setA200InitialValues();
            } else if (modelName.equals("Imogen-A5")
                    || modelName.equals("Imogen-A51")) {
                setA500InitialValues();
            } else if (modelName.equals("Imogen-X860-I")
                    || modelName.equals("Imogen-X860-IV")) {
                setA350InitialValues();
            } else if (modelName.equals("Imogen-AIT8328-I")
                    || modelName.equals("Imogen-AIT8328-II")
                    || modelName.equals("Imogen-AIT8328-III")
                    || modelName.equals("Imogen-AIT8328-IV")) {
                setA633InitialValues();
            } else if (modelName.equals("Chicony-MSC528-I")
                    || modelName.equals("Chicony-MSC528-II")) {
                setH10InitialValues();
            } else if (modelName.equals("Alpha-RTL8715AQD-I")) {
                setH30InitialValues();
            } else {
                // Any model not named above starts from the generic HD values. That includes
                // Imogen-IV and the Imogen-V family, which do have adjust logic in the timer task.
                setHDCamInitialValues();
            }
        } else {
            // no auto adjust, use default setting
            if (mListener != null) {
                // With auto adjust off nothing is sent to the camera and settingsSetTime stays 0,
                // so stopAutoAdjust sends no report.
                mListener.onNewVideoFPS(mCurrentFPS);
                mListener.onNewVideoQuality(mCurrentQuality);
            }
        }
    }

    void startAutoAdjust() {
        // Restarting clears all counters, so a second call begins a fresh measurement rather than
        // adding a second timer.
        startBitRateCalculationTimer();
    }

    void stopAutoAdjust() {
        stopBitRateCalculationTimer();

        // send settings report if needed
        if (settingsSetTime > 0) {
            // Reports how long the final settings were in effect, then clears settingsSetTime so a
            // repeated stop does not report twice.
            sendAutoAdjustSettingsWithDescr(settingsJsonString());
            settingsSetTime = 0;
        }
    }

    /**
     * Maps a resolution index to a width and height, then counts the data as one received frame
     * through the other overload.
     */
    void updateReceivedDataSize(long dataSize, int receivedResolution) {
        // set factors to a default value
        int width = mCurrentWidth;
        int height = mCurrentHeight;

        try {
            // receivedResolution is an index into the capability list. A bad index or a null
            // anywhere on the chain throws, and the exception is swallowed, so the current width
            // and height are kept.
            Resolution newResolution = mDevice.getCapabilities().getCamCapabilities().getResolutionList().get(receivedResolution);
            // Only width and height change here; currentResolution is left as it is, so later
            // adjustments still resend the resolution last chosen.
            if (newResolution != null && !newResolution.equals(currentResolution)) {
                width = newResolution.getWidth();
                height = newResolution.getHeight();
            }
        } catch (Exception ignore) {
        }

        updateReceivedDataSize(dataSize, width, height);
    }

    void updateReceivedDataSize(long dataSize, int width, int height) {
        synchronized (mUpdateDataLock) {
            mReceivedDataSize = mReceivedDataSize + dataSize;
            // Each call adds exactly one frame, so the received frame rate is the call count
            // divided by 5 seconds.
            mReceivedFrameCount++;
            mCurrentWidth = width;
            mCurrentHeight = height;
        }
    }

    void setCameraGenFPS(int fps) {
        mCameraFPS = fps;
    }

    /**
     * Each call combines new up/down counts with the previous ones into a running counter. A
     * counter of 5 or more steps quality or fps up; a negative counter steps them down. Either way
     * the counter resets to 0. Only the Alpha-RTL8715AQD-I model acts on the result; for other
     * models the counter is just kept and reset.
     */
    void didReceiveNetworkCondition(int networkQtyUpCount, int networkQtyDownCount) {
        // check Alpha algorithm here
        mNetworkQtyUpDownCounter = LinearBitrateTableUtility.networkCondition(
                mNetworkQtyUpDownCounter,
                networkQtyUpCount,
                networkQtyDownCount,
                mNetworkQtyIncrement,
                mNetworkQtyDecrement
        );
        String modelName = mDevice.getModelName();
        if (mNetworkQtyUpDownCounter >= 5) {
            mNetworkQtyUpDownCounter = 0;
            if (modelName.equals("Alpha-RTL8715AQD-I")) {
                increaseQualityAndFps();
            }
        } else if (mNetworkQtyUpDownCounter < 0) {
            mNetworkQtyUpDownCounter = 0;
            if (modelName.equals("Alpha-RTL8715AQD-I")) {
                decreaseQualityAndFps();
            }
        }
        // Stored after the check so the next call can compare against this call's counts.
        mNetworkQtyIncrement = networkQtyUpCount;
        mNetworkQtyDecrement = networkQtyDownCount;
        LogUtils.println(TAG, "************ mNetworkQtyIncrement: " +
                mNetworkQtyIncrement + " mNetworkQtyDecrement: " + mNetworkQtyDecrement);
    }

    /////////////////
    // private methods

    /**
     * Set up A100 camera's video FPS and quality at the first time we connected to it.
     */
    private void setA100InitialValues() {
        // directly send new quality to Application
        if (mListener != null) {
            // Imogen-I gets no camera command, so settingsSetTime is not set and no report
            // follows.
            mListener.onNewVideoFPS(mCurrentFPS);
            mListener.onNewVideoQuality(mCurrentQuality);
        }
    }

    /**
     * set up A200 camera's video FPS and quality at the first time we connected to it.
     */
    private void setA200InitialValues() {
        // Fixed 320-wide resolution at quality 5. RTP gets 20 fps; other connection types get 15.
        int quality = 5;
        double fps;

        if (mConnectionType == MediaConnectionManager.MediaConnType.RTP) {
            fps = 20.0;
        } else {
            fps = 15.0;
        }
        Resolution resolution = mDevice.getCapabilities().getCamCapabilities().getResolutionByWidth(320);

        modifyCameraWithSettings(quality, fps, resolution);
    }

    private void setA500InitialValues() {
        int quality = 2;
        double fps = 15.0;

        Resolution resolution;

        // the decoder may not be able to decode 720p
        if (mMaxVideoDecoder720PFPS < MIN_FPS) {
            // Example: a platform 720p limit of 10 fps is below MIN_FPS 12, so this picks 640 wide
            // at quality 2 and 15 fps. Otherwise it picks 1280 wide, raised to 20 fps on RTP.
            resolution = mDevice.getCapabilities().getCamCapabilities().getResolutionByWidth(640);
        } else {
            resolution = mDevice.getCapabilities().getCamCapabilities().getResolutionByWidth(1280);
            if (mConnectionType == MediaConnectionManager.MediaConnType.RTP) {
                fps = 20.0;
            }
        }

        modifyCameraWithSettings(quality, fps, resolution);
    }

    /**
     * On a weak 720p decoder this picks VGA at quality 5 and 20 fps. Otherwise it picks 720p at
     * quality 2 with 15 fps, or 20 fps on RTP.
     */
    private void setA350InitialValues() {
        int quality = 2;
        double fps = 15.0;

        Resolution resolution;

        if (mMaxVideoDecoder720PFPS < MIN_FPS) {
            fps = 20.0;
            resolution = mDevice.getCapabilities().getCamCapabilities().getResolutionByWidth(640);
            quality = 5;
        } else {
            resolution = mDevice.getCapabilities().getCamCapabilities().getResolutionByWidth(1280);
            if (mConnectionType == MediaConnectionManager.MediaConnType.RTP) {
                fps = 20.0;
            }
        }

        modifyCameraWithSettings(quality, fps, resolution);
    }

    /**
     * Produces the same choices as setA350InitialValues.
     */
    private void setA633InitialValues() {
        int quality = 2;
        double fps = 15.0;

        Resolution resolution;

        if (mMaxVideoDecoder720PFPS < MIN_FPS) {
            fps = 20.0;
            resolution = mDevice.getCapabilities().getCamCapabilities().getResolutionByWidth(640);
            quality = 5;
        } else {
            resolution = mDevice.getCapabilities().getCamCapabilities().getResolutionByWidth(1280);
            if (mConnectionType == MediaConnectionManager.MediaConnType.RTP) {
                fps = 20.0;
            }
        }

        modifyCameraWithSettings(quality, fps, resolution);
    }

    /**
     * Follows setA633InitialValues except that the 720p branch uses quality 3.
     */
    private void setH10InitialValues() {
        int quality = 2;
        double fps = 15.0;

        Resolution resolution;

        if (mMaxVideoDecoder720PFPS < MIN_FPS) {
            fps = 20.0;
            resolution = mDevice.getCapabilities().getCamCapabilities().getResolutionByWidth(640);
            quality = 5;
        } else {
            resolution = mDevice.getCapabilities().getCamCapabilities().getResolutionByWidth(1280);
            quality = 3;
            if (mConnectionType == MediaConnectionManager.MediaConnType.RTP) {
                fps = 20.0;
            }
        }

        modifyCameraWithSettings(quality, fps, resolution);
    }

    private void setH30InitialValues() {
        double fps = MAX_FPS;
        int quality;

        Resolution resolution;

        if (mMaxVideoDecoder720PFPS < MIN_FPS) {
            quality = MAX_VGA_QUALITY;
            resolution = mDevice.getCapabilities().getCamCapabilities().getResolutionByWidth(640);
        } else {
            if (mConnectionType == MediaConnectionManager.MediaConnType.RTP) {
                // MIN_QUALITY + 2 gives quality 3 on RTP, and MIN_QUALITY + 1 gives quality 2
                // otherwise. Frame rate is MAX_FPS (20) in every branch.
                quality = MIN_QUALITY + 2;
            } else {
                quality = MIN_QUALITY + 1;
            }
            resolution = mDevice.getCapabilities().getCamCapabilities().getResolutionByWidth(1280);
        }
        modifyCameraWithSettings(quality, fps, resolution);
    }

    /**
     * Default is 12 fps at quality 2. The 720p branch then raises fps to 20 on RTP, lowers quality
     * to 1 on SERVER_RELAY, or uses 15 fps on RTP_SERVER_RELAY.
     */
    private void setHDCamInitialValues() {
        double fps = MIN_FPS;
        int quality = PREFER_QUALITY;

        Resolution resolution;

        // the decoder may not be able to decode 720p
        if (mMaxVideoDecoder720PFPS < MIN_FPS) {
            fps = PREFER_FPS;
            resolution = mDevice.getCapabilities().getCamCapabilities().getResolutionByWidth(640);
        } else {
            if (mConnectionType == MediaConnectionManager.MediaConnType.RTP) {
                fps = MAX_FPS;
            } else if (mConnectionType == MediaConnectionManager.MediaConnType.SERVER_RELAY) {
                quality = PREFER_QUALITY - 1;
            } else if (mConnectionType == MediaConnectionManager.MediaConnType.RTP_SERVER_RELAY) {
                fps = 15;
            }
            resolution = mDevice.getCapabilities().getCamCapabilities().getResolutionByWidth(1280);
        }
        modifyCameraWithSettings(quality, fps, resolution);
    }

    /**
     * Central sink for every setting change. It clamps quality and fps to the device capability
     * range, updates the current fields, notifies the listener, and builds a '+'-joined property
     * string. If anything changed, it reports the previous settings, sends the string to the
     * device and stamps settingsSetTime. A quality or fps of 0 or less, or a null resolution,
     * leaves that field out. Example: quality 3, fps 15.0 and a resolution at position 2 give
     * QTY=3+FPS=15+SIZE=2+SAVE=0.
     */
    private void modifyCameraWithSettings(int quality, double fps, Resolution resolution) {
        int qualityMax = mDevice.getCapabilities().getCamCapabilities().getQualityMax();
        int qualityMin = mDevice.getCapabilities().getCamCapabilities().getQualityMin();
        double fpsMax = mDevice.getCapabilities().getCamCapabilities().getFpsMax();
        double fpsMin = mDevice.getCapabilities().getCamCapabilities().getFpsMin();

        // Captured before any field changes, so the report sent below describes the settings being
        // replaced rather than the new ones.
        String jsonDescr = settingsJsonString();

        String propStr = "";

        if (quality > 0) {
            int newQuality = quality;
            if (quality > qualityMax) {
                newQuality = qualityMax;
            }
            // The minimum check runs after the maximum check, so if a device reported a minimum
            // above its maximum, the minimum would win.
            if (newQuality < qualityMin) {
                newQuality = qualityMin;
            }
            mCurrentQuality = newQuality;
            // directly send new quality to Application
            if (mListener != null) {
                mListener.onNewVideoQuality(newQuality);
            }
            propStr += String.format(Locale.US, "QTY=%d", mCurrentQuality);
        }

        if (fps > 0) {
            double newFps = fps;
            if (fps > fpsMax) {
                newFps = fpsMax;
            }
            if (newFps < fpsMin) {
                newFps = fpsMin;
            }
            mCurrentFPS = newFps;
            // directly send new fps to Application
            if (mListener != null) {
                mListener.onNewVideoFPS(newFps);
            }
            if (propStr.length() == 0) {
                propStr += "FPS=";
            } else {
                propStr += "+FPS=";
            }
            // Whole values print without decimals and others with one: 15.0 becomes 15, and 12.5
            // stays 12.5.
            if (CameraInfoUtils.isZeroAfterDecimal(mCurrentFPS)) {
                propStr += String.format(Locale.US, "%.0f", mCurrentFPS);
            } else {
                propStr += String.format(Locale.US, "%.1f", mCurrentFPS);
            }
        }

        if (resolution != null) {
            // Width and height are written under the lock because updateReceivedDataSize writes
            // them from other threads.
            synchronized (mUpdateDataLock) {
                currentResolution = resolution;
                mCurrentWidth = resolution.getWidth();
                mCurrentHeight = resolution.getHeight();
            }

            // The SIZE field carries the resolution's position in the capability list, not its
            // pixel size.
            int resPos = mDevice.getCapabilities().getCamCapabilities().getResolutionPosition(resolution);
            if (propStr.length() == 0) {
                propStr += String.format("SIZE=%s", resPos);
            } else {
                propStr += String.format("+SIZE=%s", resPos);
            }
        }

        if (propStr.length() > 0) {
            propStr += "+SAVE=0";

            LogUtils.println(TAG, "Auto adjust change camera setting: " + propStr);
            LogUtils.println(TAG, "Auto adjust change camera setting Quality: " + mCurrentQuality + ", FPS : " + mCurrentFPS);

            // send previous settings report if needed
            if (settingsSetTime > 0) {
                sendAutoAdjustSettingsWithDescr(jsonDescr);
            }
            ContactManager.getInstance().sendModifyDeviceCommand(mDevice.getDeviceAlias(), propStr);
            // Starts the clock that the next report turns into seconds-in-effect.
            settingsSetTime = System.currentTimeMillis();
        }
    }

    /**
     * Example output: {"quality":"2","fps":"15.0","res":"1280x720"}. fps is a double concatenated
     * as text, so it keeps its ".0".
     */
    private String settingsJsonString() {
        String res = "{";
        res += "\"quality\":" + "\"" + mCurrentQuality + "\",";
        res += "\"fps\":" + "\"" + mCurrentFPS + "\",";
        res += "\"res\":" + "\"" + mCurrentWidth + "x" + mCurrentHeight + "\"";
        res += "}";

        return res;
    }

    private void sendAutoAdjustSettingsWithDescr(String jsonDescr) {
        if (jsonDescr.isEmpty()) {
            return;
        }

        final LogItem item = new LogItem();

        AuthenticationManager authManager = AuthenticationManager.getInstance();
        if (authManager != null) {
            RenrizaUser currentUser = authManager.getCurrentUser();
            if (currentUser != null) {
                item.setUserAlias(currentUser.getAlias());
            }
        }

        item.setDeviceAlias(mDevice.getDeviceAlias());
        item.setLogType(LogItem.LogType.INFO);
        item.setCategory("live_stream");
        item.setAction("media_auto_adjust");
        item.setDescr(jsonDescr);
        // Seconds the described settings were in effect, measured from settingsSetTime up to now.
        item.setData1((int) ((System.currentTimeMillis() - settingsSetTime) / 1000));
        String modelStr = mDevice.getModelName();
        if (modelStr != null && !modelStr.isEmpty()) {
            item.setData2(modelStr);
        }
        // Switching on a null enum throws NullPointerException, so setInitialValues must have
        // stored a connection type first.
        switch(mConnectionType){
            case RTP:
                item.setCode("VPRA");
                break;
            case RTP_SERVER_RELAY:
                item.setCode("VSRA");
                break;
            case SERVER_RELAY:
                item.setCode("VSTA");
                break;
        }

        // Identifies the host app by package name, label and version name. A missing package only
        // prints a stack trace, and the log is sent without a version.
        if (SdkConfig.getAppContext() != null) {
            ApplicationInfo ai = SdkConfig.getAppContext().getApplicationInfo();
            if (ai != null) {
                item.setClientAppId(ai.packageName);
                PackageManager pm = SdkConfig.getAppContext().getPackageManager();
                if (pm != null) {
                    item.setClientAppName(ai.loadLabel(pm).toString());
                    try {
                        PackageInfo pi = pm.getPackageInfo(ai.packageName, 0);
                        item.setClientAppVersion(pi.versionName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The post outcome is ignored; a failed log post does not affect streaming or the
        // adjustment state.
        ActivityLogManager.sendLog(item, new ActivityLogManager.LogPostListener() {
            @Override
            public void onLogPostSucceeded() {
            }

            @Override
            public void onLogPostFailed(int reason, ErrorResponse errorResp) {
            }
        });
    }

    private void startBitRateCalculationTimer() {
        // Cancels any earlier timer so only one calculation task runs, then zeroes the counters so
        // the first window starts clean.
        stopBitRateCalculationTimer();

        mReceivedDataSize = 0;
        mReceivedFrameCount = 0;
        mAdjustReceivedDataSize = 0;
        mCalculateTimerCount = 0;

        TimerTask calcBitrateTask = new TimerTask() {
            @Override
            public void run() {
                // Only the timer thread touches this counter after start, so it is incremented
                // outside the lock.
                mCalculateTimerCount++;
                synchronized (mUpdateDataLock) {
                    LogUtils.println(TAG, "calcBitrateTask: mReceivedFrameCount=" + mReceivedFrameCount + ", mReceivedDataSize=" + mReceivedDataSize);
                    // Example: 60 frames in a 5-second window gives 12.0 fps.
                    mReceivedFPS = mReceivedFrameCount * 1.0 / BIT_RATE_CALCULATION_INTERVAL_IN_SECONDS;
                    // send FPS to app
                    if (mListener != null) {
                        mListener.onRealVideoFPS(mReceivedFPS);
                    }
                    // 640 = 5 s × 1024 / 8, turning bytes into kilobits (1024 bits each) per
                    // second. Example: 800,000 bytes in 5 s gives 1250 kbit/s.
                    mReceivedBitrate = mReceivedDataSize * 1.0 / 640; // bytes over 5 seconds to kbit per second
                    // The window is added to the adjust total before zeroing, so no bytes are lost
                    // between the two measurements.
                    mAdjustReceivedDataSize += mReceivedDataSize;
                    mReceivedDataSize = 0;
                    mReceivedFrameCount = 0;
                }

                double adjustBitrate;
                if (mConnectionType == MediaConnectionManager.MediaConnType.RTP) {
                    // 1920 = 15 × 128 and 1280 = 10 × 128, the same bytes-to-kbit/s conversion
                    // over the 3- or 2-window adjust period. On ticks that are not adjust ticks
                    // the sum is still partial, but it is only read on adjust ticks.
                    adjustBitrate = mAdjustReceivedDataSize * 1.0 / 1920; // bytes over 15 seconds to kbit per second
                } else {
                    adjustBitrate = mAdjustReceivedDataSize * 1.0 / 1280; // bytes over 10 seconds to kbit per second
                }
                mAdjustBitrate = adjustBitrate;

                boolean autoAdjust;
                if (mConnectionType == MediaConnectionManager.MediaConnType.RTP) {
                    autoAdjust = ((mCalculateTimerCount % RTP_AUTO_ADJUST_RUNNING_TIMER_COUNT) == 0);
                } else {
                    autoAdjust = ((mCalculateTimerCount % AUTO_ADJUST_RUNNING_TIMER_COUNT) == 0);
                }

                if (autoAdjust) {
                    // Cleared on every adjust tick, even when no change follows, so each decision
                    // uses only the latest 10 or 15 seconds.
                    mAdjustReceivedDataSize = 0;
                    // check FPS to auto adjust resolution and quality
                    double fpsJitter = (mCameraFPS - mReceivedFPS) / mCameraFPS;
                    LogUtils.println(TAG, "calcBitrateTask: mCameraFPS=" + mCameraFPS + ", mReceivedFPS=" + mReceivedFPS + ", fpsJitter=" + fpsJitter);
                    if (fpsJitter < 0 || fpsJitter > 0.2) {
                        // The setting is checked on every tick, so turning auto adjust off stops
                        // changes at once. The return ends only this run; the timer keeps
                        // measuring and reporting received fps.
                        if (!mDevice.getSettings().getCamSettings().isVideoAutoAdjustEnabled()) {
                            return;
                        }

                        // Calculations run on the timer thread and read mCurrentWidth,
                        // mCurrentQuality and mAdjustBitrate from this tick. Imogen-X860, AIT8328
                        // and Chicony models receive fpsJitter as their argument.
                        String modelName = mDevice.getModelName();
                        if (modelName.equals("Imogen-I")) {
                            calculateA100Values(fpsJitter);
                        } else if (modelName.equals("Imogen-II")) {
                            calculateA200Values(fpsJitter);
                        } else if (modelName.equals("Imogen-IV")) {
                            calculateA200HDValues(fpsJitter);
                        } else if (modelName.equals("Imogen-V")
                                || modelName.equals("Imogen-VI")
                                || modelName.equals("Imogen-VII")
                                || modelName.equals("Imogen-VIII")
                                || modelName.equals("Imogen-IX")
                                || modelName.equals("Imogen-XI")
                                || modelName.equals("Imogen-XIII")
                                        ) {
                            calculateA3XXA4XXValues(fpsJitter);
                        } else if (modelName.equals("Imogen-A5")
                                || modelName.equals("Imogen-A51")) {
                            calculateA5XXValues(fpsJitter);
                        } else if (modelName.equals("Imogen-X860-I")
                                || modelName.equals("Imogen-X860-IV")) {
                            calculateA350Values(fpsJitter);
                        } else if (modelName.equals("Imogen-AIT8328-I")
                                || modelName.equals("Imogen-AIT8328-II")
                                || modelName.equals("Imogen-AIT8328-III")
                                || modelName.equals("Imogen-AIT8328-IV")) {
                            calculateA633Values(fpsJitter);
                        } else if (modelName.equals("Chicony-MSC528-I")
                                || modelName.equals("Chicony-MSC528-II")) {
                            calculateH10Values(fpsJitter);
                        } else if (modelName.equals("Alpha-RTL8715AQD-I")) {
                            // alpha camera does not auto adjust here
                        } else {
                            LogUtils.println("Unsupported camera model:" + modelName);
                        }
                    } else {
                        LogUtils.println(TAG, "calcBitrateTask: acceptable fpsJitter, no need to adjust");
                    }
                }
            }
        };

        mCalcBitrateTimer = new Timer();
        // Fixed-rate scheduling keeps the 5-second spacing that the divisors above assume, even if
        // one run is delayed.
        mCalcBitrateTimer.scheduleAtFixedRate(calcBitrateTask, BIT_RATE_CALCULATION_INTERVAL, BIT_RATE_CALCULATION_INTERVAL);
    }

    private void stopBitRateCalculationTimer() {
        if (mCalcBitrateTimer != null) {
            // Cancelling stops further runs; a run already in progress finishes.
            mCalcBitrateTimer.cancel();
            mCalcBitrateTimer = null;
        }
    }

    private void calculateA100Values(double fpsJitter) {
        // no auto adjust for this model
    }

    private void calculateA200Values(double fpsJitter) {
        // no auto adjust for this model
    }

    /**
     * Compares the expected bitrate for the current quality, camera frame rate and size with the
     * measured one, then steps down or up through the table. The factor 3 makes a 640-wide stream
     * expect one third of the table value.
     */
    private void calculateA200HDValues(double fpsJitter) {
        // bitrate for each quality level
        int settingBitrateTable[] = {0, 420, 700, 980, 1400, 2100};
        // 640 * 480 * 3 equals 1280 * 720
        int factor = 3;

        // The table holds the bitrate at 10 fps, where (15 + 2·10)/35 is 1. The pixel term divides
        // by 640×480×3, which equals 1280×720 (921,600). mCurrentQuality indexes a 6-entry table,
        // so it must be 0 to 5.
        double settingBitrate = (settingBitrateTable[mCurrentQuality] * (15 + 2 * mCameraFPS) / 35) * (mCurrentWidth * mCurrentHeight) / (640 * 480 * factor);
        // Positive means less arrived than expected. Example: expected 1000 and measured 700 give
        // 0.3.
        double bitrateJitter = (settingBitrate - mAdjustBitrate) / settingBitrate;
        LogUtils.println(TAG, "----- setting bitrate:" + settingBitrate);
        LogUtils.println(TAG, "----- received bitrate:" + mReceivedBitrate);
        LogUtils.println(TAG, "----- adjust bitrate:" + mAdjustBitrate);
        LogUtils.println(TAG, "----- jitter:" + bitrateJitter);
        // The frame and bitrate signals disagree (e.g. frames arriving faster than generated while
        // bitrate falls short), so no change is made.
        if ((fpsJitter < 0 && bitrateJitter > 0) || (fpsJitter > 0 && bitrateJitter < 0)) {
            LogUtils.println(TAG, "----- fpsJitter=" + fpsJitter + ", bitrateJitter=" + bitrateJitter + ", no need to adjust");
            return;
        }

        // Asymmetric thresholds: a shortfall of 25% or more steps down, while an excess of 10% or
        // more steps up.
        if (bitrateJitter >= 0.25) {
            adjustDownValues(settingBitrateTable, 3);
        } else if (bitrateJitter <= -0.1) {
            adjustUpValues(settingBitrateTable, 3);
        } else {
            // acceptable bitrate, no need to adjust
            return;
        }
        // currentResolution is passed so the SIZE field is resent unchanged along with the new
        // quality and fps.
        modifyCameraWithSettings(mCalculatedQuality, mCalculatedFPS, currentResolution);
    }

    /**
     * Moves quality one step toward whichever bound the jitter points to and leaves fps and
     * resolution alone. The caller only gets here with jitter below 0 or above 0.2, so values
     * between 0.2 and 0.25 return without change.
     */
    private void calculateA350Values(double bitrateJitter) {
        double receivedBitrate = mReceivedBitrate;
        LogUtils.println(TAG, "----- received bitrate:" + receivedBitrate);
        LogUtils.println(TAG, "----- adjust bitrate:" + mAdjustBitrate);
        int qualityMax = mDevice.getCapabilities().getCamCapabilities().getQualityMax();
        int qualityMin = mDevice.getCapabilities().getCamCapabilities().getQualityMin();

        // -1 marks "no change". At qualityMin or qualityMax it stays -1, so
        // modifyCameraWithSettings builds an empty string and sends nothing.
        mCalculatedQuality = -1;
        if (bitrateJitter >= 0.25) {
            if (mCurrentQuality != qualityMin) {
                mCalculatedQuality = mCurrentQuality - 1;
            }
        } else if (bitrateJitter <= -0.2) {
            if (mCurrentQuality != qualityMax) {
                mCalculatedQuality = mCurrentQuality + 1;
            }
        } else {
            // acceptable bitrate, no need to adjust
            return;
        }
        // fps -1 and a null resolution leave only QTY in the command.
        modifyCameraWithSettings(mCalculatedQuality, -1, null);
    }

    /**
     * Steps quality exactly as calculateA350Values does.
     */
    private void calculateA633Values(double bitrateJitter) {
        double receivedBitrate = mReceivedBitrate;
        LogUtils.println(TAG, "----- received bitrate:" + receivedBitrate);
        LogUtils.println(TAG, "----- adjust bitrate:" + mAdjustBitrate);
        int qualityMax = mDevice.getCapabilities().getCamCapabilities().getQualityMax();
        int qualityMin = mDevice.getCapabilities().getCamCapabilities().getQualityMin();

        mCalculatedQuality = -1;
        if (bitrateJitter >= 0.25) {
            if (mCurrentQuality != qualityMin) {
                mCalculatedQuality = mCurrentQuality - 1;
            }
        } else if (bitrateJitter <= -0.2) {
            if (mCurrentQuality != qualityMax) {
                mCalculatedQuality = mCurrentQuality + 1;
            }
        } else {
            // acceptable bitrate, no need to adjust
            return;
        }
        modifyCameraWithSettings(mCalculatedQuality, -1, null);
    }

    /**
     * Steps quality exactly as calculateA350Values does.
     */
    private void calculateH10Values(double bitrateJitter) {
        double receivedBitrate = mReceivedBitrate;
        LogUtils.println(TAG, "----- received bitrate:" + receivedBitrate);
        LogUtils.println(TAG, "----- adjust bitrate:" + mAdjustBitrate);
        int qualityMax = mDevice.getCapabilities().getCamCapabilities().getQualityMax();
        int qualityMin = mDevice.getCapabilities().getCamCapabilities().getQualityMin();

        mCalculatedQuality = -1;
        if (bitrateJitter >= 0.25) {
            if (mCurrentQuality != qualityMin) {
                mCalculatedQuality = mCurrentQuality - 1;
            }
        } else if (bitrateJitter <= -0.2) {
            if (mCurrentQuality != qualityMax) {
                mCalculatedQuality = mCurrentQuality + 1;
            }
        } else {
            // acceptable bitrate, no need to adjust
            return;
        }
        modifyCameraWithSettings(mCalculatedQuality, -1, null);
    }

    /**
     * Same decision as calculateA200HDValues with a higher bitrate table, a 1280×720 divisor and
     * factor 4 for non-1280 widths. Example at 1280×720, quality 2, camera 20 fps: 840 × 55 / 35 =
     * 1320 expected. With 900 measured, the jitter is about 0.32, so it adjusts down.
     */
    private void calculateA3XXA4XXValues(double fpsJitter) {
        // bitrate for each quality level
        int settingBitrateTable[] = {0, 560, 840, 1200, 1640, 2160};

        double settingBitrate = (settingBitrateTable[mCurrentQuality] * (15 + 2 * mCameraFPS) / 35) * (mCurrentWidth * mCurrentHeight) / (1280 * 720);
        double bitrateJitter = (settingBitrate - mAdjustBitrate) / settingBitrate;
        LogUtils.println(TAG, "----- setting bitrate:" + settingBitrate);
        LogUtils.println(TAG, "----- received bitrate:" + mReceivedBitrate);
        LogUtils.println(TAG, "----- adjust bitrate:" + mAdjustBitrate);
        LogUtils.println(TAG, "----- jitter:" + bitrateJitter);
        if ((fpsJitter < 0 && bitrateJitter > 0) || (fpsJitter > 0 && bitrateJitter < 0)) {
            LogUtils.println(TAG, "----- fpsJitter=" + fpsJitter + ", bitrateJitter=" + bitrateJitter + ", no need to adjust");
            return;
        }

        if (bitrateJitter >= 0.25) {
            adjustDownValues(settingBitrateTable, 4);
        } else if (bitrateJitter <= -0.1) {
            adjustUpValues(settingBitrateTable, 4);
        } else {
            // acceptable bitrate, no need to adjust
            return;
        }
        modifyCameraWithSettings(mCalculatedQuality, mCalculatedFPS, currentResolution);
    }

    /**
     * Same decision as calculateA3XXA4XXValues with a lower table. Example at quality 2, 10 fps
     * and 1280×720: 480 expected, so 360 measured gives jitter 0.25 and a step down.
     */
    private void calculateA5XXValues(double fpsJitter) {
        // bitrate for each quality level
        int settingBitrateTable[] = {0, 240, 480, 720, 960, 1200};

        double settingBitrate = (settingBitrateTable[mCurrentQuality] * (15 + 2 * mCameraFPS) / 35) * (mCurrentWidth * mCurrentHeight) / (1280 * 720);
        double bitrateJitter = (settingBitrate - mAdjustBitrate) / settingBitrate;
        LogUtils.println(TAG, "----- setting bitrate:" + settingBitrate);
        LogUtils.println(TAG, "----- received bitrate:" + mReceivedBitrate);
        LogUtils.println(TAG, "----- adjust bitrate:" + mAdjustBitrate);
        LogUtils.println(TAG, "----- jitter:" + bitrateJitter);
        if ((fpsJitter < 0 && bitrateJitter > 0) || (fpsJitter > 0 && bitrateJitter < 0)) {
            LogUtils.println(TAG, "----- fpsJitter=" + fpsJitter + ", bitrateJitter=" + bitrateJitter + ", no need to adjust");
            return;
        }

        if (bitrateJitter >= 0.25) {
            adjustDownValues(settingBitrateTable, 4);
        } else if (bitrateJitter <= -0.1) {
            adjustUpValues(settingBitrateTable, 4);
        } else {
            // acceptable bitrate, no need to adjust
            return;
        }
        modifyCameraWithSettings(mCalculatedQuality, mCalculatedFPS, currentResolution);
    }

    private void calculateH30Values(double fpsJitter) {
        // bitrate for each quality level
        int settingBitrateTable[] = {0, 180, 300, 420, 660, 900};

        double settingBitrate = (settingBitrateTable[mCurrentQuality] * (15 + 2 * mCameraFPS) / 35) * (mCurrentWidth * mCurrentHeight) / (1280 * 720);
        double bitrateJitter = (settingBitrate - mAdjustBitrate) / settingBitrate;
        LogUtils.println(TAG, "----- setting bitrate:" + settingBitrate);
        LogUtils.println(TAG, "----- received bitrate:" + mReceivedBitrate);
        LogUtils.println(TAG, "----- adjust bitrate:" + mAdjustBitrate);
        LogUtils.println(TAG, "----- jitter:" + bitrateJitter);
        if ((fpsJitter < 0 && bitrateJitter > 0) || (fpsJitter > 0 && bitrateJitter < 0)) {
            LogUtils.println(TAG, "----- fpsJitter=" + fpsJitter + ", bitrateJitter=" + bitrateJitter + ", no need to adjust");
            return;
        }

        if (bitrateJitter >= 0.25) {
            adjustDownValues(settingBitrateTable, 4);
        } else if (bitrateJitter <= -0.1) {
            adjustUpValues(settingBitrateTable, 4, 5);
        } else {
            // acceptable bitrate, no need to adjust
            return;
        }
        modifyCameraWithSettings(mCalculatedQuality, mCalculatedFPS, currentResolution);
    }

    /**
     * Picks the first setting whose expected bitrate fits within mAdjustBitrate, trying in order:
     * lower quality at the current fps; lower fps down to 12; lower quality at 12 fps; then lower
     * fps down to the device minimum; finally quality 1 at 5 fps. Example: server relay, 1280
     * wide, quality 2, 20 fps, table 840, measured 900. Stage one cannot go below 2. Stage two
     * tries 19 to 12 fps, and even 12 needs 936. Stage three tries quality 1 at 560×39/35 = 624,
     * so the result is quality 1 at 12 fps.
     */
    private void adjustDownValues(int[] bitrateTable, int factor) {
        // 0 means "leave unchanged" to modifyCameraWithSettings, so a quality-only result keeps
        // the current fps.
        mCalculatedFPS = 0;
        int fps = 0;
        mCalculatedQuality = 0;
        boolean adjustDone = false;

        // 1280 wide uses factor 1
        if (mCurrentWidth == 1280) {
            // At 720p the table values apply directly; other widths divide them by the caller's
            // factor.
            factor = 1;
        }

        // Both bounds come from the device capabilities. Below either one alone, the stages below
        // can still lower the other value.
        if (mCurrentQuality == mDevice.getCapabilities().getCamCapabilities().getQualityMin()
                && mCurrentFPS == mDevice.getCapabilities().getCamCapabilities().getFpsMin()) {
            LogUtils.println(TAG, "already use the lowest quality and fps setting, can't adjust down now");
            return; // at the lowest bound, can't down the value anyway.
        }

        int quality = mCurrentQuality;
        int qMin;
        if (mConnectionType == MediaConnectionManager.MediaConnType.RTP) {
            // rtp has lowest quality bound 1
            qMin = 1;
        } else {
            // server relay has lowest quality bound 2
            qMin = 2;
        }

        // lower the quality and keep the current fps
        while (quality > qMin) {
            // Decrementing before the test means the current quality itself is never re-checked,
            // and the loop stops at qMin.
            quality--;
            if (bitrateTable[quality] * (15 + mCurrentFPS * 2) / (35 * factor) <= mAdjustBitrate) {
                mCalculatedQuality = quality;
                adjustDone = true;
                break;
            }
        }

        if (!adjustDone) {
            // no match, reduce fps down to MIN_FPS at the quality reached
            fps = (int) mCurrentFPS;
            // fps is reused by stage four. It ends here at 12 if it started above 12, or at the
            // starting value otherwise.
            while (fps > MIN_FPS) {
                fps--;
                // Every operand is an int, so the expected bitrate is truncated before the
                // comparison with the measured double.
                if (bitrateTable[quality] * (15 + fps * 2) / (35 * factor) <= mAdjustBitrate) {
                    mCalculatedQuality = quality;
                    mCalculatedFPS = fps;
                    adjustDone = true;
                    break;
                }
            }
        }

        if (!adjustDone) {
            // return fps to 12 and reduce quality to lowest
            while (quality > mDevice.getCapabilities().getCamCapabilities().getQualityMin()) {
                quality--;
                // 39 is 15 + 2 × 12, the frame-rate term at MIN_FPS. This stage may go below qMin,
                // down to the device minimum quality.
                if (bitrateTable[quality] * 39 / (35 * factor) <= mAdjustBitrate) {
                    mCalculatedQuality = quality;
                    mCalculatedFPS = MIN_FPS;
                    adjustDone = true;
                    break;
                }
            }
        }

        if (!adjustDone) {
            // reduce the fps to the lowest bound
            while (fps > mDevice.getCapabilities().getCamCapabilities().getFpsMin()) {
                // Runs at the lowest quality stage three reached, stepping fps down from where
                // stage two left it.
                fps--;
                if (bitrateTable[quality] * (15 + fps * 2) / (35 * factor) <= mAdjustBitrate) {
                    mCalculatedQuality = quality;
                    mCalculatedFPS = fps;
                    adjustDone = true;
                    break;
                }
            }
        }

        if (!adjustDone) {
            // we are at the lowest bound
            mCalculatedQuality = 1;
            // Reached only when even the device minimums do not fit the measured bitrate.
            mCalculatedFPS = FALCON_MIN_FPS;
        }
    }

    private void adjustUpValues(int[] bitrateTable, int factor) {
        // -1 disables the quality cap applied at the end of the three-argument form.
        adjustUpValues(bitrateTable, factor, -1);
    }

    /**
     * Raises fps by up to three steps at the current quality, then tries one quality step, keeping
     * the highest fps whose expected bitrate still fits. Only 1280 and 640 widths are handled. For
     * any other width both outputs stay 0, and the caller's command then carries only SIZE.
     * Example: 1280 wide, table 840/1200, quality 2, 12 fps, 1300 measured. Steps to 15 fps all
     * fit (1080). Quality 3 at 12 fps needs 1337 > 1300, so the result is quality 2 at 15 fps.
     */
    private void adjustUpValues(int[] bitrateTable, int factor, int maxQuality) {
        mCalculatedFPS = 0;
        mCalculatedQuality = 0;
        boolean adjustDone = false;

        if (mCurrentWidth == 1280) {
            // 1280 wide uses factor 1
            factor = 1;
            int startQuality = mCurrentQuality;
            int startFPS = (int)mCurrentFPS;
            // The ceiling is the smallest of 20, the platform's 720p decode limit and the device
            // maximum.
            double fpsMax = Math.min(MAX_FPS, Math.min(mMaxVideoDecoder720PFPS, mDevice.getCapabilities().getCamCapabilities().getFpsMax()));

            // raise the fps by at most FPS_UP_STEP_LIMIT steps
            for (int s = startFPS, step = 0; step < FPS_UP_STEP_LIMIT && s < fpsMax; step++) {
                s++;
                int q = startQuality;
                // Finds the first fps whose expected bitrate exceeds the measurement, then keeps s
                // - 1, the highest that fits. If that equals startFPS, the frame rate is
                // unchanged.
                if (bitrateTable[q] * (15 + s * 2) / (35 * factor) > mAdjustBitrate) {
                    mCalculatedQuality = q;
                    mCalculatedFPS = s - 1;
                    adjustDone = true;
                    break;
                }
            }
            if (!adjustDone) {
                if (startQuality < MAX_720P_QUALITY) {
                    int q = startQuality + 1;
                    // Checks that the next quality fits at the unchanged frame rate before raising
                    // fps at that quality.
                    if (bitrateTable[q] * (15 + startFPS*2) / (35 * factor) <= mAdjustBitrate) {
                        // not reach limit yet, raise the fps at the next quality
                        for (int s = startFPS, step = 0; step < FPS_UP_STEP_LIMIT && s < fpsMax; step++) {
                            s++;
                            if (bitrateTable[q] * (15 + s * 2) / (35 * factor) > mAdjustBitrate) {
                                mCalculatedQuality = q;
                                mCalculatedFPS = s - 1;
                                adjustDone = true;
                                break;
                            }
                        }

                        if (!adjustDone) {
                            // still find nothing, use the next quality with higher fps
                            mCalculatedQuality = q;
                            adjustDone = true;
                            // Here mCurrentFPS + 3 is not limited by the fpsMax ceiling; only the
                            // device maximum is applied later by modifyCameraWithSettings.
                            mCalculatedFPS = mCurrentFPS + FPS_UP_STEP_LIMIT;
                        }
                    } else {
                        // next quality is too high, keep the quality with higher fps
                        mCalculatedQuality = q - 1;
                        adjustDone = true;
                        mCalculatedFPS = startFPS + FPS_UP_STEP_LIMIT;
                    }
                } else {
                    // already at the highest quality, raise the fps
                    mCalculatedQuality = startQuality;
                    adjustDone = true;
                    mCalculatedFPS = mCurrentFPS + FPS_UP_STEP_LIMIT;
                }
            }
        } else if (mCurrentWidth == 640) {
            int startQuality = mCurrentQuality;
            int startFPS = (int)mCurrentFPS;
            double fpsMax = Math.min(MAX_FPS, Math.min(mMaxVideoDecoderVGAFPS, mDevice.getCapabilities().getCamCapabilities().getFpsMax()));

            // raise the fps by at most FPS_UP_STEP_LIMIT steps
            for (int s = startFPS, step = 0; step < FPS_UP_STEP_LIMIT && s < fpsMax; step++) {
                s++;
                int q = startQuality;
                if (bitrateTable[q] * (15 + s * 2) / (35 * factor) > mAdjustBitrate) {
                    mCalculatedQuality = q;
                    mCalculatedFPS = s - 1;
                    adjustDone = true;
                    break;
                }
            }
            if (!adjustDone) {
                if (startQuality < MAX_VGA_QUALITY) {
                    int q = startQuality + 1;
                    if (bitrateTable[q] * (15 + startFPS*2) / (35 * factor) <= mAdjustBitrate) {
                        // not reach limit yet, raise the fps at the next quality
                        for (int s = startFPS, step = 0; step < FPS_UP_STEP_LIMIT && s < fpsMax; step++) {
                            s++;
                            if (bitrateTable[q] * (15 + s * 2) / (35 * factor) > mAdjustBitrate) {
                                mCalculatedQuality = q;
                                mCalculatedFPS = s - 1;
                                adjustDone = true;
                                break;
                            }
                        }

                        if (!adjustDone) {
                            // still find nothing, use the next quality with higher fps
                            mCalculatedQuality = q;
                            adjustDone = true;
                            mCalculatedFPS = mCurrentFPS + FPS_UP_STEP_LIMIT;
                        }
                    } else {
                        // next quality is too high, keep the quality with higher fps
                        mCalculatedQuality = q - 1;
                        adjustDone = true;
                        mCalculatedFPS = startFPS + FPS_UP_STEP_LIMIT;
                    }
                } else {
                    // already at the highest quality, raise the fps
                    mCalculatedQuality = startQuality;
                    adjustDone = true;
                    mCalculatedFPS = mCurrentFPS + FPS_UP_STEP_LIMIT;
                }
            }
        }

        // Applied after either branch, so a positive maxQuality caps the quality whichever path
        // chose it.
        if (maxQuality > 0) {
            if (mCalculatedQuality > maxQuality) {
                LogUtils.println(TAG, "use maxQualityLimit " + maxQuality + " as mCalculatedQuality");
                mCalculatedQuality = maxQuality;
            }
        }
    }

    private void linearBitrateTableAdjustDown() {
        LinearBitrateTableUtility.Settings settings = LinearBitrateTableUtility.adjustUp(mDevice, mAdjustBitrate);
        if (settings == null) {
            return;
        }

        mCalculatedQuality = settings.getQuality();
        mCalculatedFPS = settings.getFps();

        int resIdx = settings.getResIndex();
        if (resIdx >= 0 && mDevice != null && mDevice.getCapabilities() != null && mDevice.getCapabilities().getCamCapabilities() != null) {
            List<Resolution> resList = mDevice.getCapabilities().getCamCapabilities().getResolutionList();
            if (resIdx < resList.size()) {
                currentResolution = resList.get(resIdx);
            }
        }
    }

    private void linearBitrateTableAdjustUp() {
        LinearBitrateTableUtility.Settings settings = LinearBitrateTableUtility.adjustDown(mDevice, mAdjustBitrate);
        if (settings == null) {
            return;
        }

        mCalculatedQuality = settings.getQuality();
        mCalculatedFPS = settings.getFps();

        int resIdx = settings.getResIndex();
        if (resIdx >= 0 && mDevice != null && mDevice.getCapabilities() != null && mDevice.getCapabilities().getCamCapabilities() != null) {
            List<Resolution> resList = mDevice.getCapabilities().getCamCapabilities().getResolutionList();
            if (resIdx < resList.size()) {
                currentResolution = resList.get(resIdx);
            }
        }
    }

    /**
     * Lowers quality one step at a time down to MIN_QUALITY. Only then does it drop fps in tiers:
     * above 15 to 15, above 10 to 10, otherwise to 5. Example at quality 1: 20 fps becomes 15,
     * then 10, then 5, and the next call stops at the quality 1 / 5 fps floor.
     */
    private void decreaseQualityAndFps() {
        double newFps = mCurrentFPS;
        int newQuality = mCurrentQuality;

        // try decresing quality first
        if (mCurrentQuality == MIN_QUALITY && mCurrentFPS == FALCON_MIN_FPS) {
            LogUtils.println(TAG, "************ NetworkStatistic: already at lowest quality and fps ************");
            return;
        }
        if (mCurrentQuality > MIN_QUALITY) {
            newQuality = newQuality - 1;
        } else {
            if (mCurrentFPS > PREFER_FPS && mCurrentFPS <= 20) {
                newFps = PREFER_FPS;
            } else if (mCurrentFPS > 10 && mCurrentFPS <= PREFER_FPS) {
                newFps = 10;
            } else {
                newFps = FALCON_MIN_FPS;
            }
        }

        LogUtils.println(TAG, "************ NetworkStatistic: decrease quality: " + newQuality + ", Fps: " + newFps + " ************");
        // currentResolution is passed, so each step resends the current SIZE along with the new
        // quality and fps.
        modifyCameraWithSettings(newQuality, newFps, currentResolution);
    }

    /**
     * Raises fps first in tiers (5 to 10, 10 to 15, 15 or more to 20) until it reaches MAX_FPS 20.
     * After that, each call adds one quality level up to 5. Example: quality 2 at 10 fps goes to
     * 15 fps, then 20 fps, then quality 3.
     */
    private void increaseQualityAndFps() {
        double newFps = mCurrentFPS;
        int newQuality = mCurrentQuality;

        // try increasing fps first
        if (mCurrentQuality == MAX_QUALITY && mCurrentFPS == MAX_FPS) {
            LogUtils.println(TAG, "************ NetworkStatistic: already at highest quality and fps ************");
            return;
        }
        if (mCurrentFPS < MAX_FPS) {
            if (mCurrentFPS >= PREFER_FPS) {
                newFps = MAX_FPS;
            } else if (mCurrentFPS >= 10) {
                newFps = PREFER_FPS;
            } else if (mCurrentFPS >= FALCON_MIN_FPS) {
                newFps = 10;
            } else {
                newFps = FALCON_MIN_FPS;
            }
        } else {
            // Device capability limits still apply afterwards in modifyCameraWithSettings, so the
            // sent quality may be lower than MAX_QUALITY.
            if (mCurrentQuality < MAX_QUALITY) {
                newQuality++;
            } else {
                newQuality = MAX_QUALITY;
            }
        }

        LogUtils.println(TAG, "************ NetworkStatistic: increase quality: " + newQuality + ", Fps: " + newFps + " ************");
        modifyCameraWithSettings(newQuality, newFps, currentResolution);
    }
}
