/*
 * Static helpers that turn OkHttp responses, readers and strings into objects with Gson, and that
 * read or write whole files as UTF-8 through Okio. Overloads without a Gson argument use one
 * shared instance that only handles fields marked with Expose. The response transformer first
 * turns each response into a reader through OkNetwork.AS_READER, then parses that reader with
 * mapJsonFromReader.
 */
package com.obdaro.mlndata.network.util;

import com.obdaro.mlndata.network.OkNetwork;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import okhttp3.Response;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import rx.Observable;
import rx.Observable.Transformer;
import rx.functions.Func1;

public enum OkUtil {
    /**
     * An enum with no constants cannot be instantiated, so it serves only as a holder for static
     * methods.
     */
    ;

    /**
     * Lazily initialised GSON instance.
     */
    public static Gson gson() {
        // The holder class loads only when this is first called, so the shared Gson is built on
        // first use.
        return INSTANCE.GSON;
    }

    public static <R> Transformer<Response, R> responseAsType(Class<R> rClass) {
        return responseAsType(INSTANCE.GSON, rClass);
    }

    public static <R> Transformer<Response, R> responseAsType(final Gson gson, final Class<R> rClass) {
        return new Transformer<Response, R>() {
            @Override
            public Observable<R> call(Observable<Response> responseObservable) {
                return responseObservable
                        .compose(OkNetwork.AS_READER)
                        .map(mapJsonFromReader(gson, rClass));
            }
        };
    }

    public static <R> Func1<Reader, R> mapJsonFromReader(Class<R> rClass) {
        return mapJsonFromReader(INSTANCE.GSON, rClass);
    }

    public static <R> Func1<Reader, R> mapJsonFromReader(final Gson gson, final Class<R> rClass) {
        return new Func1<Reader, R>() {
            @Override
            public R call(Reader reader) {
                // The reader is closed in every case; a parse failure is rethrown with the Gson
                // error as its cause.
                try {
                    return gson.fromJson(reader, rClass);
                } catch (RuntimeException e) {
                    throw new RuntimeException("Failed to parse Json", e);
                } finally {
                    Util.closeQuietly(reader);
                }
            }
        };
    }

    public static <R> Func1<String, R> mapJsonFromString(Class<R> rClass) {
        return mapJsonFromString(INSTANCE.GSON, rClass);
    }

    public static <R> Func1<String, R> mapJsonFromString(final Gson gson, final Class<R> rClass) {
        return new Func1<String, R>() {
            @Override
            public R call(String s) {
                // Unlike the reader variant, there is no resource to close, and parse errors
                // propagate unwrapped.
                return gson.fromJson(s, rClass);
            }
        };
    }


    public static String readFile(File file) throws IOException {
        // Reads the whole file into memory as UTF-8; try-with-resources closes the source even on
        // failure.
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            return source.readString(StandardCharsets.UTF_8);
        }
    }

    public static void writeToFile(File file, String json) throws IOException {
        // Closing the buffered sink at the end of the try flushes the buffered bytes to the file.
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeString(json, StandardCharsets.UTF_8);
        }
    }

    private static class INSTANCE {
        /**
         * Only fields annotated with Expose are serialized or parsed by this instance.
         */
        private static final Gson GSON = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
    }
}
