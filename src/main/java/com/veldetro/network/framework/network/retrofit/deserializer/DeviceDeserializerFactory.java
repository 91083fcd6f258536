/*
 * Wraps a NetworkLogger provider and turns it into DeviceDeserializer instances through get(),
 * which forwards to the static provide.
 */
package com.veldetro.network.framework.network.retrofit.deserializer;

import javax.inject.Provider;

import com.veldetro.network.framework.NetworkLogger;

public final class DeviceDeserializerFactory implements Provider {
    private final Provider<NetworkLogger> provider;

    public DeviceDeserializerFactory(Provider<NetworkLogger> loggerProvider) {
        this.provider = loggerProvider;
    }

    public static DeviceDeserializerFactory create(Provider<NetworkLogger> loggerProvider) {
        return new DeviceDeserializerFactory(loggerProvider);
    }

    /**
     * Usable without a factory instance; the logger is fetched only here, so building the factory
     * through create() reads no logger.
     */
    public static DeviceDeserializer provide(Provider<NetworkLogger> loggerProvider) {
        return new DeviceDeserializer(loggerProvider.get());
    }

    @Override // javax.inject.Provider
    public DeviceDeserializer get() {
        return provide(this.provider);
    }
}
