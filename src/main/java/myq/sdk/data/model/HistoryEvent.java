/*
 * Turns account or device history records into list entries, then works out their text, icon and
 * open or closed state on demand. Each constructor copies the time, id, actor, source and partner
 * into the inherited event fields. It also picks an event type: "scene_triggered" for account
 * activity and device schedules, "myq_device_statechange" for device actions. For account activity
 * it also stores a second code in eventType2. The display methods switch on those values and on
 * the device subtype and device state strings, so the strings set at construction decide every
 * later text and icon.
 */
package myq.sdk.data.model;

import android.content.Context;

import com.veldetro.network.framework.helpers.DateHelper;
import com.veldetro.network.framework.helpers.NetworkHelpers;
import com.veldetro.network.framework.model.deviceservice.Device2;
import com.veldetro.network.framework.model.eventservice.CameraEvent;
import com.veldetro.network.framework.model.tendservices.TendMotionEvent;
import com.veldetro.utility.helpers.Logger;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.communication.network.NetworkLogger;
import myq.sdk.common.misc.helpers.PartnerServiceRegistry;
import myq.sdk.data.model.devices.DeviceType3;
import myq.sdk.data.model.devices.DoorDevice;
import myq.sdk.data.model.v6.history.AccountHistoryItem;
import myq.sdk.data.model.v6.history.DeviceHistoryItem;
import myq.sdk.res.SdkResources.SdkDrawables;
import myq.sdk.res.SdkResources.SdkStrings;

/**
 * Represents an entry in the MyQ history event list. Extends the
 * CameraEvent class from the NetworkFramework.
 */
public class HistoryEvent extends CameraEvent {

    /**
     * Wire values of an event's source; the code compares getSource() against the val strings.
     */
    enum EventSource {
        MYQ("myq"), PARTNER("partner"), DELIVERY("delivery"),
        MANUAL("manual"), KEYPAD("keypad"), AUTORELOCK("autorelock");
        private EventSource(String s) {
            this.val = s;
        }
        final String val;
    }

    private static final NetworkLogger logger = new NetworkLogger();

    private String subject = "";
    private String eventType2 = "";
    private String sourceName = "";

    /**
     * Display attributes for the event; the device constructors replace this default empty map
     * with the map they are given.
     */
    private HashMap<String, String> attributes = new HashMap<>();

    public HistoryEvent() {

    }

    /**
     * Construct a HistoryEvent from an AccountHistoryData instance.
     *
     * @param hItem the AccountHistoryData returned from the MyQ service
     */
    public HistoryEvent(AccountHistoryItem.Data hItem) {
        // A null record leaves every field at its default, for example eventType2 stays empty.
        if (hItem == null)
            return;

        // The Calendar uses the device's default time zone, and the superclass date helpers read
        // it later.
        Calendar eventTime = Calendar.getInstance();
        eventTime.setTime(hItem.getEventTimestamp());

        setEventTime(eventTime);
        setId(hItem.getId());
        setEventBy(hItem.getEventBy().getName());
        setSource(hItem.getEventBy().getSource());
        setPartnerName(hItem.getEventBy().getPartnerName());

        // Only three activity kinds are handled: user activity, invitation activity, and anything
        // else, which is cast to ScheduleActivity and will throw if it is some other type.
        if (hItem.getEvent() instanceof AccountHistoryItem.AccountActivity.AccountUserActivity)
        {
            AccountHistoryItem.AccountActivity.AccountUserActivity activity =
                    (AccountHistoryItem.AccountActivity.AccountUserActivity) hItem.getEvent();
            setDeviceId(activity.getId());
            setSceneName(activity.getName());
            // Every account activity is marked scene_triggered, so getIconRes and isOpenState
            // treat it as a scene rather than a device.
            setEventType("scene_triggered");
            eventType2 = "ACCOUNT_EVENT_DELETED";
        }
        else if (hItem.getEvent() instanceof AccountHistoryItem.AccountActivity.InvitationActivity)
        {
            AccountHistoryItem.AccountActivity.InvitationActivity invitationActivity =
                    (AccountHistoryItem.AccountActivity.InvitationActivity) hItem.getEvent();
            setDeviceId(invitationActivity.getId());
            setSceneName(invitationActivity.getName());
            setEventType("scene_triggered");
            // There is no default branch, so an invitation event value not listed here leaves
            // eventType2 empty, and getIconRes then shows the scene icon.
            switch (invitationActivity.getEvent()) {
                case Created:
                    eventType2 = "INVITATION_EVENT_CREATED";
                    break;
                case Accepted:
                    eventType2 = "INVITATION_EVENT_ACCEPTED";
                    break;
                case Declined:
                    eventType2 = "INVITATION_EVENT_DECLINED";
                    break;
                case Extended:
                    eventType2 = "INVITATION_EVENT_EXTENDED";
                    break;
                case Deleted:
                    eventType2 = "INVITATION_EVENT_DELETED";
                    break;
            }
        }
        else
        {
            AccountHistoryItem.AccountActivity.ScheduleActivity scheduleActivity =
                    (AccountHistoryItem.AccountActivity.ScheduleActivity) hItem.getEvent();
            setDeviceId(scheduleActivity.getId());
            setSceneName(scheduleActivity.getName());
            setEventType("scene_triggered");
            switch (scheduleActivity.getEvent()) {
                case Created:
                    eventType2 = "SCHEDULE_EVENT_CREATED";
                    break;
                case Updated:
                    eventType2 = "SCHEDULE_EVENT_UPDATED";
                    break;
                case Deleted:
                    eventType2 = "SCHEDULE_EVENT_DELETED";
                    break;
            }
        }
    }

