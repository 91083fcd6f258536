/*
 * Builds the HTTP stack used by the service component. It produces a Gson with custom type
 * adapters, an OkHttpClient with OAuth interceptors, timeouts, an authenticator and optional
 * logging, Stetho and TLS hooks, and a Retrofit.Builder that joins client and Gson. Every provide
 * method makes new objects on each call, and the caller wires results into later calls, such as
 * interceptors into provideOkHttpClient and that client plus the Gson into provideRetrofitBuilder.
 * The Session given at construction goes into every OAuth-related object, while loggers arrive as
 * parameters. createOkHttpBuilder and provideRetrofitBuilder are open, so a subclass can change
 * the base client or Retrofit setup.
 */
package com.veldetro.network.framework.di

import android.util.Log
import com.veldetro.network.framework.NetworkLogger
import com.veldetro.network.framework.NoOpLogger
import com.veldetro.network.framework.ServiceConfig
import com.veldetro.network.framework.Session
import com.veldetro.network.framework.TokenAuthenticator
import com.veldetro.network.framework.model.accountservice.AccountList
import com.veldetro.network.framework.model.deviceservice.Device2
import com.veldetro.network.framework.model.eventservice.CameraEvent
import com.veldetro.network.framework.model.provisioningservice.WiFiScanInfo
import com.veldetro.network.framework.model.ruleservice.Rule
import com.veldetro.network.framework.model.ruleservice.Schedule
import com.veldetro.network.framework.network.FrameworkX509TrustManager
import com.veldetro.network.framework.network.OAuthInterceptor
import com.veldetro.network.framework.network.OAuthInterceptor2
import com.veldetro.network.framework.network.retrofit.deserializer.AccountDeserializer
import com.veldetro.network.framework.network.retrofit.deserializer.AccountDetailDeserializer
import com.veldetro.network.framework.network.retrofit.deserializer.AlertRuleDeserializer
import com.veldetro.network.framework.network.retrofit.deserializer.CalendarDeserializer
import com.veldetro.network.framework.network.retrofit.deserializer.DateDeserializer
import com.veldetro.network.framework.network.retrofit.deserializer.DeviceDeserializer
import com.veldetro.network.framework.network.retrofit.deserializer.EventDeserializer
import com.veldetro.network.framework.network.retrofit.deserializer.ScheduleDeserializer
import com.veldetro.network.framework.network.retrofit.deserializer.WifiNetworkDeserializer
import com.veldetro.network.framework.service.benchmark.CallBenchmark
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.security.GeneralSecurityException
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import com.facebook.stetho.okhttp3.StethoInterceptor

/**
 * Apart from the three constructor values there is no state. The nullable networkLogger is read
 * only through getNetworkLogger, because the other methods take their logger as a parameter.
 */
