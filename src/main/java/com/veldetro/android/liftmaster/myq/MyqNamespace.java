/*
 * An empty final class that declares no fields or methods.
 */
package com.veldetro.android.liftmaster.myq;

public final class MyqNamespace {
}
