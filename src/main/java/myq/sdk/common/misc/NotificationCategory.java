/*
 * Fixed set of four notification category constants, ordered as they are declared.
 */
package myq.sdk.common.misc;

public enum NotificationCategory {
    POWEROUTAGE, PHOTOEYE, OILCHAIN, MARKETING;
}
