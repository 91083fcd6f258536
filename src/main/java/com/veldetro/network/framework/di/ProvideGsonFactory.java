/*
 * Implements javax.inject.Provider for Gson by holding one provider per deserializer and the
 * module. Each get() resolves all five providers in constructor parameter order, so any work done
 * while building a deserializer happens in that order, then passes the results to the module.
 * Nothing is cached, so each get() asks the module again.
 */
package com.veldetro.network.framework.di;

import com.veldetro.network.framework.network.retrofit.deserializer.AlertRuleDeserializer;
import com.veldetro.network.framework.network.retrofit.deserializer.CalendarDeserializer;
import com.veldetro.network.framework.network.retrofit.deserializer.DeviceDeserializer;
import com.veldetro.network.framework.network.retrofit.deserializer.EventDeserializer;
import com.veldetro.network.framework.network.retrofit.deserializer.ScheduleDeserializer;

import com.google.gson.Gson;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Provides a Gson from NetworkModule.provideGson, built with five deserializers:
 * device, calendar, alert rule, schedule and event.
 */
public final class ProvideGsonFactory implements Provider<Gson> {
   private final NetworkModule module;
   private final Provider<DeviceDeserializer> deviceDeserializerProvider;
   private final Provider<CalendarDeserializer> calendarDeserializerProvider;
   private final Provider<AlertRuleDeserializer> alertRuleDeserializerProvider;
   private final Provider<ScheduleDeserializer> scheduleDeserializerProvider;
   private final Provider<EventDeserializer> eventDeserializerProvider;

   /**
    * Each deserializer has its own type, so passing the providers in the wrong order fails to
    * compile rather than mixing them up.
    */
   public ProvideGsonFactory(NetworkModule module, Provider<DeviceDeserializer> deviceDeserializerProvider, Provider<CalendarDeserializer> calendarDeserializerProvider, Provider<AlertRuleDeserializer> alertRuleDeserializerProvider, Provider<ScheduleDeserializer> scheduleDeserializerProvider, Provider<EventDeserializer> eventDeserializerProvider) {
      this.module = module;
      this.deviceDeserializerProvider = deviceDeserializerProvider;
      this.calendarDeserializerProvider = calendarDeserializerProvider;
      this.alertRuleDeserializerProvider = alertRuleDeserializerProvider;
      this.scheduleDeserializerProvider = scheduleDeserializerProvider;
      this.eventDeserializerProvider = eventDeserializerProvider;
   }

   @Override
   public Gson get() {
      // Delegates with the stored module and providers; no Gson is kept between calls.
      return provideGson(this.module, this.deviceDeserializerProvider, this.calendarDeserializerProvider, this.alertRuleDeserializerProvider, this.scheduleDeserializerProvider, this.eventDeserializerProvider);
   }

   public static ProvideGsonFactory create(NetworkModule module, Provider<DeviceDeserializer> deviceDeserializerProvider, Provider<CalendarDeserializer> calendarDeserializerProvider, Provider<AlertRuleDeserializer> alertRuleDeserializerProvider, Provider<ScheduleDeserializer> scheduleDeserializerProvider, Provider<EventDeserializer> eventDeserializerProvider) {
      return new ProvideGsonFactory(module, deviceDeserializerProvider, calendarDeserializerProvider, alertRuleDeserializerProvider, scheduleDeserializerProvider, eventDeserializerProvider);
   }

   /**
    * Every provider is resolved before the module runs, so an exception from any deserializer
    * provider stops the call before provideGson is reached.
    */
   public static Gson provideGson(NetworkModule instance, Provider<DeviceDeserializer> deviceDeserializerProvider, Provider<CalendarDeserializer> calendarDeserializerProvider, Provider<AlertRuleDeserializer> alertRuleDeserializerProvider, Provider<ScheduleDeserializer> scheduleDeserializerProvider, Provider<EventDeserializer> eventDeserializerProvider) {
      return proxyProvideGson(instance, deviceDeserializerProvider.get(), calendarDeserializerProvider.get(), alertRuleDeserializerProvider.get(), scheduleDeserializerProvider.get(), eventDeserializerProvider.get());
   }

   /**
    * For callers that already hold the deserializers; a null Gson from the module throws
    * NullPointerException with the given message.
    */
   public static Gson proxyProvideGson(NetworkModule instance, DeviceDeserializer deviceDeserializer, CalendarDeserializer calendarDeserializer, AlertRuleDeserializer alertRuleDeserializer, ScheduleDeserializer scheduleDeserializer, EventDeserializer eventDeserializer) {
      return Preconditions.checkNotNull(instance.provideGson(deviceDeserializer, calendarDeserializer, alertRuleDeserializer, scheduleDeserializer, eventDeserializer), "Cannot return null from a non-@Nullable @Provides method");
   }
}
