/*
 * Describes one log record as a Gson-mapped object whose fields serialize under their
 * @SerializedName keys, with plain getters and setters and clientType preset to "android".
 * Constants gathers string values named for categories, actions, result codes and keys. Each
 * LogType constant serializes as the lowercase name given on it.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LogItem {
    /**
     * Only the public constants can be reached outside this package; the others are
     * package-private.
     */
    public static class Constants {
        public final static String CATEGORY_LIVE_STREAM = "live_stream";

        /**
         * DATA1_KEY and DATA2_KEY equal the serialized names of the data1 and data2 fields.
         */
        final static String DATA1_KEY = "data1";
        final static String DATA2_KEY = "data2";
        final static String MEDIA_TYPE_KEY = "mediaType";
        final static String RESULT_CODE_KEY = "resultCode";
        final static String ACTION_VIDEO_CONNECTION = "video_connection";
        final static String ACTION_AUDIO_CONNECTION = "audio_connection";
        public final static String ACTION_MEDIA_AUTO_ADJUST = "media_auto_adjust";
        public final static String MEDIA_CONNECTION_FAILURE_UNSUPPORTED_PROTOCOL_VALUE = "unsupportedProtocol";
        final static String MEDIA_CONNECTION_FAILURE_UNSUPPORTED_CONNECTION_VALUE = "unsupportedConnection";
        final static String MEDIA_CONNECTION_FAILURE_NETWORK_ERROR_VALUE = "networkError";
        public final static String MEDIA_CONNECTION_ERROR_REASON_START_VIDEO_RECEIVE_VALUE = "startVideoReceiveError";
        public final static String MEDIA_CONNECTION_ERROR_REASON_ACCEPT_VIDEO_RECEIVE_VALUE = "acceptVideoReceiveError";
        public final static String MEDIA_CONNECTION_ERROR_REASON_REQUIRE_VIDEO_SEND_VALUE = "requireVideoSendError";
        public final static String MEDIA_CONNECTION_ERROR_REASON_START_AUDIO_RECEIVE_VALUE = "startAudioReceiveError";
        public final static String MEDIA_CONNECTION_ERROR_REASON_ACCEPT_AUDIO_RECEIVE_VALUE = "acceptAudioReceiveError";
        public final static String MEDIA_CONNECTION_ERROR_REASON_REQUIRE_AUDIO_SEND_VALUE = "requireAudioSendError";
        final static String ACTION_RTP_ECHO = "rtp_echo";
        final static String CODE_NOT_ESTABLISHED_CONNECTION = "notEstablishedConnection";
        final static String CODE_NOT_RECEIVED_INCOMING_DATA = "notReceivedIncomingData";
        final static String CODE_NOT_RECEIVED_FIRST_KEY_FRAME = "notReceivedFirstKeyFrame";
        final static String CODE_NOT_RECEIVED_MEDIA_DATA = "notReceivedMediaData";
        final static String CODE_UNKNOWN_ERROR = "unknownError";
        final static String CODE_ACTION_RESULT_SUCCESS = "action_result_success";
        final static String CODE_ACTION_RESULT_FAILED = "action_result_failed";
    }

    public enum LogType {
        @Expose
        @SerializedName("issue")
        ISSUE,
        @Expose
        @SerializedName("info")
        INFO,
        @Expose
        @SerializedName("success")
        SUCCESS,
        @Expose
        @SerializedName("pay")
        PAY,
        @Expose
        @SerializedName("action")
        ACTION
    }

    @Expose
    @SerializedName("action")
    private String action;
    @Expose
    @SerializedName("category")
    private String category;
    @Expose
    @SerializedName("clientAppId")
    private String clientAppId;
    @Expose
    @SerializedName("clientAppName")
    private String clientAppName;
    @Expose
    @SerializedName("clientAppVersion")
    private String clientAppVersion;
    @Expose
    @SerializedName("code")
    private String code;
    /**
     * Boxed so an unset value stays null, and Gson by default leaves null fields out of its
     * output. setData1 accepts only an int, so once set this field cannot be reset to null.
     */
    @Expose
    @SerializedName("data1")
    private Integer data1;
    @Expose
    @SerializedName("data2")
    private String data2;
    @Expose
    @SerializedName("descr")
    private String descr;
    @Expose
    @SerializedName("deviceAlias")
    private String deviceAlias;
    @Expose
    @SerializedName("logType")
    private LogType logType;
    @Expose
    @SerializedName("userAlias")
    private String userAlias;
    /**
     * The only field with a default value, so every new item reports "android" unless
     * setClientType changes it.
     */
    @Expose
    @SerializedName("clientType")
    private String clientType = "android";

    public String getAction() {
        return action;
    }

    public String getCategory() {
        return category;
    }

    public String getClientAppId() {
        return clientAppId;
    }

    public String getClientAppName() {
        return clientAppName;
    }

    public String getClientAppVersion() {
        return clientAppVersion;
    }

    public String getClientType() {
        return clientType;
    }

    public String getCode() {
        return code;
    }

    public Integer getData1() {
        return data1;
    }

    public String getData2() {
        return data2;
    }

    public String getDescr() {
        return descr;
    }

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public LogType getLogType() {
        return logType;
    }

    public String getUserAlias() {
        return userAlias;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setClientAppId(String clientAppId) {
        this.clientAppId = clientAppId;
    }

    public void setClientAppName(String clientAppName) {
        this.clientAppName = clientAppName;
    }

    public void setClientAppVersion(String clientAppVersion) {
        this.clientAppVersion = clientAppVersion;
    }

    /**
     * Replaces the "android" default; passing null leaves the field null, so Gson by default omits
     * it.
     */
    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData1(int data1) {
        this.data1 = data1;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }

    public void setLogType(LogType logType) {
        this.logType = logType;
    }

    public void setUserAlias(String userAlias) {
        this.userAlias = userAlias;
    }
}
