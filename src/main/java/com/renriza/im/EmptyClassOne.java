/*
 * Declares a final class with no fields and no methods.
 */
package com.renriza.im;

public final class EmptyClassOne {
}
