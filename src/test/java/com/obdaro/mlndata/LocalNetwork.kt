/*
 * Test helpers that aim an OkNetwork at a MockWebServer and queue its replies. Tests queue each
 * answer before the request it is meant for, because the server hands out replies in queue order.
 */
package com.obdaro.mlndata

import com.obdaro.mlndata.network.OkNetwork
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

/** An OkNetwork that sends every request (https or not, any host) to this local server, path and query kept. */
fun MockWebServer.network() = OkNetwork(OkHttpClient.Builder().addInterceptor { chain ->
    val url = chain.request().url().newBuilder().scheme("http").host(hostName).port(port).build()
    // Only the URL is swapped; the rest of the request goes on as built by newBuilder.
    chain.proceed(chain.request().newBuilder().url(url).build())
}.build())

/**
 * The status code defaults to 200, and each queued reply serves exactly one request.
 */
fun MockWebServer.answer(body: String, code: Int = 200) = enqueue(MockResponse().setResponseCode(code).setBody(body))
