/*
 * Holds process-wide app state in static fields: a redirect host map, the foreground flag with a
 * single change listener, an events-reload flag, live-view zoom settings, maximum decode frame
 * rates, and a table of valid in-app products. Most members are static and need no instance. The
 * product-table methods are instance methods reached through the lazily created singleton from
 * getInstance, though the table they touch is static. It also offers helpers for parsing dotted
 * IPv4 text, looking up resource ids, extracting a value from key/terminator text, and a
 * pending-events counter kept in the default SharedPreferences.
 */
package com.renriza.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Hashtable;

public class MyStaticObject {
    /**
     * Maps a redirected host to the host it came from; entries can form chains, which
     * getOriginalHost follows back.
     */
    private final static Hashtable<String, String> IP_DNS_MAP = new Hashtable<>();

    private static boolean isAppInForeground = false;
    private static AppInForegroundChangeListener appInForegroundChangeListener;

    private static boolean needToReloadEventsFragment = false;

    public static final int SHOW_VIDEO_ACTIVITY = 1;
    public static final int SHOW_CAMERAPREVIEW_ACTIVITY = 2;
    public static final int UPGRADE_FIRMWARE_ACTIVITY = 3;
    public static final int In_APP_BILLING_ACTIVITY = 4;
    public static final int RESEND_IN_APP_PURCHASE_TO_SERVER = 5;
    public static final int In_APP_BILLING_FLOW = 10341;

    //==========================================================
    // Live View -> Zoom
    // offset = (1 - 1 / zoom) / 2
    //==========================================================
    public static float [] zoomRate = {1.0f, 1.2f, 1.4f, 1.6f, 1.8f, 2.0f};
    /**
     * Recomputed only inside getOffset, so read it through getOffset after changing zoomRateIndex.
     */
    public static float offset;

    /**
     * Index into zoomRate; setZoomRateIndex does no range check, and getOffset indexes zoomRate
     * with it, so values outside 0..5 make getOffset throw ArrayIndexOutOfBoundsException.
     */
    public static int zoomRateIndex = 0;
    static private int mMax1080PFPS = 0;
    static private int mMax720PFPS = 0;
    static private int mMaxVGAFPS = 0;
    public boolean m_isMine = true;
    private static Typeface mRenrizaFonts;
    private static MyStaticObject s_obj;
    /**
     * ACT_MAIN through ACT_SETUP_APCAM take the values 0..11, and ACT_TOTAL equals their count,
     * 12.
     */
    public static int ACT_MAIN = 0;
    public static int ACT_TAB = 1;
    public static int ACT_LIST = 2;
    public static int ACT_VIDEO = 3;
    public static int ACT_MOTION = 4;
    public static int ACT_MOTION_PERCAM = 5;
    public static int ACT_MOTION_GALLERY = 6;
    public static int ACT_SETTING = 7;
    public static int ACT_BUYCAM = 8;
    public static int ACT_CLOUDDVR = 9;
    public static int ACT_CAMERA = 10;
    public static int ACT_SETUP_APCAM = 11;
    public static int ACT_TOTAL = 12;

    private static Hashtable<String, ArrayList<String>> validInAppProductList = new Hashtable<>();

    //===============================================================
    // No one can instantiate this class except through this function
    //===============================================================
    public static MyStaticObject getInstance()
    {
        // Created on the first call and the same object is returned afterwards.
        if (s_obj == null)
        {
            s_obj = new MyStaticObject();
        }

        return s_obj;
    }

    private MyStaticObject()
    {

    }

    /**
     * Turns dotted IPv4 text into four bytes in the same order. It returns null unless there are
     * exactly four parts, each parsing to 0..255.
     */
    public static byte[] getIpInByteArray(String ip)
    {
        byte [] bRet = new byte[4];
        String [] aValue = ip.split("\\.");
        if(aValue.length != 4)
            return null;

        // Convert the value
        int temp;
        for(int i=0; i<4; ++i)
        {
            try
            {
                temp = Integer.parseInt(aValue[i]);
                if(temp < 0 || temp > 255)
                    return null;
                // Values 128..255 are moved into Java's signed byte range: 192 becomes -64, whose
                // bit pattern 0xC0 matches the unsigned value.
                if(temp >= 128 )
                    temp -= 256 ;
                bRet[i] = (byte)temp;
            }
            catch(NumberFormatException nfe)
            {
                return null;
            }
        }
        return bRet;
    }

    public static int getMax1080PFPS() {
        return mMax1080PFPS;
    }
    public static int getMax720PFPS() {
        return mMax720PFPS;
    }
    public static int getMaxVGAFPS() {
        return mMaxVGAFPS;
    }

