/*
 * Marker annotation without elements; default class retention keeps it out of runtime reflection.
 */
package com.renriza.mobilesdk;

@interface ShouldOverlayById
{
}
