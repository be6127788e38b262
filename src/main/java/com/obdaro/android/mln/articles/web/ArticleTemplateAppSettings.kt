package com.obdaro.android.mln.articles.web

import com.google.gson.annotations.Expose

/**
 * Used to pass global configuration to all articles.
 */
data class ArticleTemplateAppSettings(
        @Expose val tintColor: String, // #000000
        @Expose val tintInverted: Boolean,
        @Expose val currentFontIndex: Int, // which font is active
        @Expose val supportsNativeAudio: Boolean,
        @Expose val debug: Boolean,
        @Expose val appId: String,
        @Expose val appName: String,
        @Expose val appVersion: String
)
