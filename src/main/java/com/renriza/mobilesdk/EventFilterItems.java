/*
 * Builds the choices for filtering events, in five categories of FilterItem: devices, smart,
 * props, other and ids. Each item carries an id, an attribute, a capable flag and a selected flag.
 * calculateFilterItemsForDeviceInfoList clears and refills the first four categories from a device
 * list. It marks an attribute item capable when any device reports a matching service in its
 * current capabilities or its available features. calculateFilterItemsForFaceInfoList does the
 * same for ids from a face list. Each check has a stream path for API 24 and up and a loop path
 * for older Android, and the two paths give the same result.
 */
package com.renriza.mobilesdk;

import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Filter categories for events, derived from a set of {@link DeviceInfo}
 * and a set of {@link FaceInfo}.
 */
public class EventFilterItems {


    /**
     * Holds one item per device id, in the order of the device list, and every one of them is
     * capable.
     */
    private final FilterCategory devices = new FilterCategory();
    /**
     * Holds PERSON, OBJECT, PET, CAR, BABY and NONE, in that order, and all six share one capable
     * value.
     */
    private final FilterCategory smart = new FilterCategory();
    /**
     * Holds DELIVERY, GARAGE_OPEN and GARAGE_CLOSE; the two garage items always share the same
     * capable value.
     */
    private final FilterCategory props = new FilterCategory();
    /**
     * Holds FAVORITE and HIGHLIGHT, each with its own capable value.
     */
    private final FilterCategory other = new FilterCategory();
    /**
     * Holds one item per face id, in the order of the face list, and every one of them is capable.
     */
    private final FilterCategory ids = new FilterCategory();

    /**
     * A single selectable filter entry; id and attribute are fixed once built, while capable and
     * selected can change.
     */
    public static class FilterItem {

        private final String id;

        private final EventAttributes attribute;

        private boolean isCapable;

        private boolean selected;

        /**
         * Attribute-based items take their id from the attribute itself and start unselected.
         */
        FilterItem(EventAttributes attribute, boolean capable) {
            this.id = attribute.getId();
            this.attribute = attribute;

            this.isCapable = capable;
            this.selected = false;
        }

        /**
         * Device and face items get attribute NONE, the same as the smart NONE item, so these
         * items must be told apart by id rather than by getAttribute.
         */
        FilterItem(String id, boolean capable) {
            this.id = id;
            this.attribute = EventAttributes.NONE;

            this.isCapable = capable;
            this.selected = false;
        }

        /**
         * Static form of setSelected, used by FilterCategory.setAllItemsSelected while it holds
         * the list lock.
         */
        static void applySelected(FilterItem filterItem, boolean selected) {
            filterItem.selected = selected;
        }

        public EventAttributes getAttribute() {
            return attribute;
        }

        public String getId() {
            return id;
        }

        public boolean isCapable() {
            return isCapable;
        }

        public boolean isSelected() {
            return selected;
        }

        void setCapable(boolean capable) {
            isCapable = capable;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Wraps a synchronized list: single add and clear calls lock on their own, but any iteration
     * must hold the list's monitor, as filterItem and setAllItemsSelected do.
     */
    public static class FilterCategory {
        private final List<FilterItem> items = Collections.synchronizedList(new ArrayList<>());

        /**
         * Returns the live backing list as a raw List so that code in this package can clear and
         * add to it directly.
         */
        static List getItemList(FilterCategory instance) {
            return instance.items;
        }

        /**
         * Returns the first item whose id equals the argument, in insertion order, or null if none
         * matches; when ids are duplicated, only the earliest item is found.
         */
        FilterItem filterItem(String id) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                List<EventFilterItems.FilterItem> filteredItems;
                synchronized (items) {
                    // On the stream path, every match is collected while the lock is held, and
                    // only then is the first one picked.
                    filteredItems = items.stream().filter(item -> item.getId().equals(id))
                            .collect(Collectors.toList());
                }
                // Reading outside the lock is fine here because filteredItems is a fresh local
                // list.
                return filteredItems.isEmpty() ? null : filteredItems.get(0);
            } else {
                synchronized (items) {
                    for (FilterItem item : items) {
                        if (item.getId().equals(id)) {
                            return item;
                        }
                    }
                }
                return null;
            }
        }

