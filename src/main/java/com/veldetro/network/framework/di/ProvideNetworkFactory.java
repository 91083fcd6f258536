/*
 * Provides an OAuthInterceptor by calling NetworkModule.provideHeaderInterceptor with a
 * ServiceConfig and a NetworkLogger. get() forwards the fields to provideInstance, which resolves
 * the config provider and then the logger provider, left to right, and hands both values to
 * proxyProvideNetwork. No result is kept, so every get() runs the module method again.
 */
package com.veldetro.network.framework.di;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.NetworkLogger;
import com.veldetro.network.framework.network.OAuthInterceptor;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideNetworkFactory implements Provider<OAuthInterceptor> {
  private final NetworkModule module;
  
  private final Provider<ServiceConfig> serviceConfigProvider;
  
  private final Provider<NetworkLogger> loggerProvider;
  
  public ProvideNetworkFactory(NetworkModule paramNetworkModule, Provider<ServiceConfig> paramProvider, Provider<NetworkLogger> paramProvider1) {
    this.module = paramNetworkModule;
    this.serviceConfigProvider = paramProvider;
    this.loggerProvider = paramProvider1;
  }
  
  public static ProvideNetworkFactory create(NetworkModule paramNetworkModule, Provider<ServiceConfig> paramProvider, Provider<NetworkLogger> paramProvider1) {
    return new ProvideNetworkFactory(paramNetworkModule, paramProvider, paramProvider1);
  }
  
  public static OAuthInterceptor provideInstance(NetworkModule paramNetworkModule, Provider<ServiceConfig> paramProvider, Provider<NetworkLogger> paramProvider1) {
    // If the config provider throws, the logger provider is never called and the module is not
    // reached.
    return proxyProvideNetwork(paramNetworkModule, paramProvider.get(), paramProvider1.get());
  }
  
  public static OAuthInterceptor proxyProvideNetwork(NetworkModule paramNetworkModule, ServiceConfig paramServiceConfig, NetworkLogger paramNetworkLogger) {
    // A null from the module is rejected by checkNotNull with a NullPointerException carrying this
    // message.
    return Preconditions.checkNotNull(paramNetworkModule.provideHeaderInterceptor(paramServiceConfig, paramNetworkLogger), "Cannot return null from a non-@Nullable @Provides method");
  }
  
  @Override
  public OAuthInterceptor get() {
    return provideInstance(this.module, this.serviceConfigProvider, this.loggerProvider);
  }
}
