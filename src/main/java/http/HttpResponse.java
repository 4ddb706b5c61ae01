package http;

import java.io.Closeable;

import httpbody.ResponseContent;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class HttpResponse implements Closeable {
    public final Response response;
    public final ResponseContent body;

    public HttpResponse(Response response) {
        this.response = response;
        ResponseBody responseBody = response.body();
        this.body = responseBody != null ? new ResponseContent(responseBody) : null;
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    @Override
    public void close() {
        response.close();
    }
}
