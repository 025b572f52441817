/*
 * Calls the app's receipt verification and voucher endpoints over real HTTPS, with the JVM's hosts
 * file resolving the vendor host name. The receipt call is asynchronous, so the test polls the
 * main looper until its callback stores a response. The trust check uses the SSLContext from
 * SslCaTrustManager twice. Against the usual server it expects 200. Against a local TLS server
 * whose key pair keytool generates in a temporary folder, it expects the handshake to fail.
 */
package com.telbeza.lonestar.stubs;

import static com.telbeza.lonestar.AppTestSupport.app;
import static com.telbeza.lonestar.AppTestSupport.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.telbeza.lonestar.api.LonestarApi;
import com.telbeza.lonestar.models.ReceiptApiResponse;
import com.telbeza.lonestar.network.ssl.SslCaTrustManager;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.URL;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicReference;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLServerSocket;
import kotlin.Unit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's calls to the stand-in server, through the JVM's hosts file and trust store, that no screen test covers:
 * receipt verification, and the voucher connections' trust in the embedded CA only.
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideHostsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Trust decisions come only from the given context's socket factory. getResponseCode performs
     * the handshake and the request, and the 10 s read timeout bounds a stalled response.
     */
    private static int get(SSLContext trust, String url) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        connection.setSSLSocketFactory(trust.getSocketFactory());
        connection.setReadTimeout(10000);
        return connection.getResponseCode();
    }

    /** A server on this machine whose certificate (made here with keytool) no test CA signed. */
    private SSLServerSocket serverOfAnotherIssuer() throws Exception {
        // Writes a PKCS12 store with one RSA key pair whose name and SAN match the host the test
        // connects to. Only the issuer differs, so a hostname mismatch cannot be the cause of the
        // failure.
        File store = new File(folder.getRoot(), "other.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "other", "-keyalg", "RSA", "-dname", "CN=api.vendor.example", "-ext", "SAN=dns:api.vendor.example",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit").inheritIO().start();
        // A non-zero exit means no store was written, so the test stops here rather than at load.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // No trust managers are given, because the server needs only its own key.
        context.init(factory.getKeyManagers(), null, null);
        SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // Accepts one connection and reads, so the server side of the handshake runs. The client's
        // rejection shows up here as an exception.
        Thread accept = new Thread(() -> {
            try {
                server.accept().getInputStream().read();
            } catch (Exception refused) {
                // the client breaks off the handshake
            }
        });
        // Daemon, so a thread still blocked in accept cannot keep the JVM alive after the test.
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    @Test
    public void receiptIsNotVerifiedAndOnlyTheEmbeddedCaIsTrusted() throws Exception {
        AtomicReference<ReceiptApiResponse> answer = new AtomicReference<>();
        // The Kotlin callback must return Unit. It stores the response for the polling loop below.
        LonestarApi.getInstance().verifyProductReceipt(app(), "{\"orderId\":\"GPA.0001\"}", response -> {
            answer.set(response);
            return Unit.INSTANCE;
        });
        // Waits about 10 s at most. With no answer by then, answer.get() is null and the next line
        // throws NullPointerException.
        for (int t = 0; t < 100 && answer.get() == null; t++) pass(100);
        assertEquals("1", answer.get().getResponseCode());
        assertEquals("The receipt could not be verified.", answer.get().getMessage());

        SSLContext embeddedCa = SslCaTrustManager.getInstance(app()).getSslContext();
        assertEquals(200, get(embeddedCa, "https://api.vendor.example/api/voucher?voucherCode=ABC"));
        // try-with-resources closes the server socket whether or not the call fails as expected.
        try (SSLServerSocket other = serverOfAnotherIssuer()) {
            get(embeddedCa, "https://api.vendor.example:" + other.getLocalPort() + "/api/voucher?voucherCode=ABC");
            fail("a server not signed by the embedded CA was trusted");
        } catch (SSLHandshakeException refused) {
            // refused, as the voucher calls need
        }
    }
}
