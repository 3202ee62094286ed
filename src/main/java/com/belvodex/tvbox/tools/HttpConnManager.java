package com.belvodex.tvbox.tools;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class HttpConnManager {
    private static final int TIMEOUT = 15 * 1000;

    private static HttpClient sHttpClient;

    /**
     * The shared client: 15 s connect, socket and pool timeouts, and the JVM's proxy settings
     * (http.proxyHost / http.proxyPort), for plain http.
     */
    public static synchronized HttpClient getHttpClient() {
        if (sHttpClient == null) {
            RequestConfig config = RequestConfig.custom()
                    .setConnectTimeout(TIMEOUT)
                    .setSocketTimeout(TIMEOUT)
                    .setConnectionRequestTimeout(TIMEOUT)
                    .build();
            PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(
                    RegistryBuilder.<ConnectionSocketFactory>create()
                            .register("http", PlainConnectionSocketFactory.getSocketFactory())
                            .build());
            sHttpClient = HttpClients.custom()
                    .useSystemProperties()
                    .setConnectionManager(connManager)
                    .setDefaultRequestConfig(config)
                    .build();
        }
        return sHttpClient;
    }
}
