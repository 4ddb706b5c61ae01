package httpcall;

import java.io.IOException;

import http.HttpClient;
import http.HttpResponse;

import shared.HttpRequest;

public final class CallExecutor {
    public final HttpClient client;
    public final HttpRequest request;

    public CallExecutor(HttpClient client, HttpRequest request) {
        this.client = client;
        this.request = request;
    }

    public HttpResponse execute() throws IOException {
        return new HttpResponse(client.client.newCall(request.request).execute());
    }
}
