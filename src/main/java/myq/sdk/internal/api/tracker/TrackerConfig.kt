/*
 * Holds the server environment that initialize turns into a Tealium CDP config.
 */
package myq.sdk.internal.api.tracker

import myq.sdk.common.misc.features.login.ui.configuration.ServerEnvironment

class TrackerConfig(val environment: ServerEnvironment)
