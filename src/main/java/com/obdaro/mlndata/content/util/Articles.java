/*
 * Static helpers for ordering articles by publish time and for building their share data.
 */
package com.obdaro.mlndata.content.util;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.impl.Shareable;
import com.google.common.base.Strings;
import com.google.common.primitives.Longs;

public enum Articles {
    ;

    /**
     * Orders newer articles first; an article without pubEpoch counts as 0.
     */
    public static int compare(Article a, Article b) {
        // The arguments are swapped to put the newest first: a at 200 and b at 100 gives
        // Longs.compare(100, 200) = -1, so a sorts ahead.
        return Longs.compare(epoch(b), epoch(a));
    }

    private static long epoch(Article article) {
        final Long pubEpoch = article.getPubEpoch();
        return pubEpoch != null ? pubEpoch : 0L;
    }

    /**
     * Only an article with a link can be shared.
     */
    public static boolean hasShareData(Article article) {
        return article != null && !Strings.isNullOrEmpty(article.getLink());
    }

    public static Shareable.Share getShareData(Article article) {
        // Null for a null article or one with no link, so callers must check the result.
        return hasShareData(article) ? new Shareable.Share(article.getTitle(), article.getLink()) : null;
    }
}
