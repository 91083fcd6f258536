package com.sysalor.cxs.util;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server when the platform's trust store accepts its chain and the leaf certificate is
 * issued to the host the socket was opened for (a DNS or IP subject alternative name, or the
 * common name when there are none; "*." matches one label).
 */
public class HostnameTrustManager implements X509TrustManager {

	private final String host;
	private final X509TrustManager platformTrustManager;

	public HostnameTrustManager(String host) {
		this.host = host;
		this.platformTrustManager = defaultTrustManager();
	}

	private static X509TrustManager defaultTrustManager() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		throw new CertificateException("Client certificates are not accepted");
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (platformTrustManager == null) {
			throw new CertificateException("No platform trust manager");
		}
		if (chain == null || chain.length == 0) {
			throw new CertificateException("Empty certificate chain");
		}
		platformTrustManager.checkServerTrusted(chain, authType);
		if (!matchesHost(chain[0], host)) {
			throw new CertificateException("Certificate is not issued to " + host);
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return platformTrustManager != null ? platformTrustManager.getAcceptedIssuers() : new X509Certificate[0];
	}

	private static boolean matchesHost(X509Certificate cert, String host) throws CertificateParsingException {
		if (host == null) {
			return false;
		}
		String wanted = host.toLowerCase(Locale.US);
		Collection<List<?>> altNames = cert.getSubjectAlternativeNames();
		if (altNames != null && !altNames.isEmpty()) {
			for (List<?> entry : altNames) {
				Object type = entry.get(0);
				Object value = entry.get(1);
				if ((Integer.valueOf(2).equals(type) || Integer.valueOf(7).equals(type))
						&& value instanceof String && nameMatches(((String) value).toLowerCase(Locale.US), wanted)) {
					return true;
				}
			}
			return false;
		}
		String dn = cert.getSubjectX500Principal().getName();
		for (String part : dn.split(",")) {
			String trimmed = part.trim();
			if (trimmed.startsWith("CN=")) {
				return nameMatches(trimmed.substring(3).toLowerCase(Locale.US), wanted);
			}
		}
		return false;
	}

	private static boolean nameMatches(String pattern, String host) {
		if (pattern.startsWith("*.")) {
			int dot = host.indexOf('.');
			return dot > 0 && host.substring(dot).equals(pattern.substring(1));
		}
		return pattern.equals(host);
	}
}
