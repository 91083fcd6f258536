/*
 * Declares one native method, implemented outside Java, returning identifier strings.
 */
package com.veldetro.adp.myq.sdk;

public final class Analytics {
    public native String[] getIds();
}
