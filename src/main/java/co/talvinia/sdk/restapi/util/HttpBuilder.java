/*
 * Static helpers that assemble an HttpUrl with okhttp's builder from a scheme, host, port and
 * slash-separated path, optionally adding query parameters. The http and https variants differ
 * only in the scheme passed to builder.
 */
package co.talvinia.sdk.restapi.util;

import java.util.Map;

import okhttp3.HttpUrl;

/**
 * <code>HttpBuilder</code> builds http/https urls from a host, a port, path segments and optional query parameters.
 */
public final class HttpBuilder {
    private HttpBuilder() {
    }

    public static HttpUrl buildHttpUrl(String host, int port, String pathSegments) {
        return builder("http", host, port, pathSegments).build();
    }

    public static HttpUrl buildHttpUrl(String host, int port, String pathSegments, Map<String, String> parameters) {
        return withParameters(builder("http", host, port, pathSegments), parameters);
    }

    public static HttpUrl buildHttpsUrl(String host, int port, String pathSegments) {
        return builder("https", host, port, pathSegments).build();
    }

    public static HttpUrl buildHttpsUrl(String host, int port, String pathSegments, Map<String, String> parameters) {
        return withParameters(builder("https", host, port, pathSegments), parameters);
    }

    private static HttpUrl.Builder builder(String scheme, String host, int port, String pathSegments) {
        // addPathSegments splits on slashes, so "api/v1/users" becomes three segments. A trailing
        // slash leaves an empty last segment, giving a URL that ends in "/".
        return new HttpUrl.Builder().scheme(scheme).host(host).port(port).addPathSegments(pathSegments);
    }

    private static HttpUrl withParameters(HttpUrl.Builder builder, Map<String, String> parameters) {
        // Parameters are added, and encoded, in the map's iteration order, which fixes their order
        // in the URL. A null map throws NullPointerException.
        parameters.forEach(builder::addQueryParameter);
        return builder.build();
    }
}
