/*
 * Draws a range of text as a rounded chip: getSize measures the text with a copy of the line's
 * paint shrunk by pad and stores the width, and draw fills a rounded rectangle of that width and
 * paints the text inside it.
 */
package com.ixrotor.android.mln.views.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.text.style.ReplacementSpan

class ChipTextSpan(
    private val radius: Float,
    private val pad: Float,
    private val textColor: Int,
    var backgroundColor: Int
) : ReplacementSpan() {

  /**
   * Written by getSize and read by draw, so the span must be measured before it is drawn; until
   * then it is zero.
   */
  private var chipWidth: Int = 0
  private val bgRect = RectF()
  private val textPaint = TextPaint()

  override fun getSize(
      paint: Paint,
      text: CharSequence,
      start: Int,
      end: Int,
      fm: Paint.FontMetricsInt?
  ): Int {
    textPaint.set(paint)
    textPaint.textSize -= pad
    textPaint.color = textColor
    // For text measuring 40 px with pad 8, the chip is 40 + 16 = 56 px wide.
    chipWidth = Math.round(textPaint.measureText(text, start, end) + (pad * 2))
    return chipWidth
  }

  override fun draw(
      canvas: Canvas,
      text: CharSequence,
      start: Int,
      end: Int,
      x: Float,
      top: Int,
      y: Int,
      bottom: Int,
      paint: Paint
  ) {
    val textHeight = (paint.descent() - paint.ascent())
    val lineHeight = (bottom - top).toFloat()
    // Centres a box one text line tall (from the line's own paint) within the span's line bounds.
    val rectTop = top + (lineHeight - textHeight) / 2
    bgRect.set(x, rectTop, x + chipWidth, rectTop + textHeight)

    paint.color = backgroundColor
    canvas.drawRoundRect(bgRect, radius, radius, paint)

    // Centres the smaller text vertically by offsetting from top and subtracting ascent, which is
    // negative.
    val baseline = top + (lineHeight - (textPaint.descent() - textPaint.ascent())) / 2 - textPaint.ascent()
    canvas.drawText(text, start, end, x + pad, baseline, textPaint)
  }
}
