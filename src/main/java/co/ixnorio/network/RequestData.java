package co.ixnorio.network;

/**
 * A request to the backend: the path after the domain, the form-encoded body (or null) and the
 * HTTP method.
 */
public class RequestData {
    /**
     * Appended to web_protocol + domain.
     */
    final String path;
    final String body;
    final String method;

    public RequestData(String path, String body, String method) {
        this.path = path;
        this.body = body;
        this.method = method;
    }
}
