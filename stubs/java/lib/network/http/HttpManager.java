/*
 * Stand-in for the HTTP helper library lib.network.http (not served): a working replacement
 * whose client hands requests on to OkHttp 3. Only the members the project calls.
 */
package lib.network.http;

import lib.network.http.core.HttpClient;

public class HttpManager {
    private static final HttpManager instance = new HttpManager();

    private final HttpClient client = new HttpClient();

    public static HttpManager getInstance() {
        return instance;
    }

    public HttpClient getClient() {
        return client;
    }
}