        /**
         * Returns the shared list itself, not a copy, so callers who iterate over it must
         * synchronize on it and will see later rebuilds.
         */
        public List<FilterItem> getItems() {
            return items;
        }

        /**
         * Holding the lock keeps a concurrent add or clear from changing the list during the loop.
         */
        void setAllItemsSelected(boolean selected) {
            synchronized (items) {
                for (FilterItem filterItem : items) {
                    EventFilterItems.FilterItem.applySelected(filterItem, selected);
                }
            }
        }
    }

    /**
     * Appends a new item that starts unselected with the given capable flag.
     */
    private void addFilterItem(List<FilterItem> listToAdd, EventAttributes attribute, boolean capable) {
        listToAdd.add(new FilterItem(attribute, capable));
    }


    /**
     * Returns true if any device has a non-null entry in getServiceCapabilitiesFull().getCurrent()
     * under any searchType.getValue() key. Devices with null capabilities or a null or empty map
     * are skipped. An empty device list or an empty search list gives false. A key mapped to null
     * counts as absent.
     */
    private boolean anyHasActiveFeatures(List<DeviceInfo> info, List<ServiceType> searchTypes) {
        boolean hasService;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The stream tests every device and then checks that the list of matches is not empty;
            // the loop path instead stops at the first match.
            hasService = !info.stream()
                    .filter(deviceInfo -> {
                        DeviceServiceCapabilitiesFull capabilities = deviceInfo.getServiceCapabilitiesFull();
                        if (capabilities == null) return false;
                        Map<String, ServiceFeatureStatus> currentServices = capabilities.getCurrent();
                        if (currentServices == null || currentServices.isEmpty()) {
                            return false;
                        } else {
                            List<ServiceType> foundTypesInCurrent = searchTypes.stream()
                                    .filter(searchType -> currentServices.get(searchType.getValue()) != null)
                                    .collect(Collectors.toList());
                            return !foundTypesInCurrent.isEmpty();
                        }
                    })
                    .collect(Collectors.toList()).isEmpty();
        } else {
            hasService = false;
            for (DeviceInfo deviceInfo : info) {
                DeviceServiceCapabilitiesFull capabilities = deviceInfo.getServiceCapabilitiesFull();
                if (capabilities == null) continue;
                Map<String, ServiceFeatureStatus> currentServices = capabilities.getCurrent();
                if (currentServices == null || currentServices.isEmpty()) {
                    continue;
                } else {
                    for (ServiceType searchType : searchTypes) {
                        if (currentServices.get(searchType.getValue()) != null) {
                            hasService = true;
                            break;
                        }
                    }
                }
                // Leaves the device loop once the inner loop has found a match.
                if (hasService) break;
            }
        }

