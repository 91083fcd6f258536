/*
 * Static entry points that build a ServiceProvider from a config, a session and a logger by
 * handing all three to ServiceProvider.ServiceProviderFactory.
 */
package com.veldetro.network.framework;

public final class ClientFactory {
   public static ServiceProvider createClient(ServiceConfig config, Session session, NetworkLogger logger) {
      return ServiceProvider.ServiceProviderFactory.create(config, session, logger);
   }

   public static ServiceProvider createSecureClient(ServiceConfig config, Session session, NetworkLogger logger) {
      return ServiceProvider.ServiceProviderFactory.createTest(config, session, logger);
   }
}