    /**
     * Construct a HistoryEvent from a DeviceHistoryData instance.
     *
     * @param historyItem the DeviceHistoryData returned from the MyQ service
     * @param attributes attributes to add to event
     */
    public HistoryEvent(DeviceHistoryItem.Data historyItem, HashMap<String, String> attributes) {
        // The map is stored before the null check, so a null record still keeps the caller's
        // attributes.
        this.attributes = attributes;

        if (historyItem == null)
            return;

        Calendar eventTime = Calendar.getInstance();
        eventTime.setTime(historyItem.getEventTimestamp());

        setEventTime(eventTime);
        setId(historyItem.getId());
        setEventBy(historyItem.getEventBy().getName());
        setSource(historyItem.getEventBy().getSource());
        setPartnerName(historyItem.getEventBy().getPartnerName());
        setThumbnailUrl(historyItem.getEventTimeStampUtc());

        if (historyItem.getEvent() instanceof DeviceHistoryItem.DeviceEvent.DeviceAction) {
            DeviceHistoryItem.DeviceEvent.DeviceAction deviceAction =
                    (DeviceHistoryItem.DeviceEvent.DeviceAction) historyItem.getEvent();
            setDeviceId(deviceAction.getSerialNumber());
            setEventType("myq_device_statechange");
            setDeviceName(deviceAction.getName());
            // State and subtype come from enum names; later code lowercases the subtype and
            // compares the state ignoring case, so both stay readable however the enum names are
            // cased.
            setDeviceState(deviceAction.getEvent().name());
            setEventSubtype(deviceAction.getType().name());
            // Looks up the live device by this event's serial; only a door with a linked device
            // that can be found fills sourceName, otherwise it stays empty.
            Device2 device = MyQTools.getDeviceManager().findDevice(getDeviceId());
            if (device instanceof DoorDevice) {
                // A door names its linked (camera) device by that device's serial.
                DoorDevice door = (DoorDevice) device;
                String linkedSerial = door.getDeviceSerial();
                // A door with no linked serial skips the second lookup.
                Device2 linkedDevice = linkedSerial != null ? MyQTools.getDeviceManager().findDevice(linkedSerial) : null;
                if (linkedDevice != null) {
                    sourceName = linkedDevice.getSerialNumber();
                }
            }
        } else if (historyItem.getEvent() instanceof DeviceHistoryItem.DeviceEvent.ScheduleAction) {
            DeviceHistoryItem.DeviceEvent.ScheduleAction scheduleAction =
                    (DeviceHistoryItem.DeviceEvent.ScheduleAction) historyItem.getEvent();
            setEventType("scene_triggered");
            setSceneName(scheduleAction.getName());
        }
    }

    /**
     * Construct a HistoryEvent from a DeviceHistoryData and a List<TendMotionEvent> instance.
     *
     * @param item the DeviceHistoryData returned from the MyQ service
     * @param tendMotionEvents list of tend events associated with this device event
     * @param attributes hashmap of display attributes for this event
     */
    public HistoryEvent(DeviceHistoryItem.Data item, List<TendMotionEvent> tendMotionEvents, HashMap<String, String> attributes) {
        // Delegates the field mapping, then attaches tend motion events only when the list is
        // non-null and non-empty; otherwise the inherited service items are left as they were.
        this(item, attributes);
        this.attributes = attributes;
        if (tendMotionEvents != null && !tendMotionEvents.isEmpty()) {
            setServiceItems(tendMotionEvents);
        }
    }

