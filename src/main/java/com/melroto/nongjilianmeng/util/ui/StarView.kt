/*
 * Draws five stars in a row, each in a square cell whose side is the smaller of a fifth of the
 * width and the full height. The first starNum stars are filled amber and the rest grey. One Path
 * is rebuilt by star() for every star, and each star is drawn before the next one overwrites the
 * path.
 */
package com.melroto.nongjilianmeng.util.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * 描述：五颗星的评分显示，前star_num颗为实心黄色，其余为灰色
 */
class StarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private var starNum = 0
    private var intercept = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()

    /** true: 只显示，不接收触摸 */
    fun setIntercept(intercept: Boolean) {
        this.intercept = intercept
    }

    /** 实心星的个数，0..5 */
    fun setStar_num(num: Int) {
        // The count is clamped, so 7 becomes 5 and −1 becomes 0; invalidate then redraws.
        starNum = num.coerceIn(0, 5)
        invalidate()
    }

    /**
     * While intercept is true this returns false, so touches pass through to the parent; otherwise
     * the default View handling applies.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean = !intercept && super.onTouchEvent(event)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With a width of 250 and a height of 40, size = min(50, 40) = 40 and r = 20. Star centres
        // then fall at x = 20, 60, 100, 140 and 180, left-aligned with the spare width empty, and
        // each star has an outer radius of 18.
        val size = Math.min(width / 5f, height.toFloat())
        // Before layout the view measures zero, so nothing is drawn.
        if (size <= 0f) return
        val r = size / 2f
        for (i in 0 until 5) {
            paint.color = if (i < starNum) Color.parseColor("#FFB400") else Color.parseColor("#DDDDDD")
            star(r + i * size, height / 2f, r * 0.9f)
            canvas.drawPath(path, paint)
        }
    }

    private fun star(cx: Float, cy: Float, r: Float) {
        path.reset()
        for (k in 0 until 10) {
            // Vertices alternate between the outer radius and an inner radius of 0.4·r, giving
            // five points.
            val radius = if (k % 2 == 0) r else r * 0.4f
            // Starts at −90°, which is straight up because screen y grows downward, and steps 36°
            // through 10 vertices.
            val angle = Math.toRadians(-90.0 + k * 36.0)
            val x = cx + radius * Math.cos(angle).toFloat()
            val y = cy + radius * Math.sin(angle).toFloat()
            if (k == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
    }
}
