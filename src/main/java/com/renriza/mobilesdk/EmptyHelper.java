/*
 * Declares a public final class with no fields, methods or body.
 */
package com.renriza.mobilesdk;

public final class EmptyHelper {}
