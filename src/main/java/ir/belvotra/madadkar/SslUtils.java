package ir.belvotra.madadkar;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import com.android.volley.toolbox.BaseHttpStack;

public class SslUtils {

    private static RequestQueue requestQueue;

    /**
     * The app's one request queue on the pinned stack. Its dispatcher threads start once and serve
     * every screen and service, rather than a new set on each request that is never stopped.
     */
    public static synchronized RequestQueue requestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext(), createHttpStack(context));
        }
        return requestQueue;
    }

    /**
     * Volley requests made through this stack use the pinned socket factory below.
     */
    public static BaseHttpStack createHttpStack(Context context) {
        return new HurlStack(null, createSslSocketFactory(context));
    }

    /**
     * Returns a factory that trusts only chains ending at the certificate in R.raw.belvotra,
     * not the system CAs. Returns null if any step fails.
     */
    public static SSLSocketFactory createSslSocketFactory(Context context) {
        try {

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream certificateInput = context.getResources().openRawResource(R.raw.belvotra);
            Certificate ca;
            try {
                ca = cf.generateCertificate(certificateInput);
            } finally {
                // Closed even when parsing fails.
                certificateInput.close();
            }

            // creating a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty keystore. Entries cannot be added before the
            // keystore is loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // creating a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // creating an SSLSocketFactory that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No client key managers, and the default source of randomness.
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return null;
    }
}
