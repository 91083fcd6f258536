package com.sysalor.cxs.client;

import android.net.http.X509TrustManagerExtensions;

import com.renriza.mobilesdk.LogUtils;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Checks the certificate chain a server presented on an HTTPS connection: the platform trust
 * manager, through X509TrustManagerExtensions, must accept it for the connection's host. Any
 * failure throws, and the caller drops the response.
 */
public class SslPinValidator {

	private static final SslPinValidator instance = new SslPinValidator();

	private SslPinValidator() {}

	public static SslPinValidator getInstance() {
		return instance;
	}

	public List<X509Certificate> checkCertificateChain(X509TrustManagerExtensions extensions,
			HttpsURLConnection conn, String tag) throws SSLPeerUnverifiedException, CertificateException {
		Certificate[] serverCertificates = conn.getServerCertificates();
		X509Certificate[] chain = new X509Certificate[serverCertificates.length];
		for (int i = 0; i < serverCertificates.length; i++) {
			chain[i] = (X509Certificate) serverCertificates[i];
		}
		if (chain.length == 0) {
			throw new SSLPeerUnverifiedException("No server certificates");
		}
		String authType = chain[0].getPublicKey().getAlgorithm();
		List<X509Certificate> trustedChain = extensions.checkServerTrusted(chain, authType, conn.getURL().getHost());
		LogUtils.println(tag, "certificate chain of " + conn.getURL().getHost() + " trusted, length " + trustedChain.size());
		return trustedChain;
	}
}
