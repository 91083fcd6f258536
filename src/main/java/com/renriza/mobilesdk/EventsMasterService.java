/*
 * Keeps an in-memory cache of events and publishes its changes to observers on the main thread.
 * Loads start in loadNext, loadPrevious, loadDttm or loadTimeRange, which build a params map;
 * retrieveEvents turns that map into a JSON request to EventsManager, and processEvents merges the
 * returned events into the shared items list, lookup map and unfinished list. processEvents also
 * recomputes each event's derived face, tag-count and attribute data and records the batch in
 * eventBlocksManager. Later loads read those blocks to choose their since/before anchors and to
 * decide which time ranges still need fetching. Single-event operations (favorite, viewed, call
 * answered, share codes, thumbnails, deletion) update the server first and then patch the cached
 * EventInfo.
 */
package com.renriza.mobilesdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;

import androidx.databinding.ObservableArrayMap;
import androidx.databinding.ObservableField;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.renriza.im.ServerManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * All cache fields are shared by server callbacks and background threads. lookup and items must
 * hold the same EventInfo instances, and that invariant is kept only by processEvents, returnEvent
 * and removeEventInfo.
 */
class EventsMasterService {
    static final String TAG = EventsMasterService.class.getSimpleName();
    
    /**
     * Used by retrieveEvents when params carries no Integer limit; the value is also written back
     * into params so processEvents sees it.
     */
    final static int defaultEventRetrievalLimit = 50;
    
    /*
     * Properties
     */
    private final Session session;
    /**
     * Stays null when the session is null; most methods then return early or complete with null or
     * an Error instead of contacting the server.
     */
    private EventsManager eventsManager;
    /**
     * Filled by the first successful retrieval in mediaDownloadInfo(). After that, every lookup is
     * answered from this map and it is not fetched again.
     */
    private Map<String, MediaDownloadInfo> mediaDownloadInfo = null;
    
    /**
     * Records which stretches of events have been loaded per source id or source type. loadNext,
     * loadPrevious and the time-range methods read it to choose anchor events and to skip ranges
     * already covered.
     */
    final EventBlocksManager eventBlocksManager = new EventBlocksManager();
    /**
     * Every cached, non-deleted EventInfo, re-sorted by start time and then id whenever
     * processEvents changes something. Code that iterates it must hold its monitor, as the sort
     * and removeFromItems do, because the synchronized wrapper only guards single calls.
     */
    final List<EventInfo> items = Collections.synchronizedList(new ArrayList<>());
    /**
     * Id to EventInfo index over the same instances held in items. It is the first place every
     * single-event method checks before going to the server.
     */
    final ConcurrentHashMap<String, EventInfo> lookup = new ConcurrentHashMap<>();
    /**
     * Events whose status was OPEN, PROCESSING, FINALIZING or PREFINALIZING when first cached. An
     * entry is dropped when a merge finalizes it or when its refresh tries reach
     * eventRefreshTriesAllowed.
     */
    final List<EventInfo> unfinished = Collections.synchronizedList(new ArrayList<>());
    /**
     * Read by checkTimeRangeForSource under the startTime, endTime and currentTime keys. Only when
     * all three equal the request's values does it test the requested range for coverage;
     * clearItems and a covered range empty it.
     */
    final ConcurrentHashMap<String, Long> loadingTimeRange = new ConcurrentHashMap<>();
    /**
     * Once an unfinished event's refresh try count reaches 30, a merge in processEvents or
     * returnEvent removes it from unfinished.
     */
    private final int eventRefreshTriesAllowed = 30;
    
    /**
     * Receives one batch per change under the added, updated and removed keys. All three keys are
     * rewritten on every post, so a key with no change holds null or an empty list, never the
     * previous batch.
     */
    ObservableArrayMap<String, List<EventInfo>> observableItemsChangeInfo = new ObservableArrayMap<>();
    /**
     * Set to the current time on the main thread when a time-range load settles, so observers know
     * to re-read items.
     */
    ObservableField<Date> observableActivityDate = new ObservableField<>();
    
    /*
     * Engine Query Constants
     */
    static class Constants {
        
        /**
         * Keys shared by the loadData maps that callers pass in and the params maps handed to
         * retrieveEvents. Only some of them become JSON property names in the server request.
         */
        static String NAME_KEY = "name";
        static String LOAD_EVENT_DATA = "loadEventData";
        static String ACTION_KEY = "action";
        static String CURRENT_TIME_KEY = "currentTime";
        static String START_DTTM_KEY = "startDttm";
        static String END_DTTM_KEY = "endDttm";
        static String LIMIT_KEY = "limit";
        static String SINCE_EVENT_KEY = "sinceEvent";
        static String BEFORE_EVENT_KEY = "beforeEvent";
        static String DEVICE_ID_KEY = "deviceId";
        static String GET_NEW_KEY = "getNew";
        static String DATE_VALUE_KEY = "dateValue";
        static String SRC_ID_KEY = "srcId";
        static String SRC_TYPE_KEY = "srcType";
        static String OPEN = "open";
        static String CLOSE = "close";
        
        // specs
        static String DEVICE_ALIAS_KEY = "deviceAlias";
        /**
         * Keys of the loadData map given to loadTimeRange. checkTimeRangeForSource and
         * loadTimeRangeForSource read their values only when they are boxed Long milliseconds.
         */
        static String START_TIME_KEY = "startTime";
        static String END_TIME_KEY = "endTime";
        static String CENTER_EVENT_KEY = "center";
        static String DATE_KEY = "date";
        static String ADD_METHOD_KEY = "addMethod";
        /**
         * The three keys of each batch posted to observableItemsChangeInfo by
         * updateItemsChangeInfo.
         */
        static class Observable {
            static String ADDED_KEY = "added";
            static String UPDATED_KEY = "updated";
            static String REMOVED_KEY = "removed";
        }
        /**
         * Written by processEvents under ADD_METHOD_KEY before the block request is built: PUSH
         * for a FOLLOWING load, UNSHIFT for any other Action.
         */
        static String UNSHIFT = "unshift";
        static String PUSH = "push";
        static String FIRST_EVENT_KEY = "first";
        static String LAST_EVENT_KEY = "last";
        static String EVENT_ID_KEY = "eventId";
        static String SPEC_KEY = "spec";
        static String TIME_ZONE = "tz";
        static String USER = "user";
        
    }
    
    /**
     * The enum constant itself, not its string, is stored under ACTION_KEY in params.
     * processEvents and loadDttm compare with ==, so a caller that puts the string value instead
     * is treated as having no action.
     */
    enum Action {
        NONE("none"),
        BY_ID("id"),
        START_DTTM(Constants.START_DTTM_KEY),
        END_DTTM(Constants.END_DTTM_KEY),
        PREVIOUS("pre"),
        FOLLOWING("fol")
        ;
        
        private final String value;
        Action(String value) {
            this.value = value;
        }
        
        String getValue() {
            return value;
        }

    }
    
    /*
     * Constructor
     */
    EventsMasterService(Session session) {
        this.session = session;
        // With a null session every manager stays null, and later calls fall back to their
        // early-return paths.
        if (session != null) {
            eventsManager = session.getEventsManager();
            
            ServicesService servicesService = session.getServicesService();
            // Starts background loads as soon as the service exists, so services and faces are
            // ready before events need them. Each load runs on its own new thread with no
            // completion to report to.
            if (servicesService != null && !servicesService.allDevicesHaveLoadedServices(null)) {
                loadServices(null);
            }
            FacesService facesService = session.getFacesService();
            if (facesService != null && !facesService.getHasRetrievedFaces()) {
                loadFaces(null);
            }
        }
    }
    
    /*
     * Private Static Methods
     */
    private static void calcEventTagsGarageDoor(String tagName, Object tagValue, EventInfo eventInfo) {
        // A tag name after the "grg.door." prefix must split on dots into exactly two parts. For
        // example "grg.door.main.open" gives ["main","open"] and sets the open flag, while
        // "grg.door.open" gives one part and is ignored. The "delivery" tag is also handled here.
        if (tagName.startsWith("grg.door.")) {
            String s = tagName.substring("grg.door.".length());
            String[] parts = s.split("\\.");
            if (parts.length == 2) {
                if (parts[1].equals("open")) {
                    eventInfo.setGarageDoorOpen(true);
                } else if (parts[1].equals("close")) {
                    eventInfo.setGarageDoorClose(true);
                }
            }
        } else if (tagName.equals("delivery")) {
            Boolean isDelivery = JsonParseUtil.bool(tagValue);
            // A value JsonParseUtil.bool cannot interpret leaves hasDelivery at the false set by
            // calculateEventProperties.
            if (isDelivery != null) {
                eventInfo.setHasDelivery(isDelivery);
            }
        }
    }
    
    private static void calcEventTagsGarageSpot(String tagName, Object tagValue, EventInfo eventInfo) {
        // Names look like "grg.spot.<location>.<direction>"; "grg.spot.a.enter" with value "0.8"
        // adds GarageSpot("a","enter",0.8) and sets the enter flag. A spot is added for any
        // direction, but only "enter" and "exit" set a flag.
        if (tagName.startsWith("grg.spot.")) {
            String s = tagName.substring("grg.spot.".length());
            String[] parts = s.split("\\.");
            if (parts.length == 2) {
                String location = parts[0];
                String direction = parts[1];
                // Stays 0 when the tag value is neither a String nor a Number, for example a
                // Boolean.
                float confidence = 0;
                if (tagValue instanceof String) {
                    confidence = Float.parseFloat((String) tagValue);
                } else if (tagValue instanceof Number) {
                    confidence = ((Number) tagValue).floatValue();
                }
                eventInfo.addGarageSpot(new GarageSpot(location, direction, confidence));
                if (direction.equals("enter")) {
                    eventInfo.setGarageSpotEnter(true);
                } else if (direction.equals("exit")) {
                    eventInfo.setGarageSpotExit(true);
                }
            }
        }
    }

