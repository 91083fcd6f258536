/*
 * Provides an OkHttp HttpLoggingInterceptor built by NetworkModule.provideHttpLoggingInterceptor
 * from a NetworkLogger. Each get() resolves the logger provider once, passes the logger to
 * proxyProvideLoggingInterceptor and returns the module's result. Nothing is cached, so repeated
 * get() calls repeat the module call.
 */
package com.veldetro.network.framework.di;

import com.veldetro.network.framework.NetworkLogger;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.logging.HttpLoggingInterceptor;

public final class ProvideLoggingInterceptorFactory implements Provider<HttpLoggingInterceptor> {
  private final NetworkModule module;
  
  /**
   * Resolved afresh on each get().
   */
  private final Provider<NetworkLogger> loggerProvider;
  
  public ProvideLoggingInterceptorFactory(NetworkModule paramNetworkModule, Provider<NetworkLogger> paramProvider) {
    this.module = paramNetworkModule;
    this.loggerProvider = paramProvider;
  }
  
  public static ProvideLoggingInterceptorFactory create(NetworkModule paramNetworkModule, Provider<NetworkLogger> paramProvider) {
    return new ProvideLoggingInterceptorFactory(paramNetworkModule, paramProvider);
  }
  
  public static HttpLoggingInterceptor provideInstance(NetworkModule paramNetworkModule, Provider<NetworkLogger> paramProvider) {
    return proxyProvideLoggingInterceptor(paramNetworkModule, paramProvider.get());
  }
  
  public static HttpLoggingInterceptor proxyProvideLoggingInterceptor(NetworkModule paramNetworkModule, NetworkLogger paramNetworkLogger) {
    // checkNotNull turns a null interceptor from the module into a NullPointerException with this
    // message, so get() never returns null.
    return Preconditions.checkNotNull(paramNetworkModule.provideHttpLoggingInterceptor(paramNetworkLogger), "Cannot return null from a non-@Nullable @Provides method");
  }
  
  @Override
  public HttpLoggingInterceptor get() {
    return provideInstance(this.module, this.loggerProvider);
  }
}
