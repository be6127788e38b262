/*
 * Declares a Retrofit endpoint that posts a raw string payload to /batch.
 */
package com.ixrotor.android.mln.measurement.dispatcher

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface GoogleAnalyticsService {

    @POST("/batch")
    fun batch(@Body payload: String): Call<ResponseBody>
}
