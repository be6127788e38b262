/*
 * Builds one shared Retrofit client for GoogleAnalyticsService on the analytics host; the scalars
 * converter lets batch send its String payload as plain text.
 */
package com.ixrotor.android.mln.measurement.dispatcher

import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

object ServiceProvider {
    val service: GoogleAnalyticsService = Retrofit.Builder()
        .addConverterFactory(ScalarsConverterFactory.create())
        .baseUrl("https://www.google-analytics.com")
        .build().create(GoogleAnalyticsService::class.java)
}
