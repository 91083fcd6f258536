package com.veldetro.network.framework.network

import com.veldetro.network.framework.NetworkLogger
import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Trusts a server only when the platform trusts its chain and the leaf's public key is one of the
 * pinned keys of [PinnedKeyVerifier]. Client certificates are checked by the platform alone.
 */
class FrameworkX509TrustManager private constructor(
    private val platformTrustManager: X509TrustManager,
    private val networkLogger: NetworkLogger
) : X509TrustManager {

    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
        platformTrustManager.checkClientTrusted(chain, authType)
    }

    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        try {
            platformTrustManager.checkServerTrusted(chain, authType)
            PinnedKeyVerifier.verifyChain(chain)
        } catch (exception: CertificateException) {
            networkLogger.logWarning(TAG, "Server certificate rejected: ${exception.message}")
            throw exception
        }
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> = platformTrustManager.acceptedIssuers

    companion object FACTORY {
        private const val TAG = "FrameworkX509TrustManager"

        /**
         * Wraps the platform's default trust manager, read from the default TrustManagerFactory.
         */
        fun create(networkLogger: NetworkLogger): FrameworkX509TrustManager {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            factory.init(null as KeyStore?)
            val platform = factory.trustManagers.filterIsInstance<X509TrustManager>().first()
            return FrameworkX509TrustManager(platform, networkLogger)
        }
    }
}
