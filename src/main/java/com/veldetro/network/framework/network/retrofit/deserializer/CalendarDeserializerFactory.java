/*
 * Supplies CalendarDeserializer instances to dependency injection, each built around a
 * NetworkLogger read from the wrapped provider.
 */
package com.veldetro.network.framework.network.retrofit.deserializer;

import javax.inject.Provider;

import com.veldetro.network.framework.NetworkLogger;

public final class CalendarDeserializerFactory implements Provider {
    private final Provider<NetworkLogger> provider;

    public CalendarDeserializerFactory(Provider<NetworkLogger> loggerProvider) {
        this.provider = loggerProvider;
    }

    public static CalendarDeserializerFactory create(Provider<NetworkLogger> loggerProvider) {
        return new CalendarDeserializerFactory(loggerProvider);
    }

    public static CalendarDeserializer provide(Provider<NetworkLogger> loggerProvider) {
        return new CalendarDeserializer(loggerProvider.get());
    }

    /**
     * Delegates to the static provide, so every get() constructs a new CalendarDeserializer;
     * nothing is cached between calls, and the logger provider is queried again each time.
     */
    @Override // javax.inject.Provider
    public CalendarDeserializer get() {
        return provide(this.provider);
    }
}
