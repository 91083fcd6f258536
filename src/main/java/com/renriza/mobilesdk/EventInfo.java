/*
 * Holds one event's detection results: per-type counts, garage-door and garage-spot flags, a
 * delivery flag, faces with their per-object crop lists, attribute and garage-spot lists, a cached
 * thumbnail and refresh-retry bookkeeping. It also turns the wrapped Event into media access
 * through EventsMasterService. Package-private setters fill the state and public getters read it.
 * Scalar fields are guarded by the single updateLock, while the collections use their own
 * synchronization and are handed out live. Each asynchronous method checks the service, the media
 * and the event id, asks the service for a URL pattern, substitutes the id, and passes the result
 * to a completion callback, or null if any step comes up empty.
 */
package com.renriza.mobilesdk;

import android.graphics.Bitmap;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.renriza.im.ServerManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;

public class EventInfo {
    /**
     * Keyed by the key passed to set(Face, key), which need not equal the Face's own id.
     */
    private final ConcurrentHashMap<String, Face> faces;

    /**
     * Keys map to Object entries, and each entry holds a list of integer crop values.
     */
    public static class Face {
        private final ConcurrentHashMap<String, Object> obj;
        private final String id;

        public static class Object {
            /**
             * getCrops hands out this live synchronized list, so callers that iterate it must hold
             * its lock, as Collections.synchronizedList requires.
             */
            private final List<Integer> crops;
            private final String id;

            Object(String id) {
                this.crops = Collections.synchronizedList(new ArrayList<>());
                this.id = id;
            }

            void clear() {
                this.crops.clear();
            }

            public List<Integer> getCrops() {
                return this.crops;
            }

            public String getId() {
                return this.id;
            }

            void set(Integer crop) {
                this.crops.add(crop);
            }
        }

        Face(String id) {
            this.obj = new ConcurrentHashMap<>();
            this.id = id;
        }

        public String getId() {
            return this.id;
        }

        /**
         * Returns the live concurrent map, so later set calls show up in it.
         */
        public Map<String, Object> getObjInfo() {
            return this.obj;
        }

        public Object obj(String key) {
            return this.obj.get(key);
        }

        void set(Object object, String key) {
            this.obj.put(key, object);
        }
    }

    public interface LoadThumbnailCompletion {
        void completed(Bitmap bitmap);
    }

    public interface ShareAndDownloadUrlConnectionCompletion {
        void completed(HttpsURLConnection connection);
    }

    public interface ShareCodeUrlCompletion {
        void completed(String url);
    }

    /**
     * Assumed non-null: hasDownload, loadThumbnail and both URL methods dereference it without a
     * check.
     */
    Event event;
    /**
     * May be null; every asynchronous method then completes with null at once instead of fetching.
     */
    private EventsMasterService eventsMasterService;
    private Bitmap thumbnail;
    private int peopleCount = 0;
    private int objectCount = 0;
    private int catCount = 0;
    private int dogCount = 0;
    private int carCount = 0;
    private boolean garageDoorOpen = false;
    private boolean garageDoorClose = false;
    private boolean hasDelivery = false;
    /**
     * Returned live by getGarageSpots; clearGarageSpots followed by addGarageSpot calls rebuilds
     * it in place.
     */
    private final List<GarageSpot> garageSpots = Collections.synchronizedList(new ArrayList<>());
    private boolean garageSpotEnter = false;
    private boolean garageSpotExit = false;
    /**
     * Kept in insertion order until sortAttributes is called.
     */
    private final List<EventAttributes> attributes = Collections.synchronizedList(new ArrayList<>());
    /**
     * Read and written only under updateLock, through the get, increment and reset methods below.
     */
    private int eventRefreshTries = 0;
    private Date eventRefreshDate = null;
    /**
     * Guards the counts, the flags, the thumbnail and the refresh fields; the lists and maps rely
     * on their own synchronization instead.
     */
    private final Object updateLock = new Object();

    public Event getEvent() {
        return this.event;
    }

