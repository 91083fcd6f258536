/*
 * Marker annotation with no members; without a Retention annotation it defaults to CLASS retention
 * and cannot be read by reflection at run time.
 */
package com.renriza.mobilesdk;

@interface Id {
}
