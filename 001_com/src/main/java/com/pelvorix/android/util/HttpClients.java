/*
 * Supplies OkHttp clients: one shared default built once when the class loads, and fresh clients
 * that use a single timeout chosen by the caller.
 */
package com.pelvorix.android.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClients {
    private static final OkHttpClient DEFAULT_CLIENT = buildDefaultClient();

    /**
     * 创建HttpClient
     *
     * @param timeout 超时时间（写、连接、读超时一样）
     */
    public static OkHttpClient createClient(long timeout) {
        // The timeout is taken in milliseconds, so 5000 gives 5 seconds each for connect, read and
        // write. Each call builds a separate client.
        return new OkHttpClient.Builder()
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * 获取默认的client
     *
     * @return HttpClient
     */
    public static OkHttpClient getDefaultClient() {
        return DEFAULT_CLIENT;
    }

    /**
     * 创建默认的client
     *
     * @return HttpClient
     */
    private static OkHttpClient buildDefaultClient() {
        // Connect, read and write each time out after 30 seconds.
        return new OkHttpClient.Builder()
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }
}
