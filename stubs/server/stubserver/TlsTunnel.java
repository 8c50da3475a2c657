// Stand-in for the ad server's TLS: the proxy that the JVM's https.proxyHost/https.proxyPort name.
// It answers CONNECT, ends TLS with a key pair made by the JDK's keytool for the stand-in hosts
// (target/stub-tls.p12, trusted by this JVM's HttpsURLConnection) and passes the plain requests on
// to StubServer's HTTP port, which answers them by Host header.
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

final class TlsTunnel {

    private static final String STORE = "target/stub-tls.p12";
    private static final char[] PASS = "stand-in".toCharArray();

    private static SSLContext context;
    private static ServerSocket listener;

    /** Listens on an ephemeral loopback port, relaying tunnels to httpPort; returns the port. */
    static synchronized int start(final int httpPort) throws IOException, InterruptedException {
        stop();
        if (context == null) {
            context = sslContext();
            // From here on, the default socket factory of HttpsURLConnection trusts only the
            // certificate in STORE and no longer the JVM's usual authorities.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        }
        final ServerSocket s = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        listener = s;
        daemon(() -> {
            while (!s.isClosed()) {
                try {
                    final Socket client = s.accept();
                    daemon(() -> tunnel(client, httpPort));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        return s.getLocalPort();
    }

    static synchronized void stop() {
        if (listener != null) {
            try {
                listener.close();
            } catch (IOException e) {
                // already closed
            }
            listener = null;
        }
    }

    private static void tunnel(Socket client, int httpPort) {
        try {
            InputStream in = client.getInputStream();
            // Unlike a real CONNECT proxy, this reads the request head and drops it unparsed. The
            // int keeps the last four bytes read, and the loop ends at the blank line (CR LF CR
            // LF), so the host and port that the client names are ignored.
            for (int last = 0, c; last != 0x0d0a0d0a; last = last << 8 | c) {
                if ((c = in.read()) < 0) {
                    throw new IOException("CONNECT head cut short");
                }
            }
            // The answer is 200 before any check is made, so a CONNECT never fails here.
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            client.getOutputStream().flush();
            SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(client, null, client.getPort(), true);
            tls.setUseClientMode(false);
            Socket http = new Socket(InetAddress.getLoopbackAddress(), httpPort);
            daemon(() -> relay(http, tls));
            relay(tls, http);
        } catch (IOException e) {
            close(client);
        }
    }

    private static void relay(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed
        }
        close(from);
        close(to);
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // nothing left to do
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stub-tls");
        t.setDaemon(true);
        t.start();
    }

    /** The key pair for the stand-in hosts (made once with keytool), as both key and trust. */
    private static SSLContext sslContext() throws IOException, InterruptedException {
        File store = new File(STORE);
        if (!store.exists()) {
            store.getParentFile().mkdirs();
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=ads.example", "-ext", "SAN=dns:ads.example",
                    "-storetype", "PKCS12", "-keystore", STORE,
                    "-storepass", new String(PASS), "-keypass", new String(PASS)).inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        try (FileInputStream in = new FileInputStream(store)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, PASS);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASS);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
