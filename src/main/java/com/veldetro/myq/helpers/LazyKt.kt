package com.veldetro.myq.helpers

// Lazy value without thread synchronization
fun <T> lazy(initializer: () -> T): Lazy<T> =
    kotlin.lazy(
        LazyThreadSafetyMode.NONE,
        initializer
    )
