/*
 * Wraps an article as an alert and decides whether it should still be shown.
 */
package com.obdaro.mlndata.alerts;

import com.obdaro.mlndata.content.Article;

import org.threeten.bp.ZonedDateTime;

/**
 * An alert: an article sent as a push.
 */
public class ContentAlert {
    private final Article article;

    public ContentAlert(Article article) {
        this.article = article;
    }

    public Article getArticle() {
        return article;
    }

    /**
     * False once the article's endDisplay has passed.
     */
    boolean isDisplayable(ZonedDateTime now) {
        final String end = article.getEndDisplay();
        // Text that ZonedDateTime cannot parse throws DateTimeParseException out of the caller's
        // filter. An end equal to now counts as ended.
        return end == null || ZonedDateTime.parse(end).isAfter(now);
    }
}
