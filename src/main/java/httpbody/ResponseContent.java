package httpbody;

import java.io.IOException;

import okhttp3.ResponseBody;

public final class ResponseContent {
    public final ResponseBody body;

    public ResponseContent(ResponseBody body) {
        this.body = body;
    }

    public String readText() throws IOException {
        return body.string();
    }
}
