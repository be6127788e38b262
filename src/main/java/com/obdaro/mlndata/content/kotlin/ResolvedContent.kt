/*
 * Holds a feed path provider together with its resolved article list.
 */
package com.obdaro.mlndata.content.kotlin

import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.FeedPathProvider

data class ResolvedContent<out PROVIDER : FeedPathProvider>(
        val provider: PROVIDER,
        val content: List<Article>
)
