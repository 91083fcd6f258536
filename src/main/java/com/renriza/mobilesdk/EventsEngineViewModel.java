/*
 * Keeps a screen's event data in step with the EventsService it takes from a Session. setSession
 * must come first: it stores the service and registers this object as its listener, and until then
 * every call is a no-op or completes with null or an error. Results come back in one of two ways.
 * Some go into LiveData fields, set through a main-looper Handler because LiveData.setValue must
 * run on the main thread. Others go to a caller's callback, invoked on whatever thread the service
 * uses. Whenever the service reports a change, the event list LiveData is rebuilt from its active
 * events.
 */
package com.renriza.mobilesdk;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * The view model for obtaining the event list and updating the
 * favorite state for an event in the list.
 */
public class EventsEngineViewModel extends AndroidViewModel implements EventsServiceListener {
    /**
     * Tag passed to LogUtils for this class's log lines.
     */
    public static final String TAG = "EventsEngineViewModel";

    /**
     * Callback for onLoadEventComplete()
     */

    public interface LoadEventListener {
        void onLoadEventComplete(EventInfo eventInfo);
    }

    public interface LoadThumbnailCompletion {
        void completed(Bitmap bitmap);
    }

    // FilterItemsCompletion
    public interface FilterItemsCompletion {
        void completed(EventFilterItems filterItems);
    }

    // ShareAndDownloadUrlConnectionCompletion
    public interface ShareAndDownloadUrlConnectionCompletion {
        void completed(HttpsURLConnection urlConnection);
    }

    // SetFilterCompletion
    public interface SetFilterCompletion {
        void completed(EventFilter eventFilter, Error error);
    }

    private Session session = null;
    /**
     * LiveData list of the active EventInfo of the events service.
     */
    private MutableLiveData<List<EventInfo>> eventListLiveData;
    /**
     * Holds per-date event info. Only loadEventsDateInfo sets it, and only with a non-empty
     * result.
     */
    private MutableLiveData<List<EventsDateInfo>> eventsDateInfoLiveData;
    /**
     * Set by returnEvent once the service hands back a non-null event.
     */
    private MutableLiveData<EventInfo> returnEventObject;

    /**
     * Set by getShareCodeUrl, only for a non-null, non-empty URL.
     */
    private MutableLiveData<String> urlReturnedString;

    /**
     * Null until setSession receives a non-null session. Every service call below checks it first.
     */
    private EventsService eventsService;


    /**
     * The LiveData objects start with no value, so observers receive nothing until the first post.
     */
    public EventsEngineViewModel(Application application) {
        super(application);
        LogUtils.println(TAG, "EventsEngineViewModel Construction");
        eventListLiveData = new MutableLiveData<List<EventInfo>>();
        eventsDateInfoLiveData = new MutableLiveData<List<EventsDateInfo>>();
        returnEventObject = new MutableLiveData<EventInfo>();
        urlReturnedString = new MutableLiveData<String>();
        LogUtils.println(TAG, "EventsEngineViewModel Completed Construction");
    }

    /**
     * Built fresh on each call so that setFilter's completion always gets an error object when
     * there is no service.
     */
    private Error noEventsServiceError() {
        Error error = new Error();

        error.setCode("Internal error");
        error.setDescription("eventsService is null");

        return error;
    }

    /**
     * Reads the service's active events and posts a new ArrayList of them, so the LiveData never
     * holds the service's own list object. A null or empty result still posts an empty list rather
     * than leaving the old value.
     */
    private void updateEventListLiveData() {
        if (null == eventsService)
            return;
        List<EventInfo> eventList = eventsService.getActives();
        if (eventList == null || eventList.isEmpty()) {
            // Must turn the list back to the ui thread with an empty list so the caller knows this has been reset to empty
            new Handler(Looper.getMainLooper()).post(() -> eventListLiveData.setValue(new ArrayList<EventInfo>()));
            return;
        }

        // Must turn the list back to the ui thread
        new Handler(Looper.getMainLooper()).post(() -> eventListLiveData.setValue(new ArrayList<EventInfo>(eventList)));
    }

    /**
     * Closes the service but keeps the reference and the listener registration.
     */
    public void close() {
        if (null != eventsService)
            eventsService.close();
    }

    // EventsServiceListener

    /**
     * Change of the event lists. Updates the event info list.
     *
     * @param eventsService     - as the EventService which produced this object
     * @param filteredEventInfo - as the list of filtered event info
     * @param upcomingEventInfo - as the list of upcoming event info
     * @param removedEventInfo  - as the list of removed event info
     */
    @Override
    public void eventsService(EventsService eventsService,
                              List<EventInfo> filteredEventInfo,
                              List<EventInfo> upcomingEventInfo,
                              List<EventInfo> removedEventInfo) {
        // The three lists passed in are ignored. The whole list is re-read from getActives on the
        // stored service.
        updateEventListLiveData();
    }

    // end EventsServiceListener

    public EventFilter getCurrentFilterState() {
        // Returns null before setSession has supplied a service.
        if (null != eventsService) {
            return eventsService.getCurrentFilterState();
        }
        return null;
    }

    // Event Service Calls

    /**
     * Get the viewmodel's event list.
     *
     * @return - Return a LiveData wrapped list of events.
     */
    public LiveData<List<EventInfo>> getEvent() {
        LogUtils.println(TAG, "getEventListLiveData()");
        return eventListLiveData;
    }

    public LiveData<EventInfo> getReturnEventObject() {
        return returnEventObject;
    }

