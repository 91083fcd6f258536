/*
 * Creates ScheduleDeserializer objects for injection, each given the NetworkLogger its wrapped
 * provider returns at creation time.
 */
package com.veldetro.network.framework.network.retrofit.deserializer;

import javax.inject.Provider;

import com.veldetro.network.framework.NetworkLogger;

public final class ScheduleDeserializerFactory implements Provider {
    private final Provider<NetworkLogger> provider;

    public ScheduleDeserializerFactory(Provider<NetworkLogger> loggerProvider) {
        this.provider = loggerProvider;
    }

    public static ScheduleDeserializerFactory create(Provider<NetworkLogger> loggerProvider) {
        return new ScheduleDeserializerFactory(loggerProvider);
    }

    public static ScheduleDeserializer provide(Provider<NetworkLogger> loggerProvider) {
        return new ScheduleDeserializer(loggerProvider.get());
    }

    /**
     * get() keeps no state beyond the provider field, so repeated calls build separate
     * ScheduleDeserializer instances through provide.
     */
    @Override // javax.inject.Provider
    public ScheduleDeserializer get() {
        return provide(this.provider);
    }
}
