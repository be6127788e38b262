/*
 * Base of the page's open requests: a subclass builds the intent from the article and its list,
 * and handleIntent launches it, as an activity unless overridden.
 */
package com.obdaro.android.mln.web.signals

import android.content.Context
import android.content.Intent

import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Subcategory
import com.google.common.base.Optional
import com.google.common.collect.ImmutableList

/** The page asks the app to open one of the article's media natively. */
abstract class OpenSignal {
    /** The intent that opens the media of article, one of articles; absent when there is nothing to open. */
    abstract fun getIntent(context: Context, subcategory: Subcategory, article: Article, articles: ImmutableList<Article>): Optional<Intent>

    open fun handleIntent(context: Context, intent: Intent) {
        context.startActivity(intent)
    }
}
