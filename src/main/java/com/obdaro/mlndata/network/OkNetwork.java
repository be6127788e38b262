/*
 * Wraps OkHttp's blocking calls in RxJava Observables. execute makes the call, turns failures into
 * OkNetworkException and returns only successful responses; AS_READER then exposes a response body
 * as a character stream.
 */
package com.obdaro.mlndata.network;

import java.io.IOException;
import java.io.Reader;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Runs OkHttp calls as Observables, on the I/O scheduler (callers subscribe from the main thread). A response that is not 2xx fails
 * with an OkNetworkException holding it; an I/O failure with one holding the request.
 */
public class OkNetwork {
    /**
     * Maps each response to a reader of its body; whoever reads it closes it.
     */
    public static final Observable.Transformer<Response, Reader> AS_READER = new Observable.Transformer<Response, Reader>() {
        @Override
        public Observable<Reader> call(Observable<Response> responses) {
            return responses.map(new Func1<Response, Reader>() {
                @Override
                public Reader call(Response response) {
                    // charStream decodes using the charset from the response's content type,
                    // defaulting to UTF-8.
                    return response.body().charStream();
                }
            });
        }
    };

    private final OkHttpClient client;

    public OkNetwork(OkHttpClient client) {
        this.client = client;
    }

    public Observable<Response> getUrl(String url) {
        return execute(new Request.Builder().url(url).build());
    }

    public Observable<Response> execute(final Request request) {
        // fromCallable waits for a subscription, so each subscriber makes its own call and nothing
        // is sent before then.
        return Observable.fromCallable(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                final Response response;
                try {
                    // A failed connection or read surfaces as IOException; wrapping it means every
                    // error from here is an OkNetworkException.
                    response = client.newCall(request).execute();
                } catch (IOException e) {
                    throw new OkNetworkException(request, e);
                }
                // Closed before throwing, since no caller receives this response to close it;
                // closing releases its connection.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new OkNetworkException(response);
                }
                return response;
            }
        }).subscribeOn(Schedulers.io());
    }
}