    private static void calculateEventAttributes(EventInfo eventInfo) {
        
        // Reads only flags and counts set earlier by calculateEventTags and the face pass, so it
        // must run last. The order of the adds does not matter because sortAttributes orders the
        // result.
        if (eventInfo.getEvent().isFavorite()) {
            eventInfo.addAttribute(EventAttributes.FAVORITE);
        }
        if (eventInfo.getEvent().getType() == Event.Type.HIGHLIGHT) {
            eventInfo.addAttribute(EventAttributes.HIGHLIGHT);
        }
        if (eventInfo.hasPerson()) {
            eventInfo.addAttribute(EventAttributes.PERSON);
        }
        if (eventInfo.hasCar()) {
            eventInfo.addAttribute(EventAttributes.CAR);
        }
        if (eventInfo.hasDelivery()) {
            eventInfo.addAttribute(EventAttributes.DELIVERY);
        }
        if (eventInfo.hasObject()) {
            eventInfo.addAttribute(EventAttributes.OBJECT);
        }
        if (eventInfo.hasPet()) {
            eventInfo.addAttribute(EventAttributes.PET);
        }
        
        eventInfo.sortAttributes();
        
    }
    
    private static void calculateEventFaces(EventInfo eventInfo) {
        // Runs in two passes over the tags. The first pass maps each "faceId:<time>" tag to a face
        // keyed by the tag's string value, with an object at that time. The second pass applies
        // "faceCrop:<index>" tags, whose value is a time, to every face holding that time. Two
        // passes are needed because map iteration order does not guarantee that a crop tag comes
        // after its faceId tag.
        Map<String, Object> tags = eventInfo.event.getTags();
        if (tags == null || tags.isEmpty()) {
            return;
        }
        Set<Map.Entry<String, Object>> entrySet = tags.entrySet();
        for (Map.Entry<String, Object> entry : entrySet) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Example: "faceId:123" = "enc1" creates face enc1 holding object "123". A second tag
            // with the same encounter key and a new time only adds another object to that face.
            if (key.startsWith("faceId:") && value instanceof String) {
                String timeStamp = key.substring("faceId:".length());
                String encounterKey = (String) value;
                EventInfo.Face face = eventInfo.face(encounterKey);
                if (face != null) {
                    EventInfo.Face.Object obj = face.obj(timeStamp);
                    if (obj != null) {
                        // A repeated time reuses the object but clears it first, so crop indexes
                        // from an earlier pass do not pile up.
                        obj.clear();
                    } else {
                        obj = new EventInfo.Face.Object(timeStamp);
                        face.set(obj, timeStamp);
                    }
                } else {
                    face = new EventInfo.Face(encounterKey);
                    EventInfo.Face.Object obj = new EventInfo.Face.Object(timeStamp);
                    face.set(obj, timeStamp);
                    eventInfo.set(face, encounterKey);
                }
            }
        }

