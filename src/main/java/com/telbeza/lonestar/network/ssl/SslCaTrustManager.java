/*
 * Builds, on first use, one process-wide TLS context from the embedded CA certificate and hands it
 * and the certificate out. It also turns a WebView's SslCertificate into a Certificate, so the two
 * can be compared.
 */
package com.telbeza.lonestar.network.ssl;

import android.content.Context;
import android.net.http.SslCertificate;

import com.telbeza.Lonestar.pcgastro.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Trusts only the CA certificate embedded in res/raw/ca_certificate.pem, for the app's own HTTPS
 * connections and for checking the certificates a WebView reports.
 */
public class SslCaTrustManager {
    private static SslCaTrustManager instance;
    private final Context context;
    private Certificate caCertificate;
    private SSLContext sslContext;

    private SslCaTrustManager(Context context) {
        this.context = context;
    }

    /**
     * Keeps the application context rather than the caller's, so the singleton never holds on to
     * an Activity; later calls ignore their context argument.
     */
    public static synchronized SslCaTrustManager getInstance(Context context) {
        if (instance == null) {
            instance = new SslCaTrustManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Loads the embedded CA once and builds an SSLContext whose only trust anchor it is.
     */
    public synchronized void initialize() {
        // A non-null sslContext marks a finished load. Because sslContext is assigned last, a
        // failed attempt leaves it null and the next call tries again.
        if (sslContext != null) {
            return;
        }
        try (InputStream in = context.getResources().openRawResource(R.raw.ca_certificate)) {
            caCertificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty keystore, so the embedded CA ends up as its only
            // entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", caCertificate);
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, factory.getTrustManagers(), null);
        } catch (IOException | GeneralSecurityException e) {
            // Turns the checked errors into an unchecked one, so getSslContext and
            // getCaCertificate throw it to their callers instead of returning null.
            throw new IllegalStateException("The embedded CA certificate could not be loaded", e);
        }
    }

    public SSLContext getSslContext() {
        initialize();
        return sslContext;
    }

    public Certificate getCaCertificate() {
        initialize();
        return caCertificate;
    }

    public Certificate toCertificate(SslCertificate sslCertificate) {
        // A null certificate gives null instead of an exception.
        return sslCertificate == null ? null : sslCertificate.getX509Certificate();
    }
}
