/*
 * Sends scheduler requests, keeps a local SchedulerStore in step with the replies and reports each
 * outcome through a SchedulersApiListener. Each public request method records a Bundle with
 * saveRequest, holding the request type and, for deletes, the scheduler id. It then passes the
 * returned key and this object to Schedulers. The reply arrives through onResponseReceived, where
 * processResponse fetches the saved Bundle by key, updates the store, calls the matching listener
 * method and removes the saved request. The local getters read only the store, so they reflect
 * whatever replies have arrived so far.
 */
package com.renriza.mobilesdk;

import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class SchedulersManager extends RequestTracker implements HttpResponseListener {

    /**
     * Bundle key under which each request records its type; processResponse dispatches on the
     * value stored here.
     */
    private static final String KEY_REQUEST_TYPE = "REQUEST_TYPE";
    private static final String KEY_SCHEDULER_ID = "schedulerId";
    private static final String KEY_SCHEDULER_LIST = "list";
    /**
     * addScheduler tags its requests with this type and updateScheduler with
     * REQUEST_TYPE_UPDATE_SCHEDULER. Adds and updates therefore reach different listener methods,
     * although both store the returned scheduler.
     */
    private static final String REQUEST_TYPE_ADD_OR_UPDATE_SCHEDULER = "ADD_OR_UPDATE_SCHEDULER";
    private static final String REQUEST_TYPE_DELETE_SCHEDULER = "DELETE_SCHEDULER";
    private static final String REQUEST_TYPE_GET_SCHEDULER = "GET_SCHEDULER";
    private static final String REQUEST_TYPE_GET_SCHEDULER_LIST = "GET_SCHEDULER_LIST";
    private static final String REQUEST_TYPE_UPDATE_SCHEDULER = "UPDATE_SCHEDULER";
    /**
     * Only this exact code counts as success; any other code, 201 or 204 included, takes the
     * failure path.
     */
    private static final int SUCCESS_RESPONSE_CODE = 200;

    /**
     * Local copy of schedulers, filled from successful replies and read by the public getters.
     */
    private SchedulerStore mSchedulerStore = new SchedulerStore();
    private final Schedulers mSchedulersRestApi = new Schedulers();
    /**
     * May be null: every callback checks it first, while the store is updated either way.
     */
    private SchedulersApiListener mSchedulersApiListener;

    public SchedulersManager(String deviceId, String deviceToken, SchedulersApiListener listener) {
        mSchedulersApiListener = listener;
    }

    private boolean isRequestSuccessful(int responseCode) {
        return SUCCESS_RESPONSE_CODE == responseCode;
    }

    /**
     * Parses the reply's "list" array, storing each element and returning them in order. A bad
     * element becomes a null entry, because the single-item parser catches its own errors. A null
     * reply, a missing or non-array "list", or an element that is not an object makes the whole
     * result null, with earlier elements already stored.
     */
    private List<Scheduler> addSchedulerListToLocalStorage(JsonObject responseObject) {
        try {
            List<Scheduler> list = new ArrayList<>();

            JsonArray array = responseObject.get(KEY_SCHEDULER_LIST).getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                list.add(addSchedulerToLocalStorage(array.get(i).getAsJsonObject()));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses one scheduler with the shared Gson and stores it through updateScheduler, which also
     * handles new ones. Returns null if parsing or storing throws.
     */
    private Scheduler addSchedulerToLocalStorage(JsonObject schedulerObject) {
        try {
            Scheduler scheduler = GsonUtils.getGson().fromJson(schedulerObject, Scheduler.class);
            mSchedulerStore.updateScheduler(scheduler);
            return scheduler;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void deleteSchedulerFromLocalStorage(String schedulerId) {
        try {
            mSchedulerStore.deleteScheduler(schedulerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addScheduler(String notificationFilterKey, Scheduler scheduler, Bundle requestProperties) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_REQUEST_TYPE, REQUEST_TYPE_ADD_OR_UPDATE_SCHEDULER);

        // The key from saveRequest is the handle processResponse later uses to find this request's
        // type.
        String requestKey = saveRequest(notificationFilterKey, bundle);
        mSchedulersRestApi.addScheduler(requestKey, scheduler, this);
    }

    public void deleteScheduler(String notificationFilterKey, String schedulerId, Bundle requestProperties) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_REQUEST_TYPE, REQUEST_TYPE_DELETE_SCHEDULER);
        // The id is saved with the request because processResponse needs it to delete the local
        // entry once the server confirms.
        bundle.putString(KEY_SCHEDULER_ID, schedulerId);

        String requestKey = saveRequest(notificationFilterKey, bundle);
        mSchedulersRestApi.deleteSchedulerById(requestKey, schedulerId, this);
    }

    public boolean existsActiveNotificationFilter(String notificationFilterId) {
        return mSchedulerStore.existsActiveNotificationFilter(notificationFilterId);
    }

    public Scheduler getScheduler(String schedulerId) {
        return mSchedulerStore.getSchduler(schedulerId);
    }

    public ArrayList<Scheduler> getSchedulers(String deviceId) {
        return mSchedulerStore.getSchedulers(deviceId);
    }

    @Override
    public void onResponseReceived(String requestKey, RenrizaHttpResponse httpResponse) {
        processResponse(requestKey, httpResponse);
    }

    /**
     * A null response removes the saved request without calling the listener. Otherwise the type
     * stored at request time picks the branch. A missing or unknown type skips straight to
     * removal, so every reply ends with removeRequest for its key.
     */
    private void processResponse(String requestKey, RenrizaHttpResponse httpResponse) {
        if (httpResponse == null) {
            removeRequest(requestKey);
            return;
        }

        int responseCode = httpResponse.getResponseCode();
        JsonObject responseObject = httpResponse.getJsonResponse();
        String requestId = getRequestId(requestKey);
        // The Bundle for this key must still be saved: it is read without a null check, so
        // removing the request before the reply arrives would throw here.
        Bundle requestProperties = getRequestProperties(requestKey);

        String requestType = requestProperties.getString(KEY_REQUEST_TYPE);
        if (requestType != null) {
            switch (requestType) {
                case REQUEST_TYPE_ADD_OR_UPDATE_SCHEDULER:
                    if (isRequestSuccessful(responseCode)) {
                        // On success the listener gets the parsed scheduler, which is null if
                        // parsing failed.
                        Scheduler scheduler = addSchedulerToLocalStorage(responseObject);
                        if (mSchedulersApiListener != null) {
                            mSchedulersApiListener.onSchedulerAdded(requestId, scheduler);
                        }
                    } else if (mSchedulersApiListener != null) {
                        // The raw body text is passed only when the reply parsed as JSON;
                        // otherwise the listener gets an empty string. The other failure branches
                        // do the same.
                        String response = responseObject != null ? httpResponse.getResponse() : "";
                        mSchedulersApiListener.onSchedulerAddFailed(requestId, responseCode, response);
                    }
                    break;

                case REQUEST_TYPE_GET_SCHEDULER:
                    if (isRequestSuccessful(responseCode)) {
                        Scheduler scheduler = addSchedulerToLocalStorage(responseObject);
                        if (mSchedulersApiListener != null) {
                            mSchedulersApiListener.onSchedulerReceived(requestId, scheduler);
                        }
                    } else if (mSchedulersApiListener != null) {
                        String response = responseObject != null ? httpResponse.getResponse() : "";
                        mSchedulersApiListener.onSchedulerLoadingFailed(requestId, responseCode, response);
                    }
                    break;

                case REQUEST_TYPE_GET_SCHEDULER_LIST:
                    if (isRequestSuccessful(responseCode)) {
                        // The list may be null or hold null entries, as
                        // addSchedulerListToLocalStorage describes.
                        List<Scheduler> list = addSchedulerListToLocalStorage(responseObject);
                        if (mSchedulersApiListener != null) {
                            mSchedulersApiListener.onSchedulerListReceived(requestId, list);
                        }
                    } else if (mSchedulersApiListener != null) {
                        String response = responseObject != null ? httpResponse.getResponse() : "";
                        mSchedulersApiListener.onSchedulerListLoadingFailed(requestId, responseCode,
                                response);
                    }
                    break;

                case REQUEST_TYPE_DELETE_SCHEDULER:
                    if (isRequestSuccessful(responseCode)) {
                        // Removes the local entry by the id saved at request time, since the reply
                        // is not read for it.
                        deleteSchedulerFromLocalStorage(requestProperties.getString(KEY_SCHEDULER_ID));
                        if (mSchedulersApiListener != null) {
                            mSchedulersApiListener.onSchedulerDeleted(requestId);
                        }
                    } else if (mSchedulersApiListener != null) {
                        String response = responseObject != null ? httpResponse.getResponse() : "";
                        mSchedulersApiListener.onSchedulerDeleteFailed(requestId, responseCode, response);
                    }
                    break;

                case REQUEST_TYPE_UPDATE_SCHEDULER:
                    if (isRequestSuccessful(responseCode)) {
                        Scheduler scheduler = addSchedulerToLocalStorage(responseObject);
                        if (mSchedulersApiListener != null) {
                            mSchedulersApiListener.onSchedulerUpdated(requestId, scheduler);
                        }
                    } else if (mSchedulersApiListener != null) {
                        String response = responseObject != null ? httpResponse.getResponse() : "";
                        mSchedulersApiListener.onSchedulerUpdateFailed(requestId, responseCode, response);
                    }
                    break;
            }
        }

        removeRequest(requestKey);
    }

    public void retrieveSchedulerById(String notificationFilterKey, String schedulerId, Bundle requestProperties) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_REQUEST_TYPE, REQUEST_TYPE_GET_SCHEDULER);
        String requestKey = saveRequest(notificationFilterKey, bundle);
        mSchedulersRestApi.retrieveSchedulerById(requestKey, schedulerId, this);
    }

    public void retrieveSchedulerList(String notificationFilterKey, String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_REQUEST_TYPE, REQUEST_TYPE_GET_SCHEDULER_LIST);
        String requestKey = saveRequest(notificationFilterKey, bundle);
        // The device id is sent to the server, and the reply's schedulers are stored and passed on
        // as a list.
        mSchedulersRestApi.retrieveSchedulerList(requestKey, deviceId, this);
    }

    public void updateScheduler(String notificationFilterKey, String schedulerId, Scheduler scheduler, Bundle
            requestProperties) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_REQUEST_TYPE, REQUEST_TYPE_UPDATE_SCHEDULER);

        String requestKey = saveRequest(notificationFilterKey, bundle);
        mSchedulersRestApi.updateSchedulerById(requestKey, schedulerId, scheduler, this);
    }


    /**
     * Callbacks are called from processResponse, so they run on whatever thread delivers
     * onResponseReceived. Each gets the id getRequestId returns for the request's key. Failure
     * methods also get the HTTP code and either the body text or an empty string.
     */
    public interface SchedulersApiListener {
        void onSchedulerAdded(String requestId, Scheduler scheduler);
        void onSchedulerAddFailed(String requestId, int responseCode, String response);
        void onSchedulerReceived(String requestId, Scheduler scheduler);
        void onSchedulerLoadingFailed(String requestId, int responseCode, String response);
        void onSchedulerListReceived(String requestId, List<Scheduler> schedulers);
        void onSchedulerListLoadingFailed(String requestId, int responseCode, String response);
        void onSchedulerDeleted(String requestId);
        void onSchedulerDeleteFailed(String requestId, int responseCode, String response);
        void onSchedulerUpdated(String requestId, Scheduler scheduler);
        void onSchedulerUpdateFailed(String requestId, int responseCode, String response);
    }
}