    /**
     * fromString returns null for an unknown key, and throws NullPointerException for a null value
     * because a String switch dereferences its argument.
     */
    enum DetectionCount {
        PERSON,
        OBJECT,
        CAT,
        DOG,
        CAR,
        BABY;


        private static class Constants {
            static final String PERSON = "peopleCount";
            static final String OBJECT = "objectCount";
            static final String CAT = "catCount";
            static final String DOG = "dogCount";
            static final String CAR = "carCount";
            static final String BABY = "babyCount";
        }

        public static DetectionCount fromString(String value) {
            switch (value) {
                case Constants.PERSON:
                    return PERSON;
                case Constants.OBJECT:
                    return OBJECT;
                case Constants.CAT:
                    return CAT;
                case Constants.DOG:
                    return DOG;
                case Constants.CAR:
                    return CAR;
                case Constants.BABY:
                    return BABY;
                default:
                    return null;
            }
        }

        /**
         * The inverse of fromString: CAT gives "catCount", and fromString("catCount") gives CAT
         * back.
         */
        String value() {
            switch (this) {
                case PERSON:
                    return Constants.PERSON;
                case OBJECT:
                    return Constants.OBJECT;
                case CAT:
                    return Constants.CAT;
                case DOG:
                    return Constants.DOG;
                case CAR:
                    return Constants.CAR;
                case BABY:
                    return Constants.BABY;
                default:
                    return null;
            }
        }
    }

    EventInfo(Event event, EventsMasterService eventsMasterService) {
        this.faces = new ConcurrentHashMap<>();
        this.event = event;
        this.eventsMasterService = eventsMasterService;
    }

    void addAttribute(EventAttributes attribute) {
        this.attributes.add(attribute);
    }

    void addGarageSpot(GarageSpot spot) {
        this.garageSpots.add(spot);
    }

    void clearAttributes() {
        this.attributes.clear();
    }

    void clearFaces() {
        this.faces.clear();
    }

    void clearGarageSpots() {
        this.garageSpots.clear();
    }

    public Face face(String id) {
        return this.faces.get(id);
    }

    public List<EventAttributes> getAttributes() {
        return this.attributes;
    }

    Date getEventRefreshDate() {
        synchronized (this.updateLock) {
            return this.eventRefreshDate;
        }
    }

    int getEventRefreshTries() {
        synchronized (this.updateLock) {
            return this.eventRefreshTries;
        }
    }

    public Map<String, Face> getFaces() {
        return this.faces;
    }

    /**
     * Every flag and count getter copies the field inside updateLock, so it sees the latest value
     * written by a setter on another thread.
     */
    public boolean getGarageDoorClose() {
        boolean result;
        synchronized (this.updateLock) {
            result = this.garageDoorClose;
        }
        return result;
    }

    public boolean getGarageDoorOpen() {
        boolean result;
        synchronized (this.updateLock) {
            result = this.garageDoorOpen;
        }
        return result;
    }

    public boolean getGarageSpotEnter() {
        boolean result;
        synchronized (this.updateLock) {
            result = this.garageSpotEnter;
        }
        return result;
    }

    public boolean getGarageSpotExit() {
        boolean result;
        synchronized (this.updateLock) {
            result = this.garageSpotExit;
        }
        return result;
    }

    public List<GarageSpot> getGarageSpots() {
        return this.garageSpots;
    }