    /**
     * Get the time of the event in the appropriate format.
     *
     * @param context needed for string retrieval
     * @return the formatted event time
     */
    public String getDeviceStatusText(Context context) {
        return NetworkHelpers.formatEventTime(context, getEventTime());
    }
    /**
     * Get the main string for this event in the appropriate format. [time|today|yesterday]
     *
     * @param context needed for string retrieval
     * @return the main string that differentiates this event
     */
    public String getActionText(Context context) {

        String actionText;
        // Today and yesterday are checked first and give fixed localized words; older events fall
        // back to the formatted event time.
        if (DateHelper.isToday(this.getEventTime())) {
            actionText = context.getString(SdkStrings.INSTANCE.getTodayRes());
        }
        else if (DateHelper.isYesterday(this.getEventTime())) {
            actionText = context.getString(SdkStrings.INSTANCE.getYesterdayRes());
        }
        else {
            actionText = getDeviceStatusText(context);
        }

        return actionText;
    }

    /**
     * Get the main display text for this event
     *
     * @param context needed for string retrieval
     * @return the main display string associated with this event
     */
    public String getDisplayText(Context context) {
        // Scene events with no eventType2, such as device schedule actions, show the unknown-event
        // string; account events get buildEventText.
        if (isSceneEvent()) {
            if (eventType2.isEmpty()) {
                return context.getString(SdkStrings.INSTANCE.getUnknownEventRes());
            }
            return buildEventText(context);
        }
        // Device text is built afresh on each call, stored through setVideoUrl, and then read back
        // as the return value.
        setVideoUrl(buildDeviceText(context));
        return getVideoUrl();
    }

