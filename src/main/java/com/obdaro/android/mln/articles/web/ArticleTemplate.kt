/*
 * Loads the template once, on first access, and returns the same string for every subcategory. The
 * base URL is likewise the same for all of them.
 */
package com.obdaro.android.mln.articles.web

import android.content.Context
import com.obdaro.android.mln.R
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.warden.MlnContentSource

/** The page an article's HTML body is shown in: res/raw/article_template.html, its body at <!--ARTICLE_SOURCE-->. */
class ArticleTemplate(context: Context) {
    private val template: String by lazy {
        // use closes the reader even if reading fails.
        context.resources.openRawResource(R.raw.article_template).bufferedReader().use { it.readText() }
    }

    fun getTemplateForSubcategory(subcategory: Subcategory): String = template

    /** Relative links in an article resolve against the station's content service. */
    fun getTemplateBaseUrlForSubcategory(subcategory: Subcategory): String = "https://${MlnContentSource.DEFAULT_HOST}/"
}
