/*
 * Produces EventDeserializer instances whose single dependency is a CalendarDeserializer taken
 * from the wrapped provider, not a NetworkLogger as in the sibling factories.
 */
package com.veldetro.network.framework.network.retrofit.deserializer;

import javax.inject.Provider;

public final class EventDeserializerFactory implements Provider {
    private final Provider<CalendarDeserializer> provider;

    public EventDeserializerFactory(Provider<CalendarDeserializer> calendarDeserializerProvider) {
        this.provider = calendarDeserializerProvider;
    }

    public static EventDeserializerFactory create(Provider<CalendarDeserializer> calendarDeserializerProvider) {
        return new EventDeserializerFactory(calendarDeserializerProvider);
    }

    /**
     * Calls the calendar provider once per EventDeserializer, so when CalendarDeserializerFactory
     * is that provider each event deserializer gets its own calendar deserializer.
     */
    public static EventDeserializer provide(Provider<CalendarDeserializer> calendarDeserializerProvider) {
        return new EventDeserializer(calendarDeserializerProvider.get());
    }

    @Override // javax.inject.Provider
    public EventDeserializer get() {
        return provide(this.provider);
    }
}
