/*
 * A delegating SSLSocketFactory: each cipher-suite and createSocket call goes unchanged to one
 * inner factory, built in the constructor from the context described above. A single shared
 * instance is created when the class loads and handed out by getDefault, so every caller that goes
 * through getDefault shares that context.
 */
package com.midator.platform.acoserver.proxy.directoryEntry;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.ssl.SSLContexts;

/**
 * The socket factory JNDI uses for LDAPS directory sources (java.naming.ldap.factory.socket, set by
 * DirectoryEntriesProxy): TLS that accepts the directory server's certificate, a self-signed one
 * too, as the AXL client does for the call manager. JNDI gets it through the static getDefault.
 */
public class MySSLSocketFactory extends SSLSocketFactory {

	/**
	 * Created when the class is initialised; if the constructor throws here, class initialisation
	 * fails and getDefault cannot be reached.
	 */
	private static final MySSLSocketFactory DEFAULT = new MySSLSocketFactory();

	private final SSLSocketFactory factory;

	public MySSLSocketFactory() {
		try {
			factory = SSLContexts.custom().loadTrustMaterial(TrustAllStrategy.INSTANCE).build().getSocketFactory();
		} catch (GeneralSecurityException e) {
			// The checked failure is rethrown unchecked, and for DEFAULT it surfaces as a
			// class-initialisation error.
			throw new IllegalStateException("no TLS context for LDAPS: " + e, e);
		}
	}

	/**
	 * It is static and returns SocketFactory because JNDI reaches the factory by calling this
	 * method reflectively on the configured class name.
	 */
	public static SocketFactory getDefault() {
		return DEFAULT;
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return factory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return factory.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket() throws IOException {
		return factory.createSocket();
	}

	/**
	 * Layers TLS over a socket that is already connected; autoClose decides whether closing the
	 * TLS socket also closes the underlying one.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return factory.createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return factory.createSocket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return factory.createSocket(address, port, localAddress, localPort);
	}
}
