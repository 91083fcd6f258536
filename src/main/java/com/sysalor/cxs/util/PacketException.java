/*
 * Checked exception with no declared constructor, so it carries no message.
 */
package com.sysalor.cxs.util;

public class PacketException extends Exception {

}
