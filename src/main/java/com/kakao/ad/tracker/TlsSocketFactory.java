/*
 * Wraps a TLS SSLSocketFactory and sets the enabled protocols on every SSL socket it creates. Each
 * createSocket overload delegates to that factory and passes the result through enableTls, while
 * the cipher suite lists come straight from the delegate. The delegate is built once in the static
 * initializer, so a failure there surfaces as ExceptionInInitializerError on first use of the
 * class.
 */
package com.kakao.ad.tracker;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import kotlin.jvm.internal.Intrinsics;

public final class TlsSocketFactory extends SSLSocketFactory {
    public static final TlsSocketFactory INSTANCE = new TlsSocketFactory();
    private static final SSLSocketFactory factory;

    private TlsSocketFactory() {
    }

    static {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null arguments make the context use the default key managers, trust managers and
            // SecureRandom.
            context.init(null, null, null);
            SSLSocketFactory socketFactory = context.getSocketFactory();
            Intrinsics.checkNotNullExpressionValue(socketFactory, "context.socketFactory");
            factory = socketFactory;
        } catch (GeneralSecurityException e) {
            // Wrapping the checked exception lets the static block fail; the class then cannot be
            // used at all.
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public String[] getDefaultCipherSuites() {
        String[] defaultCipherSuites = factory.getDefaultCipherSuites();
        Intrinsics.checkNotNullExpressionValue(defaultCipherSuites, "factory.defaultCipherSuites");
        return defaultCipherSuites;
    }

    @Override
    public String[] getSupportedCipherSuites() {
        String[] supportedCipherSuites = factory.getSupportedCipherSuites();
        Intrinsics.checkNotNullExpressionValue(supportedCipherSuites, "factory.supportedCipherSuites");
        return supportedCipherSuites;
    }

    @Override
    public Socket createSocket() throws IOException {
        // The unconnected socket gets its protocols set before it connects, so its later handshake
        // uses them.
        return enableTls(factory.createSocket());
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        Intrinsics.checkNotNullParameter(socket, "s");
        Intrinsics.checkNotNullParameter(host, "host");
        // Layers TLS over an existing socket; autoClose decides whether closing the SSL socket
        // also closes the underlying one.
        return enableTls(factory.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Intrinsics.checkNotNullParameter(host, "host");
        return enableTls(factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(localHost, "localHost");
        return enableTls(factory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Intrinsics.checkNotNullParameter(host, "host");
        return enableTls(factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Intrinsics.checkNotNullParameter(address, "address");
        Intrinsics.checkNotNullParameter(localAddress, "localAddress");
        return enableTls(factory.createSocket(address, port, localAddress, localPort));
    }

    // Restricts SSL sockets to TLS 1.1 and 1.2
    private final Socket enableTls(Socket socket) {
        // Plain sockets pass through unchanged; setEnabledProtocols throws
        // IllegalArgumentException if either protocol name is unsupported, making every
        // createSocket call fail on such a platform.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }
}
