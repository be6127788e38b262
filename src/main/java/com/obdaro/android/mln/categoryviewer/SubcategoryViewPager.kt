package com.obdaro.android.mln.categoryviewer

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/** The category viewer's pager: a page per subcategory tab. */
class SubcategoryViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs)
