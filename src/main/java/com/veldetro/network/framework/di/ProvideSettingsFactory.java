/*
 * Provides the NetworkLogger returned by NetworkModule.getNetworkLogger. With no inputs, get()
 * simply asks the module each time through provideInstance and provideSettings.
 */
package com.veldetro.network.framework.di;

import com.veldetro.network.framework.NetworkLogger;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideSettingsFactory implements Provider<NetworkLogger> {
  private final NetworkModule module;
  
  public ProvideSettingsFactory(NetworkModule paramNetworkModule) {
    this.module = paramNetworkModule;
  }
  
  public static ProvideSettingsFactory create(NetworkModule paramNetworkModule) {
    return new ProvideSettingsFactory(paramNetworkModule);
  }
  
  public static NetworkLogger provideInstance(NetworkModule paramNetworkModule) {
    return provideSettings(paramNetworkModule);
  }
  
  public static NetworkLogger provideSettings(NetworkModule paramNetworkModule) {
    // checkNotNull makes a null logger from the module fail here as a NullPointerException with
    // this message, instead of reaching callers.
    return Preconditions.checkNotNull(paramNetworkModule.getNetworkLogger(), "Cannot return null from a non-@Nullable @Provides method");
  }
  
  @Override
  public NetworkLogger get() {
    return provideInstance(this.module);
  }
}
