/*
 * Keeps one event filter per filter context for a session, decides whether each event passes the
 * active filter, and stores the filters in encrypted shared preferences. A caller passes a context
 * and a modified filter to set, which validates them, finds or creates the cached filter for that
 * context, copies the five category sets into it, trims its devices to the context owner and saves
 * the whole cache as JSON. isActive then runs the current filterState through six predicates, and
 * every one of them must pass. Callbacks registered on the session's device and face lists rebuild
 * the shared EventFilterItems and re-mark the selected items from filterState whenever either list
 * changes. The filterState field is shared by all of these paths, and getFilterState replaces it
 * as contexts change.
 */
package com.renriza.mobilesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.databinding.ObservableList;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * One instance serves one session at a time; setSession moves it to another session and keeps the
 * cached filters.
 */
class EventFilterManager {

    /**
     * Used by loadFilters and saveFilters, which both call it before they return, with null on
     * success or an Error with code "0" on failure.
     */
    private interface LoadSaveFiltersCompletion {
        void completed(Error error);
    }

    /**
     * The five category keys must equal field names declared in EventFilter, because
     * setStateForArray looks the fields up by these strings through reflection. The attribute ids
     * are the values held in the smart, props, other and ids sets and matched by the filter
     * predicates.
     */
    static class Constants {
        static final String DEVICES = "devices";
        static final String IDS = "ids";
        static final String SMART = "smart";
        static final String PROPS = "props";
        static final String OTHER = "other";
        /**
         * Used by modifiedDeviceInfoList to mean that no owner restriction applies.
         */
        static final String ALL_KEY = "all";

        static final String DEVICE_ID = "deviceId";

        static final String PERSON = EventAttributes.PERSON.getId();
        static final String OBJECT = EventAttributes.OBJECT.getId();
        static final String PET = EventAttributes.PET.getId();
        static final String CAR = EventAttributes.CAR.getId();

        static final String FAVORITE = EventAttributes.FAVORITE.getId();
        static final String DELIVERY = EventAttributes.DELIVERY.getId();
        static final String NONE = EventAttributes.NONE.getId();
        static final String GARAGE_OPEN = EventAttributes.GARAGE_OPEN.getId();
        static final String GARAGE_CLOSE = EventAttributes.GARAGE_CLOSE.getId();
        static final String HIGHLIGHT = EventAttributes.HIGHLIGHT.getId();
    }

    private static class Keys {
        /**
         * Base of the preference key; filtersSharedPrefsKey appends the current user id and a
         * fixed suffix to it.
         */
        static String FILTERS_SHARED_PREFS_PREFIX = "event_filter_manager_filters";
    }

    /**
     * Shared model of the selectable filter options; the list callbacks rebuild it and
     * updateFilterItemsSelected re-marks it.
     */
    private final EventFilterItems filterItems = new EventFilterItems();
    /**
     * The filter for the context last passed to set. It starts with no spec, so the first device
     * pass in the constructor applies no owner restriction. It becomes null after clear, and
     * isActive then returns false for every event.
     */
    private EventFilter filterState = new EventFilter(null, null);
    /**
     * Cache holding one filter per context spec, loaded from and saved to preferences. Iterating
     * it needs its monitor, because the wrapper locks only single calls.
     */
    private final List<EventFilter> filters = Collections.synchronizedList(new ArrayList<>());
    private Session session;
    /**
     * Kept as fields so close and setSession can detach and reattach the same listeners.
     */
    private ObservableList.OnListChangedCallback<ObservableList<DeviceInfo>> deviceInfoListChangedCallback;
    private ObservableList.OnListChangedCallback<ObservableList<FaceInfo>> faceInfoListChangedCallback;

    // MARK: - LIFECYCLE

