/*
 * Exception carrying either the request that failed before any response arrived, or the
 * unsuccessful response itself, as a checked IO failure.
 */
package com.obdaro.mlndata.network;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public class OkNetworkException extends IOException {
    private final Request request;
    private final Response response;

    public OkNetworkException(Request request, Throwable cause) {
        super("Failed network request " + request, cause);
        this.request = request;
        this.response = null;
    }

    public OkNetworkException(Response response) {
        super("Failed network response " + response);
        this.request = null;
        this.response = response;
    }

    /**
     * When a response is held, its own request is returned, so callers get a request from either
     * constructor.
     */
    public Request getRequest() {
        return response != null ? response.request() : request;
    }

    public Response getResponse() {
        return response;
    }
}
