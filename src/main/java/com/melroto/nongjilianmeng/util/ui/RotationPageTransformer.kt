/*
 * Tilts each ViewPager page around its bottom centre and shrinks it the farther it is from the
 * centre, so side pages fan out.
 */
package com.melroto.nongjilianmeng.util.ui

import android.support.v4.view.ViewPager
import android.view.View

/**
 * 描述：ViewPager翻页效果，两侧页面绕底部中点旋转并略微缩小
 */
class RotationPageTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        // position: 0 = centred, -1/1 = one page to the left/right; farther pages keep the edge values.
        val p = position.coerceIn(-1f, 1f)
        page.pivotX = page.width / 2f
        // The pivot sits at the bottom centre, so the top edge swings the most.
        page.pivotY = page.height.toFloat()
        page.rotation = p * MAX_ROTATION
        // Position 0.5 gives a rotation of 7.5° (clockwise) and a scale of 1 − 0.5 × 0.15 = 0.925.
        // Position −1 gives −15° and a scale of 0.85.
        val scale = 1 - Math.abs(p) * (1 - MIN_SCALE)
        page.scaleX = scale
        page.scaleY = scale
    }

    private companion object {
        const val MAX_ROTATION = 15f
        const val MIN_SCALE = 0.85f
    }
}
