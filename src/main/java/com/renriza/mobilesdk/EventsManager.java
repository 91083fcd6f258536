/*
 * Gives one shared entry point to the events REST calls. init() creates the process-wide instance
 * and getInstance() returns it. Each method hands its arguments to one Events object. Most first
 * draw a request tracking key from the RequestTracker superclass. loadEvent, setFavorite and
 * retrieveEventListParams do not. Results reach the caller only through the listener interfaces
 * declared here, each with a success and a failure callback.
 */
package com.renriza.mobilesdk;

import com.google.gson.JsonObject;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventsManager extends RequestTracker {
    /**
     * Null until init() runs.
     */
    private static EventsManager mEventsManager;

    /**
     * Returns null if init() has not been called.
     */
    public static EventsManager getInstance() {
        return mEventsManager;
    }

    /**
     * Each call replaces the shared instance with a new manager and a new Events object.
     */
    public static void init() {
        mEventsManager = new EventsManager();
    }

    /**
     * The one REST client that every method here delegates to.
     */
    private Events mEventsRestApi;

    /**
     * Public, so instances outside the shared one can also be created, each with its own Events
     * client.
     */
    public EventsManager() {
        mEventsRestApi = new Events();
    }


    /**
     * Success carries the durations list, and failure carries no detail.
     */
    public interface OnEventDurationRetrievalListener extends RestApiResponseListener {
        void onEventDurationRetrievalSucceeded(ArrayList<Integer> eventDurations);

        void onEventDurationRetrievalFailed();
    }

    /**
     * Used by loadEvent and retrieveEventInfo. Failure reports the HTTP status code and parsed
     * error body.
     */
    public interface OnEventInfoRetrievalListener extends RestApiResponseListener {
        void onEventInfoRetrievalSucceeded(Event eventInfo);

        void onEventInfoRetrievalFailed(int statusCode, ErrorResponse errorResponse);
    }

    /**
     * Shared by all the event list retrievals: plain, by source and event type, and by JsonObject
     * parameters.
     */
    public interface OnEventItemRetrievalListener extends RestApiResponseListener {
        void onEventItemRetrievalSucceeded(EventItems response);

        void onEventItemRetrievalFailed();
    }

    public interface OnEventsPostListener extends RestApiResponseListener {
        void onEventPostSucceeded();

        void onEventPostFailed();
    }

    public interface OnEventDeleteListener extends RestApiResponseListener {
        void onEventDeleteSucceeded();

        void onEventDeleteFailed();
    }

    public interface OnEventUpdateListener extends RestApiResponseListener {
        void onEventUpdateSucceeded(String eventId);

        void onEventUpdateFailed();
    }

    /**
     * Declared here but not used by any method of this class.
     */
    public interface OnGetEventDefinitionListener extends RestApiResponseListener {
        void onGetEventDefinitionSucceeded(String eventId);

        void onGetEventDefinitionFailed(int statusCode, ErrorResponse errorResponse);
    }


    /**
     * The success callback may throw JSONException, which propagates to the code that invokes it.
     */
    public interface MediaDownloadInfoRetrievalListener extends RestApiResponseListener {
        void onMediaDownloadInfoRetrievalSucceeded(Map<String, MediaDownloadInfo> response) throws JSONException;

        void onMediaDownloadInfoRetrievalFailed(int statusCode, ErrorResponse errorResponse);
    }

    /**
     * Receives the per-date event counts that retrieveEventsCount requests.
     */
    public interface OnRetrieveEventsCount extends RestApiResponseListener {
        void onRetrieveCountSucceeded(List<EventsDateInfo> eventsCount);
        void onRetrieveCountFailed(int eventCode, ErrorResponse errorResponse);
    }

    public interface OnDeviceIdWithEventsRetrievalListener extends RestApiResponseListener {
        void onDeviceIdWithEventsRetrievalSucceeded(ArrayList<String> deviceIds);
        void onDeviceIdWithEventsRetrievalFailed();
    }

    /**
     * Each tracked call draws a fresh key from generateKey and passes it first to Events.
     */
    public void deleteEventInfo(String eventId, OnEventDeleteListener onEventDeleteListener) {
        String requestTrackingId = super.generateKey();
        this.mEventsRestApi.deleteEventInfo(requestTrackingId, eventId, onEventDeleteListener);
    }

    /**
     * Untracked: takes both the device id and the event id, with no key generated.
     */
    public void loadEvent(String devId, String eventId, OnEventInfoRetrievalListener onEventInfoLoadListener) {
        mEventsRestApi.loadEvent(devId, eventId, onEventInfoLoadListener);
    }

    public void postEventInfo(Event eventToPost, OnEventsPostListener onEventPostListener) {
        String requestTrackingId = super.generateKey();
        this.mEventsRestApi.postEventInfo(requestTrackingId, eventToPost, onEventPostListener);
    }

    /**
     * Asks for the ids of devices under the account that have events.
     */
    public void retrieveDeviceIdsContainsEvents(String accountID, OnDeviceIdWithEventsRetrievalListener onDeviceIdWithEventsRetrievalListener) {
        String requestTrackingId = super.generateKey();
        mEventsRestApi.retrieveDeviceIdWithEvents(requestTrackingId, accountID, onDeviceIdWithEventsRetrievalListener);
    }

    /**
     * The key is generated inline rather than stored in a local, but the call is still tracked.
     */
    public void retrieveEventDurations(String deviceId, OnEventDurationRetrievalListener onEventDurationRetrievalListener) {
        this.mEventsRestApi.retrieveEventDurations(super.generateKey(), deviceId, onEventDurationRetrievalListener);
    }

    public void retrieveEventInfo(String eventId, OnEventInfoRetrievalListener onEventInfoRetrievalListener) {
        String requestTrackingId = super.generateKey();
        mEventsRestApi.retrieveEventInfo(requestTrackingId, eventId, onEventInfoRetrievalListener);
    }

    public void retrieveEventList(OnEventItemRetrievalListener onEventItemRetrievalListener) {
        String requestTrackingId = super.generateKey();
        mEventsRestApi.retrieveEventList(requestTrackingId, onEventItemRetrievalListener);
    }

    /**
     * The filters string is passed to Events unchanged.
     */
    public void retrieveEventListBySrcTypeAndEventType(String deviceId, String filters, OnEventItemRetrievalListener onEventItemRetrievalListener) {
        String requestTrackingId = super.generateKey();
        mEventsRestApi.retrieveEventListBySrcTypeAndEventType(requestTrackingId, deviceId, filters, onEventItemRetrievalListener);
    }

    /**
     * The parameters map is passed through as-is for the events count request.
     */
    public void retrieveEventsCount(Map<String, Object> parameters, OnRetrieveEventsCount onRetrieveEventsCount) {
        String requestTrackingId = super.generateKey();
        mEventsRestApi.retrieveEventsCount(requestTrackingId, parameters, onRetrieveEventsCount);
    }

    void retrieveEventListParams(String devId, JsonObject parameters, OnEventItemRetrievalListener onEventItemRetrievalListener) {
        // Package-private and untracked. It takes its parameters as JsonObject rather than a Map.
        mEventsRestApi.retrieveEventListParams(devId, parameters, onEventItemRetrievalListener);
    }

    public void retrieveMediaDownloadInfo(MediaDownloadInfoRetrievalListener onMediaDownloadInfoRetrievalListener) {
        String requestTrackingId = super.generateKey();
        mEventsRestApi.retrieveMediaDownloadInfo(requestTrackingId, onMediaDownloadInfoRetrievalListener);
    }


    /**
     * Untracked. The device id is needed along with the event id.
     */
    public void setFavorite(String eventId, String devId, boolean isFavorite, OnEventUpdateListener onEventUpdateListener) {
        this.mEventsRestApi.setFavorite(eventId, devId, isFavorite, onEventUpdateListener);
    }

    /**
     * Sends the whole Event object, with a tracking key.
     */
    public void updateEventInfo(Event eventToUpdate, OnEventUpdateListener onEventUpdateListener) {
        String requestTrackingId = super.generateKey();
        this.mEventsRestApi.updateEventInfo(requestTrackingId, eventToUpdate, onEventUpdateListener);
    }

    void updateEventInfo(String eventId, JsonObject updateParams, OnEventUpdateListener onEventUpdateListener) {
        // This package-private overload updates by event id with a JsonObject of parameters instead of a
        // whole Event.
        String requestTrackingId = super.generateKey();
        this.mEventsRestApi.updateEventInfo(requestTrackingId, eventId, updateParams, onEventUpdateListener);
    }
}
