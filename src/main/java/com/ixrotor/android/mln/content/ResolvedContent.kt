/*
 * Pairs a feed path provider with the list of articles resolved for it.
 */
package com.ixrotor.android.mln.content

import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.FeedPathProvider

data class ResolvedContent<out PROVIDER : FeedPathProvider>(
        val provider: PROVIDER,
        val content: List<Article>
)
