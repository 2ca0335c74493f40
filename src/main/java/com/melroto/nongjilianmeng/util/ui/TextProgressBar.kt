/*
 * Horizontal ProgressBar that takes a 0–1 fraction and draws its percentage, to two decimals,
 * centred on the bar.
 */
package com.melroto.nongjilianmeng.util.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ProgressBar
import java.util.Locale

/**
 * 描述：横向进度条，中间写百分比；setProgress(Double)取0到1之间的比例
 */
class TextProgressBar(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textAlign = Paint.Align.CENTER
        // 12 sp converted to pixels, so the text follows the user's font scale.
        textSize = 12 * resources.displayMetrics.scaledDensity
    }

    init {
        // 10000 steps make one step a hundredth of a percent: 0.2534 becomes 2534, which shows as
        // "25.34%".
        max = 10000
    }

    fun setProgress(progress: Double) {
        // toInt truncates, so 0.12345 becomes 1234, which shows as "12.34%". ProgressBar clamps
        // results below 0 or above max.
        setProgress((progress * max).toInt())
    }

    /** 百分比文字，如"25.00%" */
    val text: String
        get() = String.format(Locale.ROOT, "%.2f%%", progress * 100.0 / max)

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Subtracting half of descent + ascent (ascent is negative) moves the baseline so the text
        // is centred vertically. Locale.ROOT keeps the dot as the decimal separator.
        canvas.drawText(text, width / 2f, height / 2f - (paint.descent() + paint.ascent()) / 2, paint)
    }
}
