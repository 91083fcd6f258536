/*
 * Route labels that requests carry as Retrofit tags, as TokenService shows.
 */
package com.veldetro.network.framework.model.route_tag;

public enum RouteTag {
    OAUTH,
    AUTHENTICATED,
    PROVISIONING,
    PARTNER_OAUTH
}
