/*
 * Holds a single Observer so the service component can hand the same instance to its consumers.
 */
package com.veldetro.network.framework.di

import com.veldetro.network.framework.Observer

class AppCheckTokenHolder(val appCheckTokenProvider: Observer)
