package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * JSON map for the notification capabilities reply message.
 */
public class NotificationCapabilities {

    /**
     * JSON map support levels for different criteria for notification to fire
     */
    @Expose
    @SerializedName("filterList")
    private List<Filter> filterList;

    /**
     * JSON map of flags for the camera supporting push notifications or not
     */
    @Expose
    @SerializedName("push")
    private Boolean push;

    /**
     * JSON map of flags for the camera supporting email notifications or not
     */
    @Expose
    @SerializedName("email")
    private Boolean email;



    /**
     * Default constructor
     */
    public NotificationCapabilities() {
        // NO OP
    }

    /**
     * Getter for filterList
     * @return Filters
     */
    public List<Filter> getFilterList() {
        // This is null when the reply has no filterList.
        return filterList;
    }


    /**
     * Getter for whether email notification is supported on device
     * @return true if supported, otherwise false
     */
    public boolean isEmailNotificationSupported() {
        // A missing email flag counts as unsupported.
        if (email == null) { return false; }
        else return this.email;
    }

    /**
     * Getter for whether push notification is supported on device
     * @return true if supported, otherwise false
     */
    public boolean isPushNotificationSupported() {
        // A missing push flag counts as unsupported.
        if (push == null) { return false; }
        else return this.push;
    }

    /**
     * Setter for whether email notifications should be supported on device
     * @param emailNotificationSupported TRUE to support
     */
    void setEmailNotificationSupported(boolean emailNotificationSupported) {
        // After this setter runs, the flag is non-null, so the getter reflects the given value.
        this.email = emailNotificationSupported;
    }

    /**
     * Setter for whether push notifications should be supported on device
     * @param pushNotificationSupported TRUE to support
     */
    void setPushNotificationSupported(boolean pushNotificationSupported) {
        this.push = pushNotificationSupported;
    }

    public enum Filter {
        /**
         * Basic Motion Detection
         */
        @SerializedName("basicMotion")
        BASIC_MOTION,
        /**
         * Object & Human Detection
         */
        @SerializedName("objectsAndPeople")
        OBJECTS_AND_PEOPLE,
        @SerializedName("objectsOrPeople")
        OBJECTS_OR_PEOPLE,
        @SerializedName("peopleOnly")
        PEOPLE_ONLY,
    }


}
