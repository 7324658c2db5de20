/*
 * Supplies TLS sockets for HttpClient's https protocol, which HttpManager.createClient registers.
 * Each createSocket variant takes a socket from a lazily built TLS SSLContext and passes it to
 * verifyHostname. verifyHostname runs the handshake and checks the host name against the session
 * with HttpsURLConnection's default hostname verifier. On a mismatch it closes the socket and
 * throws SSLPeerUnverifiedException.
 */
package com.mt.util.net.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

class SslSocketFactory implements SecureProtocolSocketFactory {
	final HttpManager httpManager;
	/**
	 * Built on first use by getSslContext and then reused for every socket.
	 */
	private SSLContext sslContext = null;

	SslSocketFactory(HttpManager manager) {
		httpManager = manager;
	}

	/**
	 * Prints the exception and returns null when TLS is unavailable or init fails.
	 */
	private SSLContext createSslContext() {
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("TLS");
			// the platform's default trust managers verify the server certificate
			sslContext.init(null, null, new SecureRandom());

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		return sslContext;
	}

	private SSLContext getSslContext() {
		if (sslContext == null) {
			sslContext = createSslContext();
		}
		return sslContext;
	}

	/**
	 * Sockets that are not SSLSocket pass through unchecked. The handshake is forced here so that
	 * the session holds the peer certificate before the check.
	 */
	private Socket verifyHostname(Socket socket, String host)
			throws IOException {
		if (socket instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket) socket;
			sslSocket.startHandshake();
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host,
					sslSocket.getSession())) {
				sslSocket.close();
				throw new SSLPeerUnverifiedException(
						"Hostname " + host + " not verified");
			}
		}
		return socket;
	}

	@Override
	public Socket createSocket(String host, int port,
			InetAddress clientHost, int clientPort) throws IOException {
		return verifyHostname(this.getSslContext().getSocketFactory()
				.createSocket(host, port, clientHost, clientPort), host);
	}

	@Override
	public Socket createSocket(String host, int port,
			InetAddress localAddress, int localPort, HttpConnectionParams params)
			throws IOException {
		if (params == null) {
			throw new IllegalArgumentException(
					"Parameters may not be null");
		}
		int timeout = params.getConnectionTimeout();
		SocketFactory socketfactory = getSslContext().getSocketFactory();
		// A connection timeout of 0 means no timeout, so the factory's connecting createSocket is
		// used. Otherwise an unconnected socket is bound to the local address and then connected
		// with the timeout in milliseconds.
		if (timeout == 0) {
			return verifyHostname(socketfactory.createSocket(host, port,
					localAddress, localPort), host);
		} else {
			Socket socket = socketfactory.createSocket();
			InetSocketAddress localaddr = new InetSocketAddress(localAddress,
					localPort);
			InetSocketAddress remoteaddr = new InetSocketAddress(host, port);
			socket.bind(localaddr);
			socket.connect(remoteaddr, timeout);
			return verifyHostname(socket, host);
		}
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return verifyHostname(getSslContext().getSocketFactory().createSocket(host, port), host);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException {
		// Layers TLS over an already connected socket; autoClose decides whether closing the TLS
		// socket also closes the underlying one.
		return verifyHostname(getSslContext().getSocketFactory()
				.createSocket(socket, host, port, autoClose), host);
	}

}
