/*
 * Holds two optional flags that Gson fills from the JSON keys eventByCmd and eventByFTP. Each
 * getter reports false when its value is null, so only an explicit true means supported.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventCapabilities
{
    @Expose
    @SerializedName("eventByCmd")
    private Boolean eventByCmd;

    @Expose
    @SerializedName("eventByFTP")
    private Boolean eventByFTP;

    public boolean isEventByCmdSupported()
    {
        if (eventByCmd == null)
        {
            return false;
        }

        return eventByCmd;
    }

    public boolean isEventByFtpSupported()
    {
        if (eventByFTP == null)
        {
            return false;
        }

        return eventByFTP;
    }
}
