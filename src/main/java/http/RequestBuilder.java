package http;

import okhttp3.Request;

import shared.HttpRequest;

public final class RequestBuilder {
    private final Request.Builder builder = new Request.Builder();

    public RequestBuilder url(String url) {
        builder.url(url);
        return this;
    }

    public RequestBuilder get() {
        builder.get();
        return this;
    }

    public HttpRequest build() {
        return new HttpRequest(builder.build());
    }
}
