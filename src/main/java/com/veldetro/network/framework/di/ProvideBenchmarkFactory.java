package com.veldetro.network.framework.di;

import com.veldetro.network.framework.NetworkLogger;
import com.veldetro.network.framework.service.benchmark.CallBenchmark;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Provides a CallBenchmark through NetworkModule.provideBenchmarkService.
 */
public final class ProvideBenchmarkFactory implements Provider<CallBenchmark> {
   private final NetworkModule module;
   /**
    * Despite its name, this supplies the NetworkLogger handed to the module.
    */
   private final Provider<NetworkLogger> configProvider;

   public ProvideBenchmarkFactory(NetworkModule module, Provider<NetworkLogger> configProvider) {
      this.module = module;
      this.configProvider = configProvider;
   }

   @Override
   public CallBenchmark get() {
      return provideBenchmark(this.module, this.configProvider);
   }

   public static ProvideBenchmarkFactory create(NetworkModule module, Provider<NetworkLogger> configProvider) {
      return new ProvideBenchmarkFactory(module, configProvider);
   }

   public static CallBenchmark provideBenchmark(NetworkModule instance, Provider<NetworkLogger> configProvider) {
      return proxyProvideBenchmark(instance, configProvider.get());
   }

   /**
    * If the module returns null, checkNotNull throws NullPointerException with this message.
    */
   public static CallBenchmark proxyProvideBenchmark(NetworkModule instance, NetworkLogger config) {
      return Preconditions.checkNotNull(instance.provideBenchmarkService(config), "Cannot return null from a non-@Nullable @Provides method");
   }
}