open class NetworkModule(
        private val frameworkConfiguration: ServiceConfig,
        private val oAuthManager: Session,
        private var networkLogger: NetworkLogger?,
    ) {

        fun getConfiguration(): ServiceConfig = frameworkConfiguration

        /**
         * Replaces the client's socket factory with one from a TLS SSLContext whose trust
         * decisions come from the given manager. The null key managers and null random source fall
         * back to the provider defaults.
         */
        private fun configureTls(manager: X509TrustManager, builder: OkHttpClient.Builder, networkLogger: NetworkLogger) {
            val trustManagers: Array<TrustManager> = arrayOf(manager)
            try {
                val context = SSLContext.getInstance("TLS")
                context.init(null, trustManagers, null)
                val factory = context.socketFactory
                builder.sslSocketFactory(factory, manager)
            } catch (exception: GeneralSecurityException) {
                networkLogger.logInfo("NetworkModule", "TLS failed" + Log.getStackTraceString(exception))
            }
        }

        /**
         * Base OkHttpClient.Builder with the interceptors, timeouts and authenticator.
         */
        protected open fun createOkHttpBuilder(
            headerInterceptor: OAuthInterceptor,
            tokenAuthenticatorHelper: TokenAuthenticator,
            configuration: ServiceConfig,
            tokenPrecheckInterceptor: OAuthInterceptor2,
        ): OkHttpClient.Builder {
            // OkHttp runs application interceptors in the order added, so the precheck interceptor
            // sees each request before the header interceptor, and the logging interceptor added
            // later sees it after both. The authenticator is consulted only when a response asks
            // for credentials, such as a 401. Timeouts are taken as seconds, so a connectTimeout
            // of 15 allows 15 s to connect.
            return OkHttpClient.Builder()
                .addInterceptor(tokenPrecheckInterceptor)
                .addInterceptor(headerInterceptor)
                .connectTimeout(configuration.connectTimeout.toLong(), TimeUnit.SECONDS)
                .readTimeout(configuration.readTimeout.toLong(), TimeUnit.SECONDS)
                .authenticator(tokenAuthenticatorHelper)
        }

        fun provideBenchmarkService(networkLogger: NetworkLogger): CallBenchmark {
            return CallBenchmark(networkLogger)
        }

        fun provideGson(
            deviceDeserializer: DeviceDeserializer,
            calendarDeserializer: CalendarDeserializer,
            alertDeserializer: AlertRuleDeserializer,
            scheduleDeserializer: ScheduleDeserializer,
            eventDeserializer: EventDeserializer,
        ): Gson {
            // setLenient relaxes Gson's parser so slightly malformed JSON is accepted. Adapters
            // are registered per exact type, which is why Calendar and GregorianCalendar are both
            // mapped to the same deserializer. A field declared as some other subtype of a
            // registered type would not use it.
            return GsonBuilder()
                .setLenient()
                .registerTypeAdapter(Date::class.java, DateDeserializer())
                .registerTypeAdapter(Calendar::class.java, calendarDeserializer)
                .registerTypeAdapter(GregorianCalendar::class.java, calendarDeserializer)
                .registerTypeAdapter(Device2::class.java, deviceDeserializer)
                .registerTypeAdapter(Rule::class.java, alertDeserializer)
                .registerTypeAdapter(Schedule::class.java, scheduleDeserializer)
                .registerTypeAdapter(AccountList::class.java, AccountDeserializer())
                .registerTypeAdapter(AccountList.AccountItem::class.java, AccountDetailDeserializer())
                .registerTypeAdapter(CameraEvent::class.java, eventDeserializer)
                .registerTypeAdapter(WiFiScanInfo::class.java, WifiNetworkDeserializer())
                .create()
        }

        fun provideHeaderInterceptor(frameworkConfiguration: ServiceConfig, networkLogger: NetworkLogger): OAuthInterceptor {
            // The frameworkConfiguration parameter shadows the constructor property, so the
            // interceptor gets whatever config the caller passes. The Session always comes from
            // the constructor.
            return OAuthInterceptor(frameworkConfiguration, networkLogger, oAuthManager)
        }

        /**
         * Build a [HttpLoggingInterceptor] with the configured logger adapter.
         */
        fun provideHttpLoggingInterceptor(networkLogger: NetworkLogger): HttpLoggingInterceptor {
            // BODY logs request and response lines, headers and full bodies. The interceptor only
            // takes effect if provideOkHttpClient adds it, which happens when isLoggingEnabled is
            // true.
            return HttpLoggingInterceptor(NetworkLoggerAdapter(networkLogger))
                .setLevel(HttpLoggingInterceptor.Level.BODY)
        }

        fun getNetworkLogger(): NetworkLogger {
            // Returns a new NoOpLogger on every call when the constructor got null, so callers
            // never need a null check.
            return networkLogger ?: NoOpLogger()
        }

        fun provideOkHttpClient(
            headerInterceptor: OAuthInterceptor,
            httpLoggingInterceptor: HttpLoggingInterceptor,
            tokenAuthenticatorHelper: TokenAuthenticator,
            tokenPrecheckInterceptor: OAuthInterceptor2,
            configuration: ServiceConfig,
            networkLogger: NetworkLogger,
        ): OkHttpClient {
            val builder = createOkHttpBuilder(headerInterceptor, tokenAuthenticatorHelper, configuration, tokenPrecheckInterceptor)

            if (configuration.isLoggingEnabled) {
                // Added after the two OAuth interceptors, so it logs requests as they leave those
                // interceptors rather than as the caller built them.
                builder.addInterceptor(httpLoggingInterceptor)
            }

            if (configuration.isDebugEnabled) {
                // A network interceptor runs once a connection exists and sees the request as sent
                // on the wire, including redirects and retries, unlike the application
                // interceptors above.
                builder.addNetworkInterceptor(StethoInterceptor())
            }

            // Without the framework trust manager the platform's default trust applies
            if (configuration.isMockEnabled) {
                // configureTls only logs on failure, so the client is built whether or not this
                // manager could be installed.
                val x509TrustManager = FrameworkX509TrustManager.FACTORY.create(networkLogger)
                configureTls(x509TrustManager, builder, networkLogger)
            }
            return builder.build()
        }

        /**
         * Retrofit asks converter factories in the order added. Scalars comes first and handles
         * String and primitive bodies as plain text, and every other type falls through to Gson.
         * In the reverse order Gson would claim String bodies too. No base URL is set here, so
         * each caller must add one before build, as RetrofitServiceFactory does.
         */
        open fun provideRetrofitBuilder(okHttpClient: OkHttpClient, gson: Gson): Retrofit.Builder {
            return Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
        }

        /**
         * Shares the constructor's Session with the header and precheck interceptors, so all token
         * handling in one client reads the same session object.
         */
        fun provideTokenAuthenticatorHelper(networkLogger: NetworkLogger): TokenAuthenticator {
            return TokenAuthenticator(networkLogger, oAuthManager)
        }

        /**
         * Build the OAuth token precheck interceptor.
         */
        fun providePrecheckInterceptor(networkLogger: NetworkLogger): OAuthInterceptor2 {
            return OAuthInterceptor2(oAuthManager, networkLogger)
        }

        /**
         * HttpLoggingInterceptor calls log once per line of output. Every line is forwarded to
         * logDebug under the fixed tag NetworkFramework.
         */
        private class NetworkLoggerAdapter(
            private val networkLogger: NetworkLogger,
        ) : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                networkLogger.logDebug("NetworkFramework", message)
            }
        }

        companion object
    }
