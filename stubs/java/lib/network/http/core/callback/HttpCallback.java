/*
 * Stand-in for the callback of the HTTP helper library lib.network.http (not served).
 */
package lib.network.http.core.callback;

import lib.network.http.core.response.HttpResponse;

public interface HttpCallback {
    void onResult(boolean isSuccess, HttpResponse response);
}
