/*
 * Supplies a CallBenchmark through javax.inject.Provider by passing a NetworkLogger, fetched from
 * its provider on each get(), to NetworkModule.provideBenchmarkService. Nothing is cached here, so
 * every get() asks the module again.
 */
package com.veldetro.network.framework.di;

import com.veldetro.network.framework.NetworkLogger;
import com.veldetro.network.framework.service.benchmark.CallBenchmark;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideBenchmarkFactory implements Provider<CallBenchmark> {
   private final NetworkModule module;
   private final Provider<NetworkLogger> loggerProvider;

   public ProvideBenchmarkFactory(NetworkModule module, Provider<NetworkLogger> loggerProvider) {
      this.module = module;
      this.loggerProvider = loggerProvider;
   }

   @Override
   public CallBenchmark get() {
      return provideBenchmark(this.module, this.loggerProvider);
   }

   public static ProvideBenchmarkFactory create(NetworkModule module, Provider<NetworkLogger> loggerProvider) {
      return new ProvideBenchmarkFactory(module, loggerProvider);
   }

   public static CallBenchmark provideBenchmark(NetworkModule instance, Provider<NetworkLogger> loggerProvider) {
      return proxyProvideBenchmark(instance, loggerProvider.get());
   }

   /**
    * For callers that already hold a logger; a null result from the module throws
    * NullPointerException with the Preconditions message.
    */
   public static CallBenchmark proxyProvideBenchmark(NetworkModule instance, NetworkLogger logger) {
      return Preconditions.checkNotNull(instance.provideBenchmarkService(logger), "Cannot return null from a non-@Nullable @Provides method");
   }
}
