/*
 * Builds an SSL socket factory whose trust manager is loaded from a keystore asset bundled with
 * the app, under a path prefix that GrsApp supplies. A shared strict hostname verifier sits
 * alongside it for callers to use.
 */
package com.huawei.hms.framework.network.grs.ssl;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsApp;
import com.huawei.secure.android.common.ssl.SecureSSLSocketFactoryNew;
import com.huawei.secure.android.common.ssl.SecureX509TrustManager;
import com.huawei.secure.android.common.ssl.hostname.StrictHostnameVerifier;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

/**
 * helper to create SSLSocketFactory
 */
public abstract class SslSocketFactoryHelper {
    public static final StrictHostnameVerifier hostnameVerifier = new StrictHostnameVerifier();

    public static SecureSSLSocketFactoryNew createSslSocketFactory(Context context) {
        try {
            // The asset path is whatever getBrand returns for the "/" argument followed by
            // grs_sp.bks.
            InputStream stream = context.getAssets().open(GrsApp.getInstance().getBrand("/") + "grs_sp.bks");
            SecureX509TrustManager manager = new SecureX509TrustManager(stream);
            return new SecureSSLSocketFactoryNew(manager);
        } catch (NoSuchAlgorithmException | KeyManagementException | IOException e) {
            // I/O, algorithm and key-management failures are rethrown unchecked, so callers either
            // get a factory or an error and never handle these checked exceptions.
            throw new AssertionError(e);
        }
    }

}
