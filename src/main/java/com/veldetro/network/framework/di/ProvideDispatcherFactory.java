/*
 * Exposes AppCheckTokenHolder.getAppCheckTokenProvider as a Provider of Observer, whose onEvent
 * takes an ObserverEvent that receives an AppCheckTokenResult. Each get() asks the holder again,
 * and a null answer throws NullPointerException with the Preconditions message.
 */
package com.veldetro.network.framework.di;

import com.veldetro.network.framework.Observer;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideDispatcherFactory implements Provider<Observer> {
   private final AppCheckTokenHolder module;

   public ProvideDispatcherFactory(AppCheckTokenHolder module) {
      this.module = module;
   }

   @Override
   public Observer get() {
      return provideDispatcher(this.module);
   }

   public static ProvideDispatcherFactory create(AppCheckTokenHolder module) {
      return new ProvideDispatcherFactory(module);
   }

   public static Observer provideDispatcher(AppCheckTokenHolder instance) {
      return proxyProvideDispatcher(instance);
   }

   public static Observer proxyProvideDispatcher(AppCheckTokenHolder instance) {
      return Preconditions.checkNotNull(instance.getAppCheckTokenProvider(), "Cannot return null from a non-@Nullable @Provides method");
   }
}
