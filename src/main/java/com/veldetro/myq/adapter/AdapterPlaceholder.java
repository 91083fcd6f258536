/*
 * Declares an empty final class in the adapter package, with no members.
 */
package com.veldetro.myq.adapter;

public final class AdapterPlaceholder {
}