    EventFilterManager(Session session) {
        // Items are built before saved filters are loaded, so their first selection marks come
        // from the initial empty filterState and not from a loaded filter.
        this.session = session;

        initializeFilterItems();

        // Load errors such as a missing key, unreadable JSON or no app context are ignored; the
        // cache may then start empty.
        loadFilters((error) -> { });

        if (this.session != null) {
            // Each notification, whatever range it reports, rebuilds the device items from the
            // whole current list. Deleted devices and devices of other owners are removed first,
            // and the selection is then re-marked. The position arguments are unused.
            deviceInfoListChangedCallback = new ObservableList.OnListChangedCallback<ObservableList<DeviceInfo>>() {
                @Override
                public void onChanged(ObservableList<DeviceInfo> sender) {
                    List<DeviceInfo> list = modifiedDeviceInfoList(sender);
                    filterItems.calculateFilterItemsForDeviceInfoList(list);
                    updateFilterItemsSelected();
                }

                @Override
                public void onItemRangeChanged(ObservableList<DeviceInfo> sender, int positionStart, int itemCount) {
                    List<DeviceInfo> list = modifiedDeviceInfoList(sender);
                    filterItems.calculateFilterItemsForDeviceInfoList(list);
                    updateFilterItemsSelected();
                }

                @Override
                public void onItemRangeInserted(ObservableList<DeviceInfo> sender, int positionStart, int itemCount) {
                    List<DeviceInfo> list = modifiedDeviceInfoList(sender);
                    filterItems.calculateFilterItemsForDeviceInfoList(list);
                    updateFilterItemsSelected();
                }

                @Override
                public void onItemRangeMoved(ObservableList<DeviceInfo> sender, int fromPosition, int toPosition, int itemCount) {
                    List<DeviceInfo> list = modifiedDeviceInfoList(sender);
                    filterItems.calculateFilterItemsForDeviceInfoList(list);
                    updateFilterItemsSelected();
                }

                @Override
                public void onItemRangeRemoved(ObservableList<DeviceInfo> sender, int positionStart, int itemCount) {
                    List<DeviceInfo> list = modifiedDeviceInfoList(sender);
                    filterItems.calculateFilterItemsForDeviceInfoList(list);
                    updateFilterItemsSelected();
                }
            };

            // Same pattern for faces: on any change, the full list plus the appended extra face
            // item replaces the identity options.
            faceInfoListChangedCallback = new ObservableList.OnListChangedCallback<ObservableList<FaceInfo>>() {
                @Override
                public void onChanged(ObservableList<FaceInfo> sender) {
                    List<FaceInfo> list = modifiedFaceInfoList(sender);
                    filterItems.calculateFilterItemsForFaceInfoList(list);
                    updateFilterItemsSelected();
                }

                @Override
                public void onItemRangeChanged(ObservableList<FaceInfo> sender, int positionStart, int itemCount) {
                    List<FaceInfo> list = modifiedFaceInfoList(sender);
                    filterItems.calculateFilterItemsForFaceInfoList(list);
                    updateFilterItemsSelected();
                }

                @Override
                public void onItemRangeInserted(ObservableList<FaceInfo> sender, int positionStart, int itemCount) {
                    List<FaceInfo> list = modifiedFaceInfoList(sender);
                    filterItems.calculateFilterItemsForFaceInfoList(list);
                    updateFilterItemsSelected();
                }

                @Override
                public void onItemRangeMoved(ObservableList<FaceInfo> sender, int fromPosition, int toPosition, int itemCount) {
                    List<FaceInfo> list = modifiedFaceInfoList(sender);
                    filterItems.calculateFilterItemsForFaceInfoList(list);
                    updateFilterItemsSelected();
                }

                @Override
                public void onItemRangeRemoved(ObservableList<FaceInfo> sender, int positionStart, int itemCount) {
                    List<FaceInfo> list = modifiedFaceInfoList(sender);
                    filterItems.calculateFilterItemsForFaceInfoList(list);
                    updateFilterItemsSelected();
                }
            };

            // Callbacks are created only here. If the session is null at construction they stay
            // null, and setSession then attaches nothing to later sessions.
            ServicesService ss = session.getServicesService();
            FacesService fs = session.getFacesService();

            ss.observableDeviceInfoList.addOnListChangedCallback(deviceInfoListChangedCallback);
            fs.observableFaceInfoList.addOnListChangedCallback(faceInfoListChangedCallback);
        }
    }

    /**
     * Detaches both callbacks from the current session's services but keeps the references, so
     * setSession can attach them to the next session. Any exception from the services is printed
     * and swallowed.
     */
    void close() {
        try {
            if (session != null) {
                if (faceInfoListChangedCallback != null) {
                    FacesService fs = session.getFacesService();
                    fs.observableFaceInfoList.removeOnListChangedCallback(faceInfoListChangedCallback);
                }

                if (deviceInfoListChangedCallback != null) {
                    ServicesService ss = session.getServicesService();
                    ss.observableDeviceInfoList.removeOnListChangedCallback(deviceInfoListChangedCallback);
                }
            }
        }
        catch (Exception x) {
            x.printStackTrace();
        }
    }

    // MARK: Public Methods

    EventFilterItems getFilterItems() { return filterItems; }

    /**
     * Any non-empty ids, smart, props or other set counts as applied. Devices count only when the
     * spec is not bound to a deviceId. A null filterState or spec gives false.
     */
    boolean isFilterApplied() {
        boolean isApplied = false;

        if (filterState != null && filterState.spec != null) {
            Set<String> devices = filterState.devices;

            // When the spec has a deviceId, createFilter seeds devices with that id, so a
            // non-empty device set does not count as applied in that case.
            if (devices != null && !devices.isEmpty() && filterState.spec.deviceId == null) {
                isApplied = true;
            }
            else {
                Set<String> ids = filterState.ids;

                if (ids != null && !ids.isEmpty()) {
                    isApplied = true;
                }
                else {
                    Set<String> smart = filterState.smart;

                    if (smart != null && !smart.isEmpty()) {
                        isApplied = true;
                    }
                    else {
                        Set<String> props = filterState.props;

                        if (props != null && !props.isEmpty()) {
                            isApplied = true;
                        }
                        else {
                            Set<String> other = filterState.other;

                            if (other != null && !other.isEmpty()) {
                                isApplied = true;
                            }
                        }
                    }
                }
            }
        }

        return isApplied;
    }

