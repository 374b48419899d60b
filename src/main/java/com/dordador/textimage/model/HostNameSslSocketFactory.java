/*
 * Wraps Apache HttpClient's default SSLSocketFactory as a LayeredSocketFactory and passes calls
 * straight through to it; only the layered createSocket does extra work first.
 */
package com.dordador.textimage.model;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

public final class HostNameSslSocketFactory implements LayeredSocketFactory {
  SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();

  public final Socket connectSocket(final Socket socket, final String host, final int port,
      final InetAddress localAddress, final int localPort, final HttpParams params)
      throws IOException {
    return sslSocketFactory.connectSocket(socket, host, port, localAddress, localPort, params);
  }

  public final Socket createSocket() throws IOException {
    return sslSocketFactory.createSocket();
  }

  public final Socket createSocket(final Socket socket, final String host, final int port,
      final boolean autoClose) throws IOException {

    // put the requested host name on the socket's address before layering SSL over it
    try {
      // The host name is written into the private hostName field of the socket's InetAddress by
      // reflection; if the field is absent or inaccessible, the exception is swallowed and
      // layering goes ahead with the address unchanged.
      final Field f = InetAddress.class.getDeclaredField("hostName");
      f.setAccessible(true);
      f.set(socket.getInetAddress(), host);
    } catch (final Exception ignored) {
    }

    return sslSocketFactory.createSocket(socket, host, port, autoClose);
  }

  public final boolean isSecure(final Socket socket) {
    return sslSocketFactory.isSecure(socket);
  }
}
