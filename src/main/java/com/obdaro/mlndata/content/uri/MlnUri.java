/*
 * Declares a serializable in-app link that writes itself as a URL and supplies its media filter
 * plus category, subcategory and article predicates.
 */
package com.obdaro.mlndata.content.uri;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;

import java.io.Serializable;

import rx.functions.Func1;

public interface MlnUri extends Serializable {

    String asStringUrl();

    MediaFilter getMediaFilter();

    Func1<Category, Boolean> getCategoryFilter();

    Func1<Subcategory, Boolean> getSubcategoryFilter();

    Func1<Article, Boolean> getArticleFilter();
}
