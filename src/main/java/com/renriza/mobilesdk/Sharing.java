/*
 * Holds a device's sharing settings as read from JSON by Gson: the user ids it is shared with, a
 * hidden flag and three share flags. The Boolean fields stay null when the JSON lacks them. The
 * package-private isEventFeedShared, isEventNotificationShared and isLiveDataShared accessors turn
 * null into false, while isHidden returns the raw value, which can be null. setHidden(int) derives
 * the hidden flag from one bit of a service status value, and clone copies the shared-with list so
 * the copy can be edited on its own.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Sharing implements Cloneable
{
    /**
     * Bit 18, the value 262144, tested by setHidden(int).
     */
    private static final int DEVICE_PRIVATE = 1 << 18;

    @SerializedName("sharedWith")
    private List<String> sharedWith;

    @SerializedName("hidden")
    @Expose
    private Boolean hidden;

    @SerializedName("shareEventFeed")
    private Boolean shareEventFeed;

    @SerializedName("shareLive")
    private Boolean shareLive;

    @SerializedName("shareEventNotification")
    private Boolean shareEventNotification;

    public void addToShareList(String userId)
    {
        LogUtils.println("addToShareList -----");
        // The list is created on first use, and an id already present is not added again.
        if(sharedWith == null )
        {
            sharedWith = new ArrayList<>();
        }
        if(!sharedWith.contains(userId))
        {
            sharedWith.add(userId);
        }
    }

    @Override
    protected Sharing clone()
    {
        Sharing cloneSharing = null;
        try
        {
            // super.clone copies the fields by reference, so the list is replaced with a new one
            // to keep edits to the clone out of the original. A null list stays null. Since the
            // class implements Cloneable, the catch is not reached here.
            cloneSharing = (Sharing)super.clone();
            if(sharedWith!=null)
            {
                cloneSharing.sharedWith = new ArrayList<>();
                cloneSharing.sharedWith.addAll(sharedWith);
            }
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return cloneSharing;
    }

    public List<String> getShareList()
    {
        // Returns the internal list, which is null until an id has been added.
        return sharedWith;
    }

    boolean isEventFeedShared()
    {
        if (shareEventFeed == null)
        {
            return false;
        }
        else
        {
            return shareEventFeed;
        }
    }

    boolean isEventNotificationShared()
    {
        if (shareEventNotification == null)
        {
            return false;
        }
        else
        {
            return shareEventNotification;
        }
    }

    public Boolean isHidden()
    {
        return hidden;
    }

    boolean isLiveDataShared()
    {
        if (shareLive == null)
        {
            return false;
        }
        else
        {
            return shareLive;
        }
    }

    public boolean isSharedWith(String userId)
    {
        if (sharedWith == null)
        {
            return false;
        }
        else
        {
            return sharedWith.contains(userId);
        }
    }

    public void removeFromShareList(String userId) {
        // List.remove(Object) removes one occurrence per call, so the loop repeats until none is
        // left.
        if (sharedWith == null) {
            return;
        }
        while(sharedWith.remove(userId)) ;
    }

    void setHidden(int serviceStatus)
    {
        // For example, a status of 262144 or 262145 sets TRUE, while 131072 sets FALSE.
        hidden = ((serviceStatus & DEVICE_PRIVATE) != 0) ? Boolean.TRUE: Boolean.FALSE;
    }

    /**
     * Unlike the int overload, this can set the flag back to null.
     */
    public void setHidden(Boolean hidden)
    {
        this.hidden = hidden;
    }
}
