/*
 * Declares a final class with no members, fields or behavior.
 */
package com.sysalor.cxs.client;

public final class ClientUtils {
}
