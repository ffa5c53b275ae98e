/*
 * Stand-in for the response of the HTTP helper library lib.network.http (not served).
 */
package lib.network.http.core.response;

public class HttpResponse {
    private final String body;

    public HttpResponse(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
