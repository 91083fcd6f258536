/*
 * Builds an AlertRuleDeserializer on demand by pulling a NetworkLogger from the held provider and
 * passing it to the deserializer's constructor.
 */
package com.veldetro.network.framework.network.retrofit.deserializer;

import javax.inject.Provider;

import com.veldetro.network.framework.NetworkLogger;

public final class AlertRuleDeserializerFactory implements Provider {
    private final Provider<NetworkLogger> provider;

    public AlertRuleDeserializerFactory(Provider<NetworkLogger> loggerProvider) {
        this.provider = loggerProvider;
    }

    public static AlertRuleDeserializerFactory create(Provider<NetworkLogger> loggerProvider) {
        return new AlertRuleDeserializerFactory(loggerProvider);
    }

    /**
     * Resolves the logger at call time, not at factory creation, so each call yields a fresh
     * deserializer instance.
     */
    public static AlertRuleDeserializer provide(Provider<NetworkLogger> loggerProvider) {
        return new AlertRuleDeserializer(loggerProvider.get());
    }

    @Override // javax.inject.Provider
    public AlertRuleDeserializer get() {
        return provide(this.provider);
    }
}
