/*
 * Wraps NetworkModule.getConfiguration as a Provider of ServiceConfig, the type the Retrofit
 * service factories in this package take as clientProvider. Each get() asks the module again; a
 * null configuration throws NullPointerException.
 */
package com.veldetro.network.framework.di;

import com.veldetro.network.framework.ServiceConfig;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideCoreFactory implements Provider<ServiceConfig> {
   private final NetworkModule module;

   public ProvideCoreFactory(NetworkModule module) {
      this.module = module;
   }

   @Override
   public ServiceConfig get() {
      return provideCore(this.module);
   }

   public static ProvideCoreFactory create(NetworkModule module) {
      return new ProvideCoreFactory(module);
   }

   public static ServiceConfig provideCore(NetworkModule instance) {
      return proxyProvideCore(instance);
   }

   public static ServiceConfig proxyProvideCore(NetworkModule instance) {
      return Preconditions.checkNotNull(instance.getConfiguration(), "Cannot return null from a non-@Nullable @Provides method");
   }
}