    /**
     * Completes with null when there is no service, no download media, no event id, no
     * MediaDownloadInfo, or no URL pattern, or when opening the connection throws. Otherwise it
     * completes with an unconnected HttpsURLConnection that carries the session Authorization
     * header, and the caller starts the request.
     */
    public void getShareAndDownloadUrlConnection(final ShareAndDownloadUrlConnectionCompletion shareAndDownloadUrlConnectionCompletion) {
        if (this.eventsMasterService == null || !hasDownload()) {
            shareAndDownloadUrlConnectionCompletion.completed(null);
            return;
        }
        final String id = this.event.getID();
        if (id == null || id.isEmpty()) {
            shareAndDownloadUrlConnectionCompletion.completed(null);
        } else {
            this.eventsMasterService.mediaDownloadInfo(MediaDownloadInfo.Constants.DOWNLOAD_KEY, mediaDownloadInfo -> {
                String urlPattern;
                if (mediaDownloadInfo == null) {
                    shareAndDownloadUrlConnectionCompletion.completed(null);
                } else if ((urlPattern = mediaDownloadInfo.getUrlPattern()) == null) {
                    shareAndDownloadUrlConnectionCompletion.completed(null);
                } else {
                    // Replaces every literal occurrence of the event-id token in the pattern with
                    // this event's id.
                    String str = urlPattern.replace(MediaDownloadInfo.Constants.EVENT_ID_TOKEN, id);
                    HttpsURLConnection urlConnection;
                    try {
                        // openConnection does not contact the server yet; a non-https URL fails
                        // the cast, and the catch below turns that into a null result.
                        urlConnection = (HttpsURLConnection)FirebasePerfUrlConnection.instrument(new URL(str).openConnection());
                        urlConnection.setRequestProperty("Authorization", "RenrizaSession " + ServerManager.getSessionId());
                    } catch (Exception exception) {
                        urlConnection = null;
                    }
                    shareAndDownloadUrlConnectionCompletion.completed(urlConnection);
                }
            });
        }
    }

    /**
     * Uses the video-CDN pattern rather than the download pattern, and then attaches a share code
     * to it.
     */
    public void getShareCodeUrl(final ShareCodeUrlCompletion shareCodeUrlCompletion) {
        if (this.eventsMasterService == null || !hasDownload()) {
            shareCodeUrlCompletion.completed(null);
            return;
        }
        final String id = this.event.getID();
        if (id == null || id.isEmpty()) {
            shareCodeUrlCompletion.completed(null);
        } else {
            this.eventsMasterService.mediaDownloadInfo(MediaDownloadInfo.Constants.VIDEO_CDN_KEY, mediaDownloadInfo -> {
                if (mediaDownloadInfo == null) {
                    shareCodeUrlCompletion.completed(null);
                    return;
                }
                String urlPattern = mediaDownloadInfo.getUrlPattern();
                if (urlPattern == null) {
                    shareCodeUrlCompletion.completed(null);
                } else {
                    // Read when the callback runs rather than when getShareCodeUrl was called, so
                    // a share code set in between is used.
                    String shareCode = EventInfo.this.event.getShareCode();
                    String url = urlPattern.replace(MediaDownloadInfo.Constants.EVENT_ID_TOKEN, id);
                    // A URL that already has a query gets "&" and one without gets "?"; for
                    // example "p?a=1" becomes "p?a=1&shareCode=X" and "p" becomes "p?shareCode=X".
                    String baseUrl = url.contains("?") ? url + "&" : url + "?";
                    if (shareCode != null && !shareCode.isEmpty()) {
                        shareCodeUrlCompletion.completed(baseUrl + "shareCode=" + shareCode);
                    } else {
                        // With no cached share code, the service builds the URL from baseUrl and
                        // its result is passed straight to the completion.
                        EventInfo.this.eventsMasterService.generateShareCodeUrl(id, baseUrl, shareCodeUrlCompletion::completed);
                    }
                }
            });
        }
    }

    Bitmap getThumbnail() {
        synchronized (this.updateLock) {
            return this.thumbnail;
        }
    }

    public boolean hasCar() {
        boolean result;
        synchronized (this.updateLock) {
            result = this.carCount > 0;
        }
        return result;
    }

    public boolean hasDelivery() {
        boolean result;
        synchronized (this.updateLock) {
            result = this.hasDelivery;
        }
        return result;
    }

    /**
     * Both URL methods are gated on this: it needs media on the event and a non-null download
     * entry in that media.
     */
    public boolean hasDownload() {
        Event.Media media = this.event.getMedia();
        if (media == null) {
            return false;
        }
        return media.getDownload() != null;
    }

    public boolean hasObject() {
        boolean result;
        synchronized (this.updateLock) {
            result = this.objectCount > 0;
        }
        return result;
    }