    /**
     * Get the drawable icon for this event
     *
     * @return the drawable id associated with this event
     */
    public int getIconRes () {

        // Stays the default icon for any subtype or account code that no branch below matches.
        int eventIcon = SdkDrawables.INSTANCE.getDefaultIcon();
        String eSource = getSource();

        // For a partner or delivery source, the registered partner's icon wins over all other
        // rules; when the registry has no such partner, the normal rules below apply.
        if (!eSource.isEmpty() && eSource.equals(EventSource.PARTNER.val) || eSource.equals(EventSource.DELIVERY.val)) {
            PartnerInfo partner = PartnerServiceRegistry.findPartner(getPartnerName());
            if (partner != null) {
                return partner.getHistoryIcon();
            }
        }

        if (isSceneTriggered()) {
            // An empty code means a plain scene. Account codes map to their own icons, but
            // INVITATION_EVENT_ACCEPTED and INVITATION_EVENT_DECLINED match no case and keep the
            // default icon.
            if (eventType2.isEmpty()) {
                eventIcon = SdkDrawables.INSTANCE.getSceneIcon();
            } else {
                // icon for account events
                switch (eventType2) {
                    case "SCHEDULE_EVENT_CREATED":
                        eventIcon = SdkDrawables.INSTANCE.getScheduleCreatedIcon();
                        break;
                    case "INVITATION_EVENT_CREATED":
                    case "INVITATION_EVENT_EXTENDED":
                        eventIcon = SdkDrawables.INSTANCE.getInvitationIcon();
                        break;
                    case "SCHEDULE_EVENT_DELETED":
                        eventIcon = SdkDrawables.INSTANCE.getScheduleDeletedIcon();
                        break;
                    case "ACCOUNT_EVENT_DELETED":
                    case "INVITATION_EVENT_DELETED":
                        eventIcon = SdkDrawables.INSTANCE.getInvitationDeletedIcon();
                        break;
                    case "SCHEDULE_EVENT_UPDATED":
                        eventIcon = SdkDrawables.INSTANCE.getScheduleUpdatedIcon();
                        break;
                }
            }
        } else {
            // The subtype is lowercased with the default locale before matching; for example
            // subtype "Gate" with state "stopped" makes isOpenState true and gives the open gate
            // icon.
            switch (getEventSubtype().toLowerCase(Locale.getDefault())) {
                case "garagedooropener":
                case "wifigaragedooropener":
                case "virtualgaragedooropener":
                    eventIcon = isOpenState() ? SdkDrawables.INSTANCE.getDoorOpenIcon() : SdkDrawables.INSTANCE.getDoorClosedIcon();
                    break;
                case "gate":
                    eventIcon = isOpenState() ? SdkDrawables.INSTANCE.getGateOpenIcon() : SdkDrawables.INSTANCE.getGateClosedIcon();
                    break;
                case "commercialdooropener":
                    eventIcon = isOpenState() ? SdkDrawables.INSTANCE.getCommercialOpenIcon() : SdkDrawables.INSTANCE.getCommercialClosedIcon();
                    break;
                case "lockitron":
                    // Only "locked", ignoring case, gives the locked icon; any other state gives
                    // the unlocked icon.
                    eventIcon = getDeviceState().equalsIgnoreCase("locked") ? SdkDrawables.INSTANCE.getLockedIcon() : SdkDrawables.INSTANCE.getUnlockedIcon();
                    break;
                case "lamp":
                    eventIcon = isOpenState() ? SdkDrawables.INSTANCE.getLampOnIcon() : SdkDrawables.INSTANCE.getLampOffIcon();
                    break;
                case "vkpgateway":
                    eventIcon = SdkDrawables.INSTANCE.getGatewayIcon();
                    break;
                case "myq_camera_statechange":
                    // default state for camera
                    eventIcon = SdkDrawables.INSTANCE.getCameraIcon();
                    break;
                default:
                    // An unmatched subtype logs an error and keeps the default icon.
                    Logger.errorMessage("Unexpected deviceType");
            }
        }

        return eventIcon;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getEventType2() {
        return eventType2;
    }

    public HashMap<String, String> getAttributes() {
        return attributes;
    }

    public String getEventDateText(Context context) {
        return NetworkHelpers.formatEventDate(context, getEventTime());
    }

    /**
     * Builds the text in two passes: first a localized state word from the subtype and state,
     * then, if there is an actor, it wraps that word in a format string that names the actor.
     */
    private String buildDeviceText(Context context) {

        String deviceState="";
        String result="";

        switch (getEventSubtype().toLowerCase(Locale.getDefault())) {
            case "garagedooropener":
            case "wifigaragedooropener":
            case "gate":
            case "virtualgaragedooropener":
            case "commercialdooropener":
                // A state outside open, closed or stopped leaves result empty for these subtypes.
                if (getDeviceState().equalsIgnoreCase("open")) {
                    deviceState = context.getString(SdkStrings.INSTANCE.getOpenTextRes());
                } else if (getDeviceState().equalsIgnoreCase("closed")) {
                    deviceState = context.getString(SdkStrings.INSTANCE.getClosedTextRes());
                } else if (getDeviceState().equalsIgnoreCase("stopped")) {
                    deviceState = context.getString(SdkStrings.INSTANCE.getStoppedTextRes());
                } else {
                    break;
                }
                if (deviceState.isEmpty())
                    break;
                result = deviceState;
                break;
            case "lockitron":
                if (getDeviceState().equalsIgnoreCase("locked")) {
                    deviceState = context.getString(SdkStrings.INSTANCE.getLockedTextRes());
                } else if (getDeviceState().equalsIgnoreCase("unlocked")) {
                    deviceState = context.getString(SdkStrings.INSTANCE.getUnlockedTextRes());
                } else {
                    break;
                }
                if (deviceState.isEmpty())
                    break;
                result = deviceState;
                break;
            case "lamp":
                if (getDeviceState().equalsIgnoreCase("on")) {
                    deviceState = context.getString(SdkStrings.INSTANCE.getOnTextRes());
                } else if (getDeviceState().equalsIgnoreCase("off")) {
                    deviceState = context.getString(SdkStrings.INSTANCE.getOffTextRes());
                } else {
                    break;
                }
                if (deviceState.isEmpty())
                    break;
                result = deviceState;
                break;
            case "myq_camera_statechange":
                // default state for camera
                deviceState = getDeviceState();
                // The camera check is case-sensitive: "online" gives "<device name> online", while
                // "Online" or any other state gives "<device name> Video Event".
                result = deviceState.equals("offline") || deviceState.equals("online") ? getDeviceName() + " " + deviceState : getDeviceName() + " Video Event";
                break;
            default:
                Logger.errorMessage("Unexpected deviceType");
                // Unknown subtypes show the raw state string after logging.
                result = getDeviceState();
                break;
        }

        // setup device sub state
        deviceState = "";
        String eventBy = getEventBy();

        // A delivery source uses the partner's name only; if that partner is not registered, the
        // actor stays empty even when eventBy has a value, because the else branch is skipped.
        if (!getSource().isEmpty() && getSource().equals(EventSource.DELIVERY.val)) {
            PartnerInfo partner = PartnerServiceRegistry.findPartner(getPartnerName());
            deviceState = partner != null ? partner.getName() : deviceState;
        }
        else if (!eventBy.isEmpty()) {
            deviceState = eventBy.trim();
        }

        // With no actor, the state text from the first pass is returned without formatting.
        if (!deviceState.isEmpty()) {
            if (getEventSubtype().equalsIgnoreCase(DeviceType3.GATEWAY_VKP.getMwString())) {
                // Capitalizes the actor's first letter, so "keypad" becomes "Keypad"; the
                // substring call is safe because the actor is not empty here.
                deviceState = deviceState.substring(0, 1).toUpperCase(Locale.getDefault()) + deviceState.substring(1);
                // The gateway format gets the capitalized actor, the state text lowercased with
                // the root locale, and a fixed suffix string, in that order.
                result = String.format(context.getString(SdkStrings.INSTANCE.getGatewayFormatRes()),
                        deviceState, result.toLowerCase(Locale.ROOT), context.getString(SdkStrings.INSTANCE.getGatewaySuffixRes()));
            } else {
                // Other devices get the device format with the state text first and the actor
                // second.
                result = String.format(context.getString(SdkStrings.INSTANCE.getDeviceFormatRes()), result, deviceState);
            }
        }

        return result;
    }

    private String buildEventText(Context context) {

        String result="";
        // The text uses the trimmed eventBy value, not the scene name set by the constructors.
        String sceneName = getEventBy().trim();

        // text for account events
        switch (eventType2) {
            // Accepted and declined invitations, and any code not listed, return an empty string.
            case "SCHEDULE_EVENT_CREATED":
                result = String.format(context.getString(SdkStrings.INSTANCE.getScheduleCreatedRes()), sceneName);
                break;
            case "SCHEDULE_EVENT_UPDATED":
                result = String.format(context.getString(SdkStrings.INSTANCE.getScheduleUpdatedRes()), sceneName);
                break;
            case "SCHEDULE_EVENT_DELETED":
                result = String.format(context.getString(SdkStrings.INSTANCE.getScheduleDeletedRes()), sceneName);
                break;
            case "INVITATION_EVENT_ACCEPTED":
                // don't retrieve the name
                break;
            case "INVITATION_EVENT_DECLINED":
                // don't retrieve the name
                break;
            case "INVITATION_EVENT_CREATED":
            case "INVITATION_EVENT_EXTENDED":
                result = String.format(context.getString(SdkStrings.INSTANCE.getInvitationCreatedRes()), sceneName);
                break;
            case "INVITATION_EVENT_DELETED":
            case "ACCOUNT_EVENT_DELETED":
                result = String.format(context.getString(SdkStrings.INSTANCE.getInvitationDeletedRes()), sceneName);
                break;
        }

        return result;
    }

    public boolean isOpenState () {
        // Scene and account events are never open, whatever their state.
        if (isSceneTriggered()) {
            return false;
        }

        String eType = getEventSubtype().toLowerCase(Locale.getDefault());

        switch (eType) {
            case "garagedooropener":
            case "commercialdooropener":
            case "gate":
            case "wifigaragedooropener":
            case "virtualgaragedooropener":
                // A stopped door or gate counts as open, so the icon shows it as open.
                return getDeviceState().equalsIgnoreCase("open") || getDeviceState().equalsIgnoreCase("stopped");
            case "lockitron":
                // unlocked counts as open
                return getDeviceState().equalsIgnoreCase("unlocked");
            case "lamp":
                return getDeviceState().equalsIgnoreCase("on");
            case "myq_camera_statechange":
                return false;
            default:
                // Unknown subtypes log an error and are treated as not open.
                Logger.errorMessage("Unexpected deviceType");
                break;
        }

        return false;
    }

    public boolean isSceneTriggered() {
        // contentEquals compares text exactly, so the event type must match "scene_triggered" with
        // the same case.
        return getEventType().contentEquals("scene_triggered");
    }
}
