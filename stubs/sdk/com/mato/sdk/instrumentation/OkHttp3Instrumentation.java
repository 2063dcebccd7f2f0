// Stand-in for the mato APM agent (com.mato.sdk.instrumentation.OkHttp3Instrumentation), which no registry serves.
// Network monitoring is not rebuilt: this hands on to OkHttp's own builder.
package com.mato.sdk.instrumentation;

import okhttp3.OkHttpClient;

public class OkHttp3Instrumentation {

    public static OkHttpClient.Builder newOkHttpClientBuilder() {
        return new OkHttpClient.Builder();
    }
}