    public boolean hasPerson() {
        boolean result;
        synchronized (this.updateLock) {
            result = this.peopleCount > 0;
        }
        return result;
    }

    /**
     * Cats and dogs are summed; for example a cat count of 0 and a dog count of 2 give true.
     */
    public boolean hasPet() {
        boolean result;
        synchronized (this.updateLock) {
            result = this.catCount + this.dogCount > 0;
        }
        return result;
    }

    /**
     * Only increments; the count returns to zero through resetEventRefreshTries.
     */
    void incrementEventRefreshTries() {
        synchronized (this.updateLock) {
            ++this.eventRefreshTries;
        }
    }

    /**
     * A cached thumbnail completes synchronously on the caller's thread. Otherwise the service's
     * result is passed through without calling setThumbnail, so the cache is filled only by
     * whoever calls setThumbnail.
     */
    public void loadThumbnail(final LoadThumbnailCompletion loadThumbnailCompletion) {
        Bitmap bitmap = getThumbnail();
        if (bitmap != null) {
            loadThumbnailCompletion.completed(bitmap);
            return;
        }
        final String id = this.event.getID();
        if (this.eventsMasterService == null || id == null || id.isEmpty()) {
            loadThumbnailCompletion.completed(null);
            return;
        }
        this.eventsMasterService.thumbnailData(id, loadThumbnailCompletion::completed);
    }

    void resetEventRefreshTries() {
        synchronized (this.updateLock) {
            this.eventRefreshTries = 0;
        }
    }

    /**
     * Replaces any face already stored under the same key.
     */
    void set(EventInfo.Face face, String key) {
        this.faces.put(key, face);
    }

    void setCarCount(int count) {
        synchronized (this.updateLock) {
            this.carCount = count;
        }
    }

    void setCatCount(int count) {
        synchronized (this.updateLock) {
            this.catCount = count;
        }
    }

    void setDogCount(int count) {
        synchronized (this.updateLock) {
            this.dogCount = count;
        }
    }

    void setEventRefreshDate(Date date) {
        synchronized (this.updateLock) {
            this.eventRefreshDate = date;
        }
    }

    void setGarageDoorClose(boolean val) {
        synchronized (this.updateLock) {
            this.garageDoorClose = val;
        }
    }

    void setGarageDoorOpen(boolean val) {
        synchronized (this.updateLock) {
            this.garageDoorOpen = val;
        }
    }

    void setGarageSpotEnter(boolean val) {
        synchronized (this.updateLock) {
            this.garageSpotEnter = val;
        }
    }

    void setGarageSpotExit(boolean val) {
        synchronized (this.updateLock) {
            this.garageSpotExit = val;
        }
    }

    void setHasDelivery(boolean val) {
        synchronized (this.updateLock) {
            this.hasDelivery = val;
        }
    }

    void setObjectCount(int count) {
        synchronized (this.updateLock) {
            this.objectCount = count;
        }
    }

    void setPeopleCount(int count) {
        synchronized (this.updateLock) {
            this.peopleCount = count;
        }
    }

    void setThumbnail(Bitmap bitmap) {
        synchronized (this.updateLock) {
            this.thumbnail = bitmap;
        }
    }

    /**
     * Sorts by getSort ascending. Ties go by id in descending order, because Integer.compare(0, c)
     * flips the sign of c: for ids "a" and "b", "a".compareTo("b") is negative, so the comparator
     * returns 1 and "b" comes first. The sort runs while holding the list's lock, so other calls
     * on the list wait until it finishes.
     */
    void sortAttributes() {
        if (this.attributes.isEmpty()) {
            return;
        }
        synchronized (this.attributes) {
            Collections.sort(this.attributes, (attribute, attribute2) -> {
                if (attribute.getSort() > attribute2.getSort()) {
                    return 1;
                }
                if (attribute.getSort() < attribute2.getSort()) {
                    return -1;
                }
                int equal = 0;
                return Integer.compare(equal, attribute.getId().compareTo(attribute2.getId()));
            });
            return;
        }
    }
}
