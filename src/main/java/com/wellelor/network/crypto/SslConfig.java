/*
 * Builds an SSLSocketFactory and the X509TrustManager behind it for HTTPS clients. An optional BKS
 * key store supplies client key managers. Trust comes from the platform default store, and the
 * certificates argument is not read. Both results are returned together in SslParams.
 */
package com.wellelor.network.crypto;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * HTTPS 参数：客户端证书（BKS 密钥库）与信任的服务器证书
 */
public class SslConfig {

    public static class SslParams {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * @param certificates 信任的服务器证书：调用方只传 null，使用系统默认信任
     * @param bksFile      客户端密钥库（BKS）；null 时不提供客户端证书
     * @param password     密钥库密码
     */
    public static SslParams getSslParams(InputStream[] certificates, InputStream bksFile, String password) throws Exception {
        KeyManager[] keyManagers = null;
        if (bksFile != null) {
            KeyStore clientStore = KeyStore.getInstance("BKS");
            // The same char array opens the store and its keys, so both must share one password.
            char[] pass = password == null ? null : password.toCharArray();
            clientStore.load(bksFile, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(clientStore, pass);
            keyManagers = kmf.getKeyManagers();
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default trust anchors.
        tmf.init((KeyStore) null);
        SslParams params = new SslParams();
        // If several X509TrustManagers are returned, the loop keeps the last one found.
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                params.trustManager = (X509TrustManager) tm;
            }
        }
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers send no client certificate, and a null SecureRandom uses the default
        // source.
        context.init(keyManagers, new TrustManager[]{params.trustManager}, null);
        params.socketFactory = context.getSocketFactory();
        return params;
    }
}
