/*
 * Collects the errors of a failed request into one list, built either by Gson from a server body
 * or by the static factories for exceptions, bad device ids and unreadable replies. A server body
 * may carry entries under errorList or under errors; reconcileErrors folds the second into the
 * first and is run by getErrors and addError, so readers of getErrors see one merged list.
 * Factories call setErrors to install a fresh list, and standardError adds the request url as an
 * extra entry after parsing.
 */
package com.renriza.mobilesdk;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class ErrorResponse {

    /**
     * Primary list returned by getErrors; it stays null when no entries were ever given.
     */
    @Expose
    @SerializedName("errorList")
    List<Error> errorList;
    /**
     * Entries read under the errors key; each reconcile empties them into errorList and sets this
     * field to null.
     */
    @Expose
    @SerializedName("errors")
    List<Error> errors;
    String reason;
    @Expose
    @SerializedName("result")
    String result;

    /**
     * Numeric codes for SDK-side failures; each constant carries the integer returned by
     * getErrorCode, with NO_ERROR as 0.
     */
    public enum ErrorCode {
        DEVICE_ID_NULL(2010),
        DEVICE_ID_EMPTY(2011),
        WAKEUP_TIMEOUT(2012),
        DEVICE_ALIAS_NULL(2013),
        DEVICE_ALIAS_EMPTY(2014),
        FIRMWARE_UPDATE_NOT_AVAILABLE(2015),
        DEVICE_POWER_STATUS_UNKNOWN(2016),
        DEVICE_OFFLINE(2017),
        EXCEPTION_OCCURRED(2018),
        CALLBACK_MISSING_DEVICE_ID(2019),
        NO_ERROR(0);

        private final int errorCode;

        ErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    public ErrorResponse() {
    }

    /**
     * Wraps a plain message as a single entry with only its description set.
     */
    ErrorResponse(String errorMessage) {

        List<Error> errorList = new ArrayList<>();
        Error error = new Error();
        error.setDescription(errorMessage);
        errorList.add(error);
        setErrors(errorList);
    }

    /**
     * Reconciles first so that entries from the errors key and this one end up in the same list.
     * The contains check compares by reference, because Error does not override equals, so only
     * the very same instance is skipped.
     */
    private void addError(Error error) {
        reconcileErrors();
        if (this.errorList == null) {
            this.errorList = new ArrayList<>();
        }
        if (!this.errorList.contains(error)) {
            this.errorList.add(error);
        }
    }

    /**
     * Builds a response with reason "Exception occurred" and up to two entries, one for the
     * message and one for the stack trace. Either entry is left out when its text is null or
     * empty, so the list may end up empty.
     */
    static ErrorResponse fromException(Exception e) {
        ErrorResponse errorResponse = new ErrorResponse();
        errorResponse.setReason("Exception occurred");
        List<Error> errorList = new ArrayList<>();

        String message = e.getMessage();
        if (message != null && !message.isEmpty()) {
            Error messageError = new Error();
            messageError.setField("message");
            messageError.setDescription(message);
            errorList.add(messageError);
        }

        String stackTrace = Log.getStackTraceString(e);
        if (stackTrace != null && !stackTrace.isEmpty()) {
            Error stackError = new Error();
            stackError.setField("stack trace");
            stackError.setDescription(stackTrace);
            errorList.add(stackError);
        }

        errorResponse.setErrors(errorList);
        return errorResponse;
    }

    /**
     * Builds a single deviceId entry: a null id gives "deviceId is null", while "abc" gives
     * deviceId "abc" is invalid.
     */
    static ErrorResponse invalidDeviceId(String deviceID) {

        List<Error> errorList = new ArrayList<>();

        ErrorResponse errorResponse = new ErrorResponse();

        Error invalidDeviceIdError = new Error();
        invalidDeviceIdError.setField("deviceId");
        String message = (deviceID == null) ? "deviceId is null" : "deviceId \"" + deviceID + "\" is invalid";
        invalidDeviceIdError.setDescription(message);
        errorList.add(invalidDeviceIdError);

        errorResponse.setErrors(errorList);
        return errorResponse;
    }

    // moves entries of the legacy errors list into errorList
    private void reconcileErrors() {

        // Nothing to move when the errors key was absent.
        if (this.errors == null) {
            return;
        }

        if (!this.errors.isEmpty()) {
            if (this.errorList == null) {
                this.errorList = new ArrayList<>();
                // With no primary list, the entries are copied into a new list rather than
                // aliasing the errors list.
                this.errorList.addAll(this.errors);
            } else {
                for (Error error : this.errors) {
                    // Same reference test as addError, so two distinct Error objects with equal
                    // text both stay.
                    if (!this.errorList.contains(error)) {
                        this.errorList.add(error);
                    }
                }
            }
        }

        // Clearing the field makes later calls no-ops, so repeated getErrors calls don't append
        // the same entries again.
        this.errors = null;
    }

    static ErrorResponse standardError(RenrizaHttpResponse response) {
        // Parses the whole reply body; the result can be null, in which case it is returned as is
        // with no url entry.
        ErrorResponse errorResponse = GsonUtils.getGson().fromJson(response.getJsonResponse(), ErrorResponse.class);

        if (errorResponse != null) {
            // set url if present
            String url = response.getUrlString();
            if (url != null && !url.isEmpty()) {
                Error urlError = new Error();
                urlError.setField("url");
                urlError.setDescription(url);
                errorResponse.addError(urlError);
            }
        }

        return errorResponse;
    }

    /**
     * Used when the body could not be read as an error response. It adds an entry naming the
     * calling function, then the url and the raw JSON text when present, each with code "unknown".
     * The response must not be null, since its url and body are read directly.
     */
    static ErrorResponse unknownError(String functionName, RenrizaHttpResponse response) {
        ErrorResponse errorResponse = new ErrorResponse();
        errorResponse.setReason("unknown");

        List<Error> errorList = new ArrayList<>();

        Error code = new Error();
        code.setCode("unknown");
        code.setField(functionName);
        code.setDescription("Unknown error, missing or malformed JSON in server error response.");
        errorList.add(code);

        String url = response.getUrlString();
        if (url != null && !url.isEmpty()) {
            Error urlError = new Error();
            urlError.setCode("unknown");
            urlError.setField("url");
            urlError.setDescription(url);
            errorList.add(urlError);
        }

        JsonElement json = response.getJsonResponse();
        if (json != null) {
            Error jsonError = new Error();
            jsonError.setCode("unknown");
            jsonError.setField("json");
            jsonError.setDescription(json.toString());
            errorList.add(jsonError);
        }

        errorResponse.setErrors(errorList);

        return errorResponse;
    }

    /**
     * Folds in any entries from the errors key before returning, so the result is null only when
     * errorList was null and errors was null or empty.
     */
    public List<Error> getErrors() {
        reconcileErrors();
        return errorList;
    }

    public String getReason() {
        return reason;
    }

    public String getResult() {
        return result;
    }

    /**
     * Replaces the primary list outright; entries still held under errors are appended on the next
     * reconcile.
     */
    public void setErrors(List<Error> errorList) {
        this.errorList = errorList;
    }

    void setReason(String reason) {
        this.reason = reason;
    }
}
