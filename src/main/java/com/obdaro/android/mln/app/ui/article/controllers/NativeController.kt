/*
 * Shows an article's byline and HTML body in views looked up once from the given root view.
 * Subclasses extend binding, activation and teardown through open hooks. Card mode shows or hides
 * a padding view and sets the root's click listener, remembering the current mode so a repeated
 * call with the same value does nothing. Font zoom adds a pixel offset to text sizes captured at
 * construction, and media view events go out through the existing session.
 */
package com.obdaro.android.mln.app.ui.article.controllers

import android.graphics.Color
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.MediaItem
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.findViewByIdOrThrow
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

open class NativeController(protected val nativeView: View) {
    protected val titleView: TextView = nativeView.findViewByIdOrThrow(R.id.title_view)
    protected val bylineView: TextView = nativeView.findViewByIdOrThrow(R.id.byline_view)
    protected val nativeContentView: TextView = nativeView.findViewByIdOrThrow(R.id.native_view)
    protected val cardModePaddingView: View = nativeView.findViewByIdOrThrow(R.id.card_mode_padding)

    /**
     * These sizes are read once, in pixels; setFontZoom adds its offset to them rather than to the
     * current size, so applying a zoom of 4f twice still gives base plus 4, not base plus 8.
     */
    private val baseTitleSize = titleView.textSize
    private val baseBylineSize = bylineView.textSize
    private val baseNativeSize = nativeContentView.textSize

    protected var isCardMode = false

    open fun bind(article: Article, subcategory: Subcategory) {
        configureByline(bylineView, article.author, article.pubEpoch)
        nativeContentView.bindOrHide(article.nativeContent) {
            this.text = Html.fromHtml(it)
            // LinkMovementMethod lets the links produced by the HTML parse respond to taps.
            this.movementMethod = LinkMovementMethod.getInstance()
            this.setLinkTextColor(Color.parseColor("#333333"))
        }
    }

    open fun setCardMode(shouldBeCard: Boolean, footerListener: View.OnClickListener) {
        // Returning early skips setting the listener and visibility again when the mode has not
        // changed.
        if (shouldBeCard == isCardMode) {
            return
        }
        if (shouldBeCard) {
            cardModePaddingView.visibility = View.VISIBLE
            nativeView.setOnClickListener(footerListener)
        } else if (!shouldBeCard) {
            cardModePaddingView.visibility = View.GONE
            nativeView.setOnClickListener(null)
        }
        isCardMode = shouldBeCard
    }

    open fun setActive(shouldBeActive: Boolean) {}

    open fun unbind() {}

    /**
     * Adds the root's top edge to the title's bottom edge, e.g. 100 + 60 = 160 px, so the peek
     * reaches just past the title.
     */
    fun getPeekHeight(): Int {
        return nativeView.top + titleView.bottom
    }

    fun getBaseNativeSize() = baseNativeSize

    fun setFontZoom(zoomSize: Float) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTitleSize + zoomSize)
        bylineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseBylineSize + zoomSize)
        nativeContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseNativeSize + zoomSize)
    }

    protected fun recordMediaViewEvent(cat: Category, subcat: Subcategory, title: String, mediaUrl: String, type: MediaItem.MediaType) {
        val session = MLNSession.getExistingInstance(nativeView.context)
        val mediaEvent = session.eventFactory.createMediaViewEvent(cat.name, subcat.name, title, mediaUrl, type)
        session.recordEvent(mediaEvent)
    }

    protected fun configureTitle(titleView: TextView, title: String?) {
        titleView.bindOrHide(title) { this.text = it }
    }

    protected fun configureTitle(titleView: TextView, iconSpan: SpannableStringBuilder, title: String?) {
        // SpannableStringBuilder.append adds the title to the given builder itself and returns it,
        // so the icon comes before the title text.
        titleView.bindOrHide(title) { this.text = iconSpan.append(it) }
    }

    private fun configureByline(bylineView: TextView, author: String?, date: Long?) {
        val authorToBind = if (author.isNullOrEmpty()) null else author
        val pattern = "MMMM d, yyyy 'at' h:mm a"
        // A null date becomes epoch 0 only so there is an instant to format; the next lines drop
        // the result when the date is null or 0.
        val datetime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(date ?: 0), ZoneOffset.systemDefault())
        val formatter = DateTimeFormatter.ofPattern(pattern)
        val dateToBind = if (date == null || date == 0L) null else formatter.format(datetime)
        // If both parts are blank there is no byline; if one is blank the other is shown alone;
        // otherwise it reads author, the dot_thing string, then the date, joined by spaces.
        val bylineText = when {
            authorToBind.isNullOrBlank() && dateToBind.isNullOrBlank() -> null
            dateToBind.isNullOrBlank() -> authorToBind
            authorToBind.isNullOrBlank() -> dateToBind
            else -> authorToBind + " " +
                    nativeView.context.resources.getString(R.string.dot_thing) +
                    " " + dateToBind
        }
        bylineView.bindOrHide(bylineText) { this.text = it }
    }
}
