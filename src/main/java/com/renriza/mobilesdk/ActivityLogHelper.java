/*
 * Collects timestamped milestone entries for one video and one audio media connection into two
 * JSON descriptions, and posts each description as an activity log item. Callers start a log with
 * startVideoLog or startAudioLog. Milestone setters and the error helpers then append entries
 * through the add...DescriptionItem methods, which do nothing until the matching log is started. A
 * flush adds the media type and, on success, the last connection type as resultCode, hands the
 * description to postMediaConnectionLog, then resets that side's flags, index and base time.
 * postMediaConnectionLog wraps the JSON with user, device and client app details and passes it to
 * ActivityLogManager.sendLog, with this helper as listener. Methods that touch the descriptions
 * lock on this instance; the plain flag setters and getters do not.
 */
package com.renriza.mobilesdk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings({"unused", "SpellCheckingInspection"})
public class ActivityLogHelper implements ActivityLogManager.LogPostListener {
    private final static String TAG = ActivityLogHelper.class.getSimpleName();

    // Shared instance returned by getInstance; it is created when the class loads, which also
    // starts its background thread.
    private static final ActivityLogHelper helper = new ActivityLogHelper();

    // minimum time (ms) since the video log began for it to be flushed on stop instead of reset
    private static final int THRESHOLD_FLUSH_LOG_ON_STOP = 5000;

    // Device alias copied into every posted media log; it stays null until setDeviceAlias is
    // called.
    private String deviceAlias;
    // Gates the video add method and the video milestone setters; it is set by startVideoLog and
    // cleared only by resetVideoLog.
    private boolean videoLogStarted = false;
    private boolean audioLogStarted = false;

    // flags used for keeping connection log entries
    private boolean gotAcceptVideoReceive = false;
    private boolean establishedVideoConnection = false;
    private boolean gotFirstIncomingVideoData = false;
    private boolean gotFirstVideoData = false;
    private boolean gotFirstKeyFrame = false;
    private boolean decodedFirstKeyFrame = false;
    // Number of skipped frames, reported in the key frame entry under sk and zeroed by
    // resetVideoFlags.
    private long framesSkipped = 0;

    private boolean gotAcceptAudioReceive = false;
    private boolean establishedAudioConnection = false;
    private boolean gotFirstIncomingAudioData = false;
    private boolean gotFirstAudioData = false;

    // Prefix for every video entry's cn value and the resultCode of a successful video flush; if
    // it is null, string concatenation puts the text null into the entries.
    private String lastVideoConnectionType;
    private String lastAudioConnectionType;

    // the descriptions (data structures) for the video and audio connection activity log items
    private JsonObject videoDescription = new JsonObject();
    private JsonObject audioDescription = new JsonObject();
    // Count of entries added since the last reset; the value 1 marks the first entry, which also
    // gets the absolute tm timestamp.
    private int videoSequenceNumber = 0;
    private int audioSequenceNumber = 0;
    // Epoch ms of the first video entry; later entries are named by their offset from it, and 0
    // means no entry has been added since the last reset.
    private long videoBaseTime = 0;
    private long audioBaseTime = 0;

    // handlers bound to a shared background handler thread
    private Handler videoHandler;
    private Handler audioHandler;

    public static ActivityLogHelper getInstance() {
        return helper;
    }

    // Starts one handler thread and binds both handlers to its looper, so work posted to either
    // handler runs in order on that single thread.
    public ActivityLogHelper() {
        HandlerThread handlerThread = new HandlerThread("ActivityLogThread");
        handlerThread.start();
        videoHandler = new Handler(handlerThread.getLooper());
        audioHandler = new Handler(handlerThread.getLooper());
    }

