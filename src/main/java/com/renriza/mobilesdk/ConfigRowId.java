/*
 * Declares an empty package-private marker annotation with default class retention.
 */
package com.renriza.mobilesdk;

@interface ConfigRowId {}
