/* Stand-in for xUtils 2's HttpRequest (com.lidroid.xutils), written for this project: only holds the HttpMethod enum. */
package com.lidroid.xutils.http.client;

/** Holder of the {@link HttpMethod} enum. */
public final class HttpRequest {

    /** HTTP methods supported by {@code HttpUtils_2}. */
    public static enum HttpMethod {
        /**
         * xUtils also defines PUT, DELETE and more; only these two here.
         */
        GET, POST
    }

    private HttpRequest() {
    }
}
