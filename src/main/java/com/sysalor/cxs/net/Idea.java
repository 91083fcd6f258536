/*
 * Tries to load the native library named cxcrypto and keeps the outcome in a static flag that
 * every instance reports; a failed load leaves the flag false instead of throwing.
 */
package com.sysalor.cxs.net;

public class Idea
{
    private static boolean nativeLoaded = false;
    
    public static void loadNativeLibrary()
    {
        try {
            System.loadLibrary("cxcrypto");
            nativeLoaded = true;
        }catch (UnsatisfiedLinkError e) {
            nativeLoaded = false;
        } catch(Exception ex) {
            nativeLoaded = false;
        }
    }
    
    public boolean isNativeLoaded()
    {
        return nativeLoaded;
    }
}