    /**
     * Validation runs first. On failure the cached filter values are left unchanged, but
     * getFilterState may still create and select a filter for the context; the completion gets
     * that state and the error. On success the completion runs inside saveFilters after the
     * selection marks are refreshed, and it gets the save error, if any.
     */
    void set(EventFilterContext filterContext, EventFilter filter, EventsEngineViewModel.SetFilterCompletion completion) {
        Error error = validate(filterContext, filter);

        if (error == null) {
            // Called for its side effect: it makes this.filterState the cached filter for the
            // context, creating one if needed, so the setStateForArray calls below write into that
            // object.
            getFilterState(filterContext);

            // Devices are only taken from the provided filter when the context isn't bound to a single device.
            if ((filterState == null) || (filterState.spec == null) || (filterState.spec.deviceId == null)) {
                setStateForArray(filter, Constants.DEVICES);
            }

            // Each category is replaced as a whole. An empty or missing set in the incoming filter
            // clears the stored one to null, and the predicates treat null as no restriction.
            setStateForArray(filter, Constants.IDS);
            setStateForArray(filter, Constants.SMART);
            setStateForArray(filter, Constants.PROPS);
            setStateForArray(filter, Constants.OTHER);

            // Drops device ids that belong to another owner; for example, devices {A, B} where B
            // has another owner alias become {A}.
            onlyDevicesForOwner(filterContext, filterState);

            if (filterState != null) {
                // Refreshing the time restarts the expiry window that loadFilters checks when
                // filters are next loaded.
                filterState.time = new Date();
            }

            // The whole cache, including the filters of other contexts, is written as one JSON
            // string.
            saveFilters((err) -> {
                updateFilterItemsSelected();
                completion.completed(getFilterState(filterContext), err);
            });
        }
        else {
            completion.completed(getFilterState(filterContext), error);
        }
    }

    /**
     * All six predicates must pass. The first five pass any event when their set is null, and
     * within one set a single match is enough. For example, with smart {person} and props null, an
     * event with a person from a known same-owner device passes, while an event with only a car
     * fails.
     */
    boolean isActive(EventInfo eventInfo) {
        boolean active = false;

        if (filterState != null) {
            if (devicesFilter(eventInfo) &&
                smartFilter(eventInfo) &&
                identityFilter(eventInfo) &&
                propsFilter(eventInfo) &&
                otherFilter(eventInfo) &&
                internalFilter(eventInfo))
            {
                active = true;
            }
        }

        return active;
    }

    EventFilter getState() {
        return filterState;
    }

    /**
     * Drops the current filter and the in-memory cache but leaves the stored preferences as they
     * are; saveFilters also writes nothing while the cache is empty.
     */
    void clear() {
        filterState = null;
        filters.clear();
    }

    /**
     * The list callbacks are moved from the previous session's services to the new ones, and
     * filter items are not recalculated.
     */
    void setSession(Session session) {
        // close must run while this.session still points to the old session; otherwise the
        // callbacks would be removed from the wrong services.
        close();
        this.session = session;

        if (this.session != null) {
            if (deviceInfoListChangedCallback != null) {
                this.session.getServicesService().observableDeviceInfoList.addOnListChangedCallback(deviceInfoListChangedCallback);
            }

            if (faceInfoListChangedCallback != null) {
                this.session.getFacesService().observableFaceInfoList.addOnListChangedCallback(faceInfoListChangedCallback);
            }
        }
    }

    // MARK: Private Methods

    // Event Filter

    private EventFilter createFilter(EventFilterContext filterContext) {
        // Changes the caller's context in place: an empty owner alias becomes null, and any other
        // alias loses its guid prefix, so the caller also sees the normalized alias.
        if (filterContext.ownerAlias != null) {
            filterContext.ownerAlias = filterContext.ownerAlias.isEmpty() ? null : ParseUtils.aliasWithNoGuidPrefix(filterContext.ownerAlias);
        }

        EventFilter filter = new EventFilter(filterContext, new Date());

        // A context bound to one device starts with that device as its only device filter; for
        // example, deviceId "d1" gives devices {"d1"}.
        if ((filterContext.deviceId != null) && !filterContext.deviceId.isEmpty()) {
            Set<String> ds = new HashSet<>();
            ds.add(filterContext.deviceId);
            filter.devices = ds;
        }

        // Needs a session; without one, the seeded device set is kept as it is.
        onlyDevicesForOwner(filterContext, filter);

        return filter;
    }