        Map<String, EventInfo.Face> eventFaces = eventInfo.getFaces();
        if (eventFaces != null) {
            for (Map.Entry<String, Object> entry : entrySet) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if (key.startsWith("faceCrop:") && value instanceof String) {
                    String timeStamp = (String) value;
                    // Example: "faceCrop:2" = "123" calls set(2) on object "123" of every face
                    // that holds that time.
                    Integer cropIndex = Integer.valueOf(key.substring("faceCrop:".length()));
                    for (Map.Entry<String, EventInfo.Face> entry2 : eventFaces.entrySet()) {
                        EventInfo.Face face = entry2.getValue();
                        EventInfo.Face.Object obj = face.obj(timeStamp);
                        if (obj != null) {
                            obj.set(cropIndex);
                        }
                    }
                }
            }
        }
    }
    
    private static void calculateEventProperties(EventInfo eventInfo) {
        // Every derived field is reset first so that recalculating after a merge rebuilds from the
        // current tags instead of adding to old results. When an event has no tags, all fields
        // stay at these zero and false values.
        eventInfo.setPeopleCount(0);
        eventInfo.setObjectCount(0);
        eventInfo.setCatCount(0);
        eventInfo.setDogCount(0);
        eventInfo.setCarCount(0);
        eventInfo.setGarageDoorOpen(false);
        eventInfo.setGarageDoorClose(false);
        eventInfo.setHasDelivery(false);
        eventInfo.clearGarageSpots();
        eventInfo.setGarageSpotEnter(false);
        eventInfo.setGarageSpotExit(false);
        eventInfo.clearAttributes();
        eventInfo.clearFaces();
        
        // faces need to be proccessed first
        EventsMasterService.calculateEventFaces(eventInfo);
        
        EventsMasterService.calculateEventTags(eventInfo);
        
        EventsMasterService.calculateEventAttributes(eventInfo);
        
    }
    
    private static void calculateEventTags(EventInfo eventInfo) {
        // Builds countMap from every tag whose name ends in "Count". The same loop feeds each tag
        // to the spot and door helpers, then people, object, cat, dog and car counts are derived
        // from countMap.
        Map<String, Object> tags = eventInfo.event.getTags();
        if (tags == null || tags.isEmpty()) {
            return;
        }
        
        Map<String, Integer> countMap = new HashMap<>();
        Set<Map.Entry<String, Object>> entrySet = tags.entrySet();
        for (Map.Entry<String, Object> entry : entrySet) {
            String tagName = entry.getKey();
            Object tagValue = entry.getValue();
            if (tagName.endsWith("Count")) {
                int count = 0;
                // Example: "3" parses to 3; "abc" throws, the stack trace is printed and the count
                // stays 0. Any type other than String or Number also counts as 0.
                if (tagValue instanceof String) {
                    try{
                        count = Integer.parseInt((String) tagValue, 10);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (tagValue instanceof Number) {
                    count = ((Number) tagValue).intValue();
                }
                // Zero counts are still stored, so a key can be present with 0. The summing loop
                // below skips those entries.
                countMap.put(tagName, count);
            }
            
            // Both helpers see every tag, and each ignores names without its own prefix.
            EventsMasterService.calcEventTagsGarageSpot(tagName, tagValue, eventInfo);
            EventsMasterService.calcEventTagsGarageDoor(tagName, tagValue, eventInfo);
        }

        // The object count starts as the object tag minus the person tag, floored at 0; each
        // positive count whose name DetectionCount.fromString recognises is then added on top.
        // Example: object 5 and person 2 give a start of 3, and each recognised positive count is
        // added to that.
        Integer personCount = countMap.get(EventInfo.DetectionCount.PERSON.value());
        Integer objectCount = countMap.get(EventInfo.DetectionCount.OBJECT.value());
        if (personCount == null) {
            personCount = 0;
        }
        int otherCount = 0;
        if (objectCount != null) {
            otherCount = objectCount;
            if (personCount > 0) {
                otherCount = Math.max(0, otherCount - personCount);
            }
        }
        for (Map.Entry<String, Integer> entry : countMap.entrySet()) {
            String tagName = entry.getKey();
            Integer tagValue = entry.getValue();
            if (tagValue > 0) {
                EventInfo.DetectionCount detectionCount = EventInfo.DetectionCount.fromString(tagName);
                if (detectionCount != null) {
                    // otherCount can only be negative when the object tag itself was negative and
                    // there were no people. In that case the first recognised positive count
                    // replaces it instead of adding to it.
                    if (otherCount >= 0) {
                        otherCount += tagValue;
                    } else {
                        otherCount = tagValue;
                    }
                }
            }
        }
        
        // People and object counts are always written; cat, dog and car counts keep their reset
        // value 0 unless their tag is present.
        eventInfo.setPeopleCount(personCount);
        eventInfo.setObjectCount(otherCount);
        
        Integer catCount = countMap.get(EventInfo.DetectionCount.CAT.value());
        if (catCount != null) {
            eventInfo.setCatCount(catCount);
        }
        Integer dogCount = countMap.get(EventInfo.DetectionCount.DOG.value());
        if (dogCount != null) {
            eventInfo.setDogCount(dogCount);
        }
        Integer carCount = countMap.get(EventInfo.DetectionCount.CAR.value());
        if (carCount != null) {
            eventInfo.setCarCount(carCount);
        }
        
    }
    
    /*
     * Methods
     */
    
    private void checkTimeRangeForSource(String id, Map<String, Object> loadData) {
        
        // Runs after each successful loadTimeRangeForSource pass and either ends the cycle by
        // setting observableActivityDate or starts another pass. A pass is repeated only when the
        // stored range matches this request and the start and end times still fall in different
        // blocks. A failed pass stops the cycle without setting the activity date.
        Object startTimeObj = loadData.get(Constants.START_TIME_KEY);
        Object endTimeObj = loadData.get(Constants.END_TIME_KEY);
        Object currentTimeObj = loadData.get(Constants.CURRENT_TIME_KEY);
        // The values must be boxed Long; an Integer or missing value goes straight to the final
        // notify branch.
        if (startTimeObj instanceof Long && endTimeObj instanceof Long && currentTimeObj instanceof Long) {
            // has a time range
            long startTime = (long) startTimeObj;
            long endTime = (long) endTimeObj;
            long currentTime = (long) currentTimeObj;
            Long lastStartTime = loadingTimeRange.get(Constants.START_TIME_KEY);
            Long lastEndTime = loadingTimeRange.get(Constants.END_TIME_KEY);
            Long lastCurrentTime = loadingTimeRange.get(Constants.CURRENT_TIME_KEY);
            if (lastStartTime != null && lastEndTime != null && lastCurrentTime != null
                    && lastStartTime == startTime && lastEndTime == endTime && lastCurrentTime == currentTime) {
                EventBlock earliestStartBlock = eventBlocksManager.blockForTime(id, startTime);
                EventBlock earliestEndBlock = eventBlocksManager.blockForTime(id, endTime);
                // Both ends in one block means the whole requested span has been loaded with
                // nothing missing in between.
                if (earliestStartBlock != null && earliestEndBlock != null && earliestStartBlock.equals(earliestEndBlock)) {
                    // calling loadTimeRange with its endTime and startTime is in the same block
                    // so in a range where there are no events
                    loadingTimeRange.clear();
                    // Posted to the main looper because ObservableField callbacks usually drive UI
                    // bindings.
                    new Handler(Looper.getMainLooper()).post(() -> observableActivityDate.set(new Date()));
                } else {
                    loadTimeRangeForSource(id, loadData, e -> {
                        if (e == null) {
                            checkTimeRangeForSource(id, loadData);
                        }
                    });
                }
            } else {
                new Handler(Looper.getMainLooper()).post(() -> observableActivityDate.set(new Date()));
            }
        } else {
            new Handler(Looper.getMainLooper()).post(() -> observableActivityDate.set(new Date()));
        }
    }
    
    /**
     * Clears the cache and the block records together, so later loads cannot anchor on events that
     * are no longer in lookup. Observers then receive a batch whose three entries are all null.
     */
    void clearItems() {
        items.clear();
        lookup.clear();
        unfinished.clear();

        loadingTimeRange.clear();
        eventBlocksManager.clear();
        
        updateItemsChangeInfo(null, null, null);

    }
    
    /**
     * Makes a share code from 16 random bytes. Base64 of 16 bytes is 24 characters ending in "==",
     * so after '/', '+' and '=' are removed the code has at most 22 characters and fewer when '/'
     * or '+' occurred.
     */
    private String generateRandomBytes() {
        String base64EncodeDataString;
        byte[] randomBytes = null;
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                randomBytes = new byte[16];
                // getInstanceStrong can throw or block; any exception here makes the method return
                // null, and generateShareCodeUrl then completes with null.
                SecureRandom.getInstanceStrong().nextBytes(randomBytes);
            } catch (Exception ex) {
                ex.printStackTrace();
                randomBytes = null;
            }
        } else {
            randomBytes = new byte[16];
            new SecureRandom().nextBytes(randomBytes);
        }
        if (randomBytes != null) {
            base64EncodeDataString = Base64.encodeToString(randomBytes, Base64.NO_WRAP).replace("/", "");
            base64EncodeDataString = base64EncodeDataString.replace("=", "");
            base64EncodeDataString = base64EncodeDataString.replace("+", "");
        } else {
            base64EncodeDataString = null;
            LogUtils.println(TAG, "Problem generating random bytes");
        }
        
        return base64EncodeDataString;
    }
    
    void deleteEvent(String id) {
        // An empty id or a missing manager returns silently, and no callback exists to report it.
        if (id.isEmpty() || eventsManager == null) {
            return;
        }
        eventsManager.deleteEventInfo(id, new EventsManager.OnEventDeleteListener() {
            
            @Override
            public void onEventDeleteSucceeded() {
                // Only an event that was cached produces a removal batch; deleting an uncached id
                // changes nothing locally.
                EventInfo eventInfo = lookup.get(id);
                if (eventInfo != null) {
                    List<EventInfo> removedItems = new ArrayList<>();
                    removedItems.add(eventInfo);
                    removeEventInfo(id);

                    updateItemsChangeInfo(null, null, removedItems);
                    
                }
            }
            
            @Override
            public void onEventDeleteFailed() {
                
            }
        });
    }
    
    /**
     * Answers from the cache when reload is false and the cached event is no longer unfinished.
     * Otherwise it fetches the event, merges it through processEvents with no load data, and
     * answers with the refreshed lookup entry. A failure or a null result answers with whatever
     * was cached before, which may be null. The listener may be null.
     */
    void event(final String id, final boolean reload, final EventsService.LoadEventListener listener) {
        EventInfo currentEventInfo = lookup.get(id);
        if (!reload && currentEventInfo != null && !isUnfinalized(currentEventInfo.event.getStatus())) {
            
            if (listener != null) {
                listener.onLoadEventComplete(currentEventInfo);
            }
            
        } else if (eventsManager == null) {
            
            if (listener != null) {
                listener.onLoadEventComplete(currentEventInfo);
            }
            
        } else {
            eventsManager.retrieveEventInfo(id, new EventsManager.OnEventInfoRetrievalListener() {
                @Override
                public void onEventInfoRetrievalSucceeded(Event event) {
                    if (event == null) {
                        if (listener != null) {
                            listener.onLoadEventComplete(currentEventInfo);
                        }
                        return;
                    }
                    List<Event> eventList = new ArrayList<>();
                    eventList.add(event);
                    // Sending the single event through processEvents updates lookup, items,
                    // unfinished and observers exactly as a list load would.
                    processEvents(eventList, null);
                    
                    EventInfo eventInfo = lookup.get(id);
                    
                    if (listener != null) {
                        listener.onLoadEventComplete(eventInfo);
                    }
                }
                
                @Override
                public void onEventInfoRetrievalFailed(int responseCode, ErrorResponse errorResponse) {
                    
                    if (listener != null) {
                        listener.onLoadEventComplete(currentEventInfo);
                    }
                }
            });
        }
    }
    
    /**
     * Marks the event public and stores a fresh share code on the server, then builds the URL by
     * appending "shareCode=<code>" to the CDN string. That string must therefore already end with
     * a query separator such as "?" or "&". Any missing input or a failed code generation
     * completes with null at once.
     */
    void generateShareCodeUrl(String id, final String videoCdnUrlString, final EventsService.GenerateShareCodeUrlCompletion completion) {
        if (eventsManager == null || videoCdnUrlString == null || videoCdnUrlString.isEmpty() || id.isEmpty()) {
            completion.completed(null);
            return;
        }
        final String randomBytesStr = generateRandomBytes();
        if (randomBytesStr != null) {
            com.google.gson.JsonObject updateData = new com.google.gson.JsonObject();
            updateData.addProperty("sharedPublic", true);
            updateData.addProperty("shareCode", randomBytesStr);
            eventsManager.updateEventInfo(id, updateData, new EventsManager.OnEventUpdateListener() {
    
                @Override
                public void onEventUpdateSucceeded(String id) {
                    // The callback's id parameter shadows the outer one; the cache is patched only
                    // if that event is loaded locally.
                    String shareCodeUrl = videoCdnUrlString + "shareCode=" + randomBytesStr;

                    EventInfo eventInfo = lookup.get(id);
                    if (eventInfo != null) {
                        eventInfo.event.setShareCode(randomBytesStr);
                    }

                    completion.completed(shareCodeUrl);
                }
    
                @Override
                public void onEventUpdateFailed() {
                    completion.completed(null);
                }
            });
        } else {
            completion.completed(null);
        }
    }
    
    /**
     * Delegates to the cached EventInfo, loading the event first when it is not cached. An empty
     * id, or an event that cannot be loaded, returns without calling completion.
     */
    void getShareAndDownloadUrlConnection(final String id, final EventsService.ShareAndDownloadUrlConnectionCompletion completion) {
        if (id.isEmpty()) return;
        EventInfo eventInfo = lookup.get(id);
        if (eventInfo != null) {
            eventInfo.getShareAndDownloadUrlConnection(completion::completed);
        } else {
            event(id, false, info -> {
                if (info != null) {
                    info.getShareAndDownloadUrlConnection(completion::completed);
                }
            });
        }
    }

    /**
     * Unlike the share-and-download variant, every failure path here still completes, with null.
     */
    void getShareCodeUrl(final String id, final EventsService.ShareCodeUrlCompletion completion) {
        if (id.isEmpty()) {
            completion.completed(null);
            return;
        }
        EventInfo eventInfo = lookup.get(id);
        if (eventInfo != null) {
            eventInfo.getShareCodeUrl(completion::completed);
        } else {
            event(id, false, info -> {
                if (info != null) {
                    info.getShareCodeUrl(completion::completed);
                } else {
                    completion.completed(null);
                }
            });
        }
    }
    
    /**
     * Passes params through unchanged. With no manager the method returns without calling
     * completion.
     */
    void loadEventsDateInfo(Map<String, Object> params, final EventsService.EventsDateInfoCompletion completion) {
        if (eventsManager == null) {
            return;
        }

        eventsManager.retrieveEventsCount(params, new EventsManager.OnRetrieveEventsCount() {
            @Override
            public void onRetrieveCountFailed(int responseCode, ErrorResponse errorResponse) {
                completion.onLoadEventComplete(null, errorResponse);
            }
            
            @Override
            public void onRetrieveCountSucceeded(List<EventsDateInfo> eventsDateInfoList) {
                completion.onLoadEventComplete(eventsDateInfoList, null);
            }
        });
        
    }
    
    /**
     * Runs on a new thread. Success completes with null, and a failed load completes with the
     * first error of the response. completion may be null, in which case results are discarded.
     */
    void loadFaces(final LoadFacesCompletion completion) {
        Thread thread = new Thread(() -> {
            Error error = null;
            if (this.session == null || this.session.getFacesService() == null) {
                if (completion != null) {
                    error = new Error();
                    error.setDescription("session or facesService is null");
                    completion.completed(error);
                }
            } else {
                this.session.getFacesService().loadFaceInfoList((list, errorResponse) -> {
                    Error err = null;
                    if (errorResponse != null) {
                        List<Error> errorList = errorResponse.getErrors();
                        if (errorList != null && !errorList.isEmpty()) {
                            err = errorList.get(0);
                        }
                    }
                    if (completion != null) {
                        completion.completed(err);
                    }
                });
            }
        });
        thread.start();
    }
    
    /**
     * Builds a FOLLOWING request for newer events. The anchor is chosen in this order: an explicit
     * eventId that is already cached, the last event of the newest block for srcId, then the same
     * for srcType. Without an anchor it falls back to a plain default-size load, and with no
     * usable source at all it completes with null without loading.
     */
    void loadNext(Map<String, Object> loadData, final LoadCompletion completion) {
        // A key only has to be present with any non-null value to pass; a non-String value passes
        // here but is never copied into params.
        if (loadData == null || (loadData.get(Constants.SRC_ID_KEY) == null && loadData.get(Constants.SRC_TYPE_KEY) == null)) {
            completion.completed(new Error());
            return;
        }
        
        Map<String, Object> params = new HashMap<>();
        params.put(Constants.NAME_KEY, Constants.LOAD_EVENT_DATA);
        params.put(Constants.ACTION_KEY, Action.FOLLOWING);
        
        String srcId = null;
        
        // srcId
        Object obj = loadData.get(Constants.SRC_ID_KEY);

        if (obj instanceof String) {
            srcId = (String) obj;
            if (!srcId.isEmpty()) {
                params.put(Constants.SRC_ID_KEY, srcId);
            }
        }
        
        String srcType = null;
        
        // srcType
        obj = loadData.get(Constants.SRC_TYPE_KEY);
        if (obj instanceof String) {
            srcType = (String) obj;
            if (!srcType.isEmpty()) {
                params.put(Constants.SRC_TYPE_KEY, srcType);
            }
        }
        
        // getNew
        obj = loadData.get(Constants.GET_NEW_KEY);
        // Passed through so that processEvents appends the result to the newest block instead of
        // inserting a past block.
        if (obj != null) {
            params.put(Constants.GET_NEW_KEY, obj);
        }
        
        String eventId = null;
        EventInfo eventInfo = null;
        
        // eventId
        obj = loadData.get(Constants.EVENT_ID_KEY);
        if (obj instanceof String) {
            eventId = (String) obj;
            eventInfo = lookup.get(eventId);
        }
        
        // latest block for source, if there is one
        String lastEventIdForSrc = null;
        EventInfo eventInfoForSrc = null;
        // srcId can be null here when only a type was given; latestBlockForGroup receives it as
        // is.
        EventBlock lastBlockForSrc = eventBlocksManager.latestBlockForGroup(srcId);
        if (lastBlockForSrc != null) {
            lastEventIdForSrc = lastBlockForSrc.getLastEventId();
            if (lastEventIdForSrc != null) {
                eventInfoForSrc = lookup.get(lastEventIdForSrc);
            }
        }
        
        // latest block for type, if there is one
        String lastEventIdForType = null;
        EventInfo eventInfoForType = null;
        EventBlock lastBlockForType = eventBlocksManager.latestBlockForGroup(srcType);
        if (lastBlockForType != null) {
            lastEventIdForType = lastBlockForType.getLastEventId();
            if (lastEventIdForType != null) {
                eventInfoForType = lookup.get(lastEventIdForType);
            }
        }
        
        if (eventId != null && !eventId.isEmpty() && eventInfo != null) {
            // start load with given eventId instead of startDttm
            // only if an eventInfo for that eventId has already been loaded
            params.put(Constants.SINCE_EVENT_KEY, eventId);
            Date eventStartTime = eventInfo.event.getStartTime();
            if (eventStartTime != null) {
                // DATE_KEY is not sent by retrieveEvents. It stays in params, which processEvents
                // receives as its loadData when it builds the block request.
                params.put(Constants.DATE_KEY, eventStartTime.getTime());
            }
            retrieveEvents(params, completion);
        } else if (lastEventIdForSrc != null && eventInfoForSrc != null) {
            // start load with lastEventId for src block if there is one instead of startDttm
            // only if an eventInfo for that eventId has already been loaded
            params.put(Constants.SINCE_EVENT_KEY, lastEventIdForSrc);
            Date eventStartTime = eventInfoForSrc.event.getStartTime();
            if (eventStartTime != null) {
                params.put(Constants.DATE_KEY, eventStartTime.getTime());
            }
            retrieveEvents(params, completion);
        } else if (lastEventIdForType != null && eventInfoForType != null) {
            // start load with lastEventId for type block if there is one instead of startDttm
            // only if an eventInfo for that eventId has already been loaded
            params.put(Constants.SINCE_EVENT_KEY, lastEventIdForType);
            Date eventStartTime = eventInfoForType.event.getStartTime();
            if (eventStartTime != null) {
                params.put(Constants.DATE_KEY, eventStartTime.getTime());
            }
            retrieveEvents(params, completion);
        } else if (params.get(Constants.SRC_ID_KEY) instanceof String || params.get(Constants.SRC_TYPE_KEY) instanceof String) {
            // just load with number of events default
            // if a SRC_ID_KEY was specified and there are no existing events
            // set action so load does not get canceled
            params.put(Constants.ACTION_KEY, Action.NONE);
            retrieveEvents(params, completion);
        } else {
            // Reached when the source values were empty strings or not Strings; completion is
            // called with null, the same as success.
            completion.completed(null);
        }
    }
    
    /**
     * Mirror of loadNext for older events. It anchors with beforeEvent on the first event of the
     * earliest block. There is no plain-load fallback, so without a cached anchor it completes
     * with null and loads nothing.
     */
    void loadPrevious(Map<String, Object> loadData, final LoadCompletion completion) {
        if (loadData == null || (loadData.get(Constants.SRC_ID_KEY) == null && loadData.get(Constants.SRC_TYPE_KEY) == null)) {
            completion.completed(new Error());
            return;
        }
        
        Map<String, Object> params = new HashMap<>();
        params.put(Constants.NAME_KEY, Constants.LOAD_EVENT_DATA);
        params.put(Constants.ACTION_KEY, Action.PREVIOUS);
        
        String srcId = null;
        
        // srcId
        Object obj = loadData.get(Constants.SRC_ID_KEY);
        if (obj instanceof String) {
            srcId = (String) obj;
            if (!srcId.isEmpty()) {
                params.put(Constants.SRC_ID_KEY, srcId);
            }
        }
        
        String srcType = null;
        
        // srcType
        obj = loadData.get(Constants.SRC_TYPE_KEY);
        if (obj instanceof String) {
            srcType = (String) obj;
            if (!srcType.isEmpty()) {
                params.put(Constants.SRC_TYPE_KEY, srcType);
            }
        }
        
        String eventId = null;
        EventInfo eventInfo = null;
        
        // eventId
        obj = loadData.get(Constants.EVENT_ID_KEY);
        if (obj instanceof String) {
            eventId = (String) obj;
            eventInfo = lookup.get(eventId);
        }
        
        // first block for source if there is one
        String firstEventIdForSrc = null;
        EventInfo eventInfoForSrc = null;
        EventBlock firstBlockForSrc = eventBlocksManager.earliestBlockForGroup(srcId);
        if (firstBlockForSrc != null) {
            firstEventIdForSrc = firstBlockForSrc.getFirstEventId();
            if (firstEventIdForSrc != null) {
                eventInfoForSrc = lookup.get(firstEventIdForSrc);
            }
        }
        
        // first block for type if there is one
        String firstEventIdForType = null;
        EventInfo eventInfoForType = null;
        EventBlock firstBlockForType = eventBlocksManager.earliestBlockForGroup(srcType);
        if (firstBlockForType != null) {
            firstEventIdForType = firstBlockForType.getFirstEventId();
            if (firstEventIdForType != null) {
                eventInfoForType = lookup.get(firstEventIdForType);
            }
        }
        
        if (eventId != null && !eventId.isEmpty() && eventInfo != null) {
            // start load with given eventId instead of endDttm
            // only if an eventInfo for that event has already been loaded
            params.put(Constants.BEFORE_EVENT_KEY, eventId);
            Date eventStartTime = eventInfo.event.getStartTime();
            if (eventStartTime != null) {
                params.put(Constants.DATE_KEY, eventStartTime.getTime());
            }
            retrieveEvents(params, completion);
        } else if (firstEventIdForSrc != null && eventInfoForSrc != null) {
            // start load with firstEventId for src block if there is one instead of endDttm
            // only if an eventInfo for that event has already been loaded
            params.put(Constants.BEFORE_EVENT_KEY, firstEventIdForSrc);
            Date eventStartTime = eventInfoForSrc.event.getStartTime();
            if (eventStartTime != null) {
                params.put(Constants.DATE_KEY, eventStartTime.getTime());
            }
            retrieveEvents(params, completion);
        } else if (firstEventIdForType != null && eventInfoForType != null) {
            // start load with the type block's event id if there is one instead of endDttm
            // only if an eventInfo for that event has already been loaded
            params.put(Constants.BEFORE_EVENT_KEY, firstEventIdForType);
            Date eventStartTime = eventInfoForType.event.getStartTime();
            if (eventStartTime != null) {
                params.put(Constants.DATE_KEY, eventStartTime.getTime());
            }
            retrieveEvents(params, completion);
        } else {
            completion.completed(null);
        }
    }
    
    /**
     * Runs on a new thread. The device list is fetched first if it has not been fetched since
     * login. Services are loaded for all devices whether that fetch succeeds or fails, but only
     * success sets the flag, so a failed fetch is tried again on the next call.
     */
    void loadServices(final LoadServicesCompletion completion) {
        Thread thread = new Thread(() -> {
            Error error = null;
            if (this.session == null || this.session.getServicesService() == null || this.session.getDevicesManager() == null) {
                if (completion != null) {
                    error = new Error();
                    error.setDescription("session, servicesService, or devicesManager is null");
                    completion.completed(error);
                }
            } else {
                if (this.session.getServicesService().getHasRetrievedDeviceListOnLogin()) {
                    this.session.getServicesService().loadServicesForAllDevices(null, (response) -> {
                        Error err = null;
                        if (response != null) {
                            List<Error> errorList = response.getErrors();
                            if (errorList != null && !errorList.isEmpty()) {
                                err = errorList.get(0);
                            }
                        }
                        if (completion != null) {
                            completion.completed(err);
                        }
                    });
                } else {
                    Map<String, Object> deviceListParam = new HashMap<>();
                    deviceListParam.put("onlineOnly", false);
                    deviceListParam.put("mineOnly", false);
                    deviceListParam.put("friendsOnly", false);
                    this.session.getDevicesManager().retrieveDeviceList(deviceListParam, new DevicesManager.DeviceListListener() {
                        @Override
                        public void onDeviceListRetrievalFailed(int responseCode, final ErrorResponse errorResponse) {
                            session.getServicesService().loadServicesForAllDevices(null, (response) -> {
                                Error err = null;
                                if (response != null) {
                                    List<Error> errorList = response.getErrors();
                                    if (errorList != null && !errorList.isEmpty()) {
                                        err = errorList.get(0);
                                    }
                                }
                                if (completion != null) {
                                    completion.completed(err);
                                }
                            });
                        }
    
                        @Override
                        public void onDeviceListRetrievalSucceeded(List<Device> deviceList) {
                            session.getServicesService().setHasRetrievedDeviceListOnLogin(true);
                            session.getServicesService().loadServicesForAllDevices(null, (response) -> {
                                Error err = null;
                                if (response != null) {
                                    List<Error> errorList = response.getErrors();
                                    if (errorList != null && !errorList.isEmpty()) {
                                        err = errorList.get(0);
                                    }
                                }
                                if (completion != null) {
                                    completion.completed(err);
                                }
                            });
                        }
                    });
                }
            }
        });
        thread.start();
    }
    
    /**
     * Returns a cached bitmap immediately. Otherwise the image is downloaded, and an uncached
     * event is loaded first so that thumbnailData can store the bitmap on its lookup entry.
     */
    void loadThumbnail(final String id, EventsService.LoadThumbnailCompletion completion) {
        if (id.isEmpty()) {
            completion.completed(null);
            return;
        }
        
        EventInfo eventInfo = lookup.get(id);
        if (eventInfo != null) {
            Bitmap thumbnail = eventInfo.getThumbnail();
            if (thumbnail != null) {
                completion.completed(thumbnail);
            } else {
                thumbnailData(id, completion);
            }
        } else {
            event(id, false, info -> {
                if (info != null) {
                    thumbnailData(id, completion);
                } else {
                    completion.completed(null);
                }
            });
        }
    }
    
    /**
     * Starts the cycle: one load pass, then checkTimeRangeForSource decides on success whether to
     * stop or pass again. A failed pass ends the cycle silently.
     */
    void loadTimeRange(final String id, final Map<String, Object> loadData) {
        
        loadTimeRangeForSource(id, loadData, e -> {
            if (e == null) {
                checkTimeRangeForSource(id, loadData);
            }
        });
        
    }
    
    /**
     * Served synchronously from the cached map. On the first call the whole map is fetched, cached
     * and used to answer. With no cache and no manager it completes with null. If
     * retrieveMediaDownloadInfo throws, completion is not called.
     */
    void mediaDownloadInfo(final String key, final EventsService.MediaDownloadInfoCompletion completion) {
        MediaDownloadInfo mediaDownloadInfo = null;
        if (this.mediaDownloadInfo != null) {
            mediaDownloadInfo = this.mediaDownloadInfo.get(key);
        } else if (eventsManager != null) {
            try {
                eventsManager.retrieveMediaDownloadInfo(new EventsManager.MediaDownloadInfoRetrievalListener() {
        
                    @Override
                    public void onMediaDownloadInfoRetrievalSucceeded(Map<String, MediaDownloadInfo> mediaDownloadInfoMap) {
                        MediaDownloadInfo mdi = null;
                        if (mediaDownloadInfoMap != null) {
                            EventsMasterService.this.mediaDownloadInfo = mediaDownloadInfoMap;
                            mdi = EventsMasterService.this.mediaDownloadInfo.get(key);
                        }
                        completion.completed(mdi);
                    }
        
                    @Override
                    public void onMediaDownloadInfoRetrievalFailed(int responseCode, ErrorResponse errorResponse) {
                        completion.completed(null);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        
        completion.completed(mediaDownloadInfo);
    }
    
    /**
     * Removes every entry with this id. The index advances only when nothing was removed, so the
     * element that shifts into the freed slot is still checked. Example: [a,b,b,c] removing b
     * deletes at 1 twice, then moves on to c.
     */
    void removeFromItems(String id) {
        boolean removed;
        synchronized(items) {
            int index = 0;
            while (index < items.size()) {
                removed = false;
                EventInfo eventInfo = items.get(index);
                Event event = eventInfo.event;
                if (id.equals(event.getID())) {
                    items.remove(index);
                    removed = true;
                }
                if (!removed) {
                    ++index;
                }
            }
        }
    }
    
    /**
     * An event without an id cannot be matched, so the call does nothing.
     */
    void removeFromUnfinished(EventInfo eventInfo) {
        Event event = eventInfo.event;
        String eventId = event.getID();
        if (eventId == null || eventId.isEmpty()) {
            return;
        }

        removeFromUnfinished(eventId);
    }
    
    /**
     * Same shift-aware scan as removeFromItems, so duplicate entries for one id are all removed.
     */
    void removeFromUnfinished(String id) {
        synchronized(unfinished) {
            int index = 0;
            while (index < unfinished.size()) {
                boolean removed = false;
                EventInfo eventInfo = unfinished.get(index);
                Event event = eventInfo.event;
                if (id.equals(event.getID())) {
                    unfinished.remove(index);
                    removed = true;
                }

                if (!removed) {
                    ++index;
                }
            }
        }
    }
    
    /**
     * Like event(), but a cached event also needs a start time to be reused, and the listener must
     * be non-null. A DELETED or HIDDEN event is purged from the cache and still handed back,
     * wrapped fresh if it was not cached, so the caller can see its status. This path neither
     * re-sorts items nor posts a change batch.
     */
    void returnEvent(String id, final EventsService.LoadEventListener listener) {
        EventInfo eventInfo = lookup.get(id);
        if (eventInfo != null && eventInfo.event.getStartTime() != null && !isUnfinalized(eventInfo.event.getStatus())) {

            listener.onLoadEventComplete(eventInfo);

        } else if (eventsManager == null) {

            listener.onLoadEventComplete(null);

        } else {

            eventsManager.retrieveEventInfo(id, new EventsManager.OnEventInfoRetrievalListener() {
                @Override
                public void onEventInfoRetrievalSucceeded(Event event) {
                    // A null event or one with a different id leaves the listener uncalled.
                    if (event != null && id.equals(event.getID())) {
                        Event.Status status = event.getStatus();
                        if (status == Event.Status.DELETED ||
                                status == Event.Status.HIDDEN) {

                            EventInfo eventInfo = removeEventInfo(id);
                            if (eventInfo == null) {
                                eventInfo = new EventInfo(event, EventsMasterService.this);
                            }
                            listener.onLoadEventComplete(eventInfo);
                            return;
                        }

                        EventInfo info = lookup.get(id);
                        if (info != null) {
                            // The old status is checked before the merge, because merge overwrites
                            // it with the new one.
                            if (isUnfinalized(info.event.getStatus()) && event.getStatus() == Event.Status.FINALIZED) {
                                removeFromUnfinished(info);
                            }
                            info.event.merge(event);
                            calculateEventProperties(info);
                            EventInfo unfinishedEventInfo = unfinished(event);
                            // After the merge, an entry still in unfinished is dropped once its
                            // refresh tries reach the limit.
                            if (unfinishedEventInfo != null && unfinishedEventInfo.getEventRefreshTries() >= eventRefreshTriesAllowed) {
                                removeFromUnfinished(unfinishedEventInfo);
                            }
                        } else {
                            info = new EventInfo(event, EventsMasterService.this);
                            calculateEventProperties(info);
                            lookup.put(id, info);
                            items.add(info);
                            if (isUnfinalized(event.getStatus())) {
                                info.resetEventRefreshTries();
                                info.setEventRefreshDate(new Date());
                                unfinished.add(info);
                            }
                        }
                        listener.onLoadEventComplete(info);
                        
                    }
                }
                
                @Override
                public void onEventInfoRetrievalFailed(int responseCode, ErrorResponse errorResponse) {
                    listener.onLoadEventComplete(null);
                }
            });
            
        }
    }

    /**
     * Sends callAnsweredDttm as an ISO 8601 string nested under "values". On success the same
     * string is copied into the cached event's tags, creating the map if needed, and one update
     * batch is posted. Replies for a different id are ignored.
     */
    void setCallAnswered(final String id, long milli) {
        if (eventsManager == null) {
            return;
        }
        com.google.gson.JsonObject updateData = new com.google.gson.JsonObject();
        com.google.gson.JsonObject values = new com.google.gson.JsonObject();
        String dateString = ISO8601DateFormat.format(milli);
        values.addProperty("callAnsweredDttm", dateString);
        updateData.add("values", values);
        eventsManager.updateEventInfo(id, updateData, new EventsManager.OnEventUpdateListener() {

            @Override
            public void onEventUpdateSucceeded(String updatedId) {
                if (!id.equals(updatedId)) return;
                EventInfo eventInfo = lookup.get(updatedId);
                if (eventInfo == null) {
                    return;
                }
                HashMap<String, Object> tags = eventInfo.event.getTags();
                if (tags == null) {
                    tags = new HashMap<>();
                    eventInfo.event.setTags(tags);
                }
                tags.put("callAnsweredDttm", dateString);
                List<EventInfo> updateItems = new ArrayList<>();
                updateItems.add(eventInfo);
                updateItemsChangeInfo(null, updateItems, null);
            }

            @Override
            public void onEventUpdateFailed() {

            }
        });
    }

    /**
     * Updates the server first; the cached flag changes and observers are notified only after
     * success, and only for an event already in lookup.
     */
    void setFavorite(final String id, final boolean favorite) {
        if (eventsManager == null) {
            return;
        }
        com.google.gson.JsonObject updateData = new com.google.gson.JsonObject();
        updateData.addProperty("favorite", favorite);
        eventsManager.updateEventInfo(id, updateData, new EventsManager.OnEventUpdateListener() {
    
            @Override
            public void onEventUpdateSucceeded(String updatedId) {
                if (!id.equals(updatedId)) return;
                EventInfo eventInfo = lookup.get(updatedId);
                if (eventInfo == null) {
                    return;
                }

                eventInfo.event.setFavorite(favorite);

                List<EventInfo> updateItems = new ArrayList<>();
                updateItems.add(eventInfo);
                updateItemsChangeInfo(null, updateItems, null);
            }
    
            @Override
            public void onEventUpdateFailed() {

            }
        });
    }
    
    /**
     * Same server-then-cache pattern as setFavorite, here for the viewed flag.
     */
    void setViewed(final String id, final boolean viewed) {
        if (eventsManager == null) {
            return;
        }
        com.google.gson.JsonObject updateData = new com.google.gson.JsonObject();
        updateData.addProperty("viewed", viewed);
        eventsManager.updateEventInfo(id, updateData, new EventsManager.OnEventUpdateListener() {
    
            @Override
            public void onEventUpdateSucceeded(String updatedId) {
                if (!id.equals(updatedId)) return;
                EventInfo eventInfo = lookup.get(updatedId);
                if (eventInfo == null) {
                    return;
                }

                eventInfo.event.setViewed(viewed);

                List<EventInfo> updateItems = new ArrayList<>();
                updateItems.add(eventInfo);
                updateItemsChangeInfo(null, updateItems, null);
            }
    
            @Override
            public void onEventUpdateFailed() {

            }
        });
    }
    
    /**
     * Builds the image URL by replacing EVENT_ID_TOKEN in the thumbnail pattern with the id, then
     * downloads on a fresh HandlerThread. Only an HTTP 200 body is decoded. A decoded bitmap is
     * cached on the lookup entry, and completion receives the bitmap or null on that worker
     * thread, not on the main thread.
     */
    void thumbnailData(final String id, final EventsService.LoadThumbnailCompletion completion) {
        mediaDownloadInfo(MediaDownloadInfo.Constants.THUMBNAIL_KEY, mdi -> {
            String thumbnailUrlPattern;
            // A missing info entry or an empty URL pattern completes with null without starting a
            // thread.
            if (mdi == null || (thumbnailUrlPattern = mdi.getUrlPattern()) == null || thumbnailUrlPattern.isEmpty()) {
                completion.completed(null);
                return;
            }
            final String stringURL = thumbnailUrlPattern.replace(MediaDownloadInfo.Constants.EVENT_ID_TOKEN, id);
            HandlerThread handlerThread = new HandlerThread("EventsEngineViewModel_thumbnailData");
            handlerThread.start();
            Handler handler = new Handler(handlerThread.getLooper());
            handler.post(() -> {
                HttpsURLConnection connection = null;
                Bitmap bitmap = null;
                try {
                    URL url = new URL(stringURL);
                    connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // The request is authorised with the session id that ServerManager currently
                    // holds.
                    connection.setRequestProperty("Authorization", "RenrizaSession " + ServerManager.getSessionId());
                    connection.connect();
                    if (connection.getResponseCode() == 200) {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        int b;
                        // Copies the body one byte at a time until read returns -1 at end of
                        // stream.
                        while ((b = in.read()) != -1) {
                            out.write(b);
                        }
                        byte []data = out.toByteArray();
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bitmap != null) {
                            EventInfo eventInfo = lookup.get(id);
                            if (eventInfo != null) {
                                // cache image
                                eventInfo.setThumbnail(bitmap);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Quitting ends the thread created for this call; each call creates and ends its
                // own.
                handlerThread.quit();
                completion.completed(bitmap);
            });
        });
    }
    
    /**
     * Posts to the main looper so that observers receive batches on the UI thread, in posting
     * order. All three keys are written even when a list is null, so a batch never carries lists
     * from an earlier one.
     */
    private void updateItemsChangeInfo(List<EventInfo> addedItems, List<EventInfo> updatedItems, List<EventInfo> removedItems) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Map<String, List<EventInfo>> info = new HashMap<>();
            info.put(Constants.Observable.ADDED_KEY, addedItems);
            info.put(Constants.Observable.UPDATED_KEY, updatedItems);
            info.put(Constants.Observable.REMOVED_KEY, removedItems);
            observableItemsChangeInfo.putAll(info);
        });
    }
    
    /**
     * Returns null for events without an id; otherwise it scans unfinished under its lock.
     */
    EventInfo unfinished(Event event) {
        String eventId = event.getID();
        if (eventId == null || eventId.isEmpty()) {
            return null;
        }
        
        return unfinished(eventId);
    }
    
    EventInfo unfinished(String id) {
        EventInfo eventInfo = null;
        synchronized(unfinished) {
            for (EventInfo info : unfinished) {
                if (info == null) continue;
                if (id.equals(info.event.getID())) {
                    eventInfo = info;
                    break;
                }
            }
        }
        return eventInfo;
    }
    
    /**
     * These four statuses mark an event that may still change; any other status, FINALIZED
     * included, counts as done.
     */
    private boolean isUnfinalized(Event.Status status) {
        switch (status) {
            case OPEN:
            case PROCESSING:
            case FINALIZING:
            case PREFINALIZING:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Converts a loadData map into a START_DTTM or END_DTTM request. It needs both an Action of
     * one of those two kinds and a Long dateValue; anything else completes with an Error and sends
     * nothing.
     */
    private void loadDttm(Map<String, Object> loadData, final LoadCompletion completion) {
        Action action = null;
        Long dateValue = null;
        
        if (loadData == null) {
            completion.completed(new Error());
            return;
        }
        
        // action
        Object actionValue = loadData.get(Constants.ACTION_KEY);
        if (actionValue instanceof Action) {
            action = (Action) actionValue;
        }
        
        // dateValue
        Object dateValueObj = loadData.get(Constants.DATE_VALUE_KEY);
        if (dateValueObj instanceof Long) {
            dateValue = (Long) dateValueObj;
        }
        if ((action == Action.START_DTTM || action == Action.END_DTTM) && dateValue != null) {
            Map<String, Object> params = new HashMap<>();
            params.put(Constants.NAME_KEY, Constants.LOAD_EVENT_DATA);
            params.put(Constants.ACTION_KEY, action);

            // srcId
            String srcId = null;
            Object o = loadData.get(Constants.SRC_ID_KEY);

            if (o instanceof String) {
                srcId = (String) o;
                if (!srcId.isEmpty()) {
                    params.put(Constants.SRC_ID_KEY, srcId);
                }
            }
            
            // srcType
            String srcType = null;
            o = loadData.get(Constants.SRC_TYPE_KEY);
            if (o instanceof String) {
                srcType = (String) o;
                if (!srcType.isEmpty()) {
                    params.put(Constants.SRC_TYPE_KEY, srcType);
                }
            }
            
            switch (action) {
                case START_DTTM:
                    // startTime
                    params.put(Constants.START_DTTM_KEY, dateValue);
                    break;
                case END_DTTM:
                    // endTime
                    long endDttmValue = dateValue + 1000L;
                    params.put(Constants.END_DTTM_KEY, endDttmValue);
                    break;
            }

            retrieveEvents(params, completion);
        } else {
            completion.completed(new Error());
        }
    }
    
    /**
     * Picks the loads needed to cover the span around currentTime for one source. "user" is
     * treated as a source type and any other id as a source id. If currentTime falls in a loaded
     * block, loads extend that block backwards and forwards. If currentTime is within 5 seconds of
     * the device clock, the newest events are loaded. Otherwise loads start at currentTime in
     * whichever directions are still unknown.
     */
    private void loadTimeRangeForSource(String id, Map<String, Object> loadData, final LoadTimeRangeForSourceCompletion completion) {
        Object startTimeObj = null;
        Object endTimeObj = null;
        Object currentTimeObj = null;
        if (loadData != null) {
            startTimeObj = loadData.get(Constants.START_TIME_KEY);
            currentTimeObj = loadData.get(Constants.CURRENT_TIME_KEY);
            endTimeObj = loadData.get(Constants.END_TIME_KEY);
        }
        
        EventBlock earliestStartBlock = null;
        EventBlock latestCurrentBlock = null;
        EventBlock earliestEndBlock = null;
        long startTime = 0;
        long currentTime = 0;
        long endTime = 0;
        if (startTimeObj instanceof Long) {
            startTime = (long) startTimeObj;
            // blockForTime returns the loaded block containing that time for this id, or null; the
            // branches below compare these blocks.
            earliestStartBlock = eventBlocksManager.blockForTime(id, startTime);
        }
        if (currentTimeObj instanceof Long) {
            currentTime = (long) currentTimeObj;
            latestCurrentBlock = eventBlocksManager.blockForTime(id, currentTime);
        }
        if (endTimeObj instanceof Long) {
            endTime = (long) endTimeObj;
            earliestEndBlock = eventBlocksManager.blockForTime(id, endTime);
        }
        
        String srcId = "";
        String srcType = "";
        if (id.equals(Constants.USER)) {
            srcType = id;
        } else {
            srcId = id;
        }
        
        // Counts the loads started below so that completion fires once, after the last one reports
        // back. It is a one-element array because the lambdas can only capture effectively final
        // locals. If no branch starts a load, completion is never called, so
        // checkTimeRangeForSource does not run for this request. It starts at one, released at the
        // end of this method, so a load that completes at once cannot reach zero before the others
        // are started. results keeps each load's error in the order they report back.
        Integer[] loadCount = new Integer[] { 1 }; // must be final but value of loadCount can be changed
        List<Error> results = new ArrayList<>();
        
        /*
         * if the currentTimeBlock is loaded, load starting with the first event of the currentTime block
         */
        if (latestCurrentBlock != null) {
            // Skips loading older events when the start time is already inside the current block.
            if (latestCurrentBlock.equals(earliestStartBlock)) {
                // do nothing as the block for the currentTime has already been loaded, which is the same as the block of the startTime
            } else {
                Map<String, Object> loadParams = new HashMap<>();
                // Example: a current block spanning 10000 to 20000 ms gives an END_DTTM load with
                // dateValue 10000, sent as endDttm 11000, which fetches events up to the block's
                // start.
                loadParams.put(Constants.ACTION_KEY, Action.END_DTTM);
                if (!srcId.isEmpty()) {
                    loadParams.put(Constants.SRC_ID_KEY, srcId);
                }
                if (!srcType.isEmpty()) {
                    loadParams.put(Constants.SRC_TYPE_KEY, srcType);
                }

                long startTimeForBlock = latestCurrentBlock.getFirstDateValue();
                // A first date of 0 or less leaves dateValue unset, so loadDttm completes with an
                // Error and the pass counts as failed.
                if (startTimeForBlock > 0) {
                    LogUtils.println(TAG, "!!!!!!!!!!! loadTimeRangeForSource 1 endDttm, firstDateValue: " + startTimeForBlock);
                    loadParams.put(Constants.DATE_VALUE_KEY, startTimeForBlock);
                }

                synchronized (loadCount[0]) {
                    loadCount[0] = (loadCount[0] + 1);
                }

                loadDttm(loadParams, err -> {
                    boolean zeroCount = false;
                    synchronized (loadCount[0]) {
                        loadCount[0] = (loadCount[0] - 1);
                        results.add(err);
                        if (loadCount[0] == 0) {
                            zeroCount = true;
                        }
                    }
                    if (zeroCount) {
                        // The callback that brings the count to zero reports only its own error;
                        // errors from the other loads stay in results and are not passed on.
                        completion.completed(err);
                    }
                });
            }

            /*
             * see if need to load end time
             */
            if (earliestEndBlock != null && latestCurrentBlock.equals(earliestEndBlock)) {
                // do nothing as the block for the currentTime has already been loaded, which is the same as the block of the endTime
            } else {

                Map<String, Object> loadParams = new HashMap<>();
                // Example: with the same 10000 to 20000 block, this START_DTTM load starts at
                // 20000 and fetches newer events.
                loadParams.put(Constants.ACTION_KEY, Action.START_DTTM);
                if (!srcId.isEmpty()) {
                    loadParams.put(Constants.SRC_ID_KEY, srcId);
                }
                if (!srcType.isEmpty()) {
                    loadParams.put(Constants.SRC_TYPE_KEY, srcType);
                }

                long endTimeForBlock = latestCurrentBlock.getLastDateValue();
                if (endTimeForBlock > 0) {
                    LogUtils.println(TAG, "!!!!!!!!!!! loadTimeRangeForSource 2 startDttm, lastDateValue: " + endTimeForBlock);
                    loadParams.put(Constants.DATE_VALUE_KEY, endTimeForBlock);
                }

                synchronized (loadCount[0]) {
                    loadCount[0] = (loadCount[0] + 1);
                }

                loadDttm(loadParams, err -> {
                    boolean zeroCount = false;
                    synchronized (loadCount[0]) {
                        loadCount[0] = (loadCount[0] - 1);
                        results.add(err);
                        if (loadCount[0] == 0) {
                            zeroCount = true;
                        }
                    }
                    if (zeroCount) {
                        completion.completed(err);
                    }
                });
            }
            
            
        } else if (System.currentTimeMillis() - currentTime < 5000) {
            /*
             * In some cases we can just load the most recent events
             */
            if (eventBlocksManager.hasLatestEvent(id)) {
                // do nothing, latest event is already loaded
            } else {
                // load latest events when NOT having latestEvent
                Map<String, Object> loadParams = new HashMap<>();
                // Reached when the device clock is less than 5000 ms past currentTime, or
                // currentTime is in the future. Example: currentTime = now - 3000 lands here,
                // while now - 8000 takes the next branch. loadNext then applies its own FOLLOWING
                // anchor or plain-load rules.
                if (!srcId.isEmpty()) {
                    loadParams.put(Constants.SRC_ID_KEY, srcId);
                }
                if (!srcType.isEmpty()) {
                    loadParams.put(Constants.SRC_TYPE_KEY, srcType);
                }
                synchronized (loadCount[0]) {
                    loadCount[0] = (loadCount[0] + 1);
                }
                loadNext(loadParams, err -> {
                    boolean zeroCount = false;
                    synchronized (loadCount[0]) {
                        loadCount[0] = (loadCount[0] - 1);
                        results.add(err);
                        if (loadCount[0] == 0) {
                            zeroCount = true;
                        }
                    }
                    if (zeroCount) {
                        completion.completed(err);
                    }
                });
            }
        } else {
            // earliest block for source, if there is one
            EventBlock latestBlock = eventBlocksManager.earliestBlockForGroup(id);
            // latestBlock holds the result of earliestBlockForGroup. Older events are loaded when
            // the earliest event is not yet known, or when currentTime is later than that block's
            // last date.
            if (!eventBlocksManager.hasEarliestEvent(id) || (latestBlock != null && currentTime > latestBlock.getLastDateValue())) {
                
                Map<String, Object> loadParams = new HashMap<>();
                loadParams.put(Constants.ACTION_KEY, Action.END_DTTM);
                if (!srcId.isEmpty()) {
                    loadParams.put(Constants.SRC_ID_KEY, srcId);
                }
                if (!srcType.isEmpty()) {
                    loadParams.put(Constants.SRC_TYPE_KEY, srcType);
                }
                
                // A currentTime of 0 or less leaves dateValue unset, so loadDttm fails this load
                // with an Error.
                if (currentTime > 0) {
                    LogUtils.println(TAG, "!!!!!!!!!!! loadTimeRangeForSource 3 endDttm, currentTime: " + currentTime);
                    loadParams.put(Constants.DATE_VALUE_KEY, currentTime);
                }
                
                synchronized (loadCount[0]) {
                    loadCount[0] = (loadCount[0] + 1);
                }
                
                loadDttm(loadParams, err -> {
                    boolean zeroCount = false;
                    synchronized (loadCount[0]) {
                        loadCount[0] = (loadCount[0] - 1);
                        results.add(err);
                        if (loadCount[0] == 0) {
                            zeroCount = true;
                        }
                    }
                    if (zeroCount) {
                        completion.completed(err);
                    }
                });
            }

            // latest block for source, if there is one
            EventBlock earliestBlock = eventBlocksManager.latestBlockForGroup(id);
            // earliestBlock holds the result of latestBlockForGroup. Newer events are loaded from
            // currentTime when the latest event is not known, or when currentTime is earlier than
            // that block's first date.
            if (!eventBlocksManager.hasLatestEvent(id) || (earliestBlock != null && currentTime < earliestBlock.getFirstDateValue())) {

                Map<String, Object> loadParams = new HashMap<>();
                loadParams.put(Constants.ACTION_KEY, Action.START_DTTM);
                if (!srcId.isEmpty()) {
                    loadParams.put(Constants.SRC_ID_KEY, srcId);
                }
                if (!srcType.isEmpty()) {
                    loadParams.put(Constants.SRC_TYPE_KEY, srcType);
                }

                if (currentTime > 0) {
                    LogUtils.println(TAG, "!!!!!!!!!!! loadTimeRangeForSource 4 startDttm, currentTime: " + currentTime);
                    loadParams.put(Constants.DATE_VALUE_KEY, currentTime);
                }

                synchronized (loadCount[0]) {
                    loadCount[0] = (loadCount[0] + 1);
                }

                loadDttm(loadParams, err -> {
                    boolean zeroCount = false;
                    synchronized (loadCount[0]) {
                        loadCount[0] = (loadCount[0] - 1);
                        results.add(err);
                        if (loadCount[0] == 0) {
                            zeroCount = true;
                        }
                    }
                    if (zeroCount) {
                        completion.completed(err);
                    }
                });
            }
            
        }
        
        // Releases the initial count of one. If every started load already reported before this
        // point, none of their callbacks saw zero, so completion fires here with the error of the
        // last one to report.
        boolean zeroCount = false;
        Error lastError = null;
        synchronized (loadCount[0]) {
            loadCount[0] = (loadCount[0] - 1);
            if (loadCount[0] == 0 && !results.isEmpty()) {
                zeroCount = true;
                lastError = results.get(results.size() - 1);
            }
        }
        if (zeroCount) {
            completion.completed(lastError);
        }
    }
    
    /**
     * Merges a server batch into the cache. Deleted or hidden events are purged. Known events are
     * merged and recomputed, and new events are added, with unfinished ones tracked. The batch is
     * then recorded in eventBlocksManager, items is re-sorted, and one change batch is posted if
     * anything changed.
     */
    private void processEvents(List<Event> events, Map<String, Object> loadData) {
        if (loadData == null) {
            loadData = new HashMap<>();
        }
        
        List<EventInfo> addedItems = new ArrayList<>();
        List<EventInfo> updatedItems = new ArrayList<>();
        List<EventInfo> removedItems = new ArrayList<>();

        // Writes ADD_METHOD_KEY into the caller's params map, which is the same map that
        // eventRequestObject reads further down.
        Object obj = loadData.get(Constants.ACTION_KEY);
        if (obj instanceof Action) {
            Action action = (Action) obj;
            if (action == Action.FOLLOWING) {
                loadData.put(Constants.ADD_METHOD_KEY, Constants.PUSH);
            } else {
                loadData.put(Constants.ADD_METHOD_KEY, Constants.UNSHIFT);
            }
        }

        LogUtils.println(TAG, "!!!!!!!!!! EventsEngineViewModel processEvents count: " + events.size());

        for (Event event : events) {
            if (event == null) continue;
            String eventId = event.getID();
            // Events without an id are left out of the cache, but they stay in the list passed to
            // eventBlocksManager.
            if (eventId == null || eventId.isEmpty()) continue;

            Event.Status status = event.getStatus();
            // Only a cached event produces a removal; a deleted event that was never loaded is
            // simply skipped.
            if (status == Event.Status.DELETED ||
                    status == Event.Status.HIDDEN) {
                
                EventInfo eventInfo = lookup.get(eventId);
                if (eventInfo != null) {
                    removedItems.add(eventInfo);

                    removeEventInfo(eventId);
                }
                
                continue;
            }

            EventInfo eventInfo = lookup.get(eventId);
            if (eventInfo != null) {
                // Must compare before merge, since merge replaces the cached status with the
                // incoming one.
                if (isUnfinalized(eventInfo.event.getStatus()) && event.getStatus() == Event.Status.FINALIZED) {
                    removeFromUnfinished(eventInfo);
                }
                eventInfo.event.merge(event);
                calculateEventProperties(eventInfo);
                updatedItems.add(eventInfo);
                EventInfo unfinishedEventInfo = unfinished(event);
                if (unfinishedEventInfo != null && unfinishedEventInfo.getEventRefreshTries() >= eventRefreshTriesAllowed) {
                    removeFromUnfinished(unfinishedEventInfo);
                }
            } else {
                eventInfo = new EventInfo(event, this);

                calculateEventProperties(eventInfo);

                lookup.put(eventId, eventInfo);
                items.add(eventInfo);
                addedItems.add(eventInfo);
                
                if (isUnfinalized(event.getStatus())) {
                    eventInfo.resetEventRefreshTries();
                    eventInfo.setEventRefreshDate(new Date());
                    unfinished.add(eventInfo);
                }
            }
        }

        obj = loadData.get(Constants.GET_NEW_KEY);
        EventRequestObject eventRequest = EventBlocksManager.eventRequestObject(loadData);
        // getNew true appends the batch to the newest block; any other value records it as a past
        // block. Nothing is recorded when eventRequestObject returns null.
        if (obj instanceof Boolean && (Boolean) obj) { // loading new events
            if (eventRequest != null) {
                eventBlocksManager.addToLast(events, eventRequest);
            }
        } else if (eventRequest != null) { // loading events in the past
            eventBlocksManager.add(events, eventRequest);
        }

        if (addedItems.size() > 0 || updatedItems.size() > 0 || removedItems.size() > 0) {

            synchronized(items) {
                // Orders by start time, then by id. A missing start time is treated as the time of
                // the comparison, so such events sort after those with past start times. Example:
                // equal times 1000 for ids "b" and "a" put "a" first.
                Collections.sort(items, (ei1, ei2) -> {
                    Date defaultDate = new Date();
                    Date d1 = ei1.event.getStartTime();
                    Date d2 = ei2.event.getStartTime();
                    if (d1 == null) {
                        d1 = defaultDate;
                    }
                    if (d2 == null) {
                        d2 = defaultDate;
                    }

                    int c = d1.compareTo(d2);
                    if (c == 0) {
                        c = ei1.event.getID().compareTo(ei2.event.getID());
                    }

                    return c;
                });
            }

            // Posted lists are never null here, but any of them may be empty.
            updateItemsChangeInfo(addedItems, updatedItems, removedItems);
        
        }
        
    }
    
    /**
     * Returns the entry removed from lookup, which is null if none; items and unfinished are
     * purged for the id either way.
     */
    private EventInfo removeEventInfo(String id) {
        EventInfo eventInfo = lookup.remove(id);
        removeFromItems(id);
        removeFromUnfinished(id);
        return eventInfo;
    }

    /**
     * Builds the JSON request: v=2, a limit, beforeEvent in preference to endDttm, sinceEvent in
     * preference to startDttm, and srcId/srcType. Action and DATE_KEY stay only in params, which
     * is passed unchanged to processEvents. Example: END_DTTM with endDttm 6000 is sent as an ISO
     * 8601 endDttm string.
     */
    private void retrieveEvents(Map<String, Object> params, final LoadCompletion completion) {
        if (eventsManager == null) {
            completion.completed(new Error());
            return;
        }

        if (params == null) {
            params = new HashMap<>();
        }

        final Map<String, Object> myParams = params;

        com.google.gson.JsonObject data = new com.google.gson.JsonObject();
        data.addProperty("v", 2);

        // Guarantees that processEvents finds an Action, which decides PUSH or UNSHIFT there.
        if (params.get(Constants.ACTION_KEY) == null) {
            params.put(Constants.ACTION_KEY, Action.NONE);
        }

        if (params.get(Constants.LIMIT_KEY) instanceof Integer) {
            data.addProperty(Constants.LIMIT_KEY, ((Integer) params.get(Constants.LIMIT_KEY)).intValue());
        } else {
            data.addProperty(Constants.LIMIT_KEY, EventsMasterService.defaultEventRetrievalLimit);
            params.put(Constants.LIMIT_KEY, EventsMasterService.defaultEventRetrievalLimit);
        }

        if (params.get(Constants.BEFORE_EVENT_KEY) instanceof String) {
            data.addProperty(Constants.BEFORE_EVENT_KEY, (String) params.get(Constants.BEFORE_EVENT_KEY));
        } else if (params.get(Constants.END_DTTM_KEY) != null) {
            // An end time that is not a Long is silently left out of the request.
            Object dttmObj = params.get(Constants.END_DTTM_KEY);
            if (dttmObj instanceof Long) {
                String dateString = ISO8601DateFormat.format(((Long) dttmObj).longValue());
                data.addProperty(Constants.END_DTTM_KEY, dateString);
            }
        }

        if (params.get(Constants.SINCE_EVENT_KEY) instanceof String) {
            data.addProperty(Constants.SINCE_EVENT_KEY, (String) params.get(Constants.SINCE_EVENT_KEY));
        } else if (params.get(Constants.START_DTTM_KEY) != null) {
            Object dttmObj = params.get(Constants.START_DTTM_KEY);
            if (dttmObj instanceof Long) {
                String dateString = ISO8601DateFormat.format(((Long) dttmObj).longValue());
                data.addProperty(Constants.START_DTTM_KEY, dateString);
            }
        }

        if (params.get(Constants.SRC_ID_KEY) instanceof String) {
            data.addProperty(Constants.SRC_ID_KEY, (String) params.get(Constants.SRC_ID_KEY));
        }

        if (params.get(Constants.SRC_TYPE_KEY) instanceof String) {
            data.addProperty(Constants.SRC_TYPE_KEY, (String) params.get(Constants.SRC_TYPE_KEY));
        }

        // A new key for each request, passed along with the JSON to EventsManager.
        String requestKey = RequestTracker.generateKey();
        eventsManager.retrieveEventListParams(requestKey, data, new EventsManager.OnEventItemRetrievalListener() {

            @Override
            public void onEventItemRetrievalSucceeded(EventItems eventItems) {
                // processEvents posts its change batch to the main thread, so completion can run
                // before observers see the new items.
                List<Event> events = eventItems.getEventItemList();
                EventsMasterService.this.processEvents(events, myParams);
                completion.completed(null);
            }

            @Override
            public void onEventItemRetrievalFailed() {
                LogUtils.println(EventsMasterService.TAG, "!!!!!!!!!!! retrieveEvents failed, params: " + myParams.toString());
                completion.completed(new Error());

            }
        });

    }
    
    /*
     * Interfaces
     */
    interface LoadServicesCompletion {
        /**
         * Null on success, otherwise the first error of the services response or a local Error
         * when the session is incomplete.
         */
        void completed(Error error);
    }
    
    interface LoadCompletion {
        /**
         * Null on success, and also when loadNext or loadPrevious find nothing to load; an Error
         * for bad input or a failed request.
         */
        void completed(Error error);
    }

    interface LoadFacesCompletion {
        /**
         * Null on success or the first error from the face load; the call may come from a
         * background thread.
         */
        void completed(Error error);
    }
    
    private interface LoadTimeRangeForSourceCompletion {
        /**
         * Called by loadTimeRangeForSource once its count of pending loads reaches zero. It
         * receives the error of the load that reported last, or null.
         */
        void completed(Error error);
    }
}