    public LiveData<List<EventsDateInfo>> getEventsDateInfoLiveData() {
        return eventsDateInfoLiveData;
    }
    public LiveData<String> getUrlReturnedString() { return urlReturnedString; }

    /**
     * With no service the listener is never called. The service's result, null included, is passed
     * through unchanged.
     */
    public void loadEvent(String eventId, LoadEventListener loadEventListener) {
        if (null != eventsService) {
            eventsService.loadEvent(eventId, eventInfo -> loadEventListener.onLoadEventComplete(eventInfo));
        }
    }

    public void loadNext(String eventId, LoadEventListener loadEventListener) {
        if (null != eventsService) {
            eventsService.loadNext(eventId, eventInfo -> loadEventListener.onLoadEventComplete(eventInfo));
        }
    }

    public void loadPrevious(String eventId, LoadEventListener loadEventListener) {
        if (null != eventsService) {
            eventsService.loadPrevious(eventId, eventInfo -> loadEventListener.onLoadEventComplete(eventInfo));
        }
    }
    /**
     * A null or empty result, or any error, posts nothing, so observers keep the previous dates.
     */
    public void loadEventsDateInfo(Map<String, Object> parameters) {
        if (null == eventsService)
            return;
        eventsService.loadEventsDateInfo(parameters, (dates, error) -> {
            // Must turn the list back to the ui thread
            if (null == error && null != dates && !dates.isEmpty())
                new Handler(Looper.getMainLooper()).post(() -> eventsDateInfoLiveData.setValue(dates));
        });
    }

    /**
     * timeToLoad must lie within startTime to endTime, inclusive. For example, start 100 and end
     * 200 with timeToLoad 250 returns without loading.
     */
    public void loadForTimeRange(long startTime, long timeToLoad, long endTime) {
        if (timeToLoad < startTime || timeToLoad > endTime)
            return;
        if (null != eventsService)
            eventsService.loadForTimeRange(startTime, timeToLoad, endTime);
    }

    /**
     * A null event from the service is not posted, so returnEventObject keeps its last value.
     */
    public void returnEvent(String eventId) {
        if (null == eventsService)
            return;
        eventsService.returnEvent(eventId, eventInfo -> {
            if (null != eventInfo) {
                new Handler(Looper.getMainLooper()).post(() -> returnEventObject.setValue(eventInfo));
            }
        });
    }

    /**
     * Unlike loadEvent, this completes with null when there is no service, so the caller always
     * gets an answer.
     */
    public void getShareAndDownloadUrlConnection(String eventId, ShareAndDownloadUrlConnectionCompletion completion) {
        if (null != eventsService) {
            eventsService.getShareAndDownloadUrlConnection(eventId, urlConnection -> {
                completion.completed(urlConnection);
            });
        }
        else
            completion.completed(null);
    }
    /**
     * A null or empty URL is dropped and nothing is posted.
     */
    public void getShareCodeUrl(String eventId) {
        if (null != eventsService) {
            eventsService.getShareCodeUrl(eventId, url -> {
               if (null != url && !url.isEmpty()) {
                   new Handler(Looper.getMainLooper()).post(() -> urlReturnedString.setValue(url));
               }
            });
        }
    }

    public void removeEvent(String eventId) {
        if (null != eventsService)
            eventsService.removeEvent(eventId);
    }

    public void setViewed(String eventId, boolean isViewed) {
        if (null != eventsService)
            eventsService.setViewed(eventId, isViewed);
    }

    public void setCallAnswered(String eventId, long timestampMs) {
        if (null != eventsService)
            eventsService.setCallAnswered(eventId, timestampMs);
    }

    public void setFavorite(String eventId, boolean isFavorite) {
        if (null != eventsService)
            eventsService.setFavorite(eventId, isFavorite);
    }

    /**
     * Without a service the completion gets a null filter and the internal error. Otherwise the
     * list refresh is queued on the main thread before the completion runs, so observers may see
     * the new list only after the completion has returned.
     */
    public void setFilter(Map<Object, Object> visitFilterItems, Map<Object, Object> deviceFilterItems,
                          SetFilterCompletion completion) {
        if (null == eventsService) {
            completion.completed(null, noEventsServiceError());
            return;
        }
        eventsService.setFilter(visitFilterItems, deviceFilterItems, (eventFilter, error) -> {
            updateEventListLiveData();
            completion.completed(eventFilter, error);
        });
    }

    /**
     * Completes with null when there is no service.
     */
    public void loadFilterItems(String filterType, FilterItemsCompletion completion) {
        if (null != eventsService) {
            eventsService.loadFilterItems(filterType, items -> completion.completed(items));
        }
        else
            completion.completed(null);
    }

    /**
     * Completes with null when there is no service.
     */
    public void loadThumbnail(String eventId, LoadThumbnailCompletion completion) {
        if (null != eventsService) {
            eventsService.loadThumbnail(eventId, bitmap -> completion.completed(bitmap));
        }
        else
            completion.completed(null);
    }

    // End Event Service

    public void setSession(Session session) {
        // A null session clears this field, but any service set earlier stays in use.
        this.session = session;
        if (null != session) {
            this.eventsService = session.getEventsService();
            // Makes this view model the service's single listener by assigning the field directly.
            // The service then calls eventsService above on changes.
            eventsService.listener = this;
        }
    }

    /**
     * Package-private, for SDK classes that need the service directly.
     */
    EventsService getEventsService() {
        return eventsService;
    }
}
