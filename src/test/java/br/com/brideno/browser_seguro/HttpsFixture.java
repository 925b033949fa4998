/*
 * Base for tests that need MainActivity talking HTTPS to a local server. startServer loads one
 * PKCS12 keystore, uses it both as the server's key and as the trust store, installs the resulting
 * socket factory as HttpsURLConnection's default, then builds the activity; stopServer stops the
 * server and puts the saved factory back. serve registers canned responses and settle drains an
 * executor and the main looper.
 */
package br.com.brideno.browser_seguro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A started MainActivity and HTTPS on 127.0.0.1:443 for the hosts file's test hosts, trusted until the end. */
public abstract class HttpsFixture {
    static final char[] PASSWORD = "fixture".toCharArray();
    KeyStore keys;
    HttpsServer server;
    SSLSocketFactory saved;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // The same keystore supplies the server certificate and the trust anchors, so the client
        // accepts this fixture's certificate.
        keys = KeyStore.getInstance(new File("target/fixtures/key.p12"), PASSWORD);
        KeyManagerFactory key = KeyManagerFactory.getInstance("PKIX");
        key.init(keys, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
        trust.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(key.getKeyManagers(), trust.getTrustManagers(), null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.start();
        // Saved before swapping because the default factory is JVM-wide and would otherwise carry
        // over into later test classes.
        saved = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        // Built last so the server and the default factory are already in place when the activity
        // starts.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopServer() {
        // Stops with no grace delay; the activity is left as it is.
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(saved);
    }

    /** Answers requests under path with status, body and header name/value pairs. */
    void serve(String path, int status, byte[] body, String... headers) {
        server.createContext(path, exchange -> {
            // Headers come as name/value pairs; an odd count fails with an index error on the
            // missing value.
            for (int n = 0; n < headers.length; n += 2) {
                exchange.getResponseHeaders().add(headers[n], headers[n + 1]);
            }
            // A zero length makes HttpServer send the body chunked, as for the empty redirect
            // responses.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /** Waits for the work queued on executor, then runs what it posted to the UI thread. */
    static void settle(ExecutorService executor) throws Exception {
        // get blocks until the no-op runs, which follows the earlier tasks only when the executor
        // runs them in submission order, as a single worker does.
        executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
