/*
 * Three-valued load state with no fields or behavior of its own.
 */
package com.veldetro.myq.features.pdp.utils;

public enum LoadState {
    NONE,
    DATA,
    NETWORK;
}