        return hasService;
    }

    /**
     * For each device and search type, this checks available features first and falls back to
     * current services. It therefore returns true whenever anyHasActiveFeatures does for the same
     * arguments. Example: one device whose available features hold the DELIVERY_DVR value and
     * whose capabilities are null gives true here but false there.
     */
    private boolean anyHasFeatureCapabilities(List<DeviceInfo> info, List<ServiceType> searchTypes) {
        boolean hasService;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            hasService = !info.stream()
                    .filter(deviceInfo -> {
                        List<ServiceType> foundTypes =
                                searchTypes.stream().filter(searchType -> {
                                    DeviceServiceCapabilitiesFull capabilities;
                                    capabilities = deviceInfo.getServiceCapabilitiesFull();
                                    Map<String, ServiceFeature> availableFeatures
                                            = deviceInfo.getAvailableFeatures();
                                    // check if feature is among the available features
                                    if (availableFeatures != null
                                            && !availableFeatures.isEmpty()) {
                                        if (availableFeatures.get(searchType.getValue()) != null) {
                                            return true;
                                        }
                                    }
                                    // check if feature is among the current service capabilities
                                    if (capabilities == null) return false;
                                    Map<String, ServiceFeatureStatus> currentServices
                                            = capabilities.getCurrent();
                                    if (currentServices == null || currentServices.isEmpty()) {
                                        return false;
                                    } else {
                                        return currentServices.get(searchType.getValue()) != null;
                                    }
                                }).collect(Collectors.toList());
                        return !foundTypes.isEmpty();
                    }).collect(Collectors.toList()).isEmpty();
        } else {
            hasService = false;
            for (DeviceInfo deviceInfo : info) {
                for (ServiceType searchType : searchTypes) {
                    DeviceServiceCapabilitiesFull capabilities;
                    capabilities = deviceInfo.getServiceCapabilitiesFull();
                    Map<String, ServiceFeature> availableFeatures
                            = deviceInfo.getAvailableFeatures();
                    // check if feature is among the available features
                    if (availableFeatures != null
                            && !availableFeatures.isEmpty()) {
                        if (availableFeatures.get(searchType.getValue()) != null) {
                            hasService = true;
                            // This break only leaves the search-type loop; the check on hasService
                            // after the loop stops the device loop.
                            break;
                        }
                    }
                    // check if feature is among the current service capabilities
                    if (capabilities == null) continue;
                    Map<String, ServiceFeatureStatus> currentServices
                            = capabilities.getCurrent();
                    if (currentServices == null || currentServices.isEmpty()) {
                        continue;
                    } else {
                        if (currentServices.get(searchType.getValue()) != null) {
                            hasService = true;
                            break;
                        }
                    }
                }
                if (hasService) break;
            }
        }
        return hasService;
    }

    /**
     * Looks only at the keys of each device's available features and is true if any key passes
     * serviceHasAnalytics; the feature values are never read.
     */
    private boolean anyHasSmartDetectionCapability(List<DeviceInfo> info) {
        boolean hasService;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // get devices where some available feature indicates smart detection
            hasService = !info.stream()
                    .filter(deviceInfo -> {
                        // A null or empty features map makes this device fail, but it does not
                        // stop the search.
                        Map<String, ServiceFeature> availableServices
                                = deviceInfo.getAvailableFeatures();
                        if (availableServices == null || availableServices.isEmpty()) {
                            return false;
                        } else {
                            List<String> foundServices =
                                    availableServices.keySet().stream().filter(serviceName ->
                                            serviceHasAnalytics(serviceName)).collect(Collectors.toList());
                            return !foundServices.isEmpty();
                        }
                    }).collect(Collectors.toList()).isEmpty();
        } else {
            hasService = false;
            for (DeviceInfo deviceInfo : info) {
                // return true iff any available service indicates smart detection
                Map<String, ServiceFeature> availableServices
                        = deviceInfo.getAvailableFeatures();
                if (availableServices == null || availableServices.isEmpty()) {
                    continue;
                } else {
                    for (String serviceName : availableServices.keySet()) {
                        if (serviceHasAnalytics(serviceName)) {
                            hasService = true;
                            break;
                        }
                    }
                }
                if (hasService) {
                    break;
                }
            }
        }
        return hasService;
    }

    /**
     * Uses the same suffix test as anyHasSmartDetectionCapability, but over the keys of the
     * current service map. Because only keys are examined, a key mapped to null still counts here,
     * unlike in anyHasActiveFeatures.
     */
    private boolean anyHasSmartDetectionService(List<DeviceInfo> info) {
        boolean hasService;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // get devices where some current service indicates smart detection
            hasService = !info.stream()
                    .filter(deviceInfo -> {
                        DeviceServiceCapabilitiesFull capabilities = deviceInfo.getServiceCapabilitiesFull();
                        if (capabilities == null) return false;
                        Map<String, ServiceFeatureStatus> currentServices = capabilities.getCurrent();
                        if (currentServices == null || currentServices.isEmpty()) {
                            return false;
                        } else {
                            List<String> listOfAvailableServices = currentServices.keySet().stream()
                                    .filter(searchType -> serviceHasAnalytics(searchType))
                                    .collect(Collectors.toList());
                            return !listOfAvailableServices.isEmpty();
                        }
                    })
                    .collect(Collectors.toList()).isEmpty();
        } else {
            hasService = false;
            for (DeviceInfo deviceInfo : info) {
                DeviceServiceCapabilitiesFull capabilities = deviceInfo.getServiceCapabilitiesFull();
                if (capabilities == null) continue;
                Map<String, ServiceFeatureStatus> currentServices = capabilities.getCurrent();
                if (currentServices == null || currentServices.isEmpty()) {
                    continue;
                } else {
                    for (String searchType : currentServices.keySet()) {
                        if (serviceHasAnalytics(searchType)) {
                            hasService = true;
                            break;
                        }
                    }
                }
                if (hasService) {
                    break;
                }
            }
        }
        return hasService;

    }

    /**
     * A case-sensitive suffix test: "MOTION_TRACK" matches, but "MOTION_TRACKING" and
     * "motion_track" do not.
     */
    private boolean serviceHasAnalytics(String serviceName) {
        return (
                serviceName.endsWith("_DETECT")
                        || serviceName.endsWith("_TRACK")
        );
    }

    /**
     * Rebuilds four categories with new items, so any earlier selected flags in them are lost. The
     * ids category is left untouched. Each DeviceInfo must return a non-null getDevice(). Devices
     * with a null id are skipped, and a repeated id yields two items.
     */
    void calculateFilterItemsForDeviceInfoList(List<DeviceInfo> listOfDevices) {
        // clear for re-calculation
        FilterCategory.getItemList(devices).clear();
        // include filter items for each device
        for (DeviceInfo deviceInfo : listOfDevices) {
            String deviceId = deviceInfo.getDevice().getDeviceId();
            if (deviceId != null) {
                FilterItem deviceFilterItem = new FilterItem(deviceId, true);
                FilterCategory.getItemList(devices).add(deviceFilterItem);
            }
        }

        // Smart event attributes are enabled if a smart detection service is ACTIVE
        // OR a smart detection CAPABILITY is reported.
        boolean smartDetectionServiceActive = anyHasSmartDetectionService(listOfDevices);
        boolean smartDetectionCapability = anyHasSmartDetectionCapability(listOfDevices);

        // The list is cleared right before it is refilled, so a reader holding getItems() sees it
        // grow back from empty to six items.
        FilterCategory.getItemList(smart).clear();
        addFilterItem(
                FilterCategory.getItemList(smart),
                EventAttributes.PERSON,
                smartDetectionServiceActive || smartDetectionCapability
        );
        addFilterItem(
                FilterCategory.getItemList(smart),
                EventAttributes.OBJECT,
                smartDetectionServiceActive || smartDetectionCapability
        );
        addFilterItem(
                FilterCategory.getItemList(smart),
                EventAttributes.PET,
                smartDetectionServiceActive || smartDetectionCapability
        );
        addFilterItem(
                FilterCategory.getItemList(smart),
                EventAttributes.CAR,
                smartDetectionServiceActive || smartDetectionCapability
        );
        addFilterItem(
                FilterCategory.getItemList(smart),
                EventAttributes.BABY,
                smartDetectionServiceActive || smartDetectionCapability
        );
        // NONE is treated as a smart option and uses the same capable rule as the five detection
        // types.
        addFilterItem(
                FilterCategory.getItemList(smart),
                EventAttributes.NONE,
                smartDetectionServiceActive || smartDetectionCapability
        );

        // DELIVERY category enabled if delivery DVR is in the current service capabilities
        // or in the available features
        boolean deliveryServiceActive = anyHasActiveFeatures(
                listOfDevices, Collections.singletonList(ServiceType.DELIVERY_DVR)
        );
        boolean deliveryCapability = anyHasFeatureCapabilities(
                listOfDevices, Collections.singletonList(ServiceType.DELIVERY_DVR)
        );

        // GARAGE_OPEN and GARAGE_CLOSE categories enabled if any garage product feature is
        // in the current service capabilities or in the available features
        boolean garageDoorSystemServiceActive = anyHasActiveFeatures(
                listOfDevices, ServiceType.garageProductFeatures()
        );
        boolean garageDoorSystemCapability = anyHasFeatureCapabilities(
                listOfDevices, ServiceType.garageProductFeatures()
        );

        FilterCategory.getItemList(props).clear();
        addFilterItem(
                FilterCategory.getItemList(props),
                EventAttributes.DELIVERY,
                deliveryServiceActive || deliveryCapability
        );
        addFilterItem(
                FilterCategory.getItemList(props),
                EventAttributes.GARAGE_OPEN,
                garageDoorSystemServiceActive || garageDoorSystemCapability
        );
        addFilterItem(
                FilterCategory.getItemList(props),
                EventAttributes.GARAGE_CLOSE,
                garageDoorSystemServiceActive || garageDoorSystemCapability
        );

        // FAVORITE category enabled if favorites service is available
        // or active on any device
        boolean favoritesServiceActive = anyHasActiveFeatures(
                listOfDevices, Collections.singletonList(ServiceType.FAVORITES)
        );
        boolean favoritesServiceCapable = anyHasFeatureCapabilities(
                listOfDevices, Collections.singletonList(ServiceType.FAVORITES)
        );

        // HIGHLIGHT category enabled if highlight is available or
        // highlight video capability is reported
        boolean highlightServiceActive = anyHasActiveFeatures(
                listOfDevices, Collections.singletonList(ServiceType.HIGHLIGHT_VIDEO)
        );
        boolean highlightCapable = anyHasFeatureCapabilities(
                listOfDevices, Collections.singletonList(ServiceType.HIGHLIGHT_VIDEO)
        );


        // Cleared and refilled in the same way as props, with FAVORITE placed first and HIGHLIGHT
        // second.
        FilterCategory.getItemList(other).clear();
        addFilterItem(
                FilterCategory.getItemList(other),
                EventAttributes.FAVORITE,
                favoritesServiceActive || favoritesServiceCapable
        );
        addFilterItem(
                FilterCategory.getItemList(other),
                EventAttributes.HIGHLIGHT,
                highlightServiceActive || highlightCapable
        );

    }

    /**
     * Rebuilds only the ids category, so selections in it are reset, while the other four
     * categories are untouched. Each FaceInfo must return a non-null getFace(). Faces with a null
     * id are skipped.
     */
    void calculateFilterItemsForFaceInfoList(List<FaceInfo> listOfFaces) {
        // clear for re-calculation
        FilterCategory.getItemList(ids).clear();
        // include filter items for each face
        for (FaceInfo faceInfo : listOfFaces) {
            String id = faceInfo.getFace().getId();
            if (id != null) {
                FilterItem idFilterItem = new FilterItem(id, true);
                FilterCategory.getItemList(ids).add(idFilterItem);
            }
        }
    }

    /**
     * Each getter returns the same category object for the life of this instance; rebuilds change
     * the lists inside it, so references that are already held stay valid.
     */
    public FilterCategory getDevices() {
        return devices;
    }

    public FilterCategory getIds() {
        return ids;
    }

    public FilterCategory getOther() {
        return other;
    }

    public FilterCategory getProps() {
        return props;
    }

    public FilterCategory getSmart() {
        return smart;
    }

    /**
     * Applies the flag to each of the five categories in turn, under each list's own lock, so the
     * change is not atomic across categories.
     */
    void setAllItemsSelected(boolean selected) {
        devices.setAllItemsSelected(selected);
        smart.setAllItemsSelected(selected);
        props.setAllItemsSelected(selected);
        other.setAllItemsSelected(selected);
        ids.setAllItemsSelected(selected);
    }
}
