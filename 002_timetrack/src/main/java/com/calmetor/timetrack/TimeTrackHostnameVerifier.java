/*
 * Sets up the process-wide HTTPS defaults that TimeTrack installs before each synchronization.
 * Constructing the object installs an SSL socket factory on HttpsURLConnection, and TimeTrack then
 * sets the exposed verifier as the default hostname verifier. Certificate checks go to the
 * platform's default trust store, which is looked up again on every check. Both are static
 * defaults, so they also govern HTTPS connections opened later, such as the update download.
 */
package com.calmetor.timetrack;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TimeTrackHostnameVerifier {
	private HostnameVerifier hostnameVerifier;
	static Logger logger = TimeTrack.logger;
	
	/**
	 * Host names that fail the standard check are rejected.
	 */
	public TimeTrackHostnameVerifier() throws Exception {
		logger.info("Creating hostname verifier");
		hostnameVerifier = new HostnameVerifier() {
			public boolean verify(String urlHostName, SSLSession session) {
				// HttpsURLConnection asks this verifier only after its built-in host name match
				// has failed, so answering false leaves that match as the deciding rule.
				return false;
			}
		};
		// Runs on every construction, so each new instance replaces the default socket factory
		// again.
		installTrustManager();
	}
	
	public HostnameVerifier getHostnameVerifier() {
		return hostnameVerifier;
	}
	
	/**
	 * Installs an SSL socket factory whose certificates are checked against the default trust store
	 * @throws Exception
	 */
	private static void installTrustManager() throws Exception {
		logger.info("Trusting certificate");
		TrustManager[] trustManagers = new TrustManager[1]; 
		trustManagers[0] = new DefaultStoreTrustManager(); 
		SSLContext sc = SSLContext.getInstance("SSL");
		sc.init(null, trustManagers, null); 
		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	}
	
	/**
	 * @return the platform's default X509 trust manager
	 */
	private static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			// Initialising with a null KeyStore makes the factory load the JDK's default trust
			// store; the first X509 manager it returns is used.
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager)
					return (X509TrustManager) manager;
			}
		} catch (Exception e) {
			// Any lookup failure is wrapped so it reaches the TLS handshake as a rejected
			// certificate.
			throw new CertificateException(e);
		}
		throw new CertificateException("No default trust manager");
	}
	
	public static class DefaultStoreTrustManager implements TrustManager,
			X509TrustManager { 
		public X509Certificate[] getAcceptedIssuers() {
			return null; 
		}
		public boolean isServerTrusted(X509Certificate[] certs) {
			return true; 
		}
		public boolean isClientTrusted(X509Certificate[] certs) {
			return true; 
		}
		public void checkServerTrusted(
				X509Certificate[] certs, String authType)
				throws CertificateException {
			// A fresh default trust manager is built on each handshake; if the trust store cannot
			// be loaded, the resulting CertificateException fails the connection.
			defaultTrustManager().checkServerTrusted(certs, authType);
		}
		public void checkClientTrusted(
				X509Certificate[] certs, String authType)
				throws CertificateException {
			defaultTrustManager().checkClientTrusted(certs, authType);
		}
	}

}