    public static float getOffset()
    {
        // The margin trimmed from each side at the current zoom: at index 1 (1.2x), (1 - 1/1.2)/2
        // = (1 - 0.8333)/2 ≈ 0.0833, so about 8.3% is cut from each edge.
        offset = (1.0f - 1.0f/zoomRate[getZoomRateIndex()])/2.0f;
        return offset;
    }

    /**
     * Returns null when hostname has no entry at all.
     */
    public static String getOriginalHost(String hostname){
        int count = 0;

        String host_java = IP_DNS_MAP.get(hostname);
        String original_host = host_java;
        // With c→b and b→a stored, getOriginalHost("c") reads b, then a, finds no entry for a, and
        // returns a; a chain longer than 10 hops, or a cycle, returns the host reached at the
        // eleventh lookup instead.
        while(host_java!=null && count < 10){
            original_host = host_java;
            host_java = IP_DNS_MAP.get(host_java);
            count ++;
            if(host_java == null)
                return original_host;
        }
        return host_java;
    }

    public static int getPendingEventsCount(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 0 when no count has been stored.
        int no_pending = sharedPreferences.getInt("PendingEventsCount", 0);
        return no_pending;
    }

    public static int getResourceId(Context context, String name, String defType) {
        if(context == null)
            return 0;
        // getIdentifier returns 0 when the name does not exist for that type, the same value used
        // for a null context.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /**
     * Returns the trimmed text after key, up to the next terminator or the end of input. It
     * returns null if key is absent, the value is blank, or input, key or terminator is null (the
     * resulting exception is caught).
     */
    public static String getValueStr(String key, String input, String terminator) {
        try {
            int index = input.indexOf(key);
            if (index >= 0)
            {
                // index is incremented here and every later use subtracts 1 again, so the value
                // starts at index + key.length(); with key "id=", input "id= 42;x" and terminator
                // ";", start is 3, end is 6, the substring is " 42" and "42" is returned.
                index++;
                String ret = null;
                int index_end = input.indexOf(terminator, index - 1 + key.length());
                if (index_end >= 0)
                    ret = input.substring(index - 1 + key.length(), index_end);
                else
                    ret = input.substring(index - 1 + key.length());
                if (ret != null && ret.trim().length() > 0)
                    return ret.trim();
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static int getZoomRateIndex() {
        return zoomRateIndex;
    }

    public static boolean isAppInForeground() {
        return isAppInForeground;
    }

    public static void mapRedirectHostToOriginal(String redirected_host, String original_host){
        IP_DNS_MAP.put(redirected_host, original_host);
    }

    public static boolean needToReloadEventsFragment() {
        return needToReloadEventsFragment;
    }

    /**
     * The listener runs synchronously on the caller's thread on every call, even when the value
     * does not change.
     */
    public static void setAppInForeground(boolean isAppInForeground) {
        MyStaticObject.isAppInForeground = isAppInForeground;
        if (appInForegroundChangeListener != null) {
            appInForegroundChangeListener.onAppInForegroundChanged(isAppInForeground);
        }
    }

    /**
     * Only one listener is held; a new one replaces the previous one, and null removes it.
     */
    public static void setAppInForegroundChangeListener(AppInForegroundChangeListener appInForegroundChangeListener) {
        MyStaticObject.appInForegroundChangeListener = appInForegroundChangeListener;
    }

    public static void setMaxDecodeFPS(int max_1080_fps, int max_720_fps, int max_vga_fps){
        mMax1080PFPS = max_1080_fps;
        mMax720PFPS = max_720_fps;
        mMaxVGAFPS = max_vga_fps;
    }

    public static void setNeedToReloadEventsFragment(boolean needToReloadEventsFragment) {
        MyStaticObject.needToReloadEventsFragment = needToReloadEventsFragment;
    }

    public static void setPendingEventsCount(Context context, int count){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("PendingEventsCount", count);
        // commit() writes synchronously and blocks until the value is stored.
        editor.commit();
    }

    public static void setZoomRateIndex(int zoom_rate_index)
    {
        zoomRateIndex = zoom_rate_index;
    }

    /**
     * Entries go into the static table shared by all instances; a repeated productId replaces its
     * earlier list.
     */
    public void addValidProduct(String productId, ArrayList<String> EulaLinkList) {
        validInAppProductList.put(productId, EulaLinkList);
    }

    public Hashtable<String, ArrayList<String>> getValidProductList() { return validInAppProductList; }

    public void removeValidProduct(String productId) {
        validInAppProductList.remove(productId);
    }

    public interface AppInForegroundChangeListener {
        public void onAppInForegroundChanged(boolean isAppInForeground);
    }
}