    /**
     * Returns the first failing check as an Error with field EventFilterManager, or null if all
     * checks pass. Codes: -1000 spec differs from the context; -1001 the context device belongs to
     * another alias; -1002 a null or empty id in devices; -1003 a listed device belongs to another
     * alias; -1004 the single listed device differs from the context deviceId; -1005 the context
     * deviceId is set but devices does not hold exactly one id.
     */
    private Error validate(EventFilterContext filterContext, EventFilter modifiedFilter) {
        Error error = null;

        if (modifiedFilter.spec != null) {
            EventFilterContext spec = modifiedFilter.spec;

            if (!spec.equals(filterContext)) {
                error = new Error();
                error.setCode("-1000");
                error.setField("EventFilterManager");
                error.setDescription("filterContext does not match modifiedFilter.spec");
            }
        }
        else {
            // No spec yet - take it from the filter context.
            modifiedFilter.mergeSpec(filterContext);
        }

        String ownerAlias = filterContext.ownerAlias;
        String deviceId = filterContext.deviceId;

        // filterContext.deviceId
        if (error == null) {
            // Ownership is checked only when the session knows the device and the device reports
            // an ownership. Unknown devices or a missing session pass this check.
            if ((ownerAlias != null) && !ownerAlias.isEmpty()) {
                if (deviceId != null) {
                    if (session != null) {
                        ServicesService ss = session.getServicesService();

                        if (ss != null) {
                            DeviceInfo deviceInfo = ss.deviceInfoWithDeviceId(deviceId);

                            if (deviceInfo != null) {
                                DeviceOwnership deviceOwnership = deviceInfo.getDevice().getDeviceOwnership();

                                if ((deviceOwnership != null) && !ownerAlias.equals(deviceOwnership.getOwnerAlias())) {
                                    error = new Error();
                                    error.setCode("-1001");
                                    error.setField("EventFilterManager");
                                    error.setDescription("Device identified by filterContext.deviceId = " + deviceId + " does not belong to owner identified by filterContext.ownerAlias = " + ownerAlias);
                                }
                            }
                        }
                    }
                }
            }
        }

        if (error == null) {
            // modifedFilter.devices
            Set<String> devices = modifiedFilter.devices;

            if (devices != null) {
                if (!devices.isEmpty()) {
                    // Stops at the first bad id. Empty ids are rejected even without a session,
                    // whereas owner checks need a session, a known device and an owner alias in
                    // the context.
                    for (String deviceId_ : devices) {
                        if ((deviceId_ != null) && !deviceId_.isEmpty()) {
                            if (session != null) {
                                ServicesService ss = session.getServicesService();

                                if (ss != null) {
                                    DeviceInfo deviceInfo = ss.deviceInfoWithDeviceId(deviceId_);

                                    if ((filterContext.ownerAlias != null) && !filterContext.ownerAlias.isEmpty()) {
                                        if (deviceInfo != null) {
                                            DeviceOwnership deviceOwnership = deviceInfo.getDevice().getDeviceOwnership();

                                            if ((deviceOwnership != null) && !(filterContext.ownerAlias.equals(deviceOwnership.getOwnerAlias()))) {
                                                error = new Error();
                                                error.setCode("-1003");
                                                error.setField("EventFilterManager");
                                                error.setDescription("Device identified by deviceId = " + deviceId_ + "in modifiedFilter.devices does not belong to owner identified by filterContext.ownerAlias = " + filterContext.ownerAlias);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            error = new Error();
                            error.setCode("-1002");
                            error.setField("EventFilterManager");
                            error.setDescription("invalid deviceId in  modifiedFilter.devices");
                            break;
                        }
                    }
                }

                if (error == null) {
                    // With context deviceId "d1": devices {"d1"} passes, {"d2"} gives -1004, and
                    // {"d1","d2"} or an empty set gives -1005. Without a context deviceId, any
                    // number of devices is accepted. A null devices set skips these checks.
                    if (devices.size() == 1) {
                        List<String> ds = new ArrayList<>(devices);

                        if ((filterContext.deviceId != null) && !filterContext.deviceId.isEmpty()) {
                            if (!ds.get(0).equals(filterContext.deviceId)) {
                                error = new Error();
                                error.setCode("-1004");
                                error.setField("EventFilterManager");
                                error.setDescription("filterContext.deviceId does not match single deviceId in modifiedFilter.devices");
                            }
                        }
                    }
                    else if ((filterContext.deviceId != null) && !filterContext.deviceId.isEmpty()) {
                        error = new Error();
                        error.setCode("-1005");
                        error.setField("EventFilterManager");
                        error.setDescription("modifiedFilter.devices should contain only a single deviceId if filterContext.deviceId is not null");
                    }
                }
            }
        }

        return error;
    }

    /**
     * Finds the cached filter whose spec equals the context, or creates and caches one when none
     * matches. It always leaves that filter in this.filterState before returning it.
     */
    private EventFilter getFilterState(EventFilterContext filterContext) {
        EventFilter filterState = null;

        // Iterating a synchronizedList requires holding its lock; the add below is a single call
        // and locks by itself.
        synchronized (filters) {
            for (EventFilter fState: filters) {
                EventFilterContext spec = fState.spec;

                if ((spec != null) && spec.equals(filterContext)) {
                    filterState = fState;
                    break;
                }
            }
        }

        if (filterState == null) {
            filterState = createFilter(filterContext);
            // A new filter joins the cache only in memory; it reaches preferences at the next
            // save.
            filters.add(filterState);
        }

        if (!filterState.equals(this.filterState)) {
            this.filterState = filterState;
        }

        return this.filterState;
    }

    /**
     * Copies one category set from filter into this.filterState by field name. Only String
     * elements are kept, in a fresh HashSet, so later edits to the incoming set do not reach the
     * stored one. A missing or empty set stores null. Any reflection failure, such as a key that
     * is not a declared field, is printed and leaves the field as it was.
     */
    private void setStateForArray(EventFilter filter, String key) {
        try {
            Field property = EventFilter.class.getDeclaredField(key);

            // getDeclaredField finds only fields declared in EventFilter itself, and setAccessible
            // lets non-public ones be read and written.
            property.setAccessible(true);

            Object propertyValue = property.get(filter);

            if ((propertyValue instanceof Set) && !((Set<?>)propertyValue).isEmpty()) {
                Set<?> value = (Set<?>)propertyValue;
                Set<String> ps = new HashSet<>();

                for (Object obj: value) {
                    if (obj instanceof String) {
                        String objString = (String)obj;
                        ps.add(objString);
                    }
                }

                property.set(filterState, ps);
            }
            else {
                property.set(filterState, null);
            }
        }
        catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Runs once at construction and needs both services. A null item list from either service is
     * treated as empty, so the items are still built.
     */
    private void initializeFilterItems() {
        if ((session != null) && (session.getServicesService() != null) && (session.getFacesService() != null)) {
            ServicesService sdkServicesService = session.getServicesService();
            FacesService sdkFacesService = session.getFacesService();

            List<DeviceInfo> sdkDeviceInfoList = sdkServicesService.getItems();

            if (sdkDeviceInfoList == null) {
                sdkDeviceInfoList = new ArrayList<>();
            }

            List<FaceInfo> sdkFaceInfoList = sdkFacesService.getItems();

            if (sdkFaceInfoList == null) {
                sdkFaceInfoList = new ArrayList<>();
            }

            // Same trimming as the list callbacks: deleted devices and devices of other owners are
            // dropped, and the extra face item is appended.
            sdkDeviceInfoList = modifiedDeviceInfoList(sdkDeviceInfoList);
            sdkFaceInfoList = modifiedFaceInfoList(sdkFaceInfoList);

            filterItems.calculateFilterItemsForDeviceInfoList(sdkDeviceInfoList);
            filterItems.calculateFilterItemsForFaceInfoList(sdkFaceInfoList);

            updateFilterItemsSelected();
        }
    }

    /**
     * Reads the JSON list stored under the current user's key and adds each unexpired filter that
     * is not already in the cache, compared with equals. A missing key, a null parse result or any
     * exception reports an Error with code "0". Filters added before an exception stay in the
     * cache.
     */
    private void loadFilters(LoadSaveFiltersCompletion completion) {
        Error error = null;

        try {
            SharedPreferences encryptedSharedPrefs = encryptedSharedPreferences();
            String key = filtersSharedPrefsKey();

            if ((encryptedSharedPrefs != null) && encryptedSharedPrefs.contains(key)) {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                Type type = new TypeToken<List<Map<Object, Object>>>() {}.getType();
                // The JSON is read as a list of generic maps, and the map constructor of
                // EventFilter turns each one back into a filter, matching the toHashMap output
                // written by saveFilters.
                List<Map<Object, Object>> fs = gson.fromJson(encryptedSharedPrefs.getString(key, null), type);

                if (fs != null) {
                    long filterLifeMilliseconds = filterLifeMilliseconds();

                    for (Map<Object, Object> f: fs) {
                        EventFilter filter = new EventFilter(f);

                        // Filters without an expiry are always kept; others only while still alive.
                        boolean storeFilter = (filterLifeMilliseconds == 0);

                        // With a life of 1,200,000 ms, a filter timed at 1,000,000 is kept when
                        // now is 2,000,000, because 2,200,000 is later, and dropped when now is
                        // 2,300,000. A filter without a time is kept only when the life is 0.
                        if ((filter.time != null) && (filter.time.getTime() + filterLifeMilliseconds) > (new Date()).getTime()) {
                            storeFilter = true;
                        }

                        if (storeFilter && !filters.contains(filter)) {
                            filters.add(filter);
                        }
                    }
                }
                else {
                    error = new Error();
                    error.setCode("0");
                    error.setField("EventFilterManager");
                }
            }
            else {
                error = new Error();
                error.setCode("0");
                error.setField("EventFilterManager");
            }
        }
        catch (Exception x) {
            x.printStackTrace();
            error = new Error();
            error.setCode("0");
            error.setField("EventFilterManager");
        }

        completion.completed(error);
    }

    /**
     * Rewrites filter.devices to drop ids whose known device belongs to another owner, comparing
     * aliases without their guid prefix. Null ids, ids the session does not know, devices without
     * ownership and ownerships without an alias are all kept. Nothing happens without a session,
     * without a DevicesManager instance or when the context has no owner alias.
     */
    private void onlyDevicesForOwner(EventFilterContext filterContext, EventFilter filter) {
        if (session == null) { return; }
        DevicesManager dm = DevicesManager.getInstance();
        if (dm == null) { return; }

        if (filterContext.ownerAlias != null) {
            if (filter != null) {
                if (filter.devices != null) {
                    List<String> devices = new ArrayList<>(filter.devices);

                    int i = 0;
                    // The index advances only when an entry is kept, because remove(i) shifts the
                    // next entry into slot i.
                    while (i < devices.size()) {
                        String deviceId = devices.get(i);

                        if (deviceId != null) {
                            DeviceInfo deviceInfo = session.getServicesService().deviceInfoWithDeviceId(deviceId);

                            if (deviceInfo != null) {
                                // Either device does not have an ownership.
                                if (deviceInfo.device.getDeviceOwnership() == null) {
                                    i++;
                                    continue;
                                }

                                DeviceOwnership deviceOwnership = deviceInfo.device.getDeviceOwnership();

                                // Or deviceOwnership does not have an alias.
                                if (deviceOwnership.getOwnerAlias() == null) {
                                    i++;
                                    continue;
                                }

                                String deviceOwnerAlias = deviceOwnership.getOwnerAlias();

                                // Or finally, if it does have an alias and it matches the one
                                // we're looking for - then skip our procedure.
                                if (deviceOwnerAlias != null && ParseUtils.aliasWithNoGuidPrefix(deviceOwnerAlias).equals(ParseUtils.aliasWithNoGuidPrefix(filterContext.ownerAlias))) {
                                    i++;
                                    continue;
                                }

                                devices.remove(i);
                                continue;
                            }
                        }

                        i++;
                    }

                    // When every id is removed, the set becomes null, and devicesFilter treats
                    // null as no device restriction rather than as an empty one.
                    filter.devices = devices.isEmpty() ? null : new HashSet<>(devices);
                }
            }
        }
    }

    /**
     * Serializes every cached filter through toHashMap into one JSON array under the per-user key.
     * apply() writes in the background, so the completion, called right away, reports only errors
     * from opening the preferences or building the JSON. With an empty cache it reports success
     * and writes nothing, so earlier stored filters remain.
     */
    private void saveFilters(LoadSaveFiltersCompletion completion) {
        Error error = null;

        if (filters.isEmpty()) {
            completion.completed(null);
            return;
        }

        List<Map<Object, Object>> jsonObjects = new ArrayList<>();

        // Maps that come back null are left out of the array.
        for (EventFilter fState: filters) {
            HashMap<Object, Object> obj = fState.toHashMap();

            if (obj != null) {
                jsonObjects.add(obj);
            }
        }

        // If every map was null, nothing is written and the completion gets null.
        if (!jsonObjects.isEmpty()) {
            try {
                SharedPreferences esp = encryptedSharedPreferences();

                if (esp != null) {
                    android.content.SharedPreferences.Editor editor = esp.edit();
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    String json = gson.toJson(jsonObjects);

                    editor.putString(filtersSharedPrefsKey(), json);

                    editor.apply();
                }
                else {
                    error = new Error();
                    error.setCode("0");
                    error.setField("EventFilterManager");
                }
            }
            catch (Exception x) {
                x.printStackTrace();
                error = new Error();
                error.setCode("0");
                error.setField("EventFilterManager");
            }
        }

        completion.completed(error);
    }

    /**
     * Clears the selection of every item, then selects the items whose ids appear in each category
     * set of filterState; ids without a matching item are skipped. When filterState is null it
     * returns at once and leaves the old marks in place.
     */
    private void updateFilterItemsSelected() {
        if (filterState == null) { return; }

        filterItems.setAllItemsSelected(false);

        Set<String> devices = filterState.devices;

        if ((devices != null) && !devices.isEmpty()) {
            for (String deviceId: devices) {
                EventFilterItems.FilterItem item = filterItems.getDevices().filterItem(deviceId);

                if (item != null) {
                    item.setSelected(true);
                }
            }
        }

        Set<String> smart = filterState.smart;

        if ((smart != null) && !smart.isEmpty()) {
            for (String sm: smart) {
                EventFilterItems.FilterItem item = filterItems.getSmart().filterItem(sm);

                if (item != null) {
                    item.setSelected(true);
                }
            }
        }

        Set<String> props = filterState.props;

        if ((props != null) && !props.isEmpty()) {
            for (String prop: props) {
                EventFilterItems.FilterItem item = filterItems.getProps().filterItem(prop);

                if (item != null) {
                    item.setSelected(true);
                }
            }
        }

        Set<String> other = filterState.other;

        if ((other != null) && !other.isEmpty()) {
            for (String ot: other) {
                EventFilterItems.FilterItem item = filterItems.getOther().filterItem(ot);

                if (item != null) {
                    item.setSelected(true);
                }
            }
        }

        Set<String> ids = filterState.ids;

        if ((ids != null) && !ids.isEmpty()) {
            for (String id: ids) {
                EventFilterItems.FilterItem item = filterItems.getIds().filterItem(id);

                if (item != null) {
                    item.setSelected(true);
                }
            }
        }
    }

    // Filters

    private boolean devicesFilter(EventInfo eventInfo) {
        // With a device set, an event passes when its source id is in the set or it is user
        // originated. For example, devices {"d1"} passes a "d1" event and a user event, and
        // rejects a device event from "d2".
        boolean filtered = true;

        // If devices filter is on...
        if ((filterState != null) && (filterState.devices != null)) {
            filtered = false;

            String sourceId = eventInfo.event.getSourceId();

            if ((sourceId != null) && filterState.devices.contains(sourceId)) {
                // We want to include in the filtered results the ones that contain
                // our device id as a reference.
                filtered = true;
            }
            else if (eventInfo.event.getSourceType() == Event.SourceType.USER) {
                // Or user originated events.
                filtered = true;
            }
        }

        return filtered;
    }

    /**
     * Passes when any chosen category is present in the event, while NONE passes events with no
     * person, object, car or pet. For smart {person, none}, an event with only a pet is rejected
     * and an event with nothing detected passes.
     */
    private boolean smartFilter(EventInfo eventInfo) {
        boolean filtered = true;

        if ((filterState != null) && (filterState.smart != null)) {
            filtered = false;

            // If the filter contains PERSON - event *has to have* person in it.
            if (filterState.smart.contains(Constants.PERSON) && eventInfo.hasPerson()) {
                filtered = true;
            }
            else if (filterState.smart.contains(Constants.OBJECT) && eventInfo.hasObject()) {
                filtered = true;
            }
            else if (filterState.smart.contains(Constants.CAR) && eventInfo.hasCar()) {
                filtered = true;
            }
            else if (filterState.smart.contains(Constants.PET) && eventInfo.hasPet()) {
                filtered = true;
            }
            else if (filterState.smart.contains(Constants.NONE) && !eventInfo.hasPerson() && !eventInfo.hasObject() && !eventInfo.hasCar() && !eventInfo.hasPet()) {
                filtered = true;
            }
        }

        return filtered;
    }

    /**
     * Passes when any chosen property matches: a delivery, a garage opening or a garage closing.
     */
    private boolean propsFilter(EventInfo eventInfo) {
        boolean filtered = true;

        if ((filterState != null) && (filterState.props != null)) {
            filtered = false;

            if (filterState.props.contains(Constants.DELIVERY) && eventInfo.hasDelivery()) {
                filtered = true;
            }
            else if (filterState.props.contains(Constants.GARAGE_OPEN) && eventInfo.getGarageDoorOpen()) {
                filtered = true;
            }
            else if (filterState.props.contains(Constants.GARAGE_CLOSE) && eventInfo.getGarageDoorClose()) {
                filtered = true;
            }
        }

        return filtered;
    }

    /**
     * Passes when any face key of the event is one of the selected ids; for example, ids {"f1"}
     * passes an event with faces {"f1","f2"}. The stream branch used on API 24 and up and the loop
     * below give the same answer.
     */
    private boolean identityFilter(EventInfo eventInfo) {
        boolean filtered = true;

        if ((filterState != null) && (filterState.ids != null)) {
            filtered = false;

            Map<String, EventInfo.Face> faces = eventInfo.getFaces();

            if ((faces != null) && !faces.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Set<String> faceKeys = faces.keySet();

                    List<String> filtered2 = faceKeys.stream().filter(fk -> filterState.ids.contains(fk)).collect(Collectors.toList());

                    if (!filtered2.isEmpty()) {
                        filtered = true;
                    }
                }
                else {
                    for (String fk: faces.keySet()) {
                        if (filterState.ids.contains(fk)) {
                            filtered = true;
                            break;
                        }
                    }
                }
            }
            // If the event has no faces, it passes only when the filter has the NONE directive.
            else if (filterState.ids.contains(Constants.NONE)) {
                filtered = true;
            }
        }

        return filtered;
    }

    /**
     * Passes favorite events when FAVORITE is selected and highlight events when HIGHLIGHT is
     * selected; with an empty selection, nothing passes.
     */
    private boolean otherFilter(EventInfo eventInfo) {
        boolean filtered = true;

        if ((filterState != null) && (filterState.other != null)) {
            filtered = false;

            if (eventInfo.event.isFavorite() && filterState.other.contains(Constants.FAVORITE)) {
                filtered = true;
            }
            else if (eventInfo.event.getType() == Event.Type.HIGHLIGHT && filterState.other.contains(Constants.HIGHLIGHT)) {
                filtered = true;
            }
        }

        return filtered;
    }

    private boolean internalFilter(EventInfo eventInfo) {
        // Only events of known devices that belong to the filter's owner pass. Video events
        // without media and camera status events never pass.

        boolean filtered = false;

        Event.Type eventType = eventInfo.event.getType();
        Event.Media media = eventInfo.event.getMedia();

        // Video event types pass this gate only with media that has a video CDN and a non-zero
        // video num; other event types always pass it.
        if (((eventType != Event.Type.MOTION_FMP4) && (eventType != Event.Type.VIDEO)) ||
            ((media != null) && (media.getVideoCdn() != null) && (media.getVideo().getNum() != 0)))
        {
            String sourceId = eventInfo.event.getSourceId();
            DeviceInfo deviceInfo = null;

            if (sourceId != null) {
                if (session != null) {
                    ServicesService ss = session.getServicesService();

                    if (ss != null) {
                        deviceInfo = ss.deviceInfoWithDeviceId(sourceId);
                    }
                }
            }

            EventFilter fs = filterState;

            // An unknown source device, a missing source id or a null filterState leaves filtered
            // false.
            if ((fs != null) && (sourceId != null) && (deviceInfo != null)) {
                // Events of devices belonging to another owner than the filter's are dropped.
                EventFilterContext spec = fs.spec;
                DeviceOwnership deviceOwnership = deviceInfo.device.getDeviceOwnership();

                if ((spec != null) && (deviceOwnership != null)) {
                    String specOwnerAlias = spec.ownerAlias;
                    String deviceOwnerAlias = deviceOwnership.getOwnerAlias();

                    if (specOwnerAlias != null && deviceOwnerAlias != null) {
                        if (!ParseUtils.aliasWithNoGuidPrefix(specOwnerAlias).equals(ParseUtils.aliasWithNoGuidPrefix(deviceOwnerAlias))) {
                            return false;
                        }
                    }
                }

                // Camera low-battery, shutdown and online events are dropped even when they come
                // from matching devices.
                if ((eventType != Event.Type.CAM_LOW_BATTERY) && (eventType != Event.Type.CAM_SHUTDOWN) && (eventType != Event.Type.CAM_ONLINE)) {
                    filtered = true;
                }
            }
        }

        return filtered;
    }

    // Encrypted SharedPreferences

    private static SharedPreferences encryptedSharedPreferences() {
        // Builds an AES256-GCM master key and opens the encrypted preferences file on every call.
        // It returns null without an app context or when creating the key or the file throws, and
        // callers treat null as a load or save error.
        Context context = SdkConfig.getAppContext();
        SharedPreferences sharedPreferences = null;

        if (context != null) {
            try {
                MasterKey masterKey = new MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();

                sharedPreferences = EncryptedSharedPreferences.create(
                    context,
                    "event_filter_manager_shared_prefs",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                );
            } catch (Exception ex) {
                sharedPreferences = null;
            }
        }

        return sharedPreferences;
    }

    /**
     * Returns a new list without deleted devices. When filterState's spec has a non-empty owner
     * alias, it also drops devices whose alias, with the guid prefix removed, differs or is
     * missing. With no filterState, spec or alias, the owner step is skipped through the "all"
     * key. The input list is not modified.
     */
    private List<DeviceInfo> modifiedDeviceInfoList(List<DeviceInfo> deviceInfoList) {
        EventFilter fs = filterState;
        String ownerAlias = "all";

        if ((fs != null) && (fs.spec != null) && (fs.spec.ownerAlias != null) && !fs.spec.ownerAlias.isEmpty()) {
            ownerAlias = ParseUtils.aliasWithNoGuidPrefix(fs.spec.ownerAlias);
        }

        List<DeviceInfo> modifiedDeviceInfoList = deviceInfoList;

        // First make sure that the device list does not include devices that are deleted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Uses streams on API 24 and up and an equivalent loop otherwise; a device with no
            // status counts as not deleted and is kept.
            modifiedDeviceInfoList = modifiedDeviceInfoList.stream().filter(di -> {
                DeviceStatus deviceStatus = di.getDevice().getStatus();

                return (deviceStatus == null) || (!deviceStatus.isDeleted());
            }).collect(Collectors.toList());
        }
        else {
            List<DeviceInfo> mdil = new ArrayList<>();

            for (DeviceInfo di: modifiedDeviceInfoList) {
                DeviceStatus deviceStatus = di.getDevice().getStatus();

                if ((deviceStatus == null) || (!deviceStatus.isDeleted())) {
                    mdil.add(di);
                }
            }

            modifiedDeviceInfoList = mdil;
        }

        // fs is non-null here, since ownerAlias moves away from "all" only after the checks above
        // have passed.
        if (!ownerAlias.equals(Constants.ALL_KEY)) {
            ownerAlias = ParseUtils.aliasWithNoGuidPrefix(fs.spec.ownerAlias);

            // Filter out the devices that do not belong to the requested owner alias.
            String ownerAlias_ = ownerAlias;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                modifiedDeviceInfoList = modifiedDeviceInfoList.stream().filter(di -> {
                    DeviceOwnership deviceOwnership = di.getDevice().getDeviceOwnership();

                    if (deviceOwnership != null) {
                        String ownerAlias__ = deviceOwnership.getOwnerAlias();

                        if (ownerAlias__ != null) {
                            return ownerAlias_.equals(ParseUtils.aliasWithNoGuidPrefix(ownerAlias__));
                        }
                    }

                    return false;
                }).collect(Collectors.toList());
            }
            else {
                List<DeviceInfo> mdil = new ArrayList<>();

                for (DeviceInfo di: modifiedDeviceInfoList) {
                    DeviceOwnership deviceOwnership = di.getDevice().getDeviceOwnership();

                    if (deviceOwnership != null) {
                        String ownerAlias__ = deviceOwnership.getOwnerAlias();

                        if (ownerAlias__ != null) {
                            if (ownerAlias_.equals(ParseUtils.aliasWithNoGuidPrefix(ownerAlias__))) {
                                mdil.add(di);
                            }
                        }
                    }
                }

                modifiedDeviceInfoList = mdil;
            }
        }

        return modifiedDeviceInfoList;
    }

    private List<FaceInfo> modifiedFaceInfoList(List<FaceInfo> faceInfoList) {
        // Copies the list so the observable source is not changed, then appends one extra FaceInfo
        // bound to the current session.
        List<FaceInfo> modifiedFaceInfoList = new ArrayList<>(faceInfoList);

        // A face item with id "-1" is always appended as an option.
        FaceIdentity faceIdentity = new FaceIdentity();
        faceIdentity.setId("-1");
        FaceInfo noneFaceItem = new FaceInfo(faceIdentity, session);

        modifiedFaceInfoList.add(noneFaceItem);

        return modifiedFaceInfoList;
    }

    /**
     * Keeps stored filters per user: user id "u1" gives "event_filter_manager_filters_u1_-1", and
     * no user or an empty id gives "event_filter_manager_filters_-1". Filters saved under one
     * user's key are not read for another user.
     */
    private String filtersSharedPrefsKey() {
        String sharedPreferencesKey = Keys.FILTERS_SHARED_PREFS_PREFIX;
        RenrizaUser user = UsersManager.getInstance().getCurrentUser();

        if (user != null && user.getUserId() != null && !user.getUserId().isEmpty()) {
            sharedPreferencesKey += "_" + user.getUserId();
        }

        sharedPreferencesKey += "_" + "-1";

        return sharedPreferencesKey;
    }

    /**
     * Returns 1,200,000 ms (20 × 60 × 1000) when the partner id matches in lower case and 0
     * otherwise, and loadFilters reads 0 as never expiring.
     */
    private long filterLifeMilliseconds() {
        // Filters expire after 20 minutes for this partner only.
        long milliseconds = SdkConfig.getPartnerId().toLowerCase(Locale.ROOT).equals("myq") ? (20 * 60 * 1000) : 0;
        return milliseconds;
    }

}
