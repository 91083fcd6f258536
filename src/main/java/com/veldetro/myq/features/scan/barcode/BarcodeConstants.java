/*
 * Declares an empty final class with no constants or methods.
 */
package com.veldetro.myq.features.scan.barcode;

public final class BarcodeConstants {
}
