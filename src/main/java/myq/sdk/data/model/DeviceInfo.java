/*
 * Serializable holder of display data for one device: name, type, status texts, a last update
 * string, account roles and access schedules. Callers fill it through setters and read it back
 * through getters; the list of schedules can only be set through the constructor.
 */
package myq.sdk.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import myq.sdk.data.model.account.access_schedule.AccessScheduleItem;

public class DeviceInfo implements Serializable {

    /**
     * Text fields that have no setter keep these starting values, so detail and extra start as
     * empty strings and the others start as null.
     */
    private String name = null;
    private String type = null;
    private String status = null;
    private String statusDescription = null;
    private String lastUpdate = null;
    private String subtitle = null;
    private String detail = "";
    private String extra = "";
    /**
     * Both lists start empty rather than null, so getFirstItem works on a new instance.
     */
    private List<AccountRole> items = new ArrayList<>();
    private List<AccessScheduleItem> schedules = new ArrayList<>();

    public DeviceInfo(){}

    public DeviceInfo(List<AccessScheduleItem> schedules) {
        // Keeps the caller's list reference, so later changes the caller makes to that list show
        // through getSchedules.
        this.schedules = schedules;
    }

    public List<AccessScheduleItem> getSchedules() {
        return schedules;
    }

    public String getDetail() {
        return detail;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    /**
     * Returns null when the list is empty; the list must not have been set to null through
     * setItems.
     */
    public AccountRole getFirstItem() {
        if (items.size() > 0) {
            return items.get(0);
        }
        else
            return null;
    }

    public String getName() {
        return name;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public void setItems(List<AccountRole> items) {
        this.items = items;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

}
