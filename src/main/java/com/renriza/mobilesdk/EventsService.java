/*
 * Exposes an event list API on top of a shared events master service. It keeps a filtered
 * "actives" list of events and polls for new events on a timer whose delay grows with the time
 * since the last detected activity. It also forwards per-event work such as thumbnails, share
 * links and flags. Change notifications from the master service's observable map rebuild the
 * actives and then reach the listener, and activity-date changes restart polling. Device selection
 * goes through visibleDeviceIds or visibleDevices, which use the current filter's device list or
 * else every device the user may list events for. Filter loading and setting run on one background
 * thread while the caller blocks on a latch, and close must be called to stop the timer and
 * executor and detach the observable callbacks.
 */
package com.renriza.mobilesdk;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;
import androidx.databinding.Observable;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

public class EventsService {
    /**
     * Receives one event or null; this class passes null itself when there is no master service,
     * the id is empty or unknown, the event has no start time, or no neighbouring active exists.
     */
    public interface LoadEventListener {
        void onLoadEventComplete(@Nullable EventInfo eventInfo);
    }

    /**
     * Receives null when the weak reference field is null or when the session or master service is
     * missing; otherwise it gets the filter manager's items once both prerequisites are loaded.
     */
    public interface FilterItemsCompletion {
        void completed(@Nullable EventFilterItems eventFilterItems);
    }

    interface MediaDownloadInfoCompletion {
        void completed(@Nullable MediaDownloadInfo info);
    }

    public interface LoadThumbnailCompletion {
        void completed(@Nullable Bitmap bitmap);
    }

    interface GenerateShareCodeUrlCompletion {
        void completed(@Nullable String string);
    }

    public interface ShareAndDownloadUrlConnectionCompletion {
        void completed(@Nullable HttpsURLConnection httpsURLConnection);
    }

    public interface ShareCodeUrlCompletion {
        void completed(@Nullable String string);
    }

    /**
     * setFilter passes null for both arguments when the weak reference field is null; otherwise it
     * forwards exactly what the filter manager's set callback reports.
     */
    public interface SetFilterCompletion {
        void completed(@Nullable EventFilter filter, @Nullable Error error);
    }

    /**
     * Gets a non-empty list with a null error, null with the error response, or both null when the
     * request succeeded but nothing matched the query or the visible devices.
     */
    public interface EventsDateInfoCompletion {
        void onLoadEventComplete(@Nullable List<EventsDateInfo> eventsDateInfos, @Nullable ErrorResponse errResponse);
    }

    private interface VisibleDeviceIdsCompletion {
        void completed(@Nullable List<String> deviceIds);
    }

    private interface VisibleDevicesCompletion {
        void completed(@Nullable List<Device> devices);
    }

    /**
     * Checked for null before device lookups; visibleDeviceIds and visibleDevices return without
     * calling their completion when it is null.
     */
    final private Session session;

    public static final String TAG = EventsService.class.getSimpleName();
    /**
     * Optional and public; it is told of added, updated and removed events only after the actives
     * list has been rebuilt for that change.
     */
    public EventsServiceListener listener;

    private final EventFilterManager eventFilterManager;
    /**
     * Set only when the session is a Session_Private; while it stays null, the public methods
     * answer with null or do nothing, and polling never schedules a timer.
     */
    private EventsMasterService eventsMasterService;
    /**
     * Events from the master service's items that pass the current filter, kept in items order;
     * setActives replaces the list under activesLock, and next and previous navigation index into
     * it.
     */
    private List<EventInfo> actives = Collections.synchronizedList(new ArrayList<EventInfo>());
    /**
     * Guards replacement and reading of actives; the list reference itself changes on every
     * rebuild, so locking on actives would not be stable.
     */
    private final Object activesLock = new Object();
    /**
     * Held so close can remove exactly the instance registered in the constructor.
     */
    private ObservableMap.OnMapChangedCallback<ObservableMap<String, List<EventInfo>>, String, List<EventInfo>> itemsChangedCallback;
    private Observable.OnPropertyChangedCallback activityDateChangedCallback;
    /**
     * Time of the last detected activity; when no unfinished events are pending, the next poll
     * waits half the time elapsed since this moment.
     */
    private Date activityDetectedDate;
    /**
     * Time of the last new-events load, starting at construction plus one second; a load only
     * starts once more than five seconds have passed since it.
     */
    private Date newDateToCheck;
    /**
     * At most one Timer exists at a time, each with its own background thread that runs the
     * scheduled check.
     */
    private Timer newEventsTimer = null;
    /**
     * Five seconds in milliseconds: both the least gap between two loads and the least delay
     * before the next check.
     */
    private long minimumTimeIntervalToCheck = 5 * 1000;

    /**
     * Created per instance, so each EventsService owns one worker thread until close shuts it
     * down.
     */
    FilterExecutorService filterExecutorService = new FilterExecutorService(this);