    // Appends one audio entry built from the bundle's values, named by a zero padded index and the
    // elapsed ms. For example, the third entry added 1250 ms after the first is named 02_1250.
    public void addAudioConnectionLogDescriptionItem(Bundle description) {
        synchronized (this) {
                if (audioLogStarted == false) {
                    return;
                }
                // Incremented under the lock, so each entry gets a distinct index even with
                // concurrent callers.
                audioSequenceNumber++;
                JsonObject newItem = new JsonObject();

                long currentTime = System.currentTimeMillis();
                // Only the first entry records the wall clock time in yyyyMMddHHmmssZ form and
                // sets the base time that later entries measure from.
                if (audioSequenceNumber == 1) {
                    DateFormat dateFormat = new SimpleDateFormat(
                            "yyyyMMddHHmmssZ",
                            Locale.US);
                    newItem.addProperty("tm", dateFormat.format(new Date(currentTime)));
                    audioBaseTime = currentTime;
                }

                // This is zero for the first entry, since the base time was just set to the same
                // clock reading.
                long seq_t = currentTime - audioBaseTime;

                String itemName = String.format(Locale.getDefault(), "%02d", audioSequenceNumber-1)
                        + "_" + String.valueOf(seq_t);

                try {
                    // Each bundle key becomes a property of the entry, read with getString; the
                    // callers in this class put only string values.
                    for (String key : description.keySet()) {
                        newItem.addProperty(key, description.getString(key));
                    }
                    audioDescription.add(itemName, newItem);
                    // data1 is overwritten by each entry, so after several entries it holds the
                    // latest elapsed time, which postMediaConnectionLog sends as the log's data1.
                    audioDescription.addProperty("data1", seq_t);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
        }
    }

    // standardAudioConnectionError sets resultCode and returns a state suffix, which is appended
    // to the last audio connection type as the cn value. An empty type is trimmed to just the
    // suffix, such as NC. The entry is dropped unless the audio log was started.
    public void addStandardAudioConnectionErrorLog(Error error) {

        String description = standardAudioConnectionError(error);

        if (description != null) {
            // add the appropriate log item
            Bundle bundle = new Bundle();
            bundle.putString("cn", (getLastAudioConnectionType() + description).trim() );
            addAudioConnectionLogDescriptionItem(bundle);
        }
    }

    // Video counterpart of addStandardAudioConnectionErrorLog, using the video state chain and the
    // video description.
    public void addStandardVideoConnectionErrorLog(Error error) {

        String description = standardVideoConnectionError(error);

        if (description != null) {
            // add the appropriate log item
            Bundle bundle = new Bundle();
            bundle.putString("cn", (getLastVideoConnectionType() + description).trim() );
            addVideoConnectionLogDescriptionItem(bundle);
        }
    }

    // Same naming and timing scheme as the audio method, applied to the video index, base time and
    // description.
    public void addVideoConnectionLogDescriptionItem(Bundle description) {
        synchronized (this) {
            if (videoLogStarted == false) {
                return;
            }
            videoSequenceNumber++;
            JsonObject newItem = new JsonObject();

            long currentTime = System.currentTimeMillis();
            if (videoSequenceNumber == 1) {
                DateFormat dateFormat = new SimpleDateFormat(
                        "yyyyMMddHHmmssZ",
                        Locale.US);
                newItem.addProperty("tm", dateFormat.format(new Date(currentTime)));
                videoBaseTime = currentTime;
            }

            long seq_t = currentTime - videoBaseTime;

            String itemName = String.format(Locale.getDefault(), "%02d", videoSequenceNumber-1)
                    + "_" + String.valueOf(seq_t);

            // AssertionError is an Error rather than an Exception, so it needs its own catch. It
            // is swallowed without output, while other exceptions print a trace.
            try {
                for (String key : description.keySet()) {
                    newItem.addProperty(key, description.getString(key));
                }
                videoDescription.add(itemName, newItem);
                videoDescription.addProperty("data1", seq_t);
            } catch (AssertionError e) {
                // assertion errors are ignored here
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public boolean decodedFirstKeyFrame() {
        return decodedFirstKeyFrame;
    }

    // Adding mediaType makes the description non-empty, so a flush posts even when no entries were
    // added. postMediaConnectionLog catches its own exceptions, so the reset still runs after a
    // failed build.
    public void flushAudioLog(String logType) {
        synchronized (this) {
            audioDescription.addProperty("mediaType", "A");
            // Only a success flush records the connection type as resultCode; a failed flush keeps
            // any resultCode set earlier by the standard error helper.
            if (logType.equals("action_result_success")) {
                audioDescription.addProperty("resultCode", lastAudioConnectionType);
            }
            postMediaConnectionLog(deviceAlias, logType, audioDescription);
            resetAudioLog();
        }
    }

    // Video counterpart of flushAudioLog, tagging the description with media type V.
    public void flushVideoLog(String logType) {
        synchronized (this) {
            videoDescription.addProperty("mediaType", "V");
            if (logType.equals("action_result_success")) {
                videoDescription.addProperty("resultCode", lastVideoConnectionType);
            }
            postMediaConnectionLog(deviceAlias, logType, videoDescription);
            resetVideoLog();
        }
    }

    // Posts the video log as failed if more than 5000 ms have passed since its first entry,
    // otherwise discards it. If no entry was added, videoBaseTime is 0 and the difference is the
    // whole clock value, so that case also posts.
    public void flushVideoLogOnStop() {
        long diffTime = System.currentTimeMillis() - videoBaseTime;

        if (diffTime > THRESHOLD_FLUSH_LOG_ON_STOP) {
            // post 2 logs for video
            Thread sendThread = new Thread(() -> {
                flushVideoLog("action_result_failed");
                flushVideoLog("action_result_failed");
            });
            sendThread.start();
        } else {
            resetVideoLog();
        }
    }

    public boolean getGotAcceptAudioReceive() {
        return gotAcceptAudioReceive;
    }

    public boolean getGotAcceptVideoReceive() {
        return gotAcceptVideoReceive;
    }

    public String getLastAudioConnectionType() {
        return lastAudioConnectionType;
    }

    public String getLastVideoConnectionType() {
        return lastVideoConnectionType;
    }

    public boolean gotFirstAudioData() {
        return gotFirstAudioData;
    }

    public boolean gotFirstIncomingAudioData() {
        return gotFirstIncomingAudioData;
    }

    public boolean gotFirstIncomingVideoData() {
        return gotFirstIncomingVideoData;
    }

    public boolean gotFirstKeyFrame() {
        return gotFirstKeyFrame;
    }

    public boolean gotFirstVideoData() {
        return gotFirstVideoData;
    }

    // Package private; the running count is reported as the sk value of the first key frame entry.
    void incrementFramesSkipped() {
        framesSkipped++;
    }

    public boolean isAudioLogStarted() {
        return audioLogStarted;
    }

    public boolean isVideoLogStarted() {
        return videoLogStarted;
    }

    // Logs the status code and the first error. An empty error list makes get(0) throw, and the
    // catch prints that exception instead of passing it on.
    @Override
    public void onLogPostFailed(int statusCode, ErrorResponse errorResponse) {
        try {
            LogUtils.println(TAG, "onLogPostFailed. errorCode=" + statusCode );
            if (errorResponse != null && errorResponse.getErrors() != null) {
                LogUtils.println(TAG, "response: " + errorResponse.getErrors().get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLogPostSucceeded() {
    }

    // Turns a media description into a LogItem and sends it. It returns without sending for a null
    // or empty description, a missing mediaType, or a mediaType other than A or V in either letter
    // case.
    public void postMediaConnectionLog(String deviceAlias, String result, JsonObject description) {
        try {
            if ((description == null) || (description.size() == 0)) {
                // we do not post empty descriptions
                return;
            }

            JsonElement elem = description.get("mediaType");
            JsonElement elem2 = description.get("data1");
            JsonElement elem3 = description.get("data2");
            JsonElement elem4 = description.get("resultCode");
            if (elem == null)
                return;

            String mediaType = elem.getAsString();
            if (mediaType != null && (mediaType.equalsIgnoreCase("A")
                    || mediaType.equalsIgnoreCase("V"))) {
                String json = description.toString();
                if (json != null && !json.isEmpty() && !"{}".equals(json)) {
                    LogItem log = new LogItem();
                    String userAlias = null;
                    // A missing current user surfaces as a NullPointerException, which leaves the
                    // user alias null rather than stopping the post.
                    try {
                        userAlias = AuthenticationManager.getInstance().getCurrentUser().getAlias();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    log.setUserAlias(userAlias);
                    log.setDeviceAlias(deviceAlias);
                    log.setCategory("live_stream");
                    if (mediaType.equalsIgnoreCase("V")) {
                        log.setAction("video_connection");
                    } else if (mediaType.equalsIgnoreCase("A")) {
                        log.setAction("audio_connection");
                    }
                    // result sets the code and the log type: success gives INFO, failed gives
                    // ISSUE, and any other value leaves the type unset.
                    if (result != null && !result.isEmpty()) {
                        log.setCode(result);
                        if (result.equals("action_result_success")) {
                            log.setLogType(LogItem.LogType.INFO);
                        } else if (result.equals("action_result_failed")) {
                            log.setLogType(LogItem.LogType.ISSUE);
                        }
                    }
                    if (elem2 != null) {
                        log.setData1(elem2.getAsInt());
                    }
                    if (elem3 != null) {
                        log.setData2(elem3.getAsString());
                    }
                    // A resultCode in the description replaces the code taken from result, while
                    // the log type still follows result. For example, a failed video flush after
                    // the NC case sends code notEstablishedConnection with type ISSUE.
                    if (elem4 != null) {
                        log.setCode(elem4.getAsString());
                    }
                    log.setDescr(json);
                    // Client app id, name and version come from the app context when it is
                    // available; a package lookup failure skips only the version.
                    if (SdkConfig.getAppContext() != null) {
                        ApplicationInfo appInfo = SdkConfig.getAppContext().getApplicationInfo();
                        if (appInfo != null) {
                            log.setClientAppId(appInfo.packageName);
                            PackageManager packageManager = SdkConfig.getAppContext().getPackageManager();
                            if (packageManager != null) {
                                log.setClientAppName(appInfo.loadLabel(packageManager).toString());
                                try {
                                    PackageInfo packageInfo = packageManager.getPackageInfo(
                                            appInfo.packageName, 0);
                                    log.setClientAppVersion(packageInfo.versionName);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // This helper is the listener, so the outcome of the post arrives at
                    // onLogPostFailed or onLogPostSucceeded.
                    ActivityLogManager.sendLog(log, this);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    // Clears the audio milestone flags only, without taking the lock; unlike resetAudioLog, it
    // leaves the entries, index, base time and started state unchanged.
    public void resetAudioFlags() {
        gotAcceptAudioReceive = false;
        establishedAudioConnection = false;
        gotFirstIncomingAudioData = false;
        gotFirstAudioData = false;
    }

    // Ends the audio log: entries are dropped until startAudioLog is called again, and the next
    // entry starts over at index 00 with a fresh base time.
    public void resetAudioLog() {
        synchronized (this) {
            audioLogStarted = false;
            resetAudioFlags();
            audioDescription = new JsonObject();
            audioSequenceNumber = 0;
            audioBaseTime = 0;
        }
    }

    // Clears the video milestone flags and the skipped frame count, without touching the entries
    // or the started state.
    public void resetVideoFlags() {
        gotAcceptVideoReceive = false;
        establishedVideoConnection = false;
        gotFirstIncomingVideoData = false;
        gotFirstVideoData = false;
        gotFirstKeyFrame = false;
        decodedFirstKeyFrame = false;
        framesSkipped = 0;
    }

    // Video counterpart of resetAudioLog, which also clears the skipped frame count through
    // resetVideoFlags.
    public void resetVideoLog() {
        synchronized (this) {
            videoLogStarted = false;
            resetVideoFlags();
            videoDescription = new JsonObject();
            videoSequenceNumber = 0;
            videoBaseTime = 0;
        }
    }

    // Marks the first decoded key frame with two entries, DS then SC. Reusing one bundle works
    // because each add copies the cn string into a new JSON entry before the next putString
    // replaces it.
    public void setDecodedFirstKeyFrame() {
        if (videoLogStarted == false) {
            return;
        }
        decodedFirstKeyFrame = true;
        Bundle bundle = new Bundle();
        bundle.putString("cn", (getLastVideoConnectionType() + " DS" ).trim());
        addVideoConnectionLogDescriptionItem(bundle);
        bundle.putString("cn", (getLastVideoConnectionType() + " SC" ).trim());
        addVideoConnectionLogDescriptionItem(bundle);
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    // Package private; both standard error helpers check this flag first in their state chains.
    void setEstablishedAudioConnection() {
        establishedAudioConnection = true;
    }

    void setEstablishedVideoConnection() {
        establishedVideoConnection = true;
    }

    public void setGotAcceptAudioReceive() {
        gotAcceptAudioReceive = true;
    }

    public void setGotAcceptVideoReceive() {
        gotAcceptVideoReceive = true;
    }

    // Sets the flag and appends a GD entry only while the audio log is started; before
    // startAudioLog, even the flag stays unset.
    public void setGotFirstAudioData() {
        if (audioLogStarted == false) {
            return;
        }
        gotFirstAudioData = true;
        Bundle bundle = new Bundle();
        bundle.putString("cn", (getLastAudioConnectionType() + " GD" ).trim());
        addAudioConnectionLogDescriptionItem(bundle);
    }

    // Unlike the data setters, this only sets the flag and adds no entry, and it works even before
    // the log is started.
    public void setGotFirstIncomingAudioData() {
        gotFirstIncomingAudioData = true;
    }

    public void setGotFirstIncomingVideoData() {
        gotFirstIncomingVideoData = true;
    }

    // Appends a KF entry with the frames skipped so far as sk; for example, 12 skipped frames give
    // sk 12.
    public void setGotFirstKeyFrame() {
        if (videoLogStarted == false) {
            return;
        }
        gotFirstKeyFrame = true;
        Bundle bundle = new Bundle();
        bundle.putString("cn", (getLastVideoConnectionType() + " KF" ).trim());
        bundle.putString("sk", String.valueOf(framesSkipped) );
        addVideoConnectionLogDescriptionItem(bundle);
    }

    public void setGotFirstVideoData() {
        if (videoLogStarted == false) {
            return;
        }
        gotFirstVideoData = true;
        Bundle bundle = new Bundle();
        bundle.putString("cn", (getLastVideoConnectionType() + " GD" ).trim());
        addVideoConnectionLogDescriptionItem(bundle);
    }

    // Read when cn values and the success resultCode are built, so it must be set before the
    // entries it should prefix.
    public void setLastAudioConnectionType(String lastAudioConnectionType) {
        this.lastAudioConnectionType = lastAudioConnectionType;
    }

    public void setLastVideoConnectionType(String lastVideoConnectionType) {
        this.lastVideoConnectionType = lastVideoConnectionType;
    }

    /**
     * Records a result code for the given error in the audio description and returns the
     * connection description item suffix for the current audio connection state.
     *
     * Description item values:
     *
     * NC - no connection
     * NI - no incoming packet reported
     * ND - no data packets reported
     * UE - unknown error
     *
     * @param error The error instance that is the trigger for posting the log. We examine
     *              fields of this error object to determine the appropriate result code.
     * @return The description item suffix for the audio connection state.
     */
    String standardAudioConnectionError(Error error) {
        synchronized(this) {
            String connectionDescription;

            // The checks follow the connection order, so the first missing milestone decides the
            // suffix. For example, a connection with incoming data but no media data gives ND and
            // notReceivedMediaData.
            if (establishedAudioConnection == false) {
                connectionDescription = " NC";
                audioDescription.addProperty("resultCode", "notEstablishedConnection");
            } else if (gotFirstIncomingAudioData == false) {
                connectionDescription  = " NI";
                audioDescription.addProperty("resultCode","notReceivedIncomingData");
            } else if (gotFirstAudioData == false) {
                connectionDescription = " ND";
                audioDescription.addProperty("resultCode","notReceivedMediaData");
            } else {
                connectionDescription = " UE";
                audioDescription.addProperty("resultCode", "unknownError");
            }

            // A recognised field or code overwrites the state based resultCode, but the returned
            // suffix stays state based. When a field is present, the code is not checked.
            String field = error.getField();
            if (field != null) {
                switch (field) {
                    case "requireAudioSendError":
                        audioDescription.addProperty("resultCode", "requireAudioSendError");
                        break;

                    case "acceptAudioReceiveError":
                        audioDescription.addProperty("resultCode", "acceptAudioReceiveError");
                        break;

                    case "startAudioReceiveError":
                        audioDescription.addProperty("resultCode", "startAudioReceiveError");
                        break;
                }
            } else {
                String code = error.getCode();
                if (code != null) {
                    switch (code) {
                        case "mediaConnectionFailureUnsupportedConnection":
                            audioDescription.addProperty("resultCode", "unsupportedConnection");
                            break;

                        case "mediaConnectionFailureUnsupportedProtocol":
                            audioDescription.addProperty("resultCode", "unsupportedProtocol");
                            break;
                    }
                }
            }

            return connectionDescription;
        }
    }

    /**
     * Records a result code for the given error in the video description and returns the
     * connection description item suffix for the current video connection state.
     *
     * Description item values:
     *
     * NC - no connection
     * NI - no incoming packet reported
     * ND - no data packets reported
     * NK - no keyframe packets reported
     * DF - first keyframe not decoded
     * UE - unknown error
     *
     * @param error The error instance that is the trigger for posting the log. We examine
     *              fields of this error object to determine the appropriate result code.
     * @return The description item suffix for the video connection state.
     */
    String standardVideoConnectionError(Error error) {
        synchronized (this) {
            String connectionDescription;

            // Same chain as the audio helper, with two more steps for the key frame. The DF case
            // sets no resultCode, so any resultCode already in the description stays.
            if (establishedVideoConnection == false) {
                connectionDescription = " NC";
                videoDescription.addProperty("resultCode","notEstablishedConnection");
            } else if (gotFirstIncomingVideoData == false) {
                connectionDescription  = " NI";
                videoDescription.addProperty("resultCode","notReceivedIncomingData");
            } else if (gotFirstVideoData == false) {
                connectionDescription = " ND";
                videoDescription.addProperty("resultCode","notReceivedMediaData");
            } else if (gotFirstKeyFrame == false) {
                connectionDescription = " NK";
                videoDescription.addProperty("resultCode", "notReceivedFirstKeyFrame");
            } else if (decodedFirstKeyFrame == false) {
                connectionDescription = " DF";
            } else {
                connectionDescription = " UE";
                videoDescription.addProperty("resultCode", "unknownError");
            }

            String field = error.getField();
            if (field != null) {
                switch (field) {
                    case "requireVideoSendError":
                        videoDescription.addProperty("resultCode", "requireVideoSendError");
                        break;

                    case "acceptVideoReceiveError":
                        videoDescription.addProperty("resultCode", "acceptVideoReceiveError");
                        break;

                    case "startVideoReceiveError":
                        videoDescription.addProperty("resultCode", "startVideoReceiveError");
                        break;
                }
            } else {
                String code = error.getCode();
                if (code != null) {
                    switch (code) {
                        case "mediaConnectionFailureUnsupportedConnection":
                            videoDescription.addProperty("resultCode", "unsupportedConnection");
                            break;

                        case "mediaConnectionFailureUnsupportedProtocol":
                            videoDescription.addProperty("resultCode", "unsupportedProtocol");
                            break;
                    }
                }
            }

            return connectionDescription;
        }
    }

    // Only sets the flag; the base time and index begin with the first entry added after this
    // call.
    public void startAudioLog() {
        audioLogStarted = true;
    }

    public void startVideoLog() {
        videoLogStarted = true;
    }
}
