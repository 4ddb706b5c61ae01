package http;

public final class ClientBuilder {
    public int callTimeout;
}