    EventsService(Session session) {
        this.session = session;
        eventFilterManager = new EventFilterManager(session);
        activityDetectedDate = new Date();

        // Starting one second ahead means the first check needs now minus (construction + 1000 ms)
        // + 1 ms above 5000 ms, about six seconds after construction, before it loads anything.
        Calendar cal = Calendar.getInstance();
        cal.setTime(activityDetectedDate);
        cal.add(Calendar.SECOND, 1);
        newDateToCheck = cal.getTime();

        // Only a Session_Private supplies the master service; any other session leaves the
        // observers unregistered and the service unwired.
        if (session instanceof Session_Private) {
            Session_Private _session = (Session_Private)session;
            EventsService eventsService = this;

            eventsMasterService = _session.getEventsMasterService();

            // events engine events service will listen for structure changes to items property
            itemsChangedCallback = new ObservableMap.OnMapChangedCallback<ObservableMap<String, List<EventInfo>>, String, List<EventInfo>>() {
                @Override
                public void onMapChanged(ObservableMap<String, List<EventInfo>> sender, String key) {
                    // The master service publishes the three change lists under fixed keys; a key
                    // absent from the map yields null, which is passed on to the listener
                    // unchanged.
                    List<EventInfo> added = sender.get(EventsMasterService.Constants.Observable.ADDED_KEY);
                    List<EventInfo> updated = sender.get(EventsMasterService.Constants.Observable.UPDATED_KEY);
                    List<EventInfo> removed = sender.get(EventsMasterService.Constants.Observable.REMOVED_KEY);

                    // Actives are rebuilt before the listener runs, so a listener calling
                    // getActives already sees the change.
                    refreshActives(EventsService.this);

                    // notify listener
                    if (listener != null) {
                        listener.eventsService(eventsService, added, updated, removed);
                    }
                }
            };

            activityDateChangedCallback = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int fieldId) {

                    // Only ObservableField senders carry a date; a value that is not a Date throws
                    // ClassCastException, which is printed and ignored, so no check runs for that
                    // change.
                    if (sender instanceof ObservableField) {
                        Date activityDate;
                        try {
                            ObservableField observableDate = (ObservableField)sender;
                            activityDate = (Date)observableDate.get();
                            eventsServiceActivityDetected(activityDate);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            };

            // Both callbacks stay registered until close removes them; without close the master
            // service keeps this instance reachable through them.
            eventsMasterService.observableItemsChangeInfo.addOnMapChangedCallback(itemsChangedCallback);
            eventsMasterService.observableActivityDate.addOnPropertyChangedCallback(activityDateChangedCallback);
        }
    }

    /**
     * Runs filter work on one worker thread and holds the EventsService through a weak reference,
     * so this helper does not by itself keep the service reachable.
     */
    private static class FilterExecutorService {

        private final ExecutorService executorService;
        WeakReference<EventsService> eventsServiceWeakReference;
        FilterExecutorService(EventsService eventsService) {
            // One worker runs task bodies one at a time in submission order; callbacks started
            // inside a task may finish later on other threads.
            executorService = Executors.newSingleThreadExecutor();
            eventsServiceWeakReference = new WeakReference<>(eventsService);
        }

        /**
         * Lets queued work finish for up to one second, then interrupts it; an interrupt while
         * waiting also forces shutdownNow.
         */
        void shutdown() {
            executorService.shutdown();
            try {
                if (!executorService.awaitTermination(1, TimeUnit.SECONDS)) {
                    executorService.shutdownNow();
                }
            } catch (InterruptedException e) {
                executorService.shutdownNow();
            }
        }

        static void loadFilterItemsFor(FilterExecutorService filterExecutors, String deviceId, FilterItemsCompletion completion) { filterExecutors.loadFilterItems(deviceId, completion); }
        static void setFilterFor(FilterExecutorService filterExecutors, Map<Object, Object> filterContextVO, Map<Object, Object> filterVO, SetFilterCompletion completion) { filterExecutors.setFilter(filterContextVO, filterVO, completion); }

        /**
         * The latch counts one per prerequisite: loaded services and retrieved faces. A
         * prerequisite already met counts down at once, a missing one counts down in its load
         * callback, and whichever of the three delivery sites sees zero first passes the filter
         * items, with the delivered flag letting exactly one of them call completion.
         */
        private void loadFilterItems(String deviceId, FilterItemsCompletion completion) {

            CountDownLatch latch = new CountDownLatch(2);
            AtomicBoolean delivered = new AtomicBoolean(false);

            executorService.execute(() -> {
                WeakReference<EventsService> weakRef = eventsServiceWeakReference;
                if (weakRef == null) {
                    // Both counts are released so the caller blocked on the latch returns.
                    for (int i = 0; i < 2; i++) latch.countDown();
                    if (completion != null) completion.completed(null);
                    return;
                }
                EventsService eventsService = weakRef.get();
                Session session = EventsService.getSession(eventsService);
                if (session == null || EventsService.getEventsMasterService2(eventsService) == null) {
                    for (int i = 0; i < 2; i++) latch.countDown();
                    if (completion != null) completion.completed(null);
                    return;
                }

                ServicesService servicesService = session.getServicesService();
                // A missing ServicesService is treated like services already loaded, so that
                // prerequisite counts down at once.
                if (servicesService == null || servicesService.allDevicesHaveLoadedServices(deviceId)) {
                    latch.countDown();
                } else {
                    EventsService.getEventsMasterService2(eventsService).loadServices(error -> {
                        latch.countDown();
                        // The count reads zero only after both prerequisites are done, so the
                        // callback that finishes last delivers; the other sees one and does
                        // nothing.
                        if (latch.getCount() == 0 && completion != null && delivered.compareAndSet(false, true)) {
                            completion.completed(EventsService.getEventFilterManager(eventsService).getFilterItems());
                        }
                    });
                }

                FacesService facesService = session.getFacesService();
                // A missing FacesService is treated like faces already retrieved.
                if (facesService == null || facesService.getHasRetrievedFaces()) {
                    latch.countDown();
                } else {
                    EventsService.getEventsMasterService2(eventsService).loadFaces(error -> {
                        latch.countDown();
                        if (latch.getCount() == 0 && completion != null && delivered.compareAndSet(false, true)) {
                            completion.completed(EventsService.getEventFilterManager(eventsService).getFilterItems());
                        }
                    });
                }

                // Fallback: if we needed no retrieval, complete now
                if (latch.getCount() == 0 && completion != null && delivered.compareAndSet(false, true)) {
                    // Reached with a zero count when both prerequisites were already met before
                    // this task ran, so no load callback will deliver.
                    completion.completed(EventsService.getEventFilterManager(eventsService).getFilterItems());
                }
            });

            try {
                // The caller waits until both prerequisites count down; completion runs on
                // whichever thread made the final count-down, or on the worker thread for the
                // fallback.
                latch.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers can see it; the method then returns
                // without waiting for delivery.
                Thread.currentThread().interrupt();
            }
        }

        /**
         * Builds the context and filter from the value maps, applies them through the filter
         * manager, and blocks the caller until the manager's callback has run.
         */
        private void setFilter(Map<Object, Object> filterContextVO, Map<Object, Object> filterVO, SetFilterCompletion completion) {
            CountDownLatch latch = new CountDownLatch(1);
            executorService.execute(() -> {
                WeakReference<EventsService> weakRef = eventsServiceWeakReference;
                if (weakRef == null) {
                    latch.countDown();
                    if (completion != null) completion.completed(null, null);
                    return;
                }
                EventsService eventsService = weakRef.get();
                EventFilterContext context = new EventFilterContext(filterContextVO);
                EventFilter filter = new EventFilter(filterVO);

                EventFilterManager eventFilterManager = EventsService.getEventFilterManager(eventsService);
                eventFilterManager.set(context, filter, (f, err) -> {
                    // Order matters: actives are rebuilt against the new filter, then activity is
                    // set to now, which may start an immediate load and sets the next poll to five
                    // seconds, since half of zero elapsed time is raised to the minimum.
                    refreshActives(eventsService);
                    eventsService.eventsServiceActivityDetected();
                    // Counting down before completion lets the blocked caller continue even while
                    // completion is still running.
                    latch.countDown();
                    if (completion != null) {
                        completion.completed(f, err);
                    }
                });
            });
            try {
                // Block until the filter has been applied before continuing
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Resolves the ordered device ids to query. With a filter naming devices it keeps the
     * permitted ones and sorts them at once; otherwise it retrieves the device list including
     * deleted devices, takes permitted devices from the refreshed services items rather than from
     * the retrieved list, and orders them using the ids the events manager reports as having
     * events.
     */
    private void visibleDeviceIds(VisibleDeviceIdsCompletion completion) {

        if (session == null) return;

        EventFilter eventsFilter = eventFilterManager.getState();

        List<String> ids;
        List<Device> devices = new ArrayList<>();
        DevicesManager devicesManager = session.getDevicesManager();

        if (devicesManager == null) {
            // Null means nothing to load for every caller in this class.
            completion.completed(null);
            return;
        }

        if (eventsFilter != null && eventsFilter.devices != null && !eventsFilter.devices.isEmpty()) {
            for (String id : eventsFilter.devices) {
                if (id != null && !id.isEmpty()) {
                    // Ids unknown to the services service are dropped without notice.
                    DeviceInfo info = session.getServicesService().deviceInfoWithDeviceId(id);
                    if (info != null) {
                        if (hasEventsPermission(info)) {
                            devices.add(info.device);
                        }
                    }
                }
            }

            // No has-events list is passed here, so the order comes only from online and deleted
            // state.
            ids = sortDeviceIdsByPriority(devices, null);
            completion.completed(ids);

        } else {
            Map<String, Object> options = new HashMap<>();
            options.put("includeDeleted", true);
            devicesManager.retrieveDeviceList(options, new DevicesManager.DeviceListListener() {
                @Override
                public void onDeviceListRetrievalSucceeded(List<Device> list) {

                    Session session = EventsService.getSession(EventsService.this);
                    ServicesService servicesService = session.getServicesService();
                    // Items are refreshed before being read, so the permission pass uses the
                    // service's current list.
                    servicesService.refreshItems();

                    List<DeviceInfo> deviceInfos = servicesService.getItems();
                    if (deviceInfos != null && !deviceInfos.isEmpty()) {
                        for (DeviceInfo deviceInfo : deviceInfos) {
                            if (deviceInfo != null) {
                                if (hasEventsPermissionFor(EventsService.this, deviceInfo)) {
                                    devices.add(deviceInfo.device);
                                }
                            }
                        }
                    }

                    Session _session = EventsService.getSession(EventsService.this);
                    EventsManager eventsManager = _session.getEventsManager();
                    // Without an events manager the ordering falls back to device status alone.
                    if (eventsManager == null) {
                        List<String> _ids = sortDeviceIds(devices, null);
                        completion.completed(_ids);
                        return;
                    }

                    eventsManager.retrieveDeviceIdsContainsEvents(null, new EventsManager.OnDeviceIdWithEventsRetrievalListener() {
                        @Override
                        public void onDeviceIdWithEventsRetrievalFailed() {
                            // Failure to learn which devices have events still returns the
                            // permitted devices, ordered by status only.
                            List<String> _ids = sortDeviceIds(devices, null);
                            completion.completed(_ids);
                        }

                        @Override
                        public void onDeviceIdWithEventsRetrievalSucceeded(ArrayList<String> deviceIdsContainEvents) {
                            List<String> _ids = sortDeviceIds(devices, deviceIdsContainEvents);
                            completion.completed(_ids);
                        }
                    });
                }

                @Override
                public void onDeviceListRetrievalFailed(int i, ErrorResponse errorResponse) {
                    // Retrieval failure yields null, so loadNewEvents, loadForTimeRange and
                    // navigation load nothing.
                    completion.completed(null);
                }
            });
        }
    }

    /**
     * Same selection as visibleDeviceIds, but it returns Device objects unsorted and, in the
     * unfiltered branch, asks for the list without deleted devices; only the time-zone choice uses
     * it.
     */
    private void visibleDevices(VisibleDevicesCompletion completion) {

        if (session == null) return;

        EventFilter eventsFilter = eventFilterManager.getState();

        List<Device> devices = new ArrayList<>();
        DevicesManager devicesManager = session.getDevicesManager();

        if (devicesManager == null) {
            completion.completed(null);
            return;
        }

        if (eventsFilter != null && eventsFilter.devices != null && !eventsFilter.devices.isEmpty()) {
            for (String id : eventsFilter.devices) {
                if (id != null && !id.isEmpty()) {
                    DeviceInfo info = session.getServicesService().deviceInfoWithDeviceId(id);
                    if (info != null) {
                        if (hasEventsPermission(info)) {
                            devices.add(info.device);
                        }
                    }
                }
            }
            completion.completed(devices);

        } else {
            Map<String, Object> options = new HashMap<>();
            options.put("includeDeleted", false);
            devicesManager.retrieveDeviceList(options, new DevicesManager.DeviceListListener() {
                @Override
                public void onDeviceListRetrievalSucceeded(List<Device> list) {
                    Session session = EventsService.getSession(EventsService.this);
                    ServicesService servicesService = session.getServicesService();
                    servicesService.refreshItems();

                    List<DeviceInfo> deviceInfos = servicesService.getItems();
                    if (deviceInfos != null && !deviceInfos.isEmpty()) {
                        for (DeviceInfo deviceInfo : deviceInfos) {
                            if (deviceInfo != null) {
                                if (hasEventsPermissionFor(EventsService.this, deviceInfo)) {
                                    devices.add(deviceInfo.device);
                                }
                            }
                        }
                    }
                    completion.completed(devices);
                }

                @Override
                public void onDeviceListRetrievalFailed(int i, ErrorResponse errorResponse) {
                    completion.completed(null);
                }
            });
        }
    }

    // MARK: Public API

    public void close() {
        try {
            filterExecutorService.shutdown();
            if (newEventsTimer != null) {
                newEventsTimer.cancel();
                newEventsTimer = null;
            }
            if (eventsMasterService != null) {
                if (itemsChangedCallback != null) {
                    eventsMasterService.observableItemsChangeInfo.removeOnMapChangedCallback(itemsChangedCallback);
                }
                if (activityDateChangedCallback != null) {
                    eventsMasterService.observableActivityDate.removeOnPropertyChangedCallback(activityDateChangedCallback);
                }
            }
            eventFilterManager.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the same filter state that visibleDeviceIds and visibleDevices read for their device
     * list.
     */
    public EventFilter getCurrentFilterState() {
        return eventFilterManager.getState();
    }

    /**
     * Treats the current moment as the latest activity; setFilter uses it after applying a new
     * filter.
     */
    void eventsServiceActivityDetected() {
        eventsServiceActivityDetected(new Date());
    }

    /**
     * Records the activity time and checks at once; with a master service the check may load and
     * then reschedules the timer.
     */
    void eventsServiceActivityDetected(Date activityDate) {
        LogUtils.println(TAG, "@@@@@@@@@@@@ eventsServiceActivityDetected @@@@@@@@@@@@@@@");

        activityDetectedDate = activityDate;
        checkForNewEvents();
    }

    /**
     * Loads when more than five seconds passed since the last load, then schedules the next check.
     * Example: last load 7 s ago gives timeDiff 7001 ms, so it loads; with no unfinished events
     * and activity 60 s ago the next check is in 30 s, while activity 4 s ago gives 2 s, raised to
     * 5 s.
     */
    private void checkForNewEvents () {
        if (eventsMasterService == null) return;

        Date currentDate  = new Date();
        long timeDiff = currentDate.getTime() - newDateToCheck.getTime();
        // The extra millisecond makes a gap of exactly 5000 ms count as past the threshold, since
        // 5001 > 5000.
        timeDiff += 1;

        long offset;
        LogUtils.println(TAG, "@@@@@@@  checkForNewEvents called timeSince: " + timeDiff/1000 + " @@@@@@@");
        if (timeDiff > minimumTimeIntervalToCheck) {
            LogUtils.println(TAG, "@@@@@@@ checkForNewEvents loadNewEvents @@@@@@@@");
            loadNewEvents();
        }

        // Pending unfinished events keep polling at the minimum interval until the list is empty.
        if (!eventsMasterService.unfinished.isEmpty()) {
            LogUtils.println(TAG, "@@@@@@@ checkForNewEvents setNewEventsTimer 1 @@@@@@@@");
            offset = minimumTimeIntervalToCheck;
        } else {
            LogUtils.println(TAG, "@@@@@@@ checkForNewEvents setNewEventsTimer 2 @@@@@@@@");
            offset = (new Date().getTime() - activityDetectedDate.getTime()) / 2;
            offset = Math.max(minimumTimeIntervalToCheck, offset);
        }

        // Rescheduling on every call keeps the loop going, because the timer task calls back into
        // this method.
        setNewEventsTimer(offset);
    }

    /**
     * Re-requests a few unfinished events per pass while holding the unfinished list's monitor for
     * the removals and reads.
     */
    private void checkUnfinishedEvents () {
        if (eventsMasterService == null) return;

        Date currentDate  = new Date();

        synchronized (eventsMasterService.unfinished) {
            int count = 0;
            int i = 0;
            while (i < eventsMasterService.unfinished.size()) {
                EventInfo eventInfo = eventsMasterService.unfinished.get(i);
                // Null entries and entries without an id are removed; i is not advanced, because
                // removal shifts the next entry into slot i.
                if (eventInfo == null) {
                    eventsMasterService.unfinished.remove(i);
                    continue;
                }

                String id = eventInfo.event.getID();
                if (id == null) {
                    eventsMasterService.unfinished.remove(i);
                    continue;
                }

                // Only refreshed entries count toward three; entries refreshed within the last ten
                // seconds are passed over without counting.
                if (count >= 3) {
                    // limit checking at any point to 3 unfinished, they will come up again later
                    break;
                }

                boolean shouldRefresh = false;
                Date lastRefreshDate = eventInfo.getEventRefreshDate();
                // An entry is due when it was never refreshed or its last refresh is over ten
                // seconds old: refreshed at t and now t+11 s gives a next refresh time of t+10 s,
                // earlier than now, so it refreshes.
                if (lastRefreshDate != null) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(lastRefreshDate);
                    cal.add(Calendar.SECOND, 10);
                    Date nextRefreshDate = cal.getTime();
                    if (nextRefreshDate.compareTo(currentDate) < 0) {
                        shouldRefresh = true;
                    }
                } else {
                    shouldRefresh = true;
                }

                if (shouldRefresh) {
                    // The event is requested with the true flag and the result is ignored; this
                    // entry only records one more try and the refresh time.
                    eventsMasterService.event(id, true, eventInfo1 -> {
                    });

                    eventInfo.incrementEventRefreshTries();
                    eventInfo.setEventRefreshDate(currentDate);
                    count++;
                }
                i++;
            }
        }
    }

    /**
     * Marks the load time first, so checks arriving in the next five seconds skip loading, then
     * asks the master service for new events from each visible device and re-requests due
     * unfinished events.
     */
    private void loadNewEvents() {

        newDateToCheck  =  new Date();

        LogUtils.println(TAG, "@@@@@@@ loadNewEvents called @@@@@@@@");

        visibleDeviceIds(deviceIds -> {
            if (deviceIds == null || eventsMasterService == null) return;

            for (String deviceId : deviceIds) {
                if (deviceId == null || deviceId.isEmpty()) continue;

                LogUtils.println(TAG, "@@@@@@@ loadNewEvents loadNext called for deviceId: " + deviceId + " @@@@@@@@");

                Map<String, Object> options = new HashMap<>();
                options.put(EventsMasterService.Constants.SRC_ID_KEY, deviceId);
                options.put(EventsMasterService.Constants.GET_NEW_KEY, true);

                eventsMasterService.loadNext(options, err -> {
                    // Each finished device load moves the mark forward again, so the five-second
                    // gap counts from the latest completed load.
                    newDateToCheck  =  new Date();
                });
            }
        });

        // Runs straight after visibleDeviceIds is started, not after the device loads finish,
        // since that lookup may complete later.
        checkUnfinishedEvents();
    }

    /**
     * Replaces actives with a new list of master items that the filter manager marks active. It
     * holds activesLock and then the items monitor, and keeps the items order that next and
     * previous navigation depend on.
     */
    private void setActives () {
        if (eventsMasterService == null) return;

        synchronized (activesLock) {
            actives.clear();
            actives = new ArrayList<>();
            synchronized (eventsMasterService.items) {
                for (EventInfo eventInfo : eventsMasterService.items) {
                    if (eventInfo != null && eventFilterManager.isActive(eventInfo)) {
                        LogUtils.println(TAG, "!!!!!!!!!! EventsEngineViewModel addActive " + eventInfo.event.getStartTime().getTime() + " - " + eventInfo.event.getID() + " - " + eventInfo.event.getSourceId() + " - " + new Date(eventInfo.event.getStartTime().getTime()));
                        actives.add(eventInfo);
                    }
                }
            }
        }

        LogUtils.println(TAG, "!!!!!!!!!!! setActives count: " + actives.size());
    }

    /**
     * Keeps a single pending check: the previous Timer is cancelled before a new one schedules one
     * run after timerDelay milliseconds.
     */
    private void setNewEventsTimer(long timerDelay) {

        LogUtils.println(TAG, "@@@@@@@ setNewEventsTimer: " + timerDelay +  " @@@@@@@@");

        if (newEventsTimer != null) {
            newEventsTimer.cancel();
            newEventsTimer = null;
        }
        newEventsTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                triggerCheckForNewEvents(EventsService.this);
            }
        };
        newEventsTimer.schedule(task, timerDelay);
    }

    private interface DefaultEventsCountTimeZoneOffsetCompletion {
        void completed(@Nullable String timeZoneOffset);
    }

    /**
     * Picks the offset for count queries: the offset of the one time zone shared by every visible
     * device that reports one, else the local zone. Example: devices with zones Z, Z and none give
     * Z's offset; zones Z and Y give the local offset.
     */
    private void defaultEventsCountTimeZoneOffset(DefaultEventsCountTimeZoneOffsetCompletion completion) {

        visibleDevices(devices -> {
            String timeZoneOffset;
            boolean sameTimeZoneOffset = true;
            String currentTimeZone = null;

            if (devices != null) {
                for (Device device : devices) {
                    if (device == null) continue;
                    DeviceSettings deviceSettings = device.getSettings();
                    if (deviceSettings != null) {
                        String timezone = deviceSettings.getTimezone();
                        if (timezone != null) {
                            if (currentTimeZone == null) {
                                // start checking with first timezone encountered
                                currentTimeZone = timezone;
                            } else if (!currentTimeZone.equals(timezone)) {
                                // we have multiple timezones within selected devices
                                sameTimeZoneOffset = false;
                                break;
                            }
                        }
                    }
                }
            }

            // The shared zone is only parsed when exactly one zone was seen; if ParseUtils returns
            // null for it, the local zone is used as well.
            if (!sameTimeZoneOffset || currentTimeZone == null
                    || (timeZoneOffset = ParseUtils.timeZoneOffSet(currentTimeZone)) == null) {
                // multiple or no device timezones: fall back to the local time zone
                timeZoneOffset = ParseUtils.timeZoneOffSet(TimeZone.getDefault());
            }

            completion.completed(timeZoneOffset);
        });
    }

    private interface LoadEventsCountCompletion {
        void completed(@Nullable Map<String, Object> queryOptions);
    }

    /**
     * Builds options for a date-info query: one device selector, where srcId wins over deviceId
     * and both win over alias, plus a time zone offset. A TimeZone or zone string from the caller
     * is used first; otherwise the offset comes from the matching device's settings, then from the
     * visible devices' shared zone, then from the local zone.
     */
    private void eventsCountQueryParameters(Map<String, Object> queryParameters, LoadEventsCountCompletion completion) {
        Map<String, Object> queryOptions = new HashMap<>();

        DevicesManager devicesManager;
        String deviceIdOrSrcId = null;

        if (queryParameters != null) {
            Object value = queryParameters.get(EventsMasterService.Constants.SRC_ID_KEY);
            if (value instanceof String && !((String)value).isEmpty()) {
                deviceIdOrSrcId = (String) value;
            }

            value = queryParameters.get(EventsMasterService.Constants.DEVICE_ID_KEY);
            // A deviceId is used only when no non-empty srcId was given, and it is sent under the
            // srcId key.
            if (deviceIdOrSrcId == null) {
                if (value instanceof String && !((String) value).isEmpty()) {
                    deviceIdOrSrcId = (String) value;
                }
            }

            if (deviceIdOrSrcId != null) {
                queryOptions.put(EventsMasterService.Constants.SRC_ID_KEY, deviceIdOrSrcId);
            } else {
                // An alias is sent only when neither id was given, so the options carry at most
                // one selector.
                value = queryParameters.get(EventsMasterService.Constants.DEVICE_ALIAS_KEY);
                if (value instanceof String && !((String)value).isEmpty()) {
                    queryOptions.put(EventsMasterService.Constants.DEVICE_ALIAS_KEY, value);
                }
            }
        }

        String timeZone;

        if (queryParameters != null) {
            Object value = queryParameters.get(EventsMasterService.Constants.TIME_ZONE);
            if (value instanceof TimeZone) {
                timeZone = ParseUtils.timeZoneOffSet((TimeZone)value);
            } else if (value instanceof String) {
                // If ParseUtils returns null for the string, timeZone stays null and the device
                // lookups below decide the offset.
                timeZone = ParseUtils.timeZoneOffSet((String)value);
            } else {
                timeZone = null;
            }
        } else {
            timeZone = null;
        }

        if (timeZone == null) {
            if (queryOptions.get(EventsMasterService.Constants.SRC_ID_KEY) instanceof String && session != null) {
                devicesManager = session.getDevicesManager();
                String srcId = (String) queryOptions.get(EventsMasterService.Constants.SRC_ID_KEY);
                Map<String, Object> options = new HashMap<>();
                // Deleted devices are included, so a query for a removed device can still use that
                // device's zone.
                options.put("includeDeleted", true);
                devicesManager.retrieveDeviceList(options, new DevicesManager.DeviceListListener() {
                    @Override
                    public void onDeviceListRetrievalSucceeded(List<Device> list) {
                        Device device = null;

                        if (list != null && !list.isEmpty()) {
                            for (Device itemDevice : list) {
                                // Matches the device whose id equals the srcId selector; the first
                                // match wins.
                                if (itemDevice != null && srcId.equals(itemDevice.getDeviceId())) {
                                    device = itemDevice;
                                    break;
                                }
                            }
                        }

                        String timeZone = null;
                        if (device != null) {
                            DeviceSettings settings = device.getSettings();
                            if (settings != null) {
                                String tZone = settings.getTimezone();
                                if (tZone != null) {
                                    timeZone = ParseUtils.timeZoneOffSet(tZone);
                                }
                            }
                        }

                        if (timeZone != null) {
                            queryOptions.put(EventsMasterService.Constants.TIME_ZONE, timeZone);
                            completion.completed(queryOptions);
                        } else {
                            defaultEventsCountTimeZoneOffset(zone -> {
                                queryOptions.put(EventsMasterService.Constants.TIME_ZONE, zone);
                                completion.completed(queryOptions);
                            });
                        }
                    }

                    @Override
                    public void onDeviceListRetrievalFailed(int i, ErrorResponse errorResponse) {
                        defaultEventsCountTimeZoneOffset(zone -> {
                            queryOptions.put(EventsMasterService.Constants.TIME_ZONE, zone);
                            completion.completed(queryOptions);
                        });
                    }
                });
            } else if (queryOptions.get(EventsMasterService.Constants.DEVICE_ALIAS_KEY) instanceof String && session != null) {
                devicesManager = session.getDevicesManager();
                String deviceAlias = (String) queryOptions.get(EventsMasterService.Constants.DEVICE_ALIAS_KEY);
                Map<String, Object> options = new HashMap<>();
                options.put("includeDeleted", true);
                devicesManager.retrieveDeviceList(options, new DevicesManager.DeviceListListener() {
                    @Override
                    public void onDeviceListRetrievalSucceeded(List<Device> list) {
                        Device device = null;

                        if (list != null && !list.isEmpty()) {
                            for (Device itemDevice : list) {
                                // Matches on the device alias instead of the id; the first match
                                // wins.
                                if (itemDevice != null && deviceAlias.equals(itemDevice.getDeviceAlias())) {
                                    device = itemDevice;
                                    break;
                                }
                            }
                        }

                        String timeZone = null;
                        if (device != null) {
                            DeviceSettings settings = device.getSettings();
                            if (settings != null) {
                                String tZone = settings.getTimezone();
                                if (tZone != null) {
                                    timeZone = ParseUtils.timeZoneOffSet(tZone);
                                }
                            }
                        }

                        if (timeZone != null) {
                            queryOptions.put(EventsMasterService.Constants.TIME_ZONE, timeZone);
                            completion.completed(queryOptions);
                        } else {
                            defaultEventsCountTimeZoneOffset(zone -> {
                                queryOptions.put(EventsMasterService.Constants.TIME_ZONE, zone);
                                completion.completed(queryOptions);
                            });
                        }
                    }

                    @Override
                    public void onDeviceListRetrievalFailed(int i, ErrorResponse errorResponse) {
                        defaultEventsCountTimeZoneOffset(zone -> {
                            queryOptions.put(EventsMasterService.Constants.TIME_ZONE, zone);
                            completion.completed(queryOptions);
                        });
                    }
                });
            } else {
                defaultEventsCountTimeZoneOffset(zone -> {
                    queryOptions.put(EventsMasterService.Constants.TIME_ZONE, zone);
                    completion.completed(queryOptions);
                });
            }
        } else {
            // The caller's zone is used as given, with no device lookup.
            queryOptions.put(EventsMasterService.Constants.TIME_ZONE, timeZone);
            if (!queryOptions.isEmpty()) {
                completion.completed(queryOptions);
            } else {
                completion.completed(null);
            }
        }

    }

    /**
     * Builds query options, asks the master service for per-device date info, then narrows the
     * result: a query for one device returns the list as is, or null when empty; an unscoped query
     * keeps only entries whose device id is among the visible device ids. Nothing is delivered
     * when there is no master service, or when visibleDeviceIds gives null or an empty list.
     */
    public void loadEventsDateInfo(Map<String, Object> queryParameters, EventsDateInfoCompletion completion) {

        eventsCountQueryParameters(queryParameters, qOptions -> {
            if (eventsMasterService == null) return;

            eventsMasterService.loadEventsDateInfo(qOptions, (eventsDateInfos, errResponse) -> {
                if (errResponse == null) {
                    if ((qOptions != null && qOptions.get(EventsMasterService.Constants.SRC_ID_KEY) != null) ||
                       (qOptions != null && qOptions.get(EventsMasterService.Constants.DEVICE_ALIAS_KEY) != null)) {
                        if (eventsDateInfos != null && !eventsDateInfos.isEmpty()) {
                            completion.onLoadEventComplete(eventsDateInfos, null);
                        } else {
                            completion.onLoadEventComplete(null, null);
                        }
                    } else {
                        if (eventsDateInfos != null) {
                            // Unscoped results are matched against the devices that the current
                            // filter and the events permission make visible.
                            visibleDeviceIds(deviceIds -> {
                                if (deviceIds != null && !deviceIds.isEmpty()) {
                                    List<EventsDateInfo> matchingEventsDateInfos = new ArrayList<>();
                                    for (EventsDateInfo eventsDateInfo : eventsDateInfos) {
                                        if (eventsDateInfo == null) continue;
                                        String dateInfoDeviceId = eventsDateInfo.getDeviceId();
                                        if (dateInfoDeviceId != null && deviceIds.contains(dateInfoDeviceId)) {
                                            matchingEventsDateInfos.add(eventsDateInfo);
                                        }
                                    }
                                    if (!matchingEventsDateInfos.isEmpty()) {
                                        completion.onLoadEventComplete(matchingEventsDateInfos, null);
                                    } else {
                                        completion.onLoadEventComplete(null, null);
                                    }
                                }
                            });
                        } else {
                            completion.onLoadEventComplete(null, null);
                        }
                    }
                } else {
                    completion.onLoadEventComplete(null, errResponse);
                }
            });
        });
    }

    public void returnEvent(String eventId, LoadEventListener completion) {
        if (eventsMasterService == null) {
            completion.onLoadEventComplete(null);
            return;
        }
        // Forwards unchanged; the master service alone decides what to deliver.
        eventsMasterService.returnEvent(eventId, completion);
    }

    public void loadEvent(String eventId, LoadEventListener completion) {
        if (eventsMasterService == null) {
            if (completion != null) {
                completion.onLoadEventComplete(null);
            }
            return;
        }
        // Requests with the false flag, unlike the true flag checkUnfinishedEvents uses when
        // refreshing.
        eventsMasterService.event(eventId, false, completion);
    }

    public void loadFilterItems(String deviceId, FilterItemsCompletion completion) {
        // Blocks the calling thread until both prerequisites count down the latch in
        // FilterExecutorService.
        FilterExecutorService.loadFilterItemsFor(filterExecutorService, deviceId, completion);
    }

    public void setFilter(Map<Object, Object> filterContextVO, Map<Object, Object> filterVO, SetFilterCompletion completion) {
        // Blocks the calling thread until the filter manager's set callback has run.
        FilterExecutorService.setFilterFor(filterExecutorService, filterContextVO, filterVO, completion);
    }

    void mediaDownloadInfo(String eventId, MediaDownloadInfoCompletion completion) {
        if (eventsMasterService == null) {
            completion.completed(null);
            return;
        }
        eventsMasterService.mediaDownloadInfo(eventId, completion);
    }

    void thumbnailData(String eventId, LoadThumbnailCompletion completion) {
        if (eventsMasterService == null) {
            completion.completed(null);
            return;
        }
        eventsMasterService.thumbnailData(eventId, completion);
    }

    public void loadThumbnail(String eventId, LoadThumbnailCompletion completion) {
        // eventId must not be null; an empty id answers null without a request.
        if (eventId.isEmpty() || eventsMasterService == null) {
            completion.completed(null);
            return;
        }
        eventsMasterService.loadThumbnail(eventId, completion);
    }

    void generateShareCodeUrl(String eventId, String srcId, GenerateShareCodeUrlCompletion completion) {
        // Needs a non-empty source id as well as an event id before asking the master service.
        if (eventsMasterService == null
                || srcId == null || srcId.isEmpty() || eventId.isEmpty()) {
            completion.completed(null);
            return;
        }

        eventsMasterService.generateShareCodeUrl(eventId, srcId, completion);
    }

    public void getShareCodeUrl(String eventId, ShareCodeUrlCompletion completion) {
        if (eventId.isEmpty() || eventsMasterService == null) {
            completion.completed(null);
            return;
        }

        eventsMasterService.getShareCodeUrl(eventId, completion);
    }

    public void getShareAndDownloadUrlConnection(String eventId, ShareAndDownloadUrlConnectionCompletion completion) {
        if (eventId.isEmpty() || eventsMasterService == null) {
            completion.completed(null);
            return;
        }

        eventsMasterService.getShareAndDownloadUrlConnection(eventId, completion);
    }

    /**
     * A device qualifies only when its user access role ids map, through AccessControlManager, to
     * a permission list containing eventsList; null roles or null permissions mean no access.
     */
    private boolean hasEventsPermission(DeviceInfo deviceInfo) {
        Device device = deviceInfo.device;
        List<String> roles = device.userAccessInfoRoleIds();

        if (roles == null)
            return false;

        List<String> permissions = AccessControlManager.permissionIdsForRoleIds(roles);

        if (permissions == null)
            return false;

        return permissions.contains("eventsList");
    }

    /**
     * Empty is reported as null; the list returned is the live reference, which setActives later
     * replaces, so a held reference stops tracking changes.
     */
    public List<EventInfo> getActives() {
        return (actives.isEmpty()) ? null : actives;
    }

    public List<EventInfo> getItems() {
        // Returns the master service's own items list, not a copy, or null when there is no master
        // service or the list is empty.
        return (eventsMasterService == null) ? null : (eventsMasterService.items.isEmpty()) ? null : eventsMasterService.items;
    }

    /**
     * Finds the event after aid among the actives, first loading more where needed. Per visible
     * device, a device with no cached block for the event's start time gets a load keyed by aid; a
     * device with a block loads only when aid is that block's last event. The next active is
     * delivered once every started load has called back, or at once if none started.
     */
    public void loadNext(String aid, LoadEventListener completion) {
        if (aid.isEmpty() || eventsMasterService == null) {
            completion.onLoadEventComplete(null);
            return;
        }

        EventInfo info = eventsMasterService.lookup.get(aid);
        if (info == null) {
            completion.onLoadEventComplete(null);
            return;
        }

        Date date = info.event.getStartTime();
        if (date == null) {
            completion.onLoadEventComplete(null);
            return;
        }

        visibleDeviceIds(deviceIds -> {
            if (deviceIds == null) {
                completion.onLoadEventComplete(null);
                return;
            }

            // A one-element array serves as a counter that the lambdas can change and lock on.
            Integer[] loadEvents = { 0 };
            boolean loadedEvents = false;

            for (String deviceId : deviceIds) {
                if (deviceId == null) continue;
                if (deviceId.isEmpty()) continue;

                Map<String, Object> options;
                options = new HashMap<>();
                EventBlock block = eventsMasterService.eventBlocksManager.blockForTime(deviceId, date.getTime());
                if (block == null) {
                    options.put(EventsMasterService.Constants.EVENT_ID_KEY,aid);
                } else {
                    // Inside a cached block the following events are already held, so only a block
                    // ending at aid needs the next page.
                    if (!aid.equals(block.getLastEventId())) continue;
                }

                options.put(EventsMasterService.Constants.SRC_ID_KEY,deviceId);
                loadedEvents = true;

                synchronized (loadEvents) {
                    loadEvents[0]++;
                }

                eventsMasterService.loadNext(options, err -> {
                    boolean _completed = false;

                    synchronized (loadEvents) {
                        loadEvents[0]--;
                        if (loadEvents[0] == 0) {
                            _completed = true;
                        }
                    }

                    if (_completed) {
                        // Called by the load that brings the counter to zero, after the loads had
                        // a chance to update actives through the change callback.
                        EventInfo lastInfo = getNextEventInfo(info);
                        completion.onLoadEventComplete(lastInfo);
                    }
                });
            }

            if (!loadedEvents) {
                EventInfo lastInfo = getNextEventInfo(info);
                completion.onLoadEventComplete(lastInfo);
            }
        });
    }

    /**
     * Returns the active after info, or null at the end. If info is not in actives, indexOf gives
     * -1, which is below size - 1, so the first active is returned.
     */
    private EventInfo getNextEventInfo(EventInfo info)  {
        synchronized (activesLock) {

            if (actives.isEmpty()) return null;

            int index = actives.indexOf(info);
            if (index < actives.size() - 1) {
                info = actives.get(index + 1);
            } else {
                info = null;
            }

            return info;
        }
    }

    /**
     * Mirror of loadNext: a cached block reloads only when aid is its first event, loads go
     * through loadPrevious, and the event delivered is the one before aid among the actives.
     */
    public void loadPrevious(String aid, LoadEventListener completion) {
        if (aid.isEmpty() || eventsMasterService == null) {
            completion.onLoadEventComplete(null);
            return;
        }

        EventInfo info = eventsMasterService.lookup.get(aid);
        if (info == null) {
            completion.onLoadEventComplete(null);
            return;
        }

        Date date = info.event.getStartTime();
        if (date == null) {
            completion.onLoadEventComplete(null);
            return;
        }

        visibleDeviceIds(deviceIds -> {
            if (deviceIds == null) {
                completion.onLoadEventComplete(null);
                return;
            }

            Integer[] loadEvents = { 0 };
            boolean loadedEvents = false;

            for (String deviceId : deviceIds) {
                if (deviceId == null) continue;
                if (deviceId.isEmpty()) continue;

                Map<String, Object> options;
                options = new HashMap<>();
                EventBlock block = eventsMasterService.eventBlocksManager.blockForTime(deviceId, date.getTime());
                if (block == null) {
                    options.put(EventsMasterService.Constants.EVENT_ID_KEY,aid);
                } else {
                    // Inside a cached block the earlier events are already held, so only a block
                    // starting at aid needs the previous page.
                    if (!aid.equals(block.getFirstEventId())) continue;
                }

                options.put(EventsMasterService.Constants.SRC_ID_KEY,deviceId);
                loadedEvents = true;

                synchronized (loadEvents) {
                    loadEvents[0]++;
                }

                eventsMasterService.loadPrevious(options, err -> {
                    boolean _completed = false;

                    synchronized (loadEvents) {
                        loadEvents[0]--;
                        if (loadEvents[0] == 0) {
                            _completed = true;
                        }
                    }

                    if (_completed) {
                        EventInfo lastInfo = getPreviousEventInfo(info);
                        completion.onLoadEventComplete(lastInfo);
                    }
                });
            }

            if (!loadedEvents) {
                EventInfo lastInfo = getPreviousEventInfo(info);
                completion.onLoadEventComplete(lastInfo);
            }
        });
    }

    /**
     * Returns the active before info; index 0 and a missing info, where -1 is not above 0, both
     * give null.
     */
    private EventInfo getPreviousEventInfo(EventInfo info)  {
        synchronized (activesLock) {

            if (actives.isEmpty()) return null;

            int index = actives.indexOf(info);
            if (index > 0) {
                info = actives.get(index - 1);
            } else {
                info = null;
            }

            return info;
        }
    }

    /**
     * Like the flag setters and removeEvent below, this does nothing when no master service
     * exists.
     */
    public void setCallAnswered(String eventId, long timestamp) {

        if (eventsMasterService == null) {
            return;
        }

        eventsMasterService.setCallAnswered(eventId, timestamp);
    }

    public void setFavorite(String eventId, boolean favorite) {

        if (eventsMasterService == null) {
            return;
        }

        eventsMasterService.setFavorite(eventId, favorite);
    }

    public void setViewed(String eventId, boolean viewed) {

        if (eventsMasterService == null) {
            return;
        }

        eventsMasterService.setViewed(eventId, viewed);
    }

    public void removeEvent(String eventId) {

        if (eventsMasterService == null) {
            return;
        }

        eventsMasterService.deleteEvent(eventId);
    }

    /**
     * Accepts only start <= current <= end; for example start 100, current 50, end 200 returns at
     * once. The range is recorded in the master service's shared loadingTimeRange map, then a
     * time-range load starts for each visible device with the same options map.
     */
    public void loadForTimeRange(long start, long current, long end) {
        if (current < start || current > end) {
            return;
        }

        visibleDeviceIds(deviceIds -> {
            if (deviceIds == null || eventsMasterService == null) return;

            Map<String, Object> options = new HashMap<>();
            options.put(EventsMasterService.Constants.START_TIME_KEY, start);
            options.put(EventsMasterService.Constants.CURRENT_TIME_KEY, current);
            options.put(EventsMasterService.Constants.END_TIME_KEY, end);

            // The shared map holds only the latest range, which each call overwrites.
            eventsMasterService.loadingTimeRange.put(EventsMasterService.Constants.START_TIME_KEY, start);
            eventsMasterService.loadingTimeRange.put(EventsMasterService.Constants.CURRENT_TIME_KEY, current);
            eventsMasterService.loadingTimeRange.put(EventsMasterService.Constants.END_TIME_KEY, end);

            for (String id : deviceIds) {
                eventsMasterService.loadTimeRange(id, options);
            }

        });
    }

    /**
     * Static entry points let the nested FilterExecutorService, callbacks and timer tasks reach
     * private members through an explicit instance.
     */
    static void refreshActives(EventsService self) {
        self.setActives();
    }

    static List<String> sortDeviceIds(List<Device> devices, List<String> deviceIdsContainEvents) {
        return sortDeviceIdsByPriority(devices, deviceIdsContainEvents);
    }

    /**
     * Sorts ascending with a comparator under which devices with events, online devices and
     * non-deleted devices compare greater and so come later; a device with no status comes before
     * one with a status. Collections.sort is stable, so ties keep input order. Example: A online
     * with events, B offline without, event ids [A, C]: B precedes A, and C, unknown among the
     * devices, goes first, giving [C, B, A].
     */
    private static List<String> sortDeviceIdsByPriority(List<Device> devices, List<String> deviceIdsContainEvents) {
        if (devices == null || devices.isEmpty()) {
            // Without devices the has-events list is returned unchanged, possibly null, with no
            // removal of empty ids.
            return deviceIdsContainEvents;
        }

        List<Device> sortedDevices = new ArrayList<>(devices);

        Collections.sort(sortedDevices, new Comparator<Device>() {
            @Override
            public int compare(Device device1, Device device2) {
                String deviceId1 = device1.getDeviceId();
                String deviceId2 = device2.getDeviceId();

                // Order first by whether the device has events
                if (deviceIdsContainEvents != null && deviceId1 != null && deviceId2 != null) {
                    boolean contains1 = deviceIdsContainEvents.contains(deviceId1);
                    boolean contains2 = deviceIdsContainEvents.contains(deviceId2);

                    if (contains1 && !contains2) {
                        return 1;
                    }
                    if (!contains1 && contains2) {
                        return -1;
                    }
                }

                DeviceStatus status1 = device1.getStatus();
                DeviceStatus status2 = device2.getStatus();

                if (status1 != null && status2 != null) {
                    // Then by online state
                    if (status1.isOnline() && !status2.isOnline()) {
                        return 1;
                    }
                    if (!status1.isOnline() && status2.isOnline()) {
                        return -1;
                    }

                    // Then by deleted state
                    if (!status1.isDeleted() && status2.isDeleted()) {
                        return 1;
                    }
                    if (status1.isDeleted() && !status2.isDeleted()) {
                        return -1;
                    }

                    return 0; // Keep original order if all priorities are equal
                }

                if (status1 == null && status2 == null) {
                    return 0;
                }
                // Mixed cases place the device without a status first.
                return (status1 == null) ? -1 : 1;
            }
        });

        List<String> sortedDeviceIds = new ArrayList<>();
        for (Device device : sortedDevices) {
            if (device == null) continue;
            String deviceId = device.getDeviceId();
            // Devices with null or empty ids are left out of the result.
            if (deviceId != null && !deviceId.isEmpty()) {
                sortedDeviceIds.add(deviceId);
            }
        }

        // If deviceIdsContainEvents has entries not in our sorted list, add them at the beginning
        if (deviceIdsContainEvents != null) {
            List<String> missingIds = new ArrayList<>();
            for (String deviceId : deviceIdsContainEvents) {
                if (deviceId == null || deviceId.isEmpty()) {
                    continue;
                }
                if (!sortedDeviceIds.contains(deviceId)) {
                    missingIds.add(deviceId);
                }
            }
            if (!missingIds.isEmpty()) {
                missingIds.addAll(sortedDeviceIds);
                return missingIds;
            }
        }

        return sortedDeviceIds;
    }

    /**
     * Lets the anonymous device-list callbacks run the private permission check.
     */
    static boolean hasEventsPermissionFor(EventsService self, DeviceInfo deviceInfo) {
        return self.hasEventsPermission(deviceInfo);
    }

    /**
     * Entry point for the timer task; it runs on the Timer's thread, not the thread that scheduled
     * it.
     */
    static void triggerCheckForNewEvents(EventsService self) { self.checkForNewEvents(); }

    static EventFilterManager getEventFilterManager(EventsService self) {
        return self.eventFilterManager;
    }

    static EventsMasterService getEventsMasterService2(EventsService self) {
        return self.eventsMasterService;
    }

    static Session getSession(EventsService self) {
        return self.session;
    }

}
