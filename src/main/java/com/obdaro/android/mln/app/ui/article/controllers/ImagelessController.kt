/*
 * Binds an article with no media to a native view by setting only its title, through the base
 * controller's shared title setup.
 */
package com.obdaro.android.mln.app.ui.article.controllers

import android.view.View
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Subcategory

class ImagelessController(nativeView: View) : NativeController(nativeView) {
    override fun bind(article: Article, subcategory: Subcategory) {
        super.bind(article, subcategory)
        configureTitle(titleView, article.title)
    }
}
